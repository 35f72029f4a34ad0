/*
 * Checks single rules on small hand-made data: LSE on an exact integer mix and on a singular
 * model, independence of a mutated Chromosome clone, whitening by Preprocessing, and errors from
 * IO size queries on a missing file.
 */
package pelriRen;

import static org.junit.Assert.*;

import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class RulesTest {
	// Three spectra over four bands, and the exact integer mix of them in four pixels.
	static final double[][] A = {{1, 0, 1}, {2, 1, 0}, {0, 3, 1}, {1, 1, 2}};
	static final int[][] SOURCES = {{10, 0, 5}, {20, 40, 0}, {0, 10, 30}, {5, 5, 5}};

	static char[][] mix() {
		// Pixel i, band b holds the sum over j of SOURCES[i][j]·A[b][j]; pixel 0, band 0 is 10·1 +
		// 0·0 + 5·1 = 15, and every value fits a char.
		char[][] y = new char[SOURCES.length][A.length];
		for (int i = 0; i < SOURCES.length; i++)
			for (int b = 0; b < A.length; b++)
				for (int j = 0; j < 3; j++)
					y[i][b] += SOURCES[i][j] * A[b][j];
		return y;
	}

	@Test
	public void lseFitsAnExactMixAndRecoversItsSources() {
		LSE lse = new LSE(mix(), A);
		assertEquals(0, lse.computeErrorSum(), 1e-6);
		double[][] x = lse.computeOutput();
		int[] max = {20, 40, 30};
		for (int i = 0; i < SOURCES.length; i++)
			for (int j = 0; j < 3; j++)
				assertEquals(SOURCES[i][j] * 255.0 / max[j], x[i][j], 1e-6);
	}

	@Test
	public void lseWithSingularModelReconstructsNothing() {
		// Two equal columns: AᵀA has no inverse, so the error is the sum of squared inputs.
		char[][] y = mix();
		double squares = 0;
		for (char[] row : y)
			for (char v : row)
				squares += v * v;
		double[][] C = {{1, 1}, {2, 2}, {0, 0}, {1, 1}};
		assertEquals(squares, new LSE(y, C).computeErrorSum(), 1e-6);
	}

	@Test
	public void mutatedCloneLeavesOriginalAlone() {
		Chromosome c = new Chromosome(15, new int[] {Chromosome.UNIVERSAL, Chromosome.GL, Chromosome.GLM3,
				Chromosome.UNIFORM}, 500, 10);
		c.updateA();
		double[][] before = new double[15][];
		for (int i = 0; i < 15; i++)
			before[i] = c.A[i].clone();
		Chromosome copy = (Chromosome) c.clone();
		copy.mutate(1.0);
		copy.updateA();
		// Recomputing the original after the copy mutates shows whether the two share state.
		c.updateA();
		assertArrayEquals(before, c.A);
		assertFalse(Arrays.deepEquals(before, copy.A));
	}

	@Test
	public void fastICAPreprocessingWhitens() {
		Random r = new Random(1);
		double[][] x = new double[2000][3];
		for (double[] row : x) {
			double s = r.nextDouble(), t = r.nextGaussian();
			// The offset of 100 tests mean removal, while s and t make columns 1 and 2 correlated
			// with the others.
			row[0] = 100 + 5 * s;
			row[1] = 3 * s + t;
			row[2] = -2 * t + r.nextDouble();
		}
		new Preprocessing().fastICA(x);
		double[][] cov = new Preprocessing().covarianceM(x).getArray();
		for (int j = 0; j < 3; j++)
			for (int k = 0; k < 3; k++)
				assertEquals(j == k ? 1 : 0, cov[j][k], 1e-9);
	}

	@Test
	public void sizeOfMissingImageIsAnError() {
		// Each of the three size queries on a missing file must throw UncheckedIOException.
		for (ThrowingRunnable size : new ThrowingRunnable[] {() -> IO.getPixelCount("none.png"),
				() -> IO.getWidth("none.png"), () -> IO.getHeight("none.png")})
			assertThrows(UncheckedIOException.class, size);
	}
}
