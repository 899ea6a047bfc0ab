package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

/**
 * Brightness scales each channel, then contrast stretches it about mid-grey; 1 leaves either as
 * it is.
 */
public class ContrastFilter extends NativeFilter {

	private float mContrast = 1;
	private float mBrightness = 1;

	public ContrastFilter() {
		super(FilterType.Contrast);
	}

	public void setContrast(float contrast) {
		mContrast = contrast;
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		int[] t = new int[256];
		for (int i = 0; i < 256; i++) {
			// Works on 0..1. For example, with i = 64, brightness 1 and contrast 1.5: (0.251 -
			// 0.5) * 1.5 + 0.5 = 0.127, which is 32.3 before clamping.
			t[i] = Pixels.clamp(((i * mBrightness / 255 - 0.5f) * mContrast + 0.5f) * 255);
		}
		// The same table is used for all three channels.
		return Pixels.lookup(src, dst, new int[][] { t, t, t });
	}
}
