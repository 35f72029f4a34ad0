/*
 * Runs the command-line program in a child JVM and the GenAlg, FastICA and PCA library jobs on
 * fifteen 48×48 band images. It then reads back the .bmp images they write and judges them by the
 * Pearson correlation of their red channels. files() names the inputs, and outputs() reads prefix1
 * to prefixk and requires that no prefix(k+1) exists. Library jobs write into the working
 * directory, so each such test calls clean() before running its job, so that leftover images
 * cannot pass or fail the count check.
 */
package pelriRen;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The program and the library jobs on the images in sample/. Surefire runs in target/, where the
 * jobs write their images.
 */
public class JobsTest {
	static final File SAMPLE = new File("../sample");
	static final int BANDS = 15;

	static String[] files() {
		String[] s = new String[BANDS];
		for (int i = 0; i < BANDS; i++)
			s[i] = SAMPLE + "/k45-tr5-jc-mix-s1-" + (i + 1) + ".png";
		return s;
	}

	/** Red component of an image, row by row; fails unless it is 48×48 like the input. */
	static double[] read(File f) throws Exception {
		BufferedImage im = ImageIO.read(f);
		assertNotNull(f + " written", im);
		assertEquals(48, im.getWidth());
		assertEquals(48, im.getHeight());
		double[] v = new double[48 * 48];
		for (int i = 0; i < v.length; i++)
			v[i] = (im.getRGB(i % 48, i / 48) >> 16) & 255;
		return v;
	}

	static double[][] outputs(File dir, String prefix, int k) throws Exception {
		double[][] x = new double[k][];
		for (int i = 0; i < k; i++)
			x[i] = read(new File(dir, prefix + (i + 1) + ".bmp"));
		// Together with clean(), this proves the job wrote exactly k images.
		assertFalse(new File(dir, prefix + (k + 1) + ".bmp").exists());
		return x;
	}

	static void clean(String prefix) {
		// Deletes outputs 1 to 5 relative to the working directory, which covers every count these
		// tests ask for.
		for (int i = 1; i <= 5; i++)
			new File(prefix + i + ".bmp").delete();
	}

	/**
	 * Pearson correlation; the means are summed as a[i]/n terms, and a constant input makes aa or
	 * bb zero, so the result is 0/0 = NaN.
	 */
	static double corr(double[] a, double[] b) {
		double ma = 0, mb = 0, ab = 0, aa = 0, bb = 0;
		for (int i = 0; i < a.length; i++) {
			ma += a[i] / a.length;
			mb += b[i] / b.length;
		}
		for (int i = 0; i < a.length; i++) {
			ab += (a[i] - ma) * (b[i] - mb);
			aa += (a[i] - ma) * (a[i] - ma);
			bb += (b[i] - mb) * (b[i] - mb);
		}
		return ab / Math.sqrt(aa * bb);
	}

	static Process start(File dir) throws Exception {
		// The child uses this test's classpath and the given working directory; merging stderr
		// lets callers read errors and stack traces from one stream.
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "pelriRen.Test")
				.directory(dir).redirectErrorStream(true).start();
		// waitFor returns false on timeout, which fails the test instead of hanging.
		assertTrue(p.waitFor(5, TimeUnit.MINUTES));
		return p;
	}

	@Test
	public void programSeparatesTheThreeShapes() throws Exception {
		Path dir = Files.createTempDirectory("pelriRen");
		for (String f : files())
			Files.copy(new File(f).toPath(), dir.resolve(new File(f).getName()));
		start(dir.toFile());
		double[][] x = outputs(dir.toFile(), "Genalg", 4);

		// Each shape is the only bright part of the band where its spectrum peaks; the shapes do
		// not overlap, so no image can match two of them.
		for (int b : new int[] {3, 8, 13}) {
			double[] mask = read(new File(files()[b - 1]));
			for (int i = 0; i < mask.length; i++)
				mask[i] = mask[i] > 100 ? 1 : 0;
			// Starts at the lowest possible correlation so any output can become the best match.
			double best = -1;
			for (int j = 0; j < 4; j++)
				best = Math.max(best, corr(x[j], mask));
			assertTrue("shape of band " + b, best > 0.9);
		}
	}

	@Test
	public void programEndsOnMissingInput() throws Exception {
		// An empty directory gives the program no band images to read.
		Process p = start(Files.createTempDirectory("pelriRen").toFile());
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(out, out.contains("Vstup nenajdeny"));
		// The expected message alone is not enough: the run must also end without a null
		// dereference.
		assertFalse(out, out.contains("NullPointerException"));
	}

	@Test
	public void genAlgWithOtherModelsAndKurtosis() throws Exception {
		clean("Genalg");
		GenAlg ga = new GenAlg(4, files(), new int[] {Chromosome.UNIVERSAL, Chromosome.GLM2, Chromosome.GLM3,
				Chromosome.UNIFORM}, 500, 10, GenAlg.ERROR_SUM_KURT, 20, 100, 10);
		double[][] A = ga.bestOf(2);
		assertEquals(BANDS, A.length);
		// Each of the four mixing-matrix columns must peak at exactly 1.0 over the fifteen bands.
		for (int j = 0; j < 4; j++) {
			double max = 0;
			for (int i = 0; i < BANDS; i++)
				max = Math.max(max, A[i][j]);
			assertEquals(1.0, max, 1e-9);
		}
		ga.saveOutput(A);
		outputs(new File("."), "Genalg", 4);

		// No type array: m + 1 sources, the last one UNIFORM.
		A = new GenAlg(2, files(), null, 500, 10, GenAlg.ERROR_SUM, 10, 50, 5).run();
		assertEquals(3, A[0].length);
		for (int i = 0; i < BANDS; i++)
			assertEquals(1.0, A[i][2], 0);
	}

	@Test
	public void fastICAReducesAndGivesUncorrelatedImages() throws Exception {
		clean("ica");
		new FastICA(3, files()).run();
		double[][] x = outputs(new File("."), "ica", 3);
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 3; j++)
				assertEquals(0, corr(x[i], x[j]), 0.01);
	}

	@Test
	public void pcaWritesDistinctComponents() throws Exception {
		clean("pca");
		new PCA(3, files()).run();
		double[][] x = outputs(new File("."), "pca", 3);
		for (int i = 0; i < 3; i++) {
			// NaN > 0.99 is false, so a constant image fails here.
			assertTrue("not flat", corr(x[i], x[i]) > 0.99);
			// One pass of Sanger's rule can leave two components much alike, but never the same.
			for (int j = i + 1; j < 3; j++) {
				int differ = 0;
				for (int p = 0; p < x[i].length; p++)
					if (x[i][p] != x[j][p])
						differ++;
				// More than 230 of the 2304 pixels must differ between any two components.
				assertTrue(differ > x[i].length / 10);
			}
		}
	}
}
