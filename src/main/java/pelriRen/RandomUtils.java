package pelriRen;

import java.util.Random;

/**
 * This class wraps calls to a shared random number generator.
 */
public class RandomUtils {
	/**
	 * One unseeded generator shared by all callers, so runs are not reproducible.
	 */
	private static Random gen = new Random();

	/**
	 * Return next random double number uniformly
	 * distributed from range [from, to).
	 * @param from - lowest value returned
	 * @param to - upper bound of returned values
	 */
	public static double nextDoubleRange(double from, double to) {
		// For example, from -0.5 and to 0.5 give values in [-0.5, 0.5).
		return from + (to - from) * gen.nextDouble();
	}
	
	/**
	 * Return next random double number uniformly
	 * distributed from range [0, 1).
	 */
	public static double nextDouble() {
		return gen.nextDouble();
	}

	/**
	 * Return double array of size n containing
	 * random numbers from [0, 1).
	 * @param n - array size
	 */
	public static double[] nextDoubleArray(int n) {
		double a[] = new double[n];
		for (int i = 0; i < n; i++)
			a[i] = gen.nextDouble();
		
		return a;
	}
	
	/**
	 * Return gaussian distributed random number.
	 */
	public static double nextGaussian() {
		return gen.nextGaussian();
	}
	
	/**
	 * Return next random integer uniformly distributed
	 * from range [0, n).
	 * @param n - exclusive upper bound of returned value.
	 * @return nextInt(n)
	 */
	public static int nextInt(int n) {
		// n must be positive, or Random throws IllegalArgumentException.
		return gen.nextInt(n);
	}
}
