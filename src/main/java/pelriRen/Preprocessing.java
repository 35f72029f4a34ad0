package pelriRen;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

public class Preprocessing {
	/** Perform data centering on x. */
	private void centering(double[][] x) {
		int inputCount = x.length;
		// x must have at least one row.
		int n = x[0].length;
		double[] E = new double[n];
		
		for (int i = 0; i < inputCount; i++)	// compute vector of
			for (int j = 0; j < n; j++)			// expected values
				E[j] += x[i][j];
		
		for (int j = 0; j < n; j++)
			E[j] /= inputCount;
		
		for (int i = 0; i < inputCount; i++)	// center input data
			for (int j = 0; j < n; j++)
				x[i][j] -= E[j];
	}

	/** Perform data whitening on x. */
	private Matrix whitening(double[][] x) {
		int inputCount = x.length;
		int n = x[0].length;
		Matrix cov = covarianceM(x);	// compute covariance matrix
		// Prints the covariance to standard output with 2 decimals.
		cov.print(0, 2);
		EigenvalueDecomposition evd = new EigenvalueDecomposition(cov);
		Matrix V = evd.getV();
		Matrix D1 = evd.getD();
		for (int i = 0; i < n; i++)
		    D1.set(i, i, 1.0 / Math.sqrt(D1.get(i, i)));
		Matrix EDE = V.times(D1.times(V.transpose()));
		
		double[][] ede = EDE.getArray();
		double[] xnew = new double[n];
		for (int i = 0; i < inputCount; i++) {
			xnew = new double[n];
			int j, k;
			for (j = 0; j < n; j++)
				for (k = 0; k < n; k++)
					xnew[j] += ede[j][k] * x[i][k];

			// Copied back only after the whole row is computed, because every xnew[j] reads all of
			// x[i].
			for (j = 0; j < n; j++)
				x[i][j] = xnew[j];
		}
		return EDE;
	}
	
	/** Compute covariance matrix of the input.
	 * 
	 * @param x - centered input
	 * @return covariance matrix
	 * */
	public Matrix covarianceM(double[][] x) {
		// assume x is centered
		int inputCount = x.length;
		int n = x[0].length;
		double[][] cov = new double[n][n];
		
		for (int i = 0; i < inputCount; i++)
			for (int j = 0; j < n; j++)
				for (int k = 0; k < n; k++)
					cov[j][k] += x[i][j]*x[i][k];
		
		// Divides by N, not N-1.
		for (int j = 0; j < n; j++)
			for (int k = 0; k < n; k++)
				cov[j][k] /= inputCount;
						
		return new Matrix(cov);
	}
	
	/** Center and whiten x in place and return the whitening matrix. */
	public Matrix fastICA(double[][] x) {
		centering(x);
		return whitening(x);
	}

	/** For PCA. */
	private void norm(double[][] x) {
		int inputCount = x.length;
		int n = x[0].length;
		for (int i = 0; i < inputCount; i++)
			for (int j = 0; j < n; j++)
				x[i][j] /= 255;
	}
	
	/** Just for PCA. */
	public void Pca(double[][] x) {
		centering(x);
		// Runs after centering, so 0..255 inputs end up in [-1, 1].
		norm(x);
	}
}
