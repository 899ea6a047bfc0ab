package com.dralator.imagesdk.filter;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tone curves in Java: each channel goes through its own curve, then through the master curve.
 */
public class CurvesFilter extends NativeFilter {

	private Curve[] mCurves = { new Curve(), new Curve(), new Curve(), new Curve() };

	/** Master, red, green, blue; callers may change this array and hand it back to setCurves. */
	public Curve[] getCurves() {
		return mCurves;
	}

	/** Four curves (master, red, green, blue), or three (red, green, blue) under an identity master. */
	public void setCurves(Curve[] curves) {
		// Any length other than four takes the first three entries as red, green and blue. Fewer
		// than three throws.
		mCurves = curves.length == 4 ? curves : new Curve[] { new Curve(), curves[0], curves[1], curves[2] };
	}

	/**
	 * Reads a Photoshop curves (.acv) stream and closes it. Big-endian shorts: version, curve
	 * count, then per curve its knot count and (output, input) pairs in 0..255. The first four
	 * curves are master, red, green, blue.
	 */
	public void setFromCurveFileInputStream(InputStream is) {
		try (DataInputStream in = new DataInputStream(is)) {
			in.readShort();
			// Curves after the fourth are never read.
			int count = Math.min(in.readShort(), 4);
			for (int i = 0; i < count; i++) {
				Curve c = new Curve();
				// Drops the default (0,0) and (1,1) knots, so only the file's knots remain.
				c.clear();
				for (int k = in.readShort(); k > 0; k--) {
					// Each pair stores the output first, so it is read before the input.
					float out = in.readShort() / 255f;
					c.addKnot(in.readShort() / 255f, out);
				}
				mCurves[i] = c;
			}
		} catch (IOException e) {
			// a short file keeps the curves read so far
		}
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		int[] master = mCurves[0].makeTable();
		int[][] t = new int[3][256];
		for (int c = 0; c < 3; c++) {
			int[] ch = mCurves[c + 1].makeTable();
			for (int i = 0; i < 256; i++) {
				// The channel's output indexes the master table, so the master curve acts after
				// the channel curve.
				t[c][i] = master[ch[i]];
			}
		}
		return Pixels.lookup(src, dst, t);
	}
}
