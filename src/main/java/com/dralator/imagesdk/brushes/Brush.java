/*
 * Base brush that holds a stamp bitmap, a spacing that starts at 0.01 and a pressure flag that
 * starts off; subclasses supply the stamp through the protected setBitmap.
 */
package com.dralator.imagesdk.brushes;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class Brush {
	private Bitmap mBrush;
	private Paint mStyle;
	private float mSpacing = 0.01f;
	private boolean mPressure = false;

	public boolean isPressure() {
		return mPressure;
	}

	public float getSpacing() {
		return mSpacing;
	}

	public Bitmap getBitmap() {
		return mBrush;
	}

	protected void setBitmap(Bitmap bitmap) {
		mBrush = bitmap;
	}

	public enum Type {
		CIRCLE, RECT, OVAL, BITMAP;
	}
}
