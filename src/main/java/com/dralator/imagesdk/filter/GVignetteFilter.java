package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Vignette: blends each pixel toward the colour by (its distance from the centre / the half
 * diagonal) squared times (1 + radius), at most 1, times the colour's alpha. The radius runs
 * 0..6; a larger one reaches further in. The centre stays as it is.
 */
public class GVignetteFilter {

	private int mColor = Color.BLACK;
	private float mRadius;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public Bitmap filter(Bitmap src, Bitmap dst) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = Pixels.get(src);
		// d2 is the squared half diagonal. Example: 200x100 gives 100*100 + 50*50 = 12500.
		float cx = w / 2f, cy = h / 2f, d2 = cx * cx + cy * cy, a = Color.alpha(mColor) / 255f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Distances are measured from pixel centres, so the image stays symmetric about
				// the middle.
				float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
				// At radius 6 the blend is full from about 0.38 of the half diagonal outward,
				// since 1/sqrt(7) ≈ 0.38.
				float f = a * Math.min(1, (dx * dx + dy * dy) / d2 * (1 + mRadius));
				int c = p[y * w + x], o = c & 0xff000000;
				// Shifts 0, 8 and 16 cover blue, green and red. Alpha is copied from c.
				for (int s = 0; s <= 16; s += 8) {
					int v = c >> s & 0xff;
					o |= Pixels.clamp(v + ((mColor >> s & 0xff) - v) * f) << s;
				}
				p[y * w + x] = o;
			}
		}
		return Pixels.set(dst, p);
	}
}
