/*
 * Runs FastICA on a set of equal-size images held in y, with one row per pixel and one column per
 * channel. prepare seeds a small random unmixing matrix w, reduces y with PCA when outputDim
 * differs from the image count, then centres and whitens it. train repeats a fixed-point update of
 * w until successive matrices differ by at most accuracy*out in spectral norm. saveOutput projects
 * every pixel through w, rescales each component to 0..255 and writes one image per component; run
 * calls the three steps in that required order.
 */
package pelriRen;

import Jama.Matrix;

public class FastICA {
	private double[][] y;  // pixels of original images
	private int out;       // images
	private int in;
	private String[] fileList;
	private double[][] w;
	private int width, height, pixelCount;
	private double accuracy;
	public static final double ACCURACY_DEFAULT = 0.001;
	public FastICA(int outputDim, String[] fileList, double accuracy) {
		in = fileList.length;
		out = outputDim;
		this.fileList = fileList;
		this.accuracy = accuracy;
		
		y = IO.loadImagesDouble(fileList);
		width = IO.getWidth(fileList[0]);
		height = IO.getHeight(fileList[0]);
		pixelCount = width * height;
	}
	
	public FastICA(int outputDim, String[] fileList) {
		this(outputDim, fileList, ACCURACY_DEFAULT);
	}
	
	// PCA, center and whitening
	private void prepare() {
		w = new double[out][out];
		for (int i = 0; i < out; i++)
			for (int j = 0; j < out; j++)
				w[i][j] = RandomUtils.nextDouble() * 0.05;
		
		// PCA runs only when the requested dimension differs from the number of images; otherwise
		// y already has out columns.
		if (in != out) {
			PCA pca = new PCA(out, y);
			y = pca.preprocessingICA();
		}
		
		Preprocessing prep = new Preprocessing(); //centrowanie i wybielenie danych
		prep.fastICA(y);
	}
	
	public void run() {
		prepare();
		train();
		saveOutput();
	}
	
	private void train() {
		Matrix newW = new Matrix(w), 
			oldW = new Matrix(out, out);
		
		// Starts above any realistic threshold so the outer loop body runs at least once.
		double norm = 1000;
		double[] alfa = new double[out], beta = new double[out];
		double[][] cov = new double [out][out];
		double[][] x = new double [pixelCount][out]; //...komponenty niezal.
		
		while (norm > accuracy * out) {
			Matrix W = newW;
			
			//*************** obliczanie W
			Matrix wwt = W.times(W.transpose());
			// norm2 of W·Wᵀ is the square of W's largest singular value, so its square root is
			// that value. Dividing by it scales every singular value of W to at most 1, which the
			// next iteration needs in order to converge.
			norm = wwt.norm2();  //obliczenie bazowej rownowagi algorytmu ICA
			norm = Math.sqrt(norm);
			W = W.times(1.0/norm);  //normalizacja macierzy * 1/norm

			// Iterates W ← (3W − W·Wᵀ·W)/2, which drives W towards an orthogonal matrix. It
			// repeats until one step changes W by no more than accuracy*out.
			newW = W.times(3).minus(W.times(W.transpose().times(W))).times(0.5);
			while (W.minus(newW).norm2() > accuracy * out) {
				W = newW;
				newW = W.times(3).minus(W.times( W.transpose().times(W))).times(0.5);
			}
			
			// Convergence measure for the outer loop. On the first pass oldW is all zeros, so this
			// is just the norm of newW.
			norm = oldW.minus(newW).norm2();
			System.out.println(norm);
			//*************** obliczanie diagB, diagA
			w = newW.getArray();
			int i, j, k;
			// Computes x = y·wᵀ, so row i holds the current component estimates for pixel i.
			for (i = 0; i < pixelCount; i++)
				for (j = 0; j < out; j++) {
					x[i][j] = 0;
					for (k = 0; k < out; k++)
						x[i][j] += w[j][k] * y[i][k];
				}
			
			for (j = 0; j < out; j++)
				for (k = 0; k < out; k++)
					cov[j][k] = 0;
			// cov[j][k] becomes the mean over all pixels of g(x_j)·x_k.
			for (i = 0; i < pixelCount; i++)
				for (j = 0; j < out; j++)
					for (k = 0; k < out; k++)
						cov[j][k] += g(x[i][j]) * x[i][k];
			for (j = 0; j < out; j++)
				for (k = 0; k < out; k++)
					cov[j][k] /= pixelCount;
			
			for (j = 0; j < out; j++)
				beta[j] = 0;
			for (i = 0; i < pixelCount; i++)
				for (j = 0; j < out; j++)
					beta[j] += x[i][j] * g(x[i][j]);
			for (j = 0; j < out; j++) {
				beta[j] /= -pixelCount;
			}
			
			for (j = 0; j < out; j++)
				alfa[j] = 0;
			for (i = 0; i < pixelCount; i++)
				for (j = 0; j < out; j++)
					alfa[j] += dg(x[i][j]);
			for (j = 0; j < out; j++) {
				alfa[j] /= pixelCount;
				// alfa[j] = −1/(beta_j − mean of dg(x_j)), the per-component step size of the
				// fixed-point update.
				alfa[j] = -1 / (beta[j] - alfa[j]);
			}

			//*************** obliczanie W, newW
			Matrix Cov = new Matrix(cov);
			Matrix diagA = new Matrix(out, out);
			for (j = 0; j < out; j++)
				diagA.set(j, j, alfa[j]);
			Matrix diagB = new Matrix(out, out);
			for (j = 0; j < out; j++)
				diagB.set(j, j, beta[j]);
			W = new Matrix(w);
			// Computes W ← W + diag(alfa)·(diag(beta) + Cov)·W. The result is re-orthogonalised at
			// the top of the next pass.
			newW = diagB.plus(Cov);
			newW = diagA.times(newW.times(W));
			newW = W.plus(newW);
			
			oldW = W;
		}
	}

	
	private void saveOutput() {
		double[][] x = new double [pixelCount][out];
		
		for (int i = 0; i < pixelCount; i++)
			for (int j = 0; j < out; j++) {
				x[i][j] = 0;
				for (int k = 0; k < out; k++)
					x[i][j] += w[j][k] * y[i][k];
			}
		
		// max and min both start at 0, so every range includes zero. For example, values in [2,5]
		// are scaled over 0..5, and 2 maps to 2/5·255 = 102.
		double[] max = new double[out], min = new double[out];
		for (int i = 0; i < pixelCount; i++)
			for (int j = 0; j < out; j++) {
				if (x[i][j] > max[j])
					max[j] = x[i][j];
				if (x[i][j] < min[j])
					min[j] = x[i][j];
			}
		
		for (int i = 0; i < pixelCount; i++) {
			for (int j = 0; j < out; j++)
				x[i][j] = (x[i][j] - min[j]) / (max[j] - min[j]) * 255;
		}
			
		for (int i = 0; i < out; i++)
			IO.saveOutput("ica", width, height, x, i);
	}
	
	/**
	 * g(u) = u·exp(−u²/2) is the derivative of the contrast −exp(−u²/2), and dg below is the
	 * derivative of g.
	 */
	private double g(double u) {
		return u * Math.exp(-0.5 * Math.pow(u, 2));
	}
	
	private double dg(double u) {
		return (1 - Math.pow(u, 2)) * Math.exp(-0.5 * Math.pow(u, 2));
	}
}
