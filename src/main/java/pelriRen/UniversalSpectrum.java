/*
 * Spectrum of n values that start uniform in [0, 1). Mutation adds Gaussian noise, clamps values
 * at 0 and scales the result to unit length; crossing swaps positions with another spectrum.
 */
package pelriRen;

public class UniversalSpectrum extends Spectrum {
	private double[] data;
	private final double PCROSS = 0.5D;
	
	public UniversalSpectrum(int n) {
		super(n);
		data = RandomUtils.nextDoubleArray(n);
	}
	
	public double[] computeSpectrum() {
		return data.clone();
	}

	public void mutate(double mutPower) {
		for (int i = 0; i < n; i++) {
			// The noise has standard deviation 0.03*mutPower, and negatives become 0 before
			// normalizing.
			data[i] += 0.03D * mutPower * RandomUtils.nextGaussian();
			if (data[i] < 0.0D)
				data[i] = 0.0D;
		}
		
		normalize();
	}
	
	/**
	 * Each position swaps with probability PCROSS, which changes both spectra; s must be a
	 * UniversalSpectrum.
	 */
	public void cross(Spectrum s) {
		for (int i = 0; i < n; i++)
			if (RandomUtils.nextDouble() < PCROSS) {
				double d				= this.data[i];
				this.data[i]			= ((UniversalSpectrum)s).data[i];
				((UniversalSpectrum)s).data[i] = d;
			}
	}
	
	public void newStart() {
		data = RandomUtils.nextDoubleArray(n);
	}

	private void normalize() {
		double sum = 0.0;
		int i;
		for (i = 0; i < n; i++)
			sum += data[i] * data[i];
		sum = Math.sqrt(sum);
		for (i = 0; i < n; i++)
			data[i] /= sum;
	}

	public Object clone() {
		UniversalSpectrum us = (UniversalSpectrum) super.clone();
		us.data = data.clone();
		return us;
	}
}
