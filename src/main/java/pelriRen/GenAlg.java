/*
 * Runs a genetic search for an n-by-m matrix A (n images, m sources) whose columns come from each
 * Chromosome's spectra. Each epoch refreshes every chromosome's A and samples inputCount random
 * rows of image data. It then scores all chromosomes in parallel by an LSE error, turns the scores
 * into cumulative selection shares, and applies roulette selection, pairwise crossover and
 * mutation of shrinking strength. run wraps evolution in a thread pool, picks a winner and scales
 * its columns; bestOf repeats run from new random starts and keeps the lowest full-data error.
 */
package pelriRen;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GenAlg {
	public final static int CHROM_COUNT_DEFAULT = 100;
	public final static int INPUT_COUNT_DEFAULT = 100;
	public final static int EPOCH_COUNT_DEFAULT = 50;
	
	public final static int ERROR_SUM = 1, ERROR_SUM_KURT = 4;
	public final static int FUNCTION_TYPE_DEFAULT = ERROR_SUM;
	
	private int chromCount, inputCount, allInputCount, epochCount,
		functionType;
	private char[][] y, input;	
	
	private Chromosome[] chr;
	private Chromosome[] chrNew;
	private String[] fileList;
	private int n, m; // images, signal sources

	private ExecutorService es;
	
	public GenAlg(int m, String[] s, int[] type) {
		this(m, s, type, Spectrum.MIN_WAVE_LENGTH_DEFAULT, Spectrum.STEP_DEFAULT, FUNCTION_TYPE_DEFAULT, CHROM_COUNT_DEFAULT, INPUT_COUNT_DEFAULT, EPOCH_COUNT_DEFAULT);
	}
	
	public GenAlg(int m, String[] s, int[] type, double minWaveLength, double step, int functionType) {
		this(m, s, type, minWaveLength, step, functionType, CHROM_COUNT_DEFAULT, INPUT_COUNT_DEFAULT, EPOCH_COUNT_DEFAULT);
	}
	
	public GenAlg(int m, String[] s, int[] type, double minWaveLength, double step, int functionType, int chromCount, int inputCount, int epochCount) {
		n = s.length;
		this.m = m;
		
		this.chromCount = chromCount;
		this.inputCount = inputCount;
		this.epochCount = epochCount;
		this.functionType = functionType;
		
		// A missing or mismatched type array adds one extra source: m GL columns followed by one
		// UNIFORM column. For example, m=3 with null gives GL, GL, GL, UNIFORM and m becomes 4.
		if (type == null || type.length != m) {
			this.m++;
			type = new int[this.m];
			for (int i = 0; i < this.m - 1; i++)
				type[i] = Chromosome.GL;
			type[this.m - 1] = Chromosome.UNIFORM;
		}
		
		input = IO.loadImages(s);
		
		
		allInputCount = input.length;
		
		//tablica wejsciowa

		fileList = s;
		
		chr = new Chromosome[chromCount];
		chrNew = new Chromosome[chromCount];
		for (int i = 0; i < chromCount; i++)
			chr[i] = new Chromosome(n, type, minWaveLength, step);
	}
	
	public double[][] run() {
		// The pool must exist before evolution, because fitness submits its tasks to it; it is
		// shut down once the winner's A has been copied.
		es = Executors.newFixedThreadPool(16);
		evolution();
		
		int win = findWinner();
		
		double[][] winner = new double[n][m];
		for (int i = 0; i < n; i++) {
			winner[i] = chr[win].A[i].clone();
		}
		
		es.shutdown();

		normA(winner);
		return winner;	
	}
	
	/**
	 * Every round restarts all chromosomes and is scored on the full input rather than a sample.
	 * If k is 0, or no error falls below 2e20, the method returns null.
	 */
	public double [][] bestOf(int k) {
		double[][] winner = null;
		double min = 2e20;
		for (int i = 0; i < k; i++) {
			newStart();
			
			double[][] A = run();
			LSE lse = new LSE(input, A);
			double d;
			if (functionType == ERROR_SUM)
				d = lse.computeErrorSum();
			else
				d = lse.computeKurtAndErrorSum();
			
			if (d < min) {
				min = d;
				winner = A;
			}				
		}
		
		return winner;	
	}
	
	private void newStart() {
		for (int i = 0; i < chromCount; i++)
			chr[i].newStart();
	}
	
	public void saveOutput(double[][] winner) {
		LSE lse = new LSE(input, winner);
		double[][] x = lse.computeOutput();
		
		int width = IO.getWidth(fileList[0]);
		// Height is derived from the total number of input rows, each treated as one pixel.
		int height = allInputCount / width;
		
		for (int i = 0; i < m; i++)
			IO.saveOutput("Genalg", width, height, x, i);
	}
	
	private void normA(double[][] A) {
		
		// Scales each column so its largest entry becomes 1; for example, the column (2, 4)
		// becomes (0.5, 1).
		for (int j = 0; j < A[0].length; j++) {
			double max = 0;
			
			for (int i = 0; i < A.length; i++)
				if (A[i][j] > max)
					max = A[i][j];
			
			for (int i = 0; i < A.length; i++)
				A[i][j] /= max;
		}	
	}
	
	
	private int findWinner() {
		// The final scoring uses five times as many sampled rows, and inputCount is restored
		// afterwards.
		inputCount *= 5;
		updateA();
		chooseInput();
		fitness();
		
		double max = 0;
		int winner = 0;
		//Roznice w funkcjach dopasowania (przy zalozeniu, ze jest posortowany)
		for (int i = chromCount - 1; i > 0; i--)
			if (chr[i].fitness - chr[i - 1].fitness > max) {
				max = chr[i].fitness - chr[i - 1].fitness;
				winner = i;
			}
		if (chr[0].fitness > max)
			winner = 0;
		
		inputCount /= 5;
		
		return winner;
	}
	
	private void evolution() {
		for (int i = 0; i < epochCount; i++) {
			updateA();
			chooseInput();
			fitness();
			newPopulation();
			cross();
			mutate(i);
		}
	}
	
	private void mutate(int epochNumber) {
		// Falls linearly from 1 at epoch 0 towards 1/epochCount at the last epoch; with epochCount
		// 50, epoch 1 gives 0.98.
		double mutPower = 1.0 - 1.0 * epochNumber / epochCount;
		
		for (int i = 0; i < chromCount; i++)
			chr[i].mutate(mutPower);
	}
	
	private void cross() {
		// Pairs the neighbours (0,1), (2,3) and so on; with an odd chromCount the last chromosome
		// is not crossed.
		for (int i = 1; i < chromCount; i += 2) {
			chr[i].cross(chr[i - 1]);
		}
	}
	
	private void newPopulation() {
		double d;
		int i, j;
		for (i = 0; i < chromCount; i++) {
			d = RandomUtils.nextDouble();
			// Roulette selection: scans for the first cumulative fitness ≥ d, stopping at the last
			// index in case rounding leaves the sum below d. Each pick is cloned, so a chromosome
			// chosen twice becomes two independent objects.
			for (j = 0; (chr[j].fitness < d) && j < chromCount - 1; j++);
			chrNew[i] = (Chromosome)chr[j].clone();
		}
		
		for (i = 0; i < chromCount; i++)
			chr[i] = chrNew[i];
		
	}
	
	private class Task implements Callable<Double> {
		private double A[][];
		
		public Task(double A[][]) {
			this.A = A;
		}
		
		public Double call() {
			LSE lse = new LSE(y, A);
			if (functionType == ERROR_SUM_KURT)
				return lse.computeKurtAndErrorSum() + 0.0000000001;
			
			return lse.computeErrorSum() + 0.0000000001;
		}
	}
	
	private void fitness() {
		double minFit = 2e20, maxFit = -2e20, sum = 0;
		
		Future<Double>[] future = new Future[chromCount];
		//wykonywanie za pomoca watkow
		for (int i = 0; i < chromCount; i++) {
			// Tasks read chr[i].A and the shared y, so both must stay unchanged until every future
			// has been collected below.
			Task task = new Task(chr[i].A);
			future[i] = es.submit(task);
		}
		
		try {
		for (int i = 0; i < chromCount; i++) {
			chr[i].fitness = future[i].get();
			if (chr[i].fitness < minFit)
				minFit = chr[i].fitness;
			if (chr[i].fitness > maxFit)
				maxFit = chr[i].fitness;
		}
		} catch (Exception ie) {
			ie.printStackTrace();
		}
		
		// Caps errors at 1.1·minFit plus 1/60 of the range, then maps them linearly so that minFit
		// becomes 1 and the cap becomes 0.01. For example, minFit 10 and maxFit 70 give a cap of
		// 12, and an error of 11 maps to 0.505.
		maxFit = minFit + 0.1 * minFit + (maxFit - minFit) / 60;

		for (int i = 0; i < chromCount; i++) {
			if (chr[i].fitness > maxFit)
				chr[i].fitness = maxFit;
			
			chr[i].fitness = (0.99 * chr[i].fitness
						+ 0.01 * minFit - maxFit) / 
					(minFit - maxFit);
			
			sum += chr[i].fitness;
		}
		
		// Normalises the scores to sum to 1 and then takes prefix sums, producing the cumulative
		// table that newPopulation and findWinner read.
		for (int i = 0; i < chromCount; i++)
			chr[i].fitness /= sum;
		for (int i = 1; i < chromCount; i++)
			chr[i].fitness += chr[i - 1].fitness;		
	}

	private void chooseInput() {
		y = new char[inputCount][n];
		// Rows are drawn with replacement, so the sample may contain duplicates.
		for (int i = 0; i < inputCount; i++) {
			int j = RandomUtils.nextInt(input.length);
			y[i] = input[j].clone();
		}	
	}

	private void updateA() {
		for (int i = 0; i < chromCount; i++)
			chr[i].updateA();
	}
}
