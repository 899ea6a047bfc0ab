package com.dralator.imagesdk.filter;

/**
 * A tone curve through knots (x[i], y[i]) in 0..1, kept sorted by x; by default (0,0) and (1,1).
 */
public class Curve {
	public float[] x = { 0, 1 };
	public float[] y = { 0, 1 };

	public void addKnot(float kx, float ky) {
		int i = 0;
		// Stops at the first knot with x >= kx, so x stays sorted and a knot with an x already
		// present goes before the existing one.
		while (i < x.length && x[i] < kx) {
			i++;
		}
		x = insert(x, i, kx);
		y = insert(y, i, ky);
	}

	public void removeKnot(int i) {
		x = remove(x, i);
		y = remove(y, i);
	}

	/** Removes every knot. */
	public void clear() {
		x = new float[0];
		y = new float[0];
	}

	/**
	 * 255 times the curve at i / 255 for i in 0..255: a monotone cubic through the knots (tangents
	 * are harmonic means of the neighbouring slopes), flat beyond the end knots. Needs two knots.
	 */
	int[] makeTable() {
		int n = x.length;
		float[] d = new float[n - 1];
		float[] m = new float[n];
		for (int k = 0; k < n - 1; k++) {
			float h = x[k + 1] - x[k];
			// Two knots with the same x give a zero-width interval; its slope is set to 0 so
			// nothing divides by zero.
			d[k] = h > 0 ? (y[k + 1] - y[k]) / h : 0;
		}
		m[0] = d[0];
		m[n - 1] = d[n - 2];
		for (int k = 1; k < n - 1; k++) {
			// A zero harmonic mean where the slopes differ in sign or one is flat keeps the curve
			// monotone. Example: slopes 1 and 3 give 2*1*3/4 = 1.5.
			m[k] = d[k - 1] * d[k] > 0 ? 2 * d[k - 1] * d[k] / (d[k - 1] + d[k]) : 0;
		}
		int[] t = new int[256];
		for (int i = 0, k = 0; i < 256; i++) {
			float v = i / 255f;
			// v only grows, so k only moves forward, and it stops at n - 2 so that k + 1 is always
			// a knot.
			while (k < n - 2 && v > x[k + 1]) {
				k++;
			}
			float h = x[k + 1] - x[k];
			// Clamping s to 0..1 makes the curve flat beyond the end knots.
			float s = h > 0 ? Math.max(0, Math.min(1, (v - x[k]) / h)) : v < x[k] ? 0 : 1;
			float s2 = s * s, s3 = s2 * s;
			float f = (2 * s3 - 3 * s2 + 1) * y[k] + (s3 - 2 * s2 + s) * h * m[k]
					+ (3 * s2 - 2 * s3) * y[k + 1] + (s3 - s2) * h * m[k + 1];
			t[i] = Pixels.clamp(255 * f);
		}
		return t;
	}

	private static float[] insert(float[] a, int i, float v) {
		float[] b = new float[a.length + 1];
		System.arraycopy(a, 0, b, 0, i);
		b[i] = v;
		System.arraycopy(a, i, b, i + 1, a.length - i);
		return b;
	}

	private static float[] remove(float[] a, int i) {
		float[] b = new float[a.length - 1];
		System.arraycopy(a, 0, b, 0, i);
		System.arraycopy(a, i + 1, b, i, b.length - i);
		return b;
	}
}
