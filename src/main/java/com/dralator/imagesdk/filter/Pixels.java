package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Pixel access for the Java filters. Each reads all of src before writing dst, so src may be dst;
 * alpha is kept.
 */
final class Pixels {

	static int[] get(Bitmap b) {
		int w = b.getWidth();
		// One int per pixel, row by row, with src's width as the stride.
		int[] p = new int[w * b.getHeight()];
		b.getPixels(p, 0, w, 0, 0, w, b.getHeight());
		return p;
	}

	static Bitmap set(Bitmap dst, int[] p) {
		int w = dst.getWidth();
		// p must be laid out with dst's width and hold dst's height of rows, so dst must have the
		// size of the bitmap p came from.
		dst.setPixels(p, 0, w, 0, 0, w, dst.getHeight());
		return dst;
	}

	/** Maps red, green and blue through the 256-entry tables t[0], t[1], t[2]. */
	static Bitmap lookup(Bitmap src, Bitmap dst, int[][] t) {
		int[] p = get(src);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			// Table values must lie in 0..255; a larger value would spill into the neighbouring
			// channel's bits.
			p[i] = c & 0xff000000 | t[0][c >> 16 & 0xff] << 16 | t[1][c >> 8 & 0xff] << 8 | t[2][c & 0xff];
		}
		return set(dst, p);
	}

	/** Multiplies each (r, g, b) by the row-major 3x3 matrix m. */
	static Bitmap matrix(Bitmap src, Bitmap dst, float[] m) {
		int[] p = get(src);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
			// Each row's sum can leave 0..255, so every channel is clamped on its own.
			p[i] = c & 0xff000000 | clamp(m[0] * r + m[1] * g + m[2] * b) << 16
					| clamp(m[3] * r + m[4] * g + m[5] * b) << 8 | clamp(m[6] * r + m[7] * g + m[8] * b);
		}
		return set(dst, p);
	}

	/** v rounded into 0..255. */
	static int clamp(float v) {
		// NaN fails both tests and rounds to 0.
		return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
	}
}
