/*
 * Spectrum held at 1.0 in each of its n positions, because mutate, cross and newStart do nothing.
 */
package pelriRen;

public class UniformSpectrum extends Spectrum {
	double[] data;
	public UniformSpectrum(int n) {
		super(n);
		data = new double[n];
		for (int i = 0; i < n; i++)
			data[i] = 1.0D;
	}

	public void mutate(double mutPower) {}
	public void cross(Spectrum s) {}
	
	public double[] computeSpectrum() {
		return data.clone();
	}
	
	public void newStart() {}
	
	/**
	 * Copies data so that a clone shares no array.
	 */
	public Object clone() {
		UniformSpectrum us = (UniformSpectrum) super.clone();
		us.data = data.clone();
		return us;
	}
}
