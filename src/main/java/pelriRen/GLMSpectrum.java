/*
 * Represents a spectrum as the sum of glCount independent GLSpectrum peaks. Sampling, mutation,
 * crossover, restart and cloning each pass through the peaks in index order.
 */
package pelriRen;

public class GLMSpectrum extends Spectrum {
	public final static int GLCOUNT_DEFAULT = 2;

	private final double PCROSS = 0.5;
	private GLSpectrum[] gls;
	private int glCount;
	
	public GLMSpectrum(int n) {
		this(n, MIN_WAVE_LENGTH_DEFAULT, STEP_DEFAULT, GLCOUNT_DEFAULT);
	}
	
	public GLMSpectrum(int n, double minWaveLength, double step) {
		this(n, minWaveLength, step, GLMSpectrum.GLCOUNT_DEFAULT);
	}
	
	public GLMSpectrum(int n, double minWaveLength, double step, int glCount) {
		super(n, minWaveLength, step);
		this.glCount = glCount;
		gls = new GLSpectrum[glCount];
		for (int i = 0; i < glCount; i++)
			gls[i] = new GLSpectrum(n, minWaveLength, step);
	}
	
	public double[] computeSpectrum() {
		// a1 starts as zeros and accumulates each peak's samples; the first computeSpectrum result
		// replaces the initial a2 array.
		double[] a1 = new double[n], a2 = new double[n];
		for (int i = 0; i < glCount; i++) {
			a2 = gls[i].computeSpectrum();
			for (int j = 0; j < n; j++)
				a1[j] += a2[j];
		}
		
		return a1;
	}
	
	public void mutate(double mutPower) {
		for (int i = 0; i < glCount; i++)
			gls[i].mutate(mutPower);
	}
	
	/**
	 * s is cast to GLMSpectrum, so the partner must be one with at least glCount peaks. Each peak
	 * is swapped with probability PCROSS, and then the pair at that index is crossed.
	 */
	public void cross(Spectrum s) {
		for (int i = 0; i < glCount; i++) {
			if (RandomUtils.nextDouble() < PCROSS) {
				GLSpectrum gl = gls[i];
				gls[i] = ((GLMSpectrum)s).gls[i];
				((GLMSpectrum)s).gls[i] = gl;
			}
			gls[i].cross(((GLMSpectrum)s).gls[i]);
		}
	}
	
	/**
	 * Replaces every peak with a newly drawn one instead of re-randomising it in place.
	 */
	public void newStart() {
		for (int i = 0; i < glCount; i++)
			gls[i] = new GLSpectrum(n, minWaveLength, step);
	}
	
	public Object clone() {
		GLMSpectrum gl = (GLMSpectrum)super.clone();
		// Copies the peak array so that the clone's peaks evolve independently of the original's.
		gl.gls = new GLSpectrum[glCount];
		for (int i = 0; i < glCount; i++)
			gl.gls[i] = (GLSpectrum)gls[i].clone();
		return gl;
	}
}
