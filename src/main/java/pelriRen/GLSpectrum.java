/*
 * Models one spectral peak, Gaussian or Lorentzian, with centre ni and width sigma in sample-index
 * units and amplitude scale multiple. computeSpectrum samples the peak at indices 0..n−1 on a
 * reciprocal axis, where index x maps to 3E17/(x·step + minWaveLength). mutate perturbs or redraws
 * each parameter by chance and then clamps it to a valid range. cross is empty, so GL peaks
 * exchange material only when whole objects are swapped.
 */
package pelriRen;

public class GLSpectrum extends Spectrum {
	private double ni, sigma, multiple; 
	private final int GAUSS = 1, LORENTZ = 0;
	private final int TYPE_COUNT = 2;
	private int type;
	private final double NI_RANGE = 2.0, MIN_SIGMA_GEN = 5.0,
					MAX_SIGMA_GEN = 15.0;
	private final double P_MUT = 0.5,
					P_MUT_NEW = 0.015,
					P_TYPE_MUT = 0.05;
	private double sigmaMultiple = 1E12;

	public GLSpectrum(int n) {
		this(n, MIN_WAVE_LENGTH_DEFAULT, STEP_DEFAULT);
	}
	
	public GLSpectrum(int n, double minWaveLength, double step) {
		super(n, minWaveLength, step);
		// The centre may lie up to NI_RANGE samples outside 0..n−1, so a peak can sit just beyond
		// the sampled band.
		ni = RandomUtils.nextDoubleRange(-NI_RANGE, n - 1 + NI_RANGE);
		sigma = RandomUtils.nextDoubleRange(MIN_SIGMA_GEN, MAX_SIGMA_GEN);
		multiple = RandomUtils.nextDoubleRange(0, 1);
		type = RandomUtils.nextInt(TYPE_COUNT);
	}
	
	public double[] computeSpectrum() {
		double[] a = new double[n];
		for (int i = 0; i < n; i++)
			a[i] = value(i);
		
		return a;
	}
	
	public void mutate(double mutPower) {
		// Each parameter is nudged with probability P_MUT by Gaussian noise scaled by mutPower.
		// multiple gets a twentieth of that step, since it is drawn from 0..1.
		if (RandomUtils.nextDouble() < P_MUT)
			ni += RandomUtils.nextGaussian() * mutPower;
		if (RandomUtils.nextDouble() < P_MUT)
			sigma += RandomUtils.nextGaussian() * mutPower;
		if (RandomUtils.nextDouble() < P_MUT)
			multiple += RandomUtils.nextGaussian() * mutPower / 20;
		
		// With the small probability P_MUT_NEW a parameter is redrawn from its full range, which
		// allows jumps far from its current value.
		if (RandomUtils.nextDouble() < P_MUT_NEW)
			ni = RandomUtils.nextDoubleRange(-NI_RANGE, n + NI_RANGE);
		if (RandomUtils.nextDouble() < P_MUT_NEW)
			sigma = RandomUtils.nextDoubleRange(MIN_SIGMA_GEN, MAX_SIGMA_GEN);
		if (RandomUtils.nextDouble() < P_MUT_NEW)
			multiple = RandomUtils.nextDoubleRange(0, 1);
		// The two type codes are 0 and 1, so 1 − type switches between GAUSS and LORENTZ.
		if (RandomUtils.nextDouble() < P_TYPE_MUT)
			type = 1 - type;
		
		// The clamps keep ni near the band, sigma strictly positive for the divisions in value,
		// and multiple non-negative.
		if (ni < -NI_RANGE) ni = -NI_RANGE;
		if (ni > n + NI_RANGE) ni = n + NI_RANGE;
		if (sigma <= 0) sigma = 0.0000000001;
		if (multiple < 0) multiple = 0.01;
	}
	
	public void cross(Spectrum s) {
	}
	
	public void newStart() {
		ni = RandomUtils.nextDoubleRange(-NI_RANGE, n - 1 + NI_RANGE);
		sigma = RandomUtils.nextDoubleRange(MIN_SIGMA_GEN, MAX_SIGMA_GEN);
		multiple = RandomUtils.nextDoubleRange(0, 1);
		type = RandomUtils.nextInt(TYPE_COUNT);
	}

	private double value(int x) {
		// Both shapes use width sigma·sigmaMultiple and centre valueX(ni). For example, with step
		// 1, minWaveLength 400 and ni 0, the centre is 3E17/400 = 7.5E14.
		double r = 3E14 * multiple;
		if (type == LORENTZ)
			return r * (1 / Math.PI)
					* (valueSigma(sigma)
					/ (Math.pow((valueX(x) - valueX(ni)), 2) + Math.pow(valueSigma(sigma), 2)));
		else
			return r * (1 / (valueSigma(sigma) * Math.sqrt(2 * Math.PI)))
					* Math.exp(-0.5 * Math.pow(((valueX(x) - valueX(ni)) / valueSigma(sigma)), 2));		
	}
	
	private double valueX(double x) {
		return 3E17 / (x * step + minWaveLength);
	}
	
	private double valueSigma(double sigma) {
		return sigma * sigmaMultiple;
	}
	
	public Object clone() {
		return super.clone();
	}
}
