package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Shifts hues by a number of turns, rotating colours about the grey axis: a third of a turn takes
 * red to green, a whole turn changes nothing.
 */
public class HSBAdjustFilter extends NativeFilter {

	private float mHFactor;

	public HSBAdjustFilter() {
		super(FilterType.HSBAdjust);
	}

	public void setHFactor(float turns) {
		mHFactor = turns;
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		double t = 2 * Math.PI * mHFactor;
		// Each row sums to c + 3a = 1, so greys keep their value. Example: a third of a turn gives
		// c = -0.5 and a = b = 0.5.
		float c = (float) Math.cos(t), a = (1 - c) / 3, b = (float) (Math.sin(t) / Math.sqrt(3));
		return Pixels.matrix(src, dst, new float[] { c + a, a - b, a + b, a + b, c + a, a - b, a - b, a + b, c + a });
	}
}
