package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Squeezes each channel into its output range (low..high in 0..1). Channel 0 sets red, green and
 * blue alike; 1, 2, 3 set one of them.
 */
public class LevelsFilter {

	private final float[] mLow = { 0, 0, 0 };
	private final float[] mHigh = { 1, 1, 1 };

	public void setLowOutputLevel(int channel, float level) {
		set(mLow, channel, level);
	}

	public void setHighOutputLevel(int channel, float level) {
		set(mHigh, channel, level);
	}

	private static void set(float[] levels, int channel, float level) {
		if (channel == 0) {
			Arrays.fill(levels, level);
		} else {
			// Only channels 1 to 3 reach here. Any other value throws.
			levels[channel - 1] = level;
		}
	}

	public Bitmap filter(Bitmap src, Bitmap dst) {
		int[][] t = new int[3][256];
		for (int c = 0; c < 3; c++) {
			for (int i = 0; i < 256; i++) {
				// 255 * low + i * (high - low) is 255 * (low + i/255 * (high - low)). Example: low
				// 0.2, high 0.6 maps 0 to 51 and 255 to 153.
				t[c][i] = Pixels.clamp(255 * mLow[c] + i * (mHigh[c] - mLow[c]));
			}
		}
		return Pixels.lookup(src, dst, t);
	}
}
