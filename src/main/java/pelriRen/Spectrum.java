/*
 * Abstract base for a spectrum of n values that subclasses compute, mutate, cross and restart. It
 * holds the count and the wavelength grid settings, and clone makes a field-by-field copy that
 * subclasses extend to copy their own arrays.
 */
package pelriRen;

public abstract class Spectrum implements Cloneable {
	public static final double MIN_WAVE_LENGTH_DEFAULT = 500.0;
	public static final double STEP_DEFAULT = 10.0;
	protected double minWaveLength;
	protected double step;
	protected int n;
	
	public Spectrum(int n) {	// d = 10*i + 500
		this(n, MIN_WAVE_LENGTH_DEFAULT, STEP_DEFAULT);
	}
	
	public Spectrum(int n, double minWaveLength, double step) {
		this.n = n;
		this.minWaveLength = minWaveLength;
		this.step = step;
	}
		
	abstract public double[] computeSpectrum();
	
	abstract public void mutate(double mutPower);
	
	abstract public void newStart();
	 
	abstract public void cross(Spectrum s);
	
	/**
	 * Returns null only if super.clone fails, which cannot happen because the class implements
	 * Cloneable.
	 */
	public Object clone() {
		Spectrum s = null;
		try {
			s = (Spectrum) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return s;
	}
}
