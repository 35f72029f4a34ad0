/*
 * Holds one candidate solution for the genetic search: one Spectrum per column, and the n-by-m
 * matrix A that holds those spectra sampled at n points. The search crosses or mutates the spectra
 * and then calls updateA before reading A, because cross and mutate never touch A. The outside
 * search writes fitness.
 */
package pelriRen;

public class Chromosome implements Cloneable {
	public final static int UNIVERSAL = 0, GL = 1, GLM2 = 2, GLM3 = 3, UNIFORM = 4;
	public final static int TYPE_DEFAULT = GL;
	
	public final static double PCROSS = 0.5; //probability of crossover
	
	private Spectrum[] spectrum;
	private int m, n;
	double fitness;
	double[][] A;
	
	private static int[] makeArray(int m, int x) {
		int[] type = new int[m];
		for (int i = 0; i < m; i++)
			type[i] = x;
		return type;
	}
	
	public Chromosome(int n, int m, int minWaveLength, int step) {
		// Every one of the m columns gets TYPE_DEFAULT, which is GL.
		this(n, makeArray(m, TYPE_DEFAULT), minWaveLength, step);
	}
	
	public Chromosome (int n, int[] type, double minWaveLength, double step) {
		m = type.length;
		this.n = n;
		
		spectrum = new Spectrum[m];
		// A type code other than the four named ones falls through to the last branch, so it
		// yields a GLSpectrum column.
		for (int i = 0; i < m; i++) {
			if (type[i] == GLM2)
				spectrum[i] = new GLMSpectrum(n, minWaveLength, step, 2);
			else if (type[i] == GLM3)
				spectrum[i] = new GLMSpectrum(n, minWaveLength, step, 3);
			else if (type[i] == UNIVERSAL)
				spectrum[i] = new UniversalSpectrum(n);
			else if (type[i] == UNIFORM)
				spectrum[i] = new UniformSpectrum(n);
			else
				spectrum[i] = new GLSpectrum(n, minWaveLength, step);
		}
		
		A = new double[n][m];
	}
	
	// wymiana fragmentow spektrum
	public void cross(Chromosome c) {
		for (int i = 0; i < m; i++) { //zamiana kolumn
			// Each column is swapped with probability PCROSS, so on average half of the m columns
			// change owner. Whole Spectrum objects move, so both chromosomes are modified.
			if (RandomUtils.nextDouble() < PCROSS) {
				Spectrum s = spectrum[i];
				spectrum[i] = c.spectrum[i];
				c.spectrum[i] = s;
			}
		}
		
		for (int i = 0; i < m; i++) //dziedziczenie cech
			spectrum[i].cross(c.spectrum[i]);
	}
	
	public void mutate(double mutPower) {
		for (int i = 0; i < m; i++)
			spectrum[i].mutate(mutPower);
	}
	
	// obliczanie intensywnosci w poszczegolnych pikselach
	public void updateA() {
		for (int j = 0; j < m; j++) {
			// Column j of A is spectrum j sampled at indices 0..n−1, so computeSpectrum must
			// return at least n values.
			double[] a = spectrum[j].computeSpectrum();
			for (int i = 0; i < n; i++)
				A[i][j] = a[i];
		}
	}
	
	public void newStart() {
		for (int i = 0; i < m; i++)
			spectrum[i].newStart();
	}
	
	public Object clone() {  //clona
		Chromosome ch = null;
		try {
			ch = (Chromosome)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// super.clone copies references only. The spectra and the rows of A are copied here so
		// that mutating the copy leaves the original intact.
		ch.spectrum = new Spectrum[m];
		int i;
		for (i = 0; i < m; i++)
			ch.spectrum[i] = (Spectrum)spectrum[i].clone();
		
		ch.A = new double[n][m];
		for (i = 0; i < n; i++)
			ch.A[i] = A[i].clone();
		
		return ch;
	}
}
