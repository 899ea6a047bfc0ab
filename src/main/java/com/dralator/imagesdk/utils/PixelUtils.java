package com.dralator.imagesdk.utils;

/**
 * Blending of one pixel onto another, for GImageProcessor.blend.
 */
public class PixelUtils {

	/** The op French passes. Any other op draws the upper pixel as it is. */
	public static final int MULTIPLY = 0x16;

	/**
	 * rgb1 blended by op onto rgb2, at rgb1's alpha times alpha / 255; the result keeps rgb2's
	 * alpha.
	 */
	public static int combinePixels(int rgb1, int rgb2, int op, int alpha) {
		// 65025 is 255 * 255, so f is rgb1's alpha fraction times alpha's. Example: alpha 255 in
		// rgb1 with alpha 128 gives about 0.5.
		float f = (rgb1 >>> 24) * alpha / 65025f;
		int out = rgb2 & 0xff000000;
		for (int s = 0; s <= 16; s += 8) {
			int a = rgb1 >> s & 0xff, b = rgb2 >> s & 0xff;
			// Integer division truncates. Example: 128 * 128 / 255 = 64.
			int m = op == MULTIPLY ? a * b / 255 : a;
			// With f in 0..1 the value stays between b and m, so no clamp is needed.
			out |= Math.round(b + (m - b) * f) << s;
		}
		return out;
	}
}
