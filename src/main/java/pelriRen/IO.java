package pelriRen;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class IO {
	/**
	 * Load input images stored in files and convert them to char[][]
	 * format, wherein x[i][] corresponds to i-th pixel of each image
	 * and x[][j] to j-th image.
	 * @param s - array of file names
	 * @return image data in char[][] format
	 */
	public static char[][] loadImages(String[] s) {
		// The first file is read only to fix the size. Every later file is assumed to have the
		// same width and height, since pixel indices come from these values.
		BufferedImage obr = null;
		try {
		    obr = ImageIO.read(new File(s[0]));
		} catch (IOException e) {
		    e.printStackTrace();
			System.out.println("Vstup nenajdeny");
			// The caller gets the error back when the first image is missing.
			throw new UncheckedIOException(e);
		}
		int sh = obr.getHeight(), sw = obr.getWidth();
		int pc = sh * sw;
		int n = s.length;
		char[][] x = new char[pc][n];
		int l;
		ColorModel c;
		for (int i = 0; i < n; i++) {
			try {
				obr = ImageIO.read(new File(s[i]));
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Chyba obrazok c." + String.valueOf(i+1));
				// A later file that fails is an error too; no partly filled data is returned.
				throw new UncheckedIOException(e);
			}
			Raster r = obr.getRaster();
			c = obr.getColorModel();
			for (int j = 0; j < sh; j++) {
				// Row offset in the flat pixel index, which is j*sw + k. For example, width 4, row
				// 2, column 1 gives 9.
				l = j * sw;
				// Only the red component is taken through the colour model, so each image is
				// treated as a single 0..255 channel.
				for (int k = 0; k < sw; k++)
					x[l+k][i] = (char) c.getRed(r.getDataElements(k, j, null));
			}
		}
		return x;
	}
	
	/**
	 * Return pixel count of an image stored in the specified file.
	 * @param s - file name
	 */
	public static int getPixelCount(String s) {
		BufferedImage obr = null;
		try {
		    obr = ImageIO.read(new File(s));
		} catch (IOException e) {
		    throw new UncheckedIOException(e);
		}
		
		return obr.getWidth() * obr.getHeight();
	}
	
	/**
	 * Return width of the image stored in the specified file.
	 * @param s - file name
	 */
	public static int getWidth(String s)	{
		BufferedImage obr = null;
		try {
		    obr = ImageIO.read(new File(s));
		} catch (IOException e) {
		    throw new UncheckedIOException(e);
		}
		
		return obr.getWidth();
	}
	
	/**
	 * Return height of the image stored in the specified file.
	 * @param s - file name
	 */
	public static int getHeight(String s)	{
		BufferedImage obr = null;
		try {
		    obr = ImageIO.read(new File(s));
		} catch (IOException e) {
		    throw new UncheckedIOException(e);
		}
		
		return obr.getHeight();
	}

	/**
	 * Save data as an image to a file.
	 * @param s - file to store image to
	 * @param w - image width
	 * @param h - image height
	 * @param o - array with data
	 * @param p - position in array (o[][p])
	 */
	public static void saveOutput(String s, int w, int h, double[][] o, int p) {
		int pc = w * h;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// 65793 is 65536 + 256 + 1, which copies one 8-bit value into R, G and B. For example, 200
		// becomes 0xC8C8C8 grey. Values must lie in 0..255, or they spill into other channels.
		for (int i = 0; i < pc; i++)
			image.setRGB(i % w, i / w, 65793 * (int) Math.round(o[i][p]));
		
		try {
			// The name is "./" + s + (p+1) + ".bmp", so s = "pca" and p = 0 give "./pca1.bmp". The
			// path is relative to the working directory.
			ImageIO.write(image, "bmp", new File("./" + s + String.valueOf(p+1) +
												 ".bmp"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Load input images stored in files and convert them to double[][]
	 * format, wherein x[i][] corresponds to i-th pixel of each image
	 * and x[][j] to j-th image.
	 * @param s - array of file names
	 * @return image data in double[][] format
	 */
	public static double[][] loadImagesDouble(String[] s) {
		BufferedImage obr = null;
		try {
		    obr = ImageIO.read(new File(s[0]));
		} catch (IOException e) {
		    e.printStackTrace();
			System.out.println("Vstup nenajdeny");
			throw new UncheckedIOException(e);
		}
		int sh = obr.getHeight(), sw = obr.getWidth();
		int pc = sh * sw;
		int n = s.length;
		double[][] x = new double[pc][n];
		int l;
		ColorModel c;
		
		for (int i = 0; i < n; i++) {
			try {
				obr = ImageIO.read(new File(s[i]));
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Chyba obrazok c." + String.valueOf(i+1));
				throw new UncheckedIOException(e);
			}
			Raster r = obr.getRaster();
			c = obr.getColorModel();
			for (int j = 0; j < sh; j++) {
				l = j * sw;
				for (int k = 0; k < sw; k++)
					x[l+k][i] = c.getRed(r.getDataElements(k, j, null));
			}
		}
		return x;
	}
}
