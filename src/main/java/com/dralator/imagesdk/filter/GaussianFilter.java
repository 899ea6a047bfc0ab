package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Gaussian blur of the colour channels over a radius in pixels (sigma a third of it), edges
 * clamped; alpha is kept.
 */
public class GaussianFilter {

	private float mRadius;

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public Bitmap filter(Bitmap src, Bitmap dst) {
		// A radius of 0 gives a one-tap kernel of weight 1, which copies the image.
		int w = src.getWidth(), h = src.getHeight(), r = (int) Math.ceil(mRadius);
		float[] k = new float[2 * r + 1];
		// The floor of 1 keeps sigma from being 0, which would divide by zero. Example: radius 6
		// gives sigma 2 and 13 taps.
		float s = Math.max(mRadius, 1) / 3, sum = 0;
		for (int i = -r; i <= r; i++) {
			sum += k[i + r] = (float) Math.exp(-i * i / (2 * s * s));
		}
		for (int i = 0; i < k.length; i++) {
			// Weights are normalised to sum to 1, so flat areas keep their value.
			k[i] /= sum;
		}
		int[] p = Pixels.get(src), q = new int[p.length];
		// The blur is separable. Rows go from p into q, then columns go back into p, so no third
		// buffer is needed.
		pass(p, q, h, w, w, 1, k);
		pass(q, p, w, h, 1, w, k);
		return Pixels.set(dst, p);
	}

	/** Blurs lines of len pixels; pixel i of line l is at l * across + i * along. */
	private static void pass(int[] in, int[] out, int lines, int len, int across, int along, float[] k) {
		int r = k.length / 2;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				float cr = 0, cg = 0, cb = 0;
				for (int j = -r; j <= r; j++) {
					// Indices past an edge repeat the edge pixel.
					int c = in[l * across + Math.max(0, Math.min(len - 1, i + j)) * along];
					float f = k[j + r];
					cr += f * (c >> 16 & 0xff);
					cg += f * (c >> 8 & 0xff);
					cb += f * (c & 0xff);
				}
				int o = l * across + i * along;
				out[o] = in[o] & 0xff000000 | Pixels.clamp(cr) << 16 | Pixels.clamp(cg) << 8 | Pixels.clamp(cb);
			}
		}
	}
}
