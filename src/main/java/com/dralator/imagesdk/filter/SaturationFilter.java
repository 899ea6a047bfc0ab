package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Moves each colour away from its grey (luma) by the amount: 1 leaves it, 0 gives grey.
 */
public class SaturationFilter extends NativeFilter {

	private float mAmount = 1;

	public SaturationFilter() {
		super(FilterType.Saturation);
	}

	public void setAmount(float amount) {
		mAmount = amount;
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		// Each row sums to (1 - a) + a = 1, so greys stay put. At amount 0 every row holds the
		// luma weights.
		float a = mAmount, r = (1 - a) * 0.299f, g = (1 - a) * 0.587f, b = (1 - a) * 0.114f;
		return Pixels.matrix(src, dst, new float[] { r + a, g, b, r, g + a, b, r, g, b + a });
	}
}
