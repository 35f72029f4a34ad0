package pelriRen;

import Jama.Matrix;

/**
 * Least-squares fit of each pixel's n input values onto the m columns of the model matrix C.
 */
public class LSE {
	private int n, m, inputCount;
	private char[][] y;
	private Matrix A, B;
	
	/**
	 * Constructor for LSE (Least Squares Error).
	 * @param input - image data to compute LSE for (input[pixel][image])
	 * @param C - matrix of the linear model
	 */
	public LSE(char[][] input, double[][] C) {
		y = input;
		// One row per pixel. Each row must hold n values, where n is the number of rows of C.
		inputCount = input.length;
		A = new Matrix(C);
		n = A.getRowDimension();
		m = A.getColumnDimension();

		try {
			// B = (AᵀA)⁻¹Aᵀ is m×n, so x = B·y is the least-squares coefficient vector. If AᵀA is
			// singular, Jama throws and B becomes zero. Every reconstruction is then zero, and the
			// error equals the sum of squared inputs.
			B = A.transpose().times(A).inverse().times(A.transpose());
		} catch (RuntimeException ex) {
			B = new Matrix(m, n, 0.0);
		}
	}
	
	/**
	 * Compute total (sum) error between orig and approximated inputs.
	 */ 
	public double computeErrorSum() {
		double errorSum = 0.0;
		double[] e0 = new double[n];
		double[][] b = B.getArray();
		double[][] a = A.getArray();
		double[] x0, y0;
		// Per pixel: x0 = B·y, y0 = A·x0, then the squared residual is summed.
		for (int i = 0; i < inputCount; i++) {
			x0 = new double[m];
			int j, k;
			for (j = 0; j < m; j++)
				for (k = 0; k < n; k++)
					x0[j] += y[i][k] * b[j][k];
			
			y0 = new double[n];
			for (j = 0; j < n; j++)
				for (k = 0; k < m; k++)
					y0[j] += x0[k] * a[j][k];
			
			for (j = 0; j < n; j++) {
				e0[j] = y[i][j] - y0[j];
				e0[j] *= e0[j];
			}

			double e = 0;
			for (j = 0; j < n; j++)
				e += e0[j];
			
			errorSum += e;
		}
		return errorSum;
	}

	/**
	 * Compute total (sum) error between orig and approximated inputs
	 * and also sum of kurtoses. Return total error multiplied by 1/(sum of kurtoses).
	 */ 
	public double computeKurtAndErrorSum() {
		double errorSum = 0.0;
		double[] e0 = new double[n];
		double[][] b = B.getArray();
		double[][] a = A.getArray();
		double[] E = new double[m];
		double[] E2 = new double[m];
		double[] E4 = new double[m];
		double[] x0, y0;
		double kurt = 0.0;
		
		for (int i = 0; i < inputCount; i++) {
			x0 = new double[m];
			int k, j;
			for (j = 0; j < m; j++)
				for (k = 0; k < n; k++)
					x0[j] += y[i][k] * b[j][k];

			for (j = 0; j < m; j++)					// sum for mean used in kurtosis
				E[j] += x0[j];
		
			y0 = new double[n];
			for (j = 0; j < n; j++)
				for (k = 0; k < m; k++)
					y0[j] += x0[k] * a[j][k];
		
			for (j = 0; j < n; j++) {
				e0[j] = y[i][j] - y0[j];
				e0[j] *= e0[j];
			}
		
			double e = 0;
			for (j = 0; j < n; j++)
				e += e0[j];
			
			errorSum += e;
		}

		// Means exist only after the first full pass, so the centred moments need a second pass.
		for (int j = 0; j < m; j++)
			E[j] /= inputCount;
		
		for (int i = 0; i < inputCount; i++) {
			x0 = new double[m];
			int k, j;
			for (j = 0; j < m; j++)
				for (k = 0; k < n; k++)
					x0[j] += y[i][k] * b[j][k];

			for (j = 0; j < m; j++) {
				E2[j] += Math.pow((x0[j] - E[j]), 2);
				E4[j] += Math.pow((x0[j] - E[j]), 4);
			}
		}

		for (int j = 0; j < m; j++) {			
			E2[j] /= inputCount;
			// E2 now holds variance squared, so E4/E2 is kurtosis. Subtracting 3 gives excess
			// kurtosis, and the absolute value rewards any non-Gaussianity.
			E2[j] *= E2[j];

			E4[j] /= inputCount;
			kurt += Math.abs((E4[j]/E2[j]) - 3.0D);
		}
		
		// A larger total kurtosis lowers the score. If kurt is 0, the result is infinite, or NaN
		// when errorSum is also 0.
		errorSum = (1/kurt)*errorSum; // multiply error by INVERSE sum of kurtoses
		
		return errorSum;
	}
	
	/**
	 * Compute vector of independent source signals from an input
	 * image vector.
	 * @return vector x - sources of observed signals in form x[i][j], wherein
	 * 		(in terms of images) x[][j] corresponds to j-th image and x[i][]
	 * 		to i-th pixel
	 */
	public double[][] computeOutput() {	// compute vector of output signals
		double[][] b = B.getArray();
		double[] x0;
		// Both start at 0, so maxPos is never below 0.
		double[] maxPos = new double[m];
		double[] maxNeg = new double[m];
		double[][] x = new double[inputCount][m];
		
		for (int i = 0; i < inputCount; i++) {
			x0 = new double[m];
			int j, k;
			
			for (j = 0; j < m; j++)
				for (k = 0; k < n; k++)
					x0[j] += y[i][k] * b[j][k];

			for (j = 0; j < m; j++)
				x[i][j] = x0[j];

			for (j = 0; j < m; j++) {
				if (x[i][j] > maxPos[j])
					maxPos[j] = x[i][j];
				// Clipping happens before the maxNeg check, so maxNeg stays 0. The scaling below
				// then maps [0, maxPos] to [0, 255].
				if (x[i][j] < 0.0)
					x[i][j] = 0.0;
				if (x[i][j] < maxNeg[j])
					maxNeg[j] = x[i][j];
			}
		}
		int j;
		for (j = 0; j < m; j++)
			maxPos[j] -= maxNeg[j];
		
		for (int i = 0; i < inputCount; i++)
			for (j = 0; j < m; j++) {
				// For example, maxPos 50 and a value of 25 give 127.5. A column with no positive
				// value gives 0/0, which is NaN.
				x[i][j] = ((x[i][j] - maxNeg[j])/maxPos[j])*255.0D;
			}
		
		return x;
	}
}
