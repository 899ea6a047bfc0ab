/*
 * A GObject that draws nothing; both of its point queries return null.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Canvas;
import android.graphics.Point;

public class GSkewControl extends GObject {
	public void draw(Canvas canvas) {
		
	}

	@Override
	public Point[] getControlPoints(int controlSize) {
		return null;
	}

	@Override
	public Point[] getRotatedPoints() {
		return null;
	}
}
