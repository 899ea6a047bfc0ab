package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Raises each channel (in 0..1) to the power 1 / gamma: above 1 brightens, below 1 darkens.
 */
public class GammaFilter {

	private float mGamma = 1;

	public void setGamma(float gamma) {
		mGamma = gamma;
	}

	public Bitmap filter(Bitmap src, Bitmap dst) {
		int[] t = new int[256];
		for (int i = 0; i < 256; i++) {
			// Example: gamma 2 maps 64 to 255 * sqrt(64/255) ≈ 128.
			t[i] = Pixels.clamp(255 * (float) Math.pow(i / 255f, 1 / mGamma));
		}
		return Pixels.lookup(src, dst, new int[][] { t, t, t });
	}
}
