package pelriRen;

public class PCA {
	private int out, in;
	private double[][] y, W;
	private String[] fileList;
	private int width, height, pixelCount;

	/** Create new PCA instance from list of files. */
	public PCA(int outputDim, String[] fileList) {
		// One extra component is trained. computeOutput drops it.
		out = outputDim + 1;
		this.fileList = fileList;
		y = IO.loadImagesDouble(fileList);
		// number of input images (columns of y)
		in = y.length > 0 ? y[0].length : 0;
		// Only this constructor sets width and height. The data constructor leaves them 0, so
		// image saving needs this one.
		width = IO.getWidth(fileList[0]);
		height = IO.getHeight(fileList[0]);
		pixelCount = width * height;
	}
	
	/** Create new PCA instance from previously loaded images. */
	public PCA(int outputDim, double[][] data) {
		y = data;
		// number of input images (columns of data)
		in = data.length > 0 ? data[0].length : 0;
		out = outputDim + 1;
		this.fileList = null;
		this.pixelCount = y.length;
	}
	
	/**
	 * Step-wise learning rate. For pixelCount 300000: 0.1 for the first 10000 steps, 0.01 up to
	 * 60000, then 0.001.
	 */
	private double alfa(int t) {
		if (t < pixelCount/30) return .1;
		if (t < pixelCount/5) return .01;
		return .001;
	}
	
	private void prepare() {
		// create and init W matrix, preprocess input data
		W = new double[out][in];
		for (int i = 0; i < out; i++)
			for (int j = 0; j < in; j++)
				W[i][j] = RandomUtils.nextDouble() - .5;

		Preprocessing prep = new Preprocessing();
		// Centres y in place and divides it by 255. Callers' arrays change.
		prep.Pca(y);
	}
	
	/** Run the algorithm. */
	public void run() {
		prepare();
		train();
		saveOutput();
	}
	
	/**
	 * Preprocess the input matrix using PCA approach.
	 * @return Preprocessed data.
	 */
	public double[][] preprocessingICA() {
		prepare();
		train();
		return computeOutput();
	}
	
	// apply algorithm on input data
	private void train() {
		double[][] deltaW = new double[out][in];
		// One pass of pixelCount samples drawn with replacement.
		for (int l = 0; l < pixelCount; l++) {
			int m = RandomUtils.nextInt(pixelCount);
			double[] x = new double[out];
			int i, j;
			
			for (i = 0; i < out; i++)
				for (j = 0; j < in; j++)
					x[i] += W[i][j] * y[m][j];
			
			// Sanger's rule. Row i gets y minus the sum of x_k·W_k for k ≤ i, built cumulatively.
			// Scaling by alfa·x_i runs in a separate loop because deltaW[i-1] must still be
			// unscaled when row i is formed.
			for (j = 0; j < in; j++) {
				deltaW[0][j] = y[m][j] - x[0]*W[0][j];
				for (i = 1; i < out; i++)
					deltaW[i][j] = deltaW[i-1][j] - x[i]*W[i][j];
				for (i = 0; i < out; i++)
					deltaW[i][j] *= alfa(l)*x[i];
			}
			// W changes only after all deltas, so every row uses the same step's outputs.
			for (i = 0; i < out; i++)
				for (j = 0; j < in; j++)
					W[i][j] += deltaW[i][j];
		}
	}

	private void saveOutput() {
		double[] low = new double[out];
		double[] high = new double[out];
		double[][] x = computeOutput();
		int i;
		
		for (i = 0; i < out; i++) {
			// Sentinels. Outputs are assumed to lie within ±1E10.
			low[i] = 1E10D;
			high[i] = -1E10D;
		}
		for (int m = 0; m < pixelCount; m++)
			for (i = 0; i < out; i++) {
				if (x[m][i] < low[i])
					low[i] = x[m][i];
				if (x[m][i] > high[i])
					high[i] = x[m][i];
			}
		for (i = 0; i < out; i++)
			high[i] -= low[i];
		
		for (int m = 0; m < pixelCount; m++)
			for (i = 0; i < out; i++)
				x[m][i] = ((x[m][i] - low[i])/high[i])*255.0F;
			
		for (i = 0; i < out; i++)
			IO.saveOutput("pca", width, height, x, i);
	}
	
	/** Compute and return vector of output data. */
	private double[][] computeOutput() {
		// out is a field. Each call shrinks it by one, and loops after the call in saveOutput use
		// the reduced count.
		out--;
		double[][] x = new double[pixelCount][out];
		for (int m = 0; m < pixelCount; m++)
			for (int i = 0; i < out; i++)
				for (int j = 0; j < in; j++)
					x[m][i] += W[i][j]*y[m][j];

		return x;
	}
}
