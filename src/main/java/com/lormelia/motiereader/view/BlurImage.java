package com.lormelia.motiereader.view;

import android.graphics.Bitmap;

/**
 * Box blur for bitmaps: used to soften the cover behind the recently-read strip.
 */
public class BlurImage {

	/** Half width of the averaging box, in pixels. */
	private static final int RADIUS = 10;
	/** Passes of the box; three passes come close to a gaussian blur. */
	private static final int ITERATIONS = 3;

	/**
	 * Returns a blurred ARGB_8888 copy of the bitmap; the source is left unchanged.
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// Each pass blurs the rows and writes them transposed, so two passes cover both axes
			// and end in the original orientation.
			blur(inPixels, outPixels, width, height, RADIUS);
			blur(outPixels, inPixels, height, width, RADIUS);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * Averages each pixel of a row with its radius neighbours on both sides (edge pixels repeat)
	 * and stores the result transposed: in[y * width + x] goes to out[x * height + y].
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int div = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[row + Math.min(Math.max(i, 0), width - 1)];
				ta += rgb >>> 24;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((ta / div) << 24) | ((tr / div) << 16) | ((tg / div) << 8) | (tb / div);
				int rgb1 = in[row + Math.min(x + radius + 1, width - 1)];
				int rgb2 = in[row + Math.max(x - radius, 0)];
				ta += (rgb1 >>> 24) - (rgb2 >>> 24);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
			}
		}
	}
}
