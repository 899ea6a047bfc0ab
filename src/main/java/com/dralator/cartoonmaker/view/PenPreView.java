/*
 * Previews a pen stroke as an anti-aliased filled circle in the pen colour, centred in the view.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PenPreView extends View {
	private Paint mPaint = new Paint();
	float mWidth = 1;

	public PenPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
	}

	public PenPreView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
	}

	public void setPenWidth(float width) {
		mWidth = width;
	}

	public float getPenWidth() {
		return mWidth;
	}

	public void setPenColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The pen width is used as the radius, so the circle is twice as wide. The setters don't
		// invalidate, so changes show only on the next redraw.
		canvas.drawCircle(getWidth()/ 2, getHeight()/ 2, mWidth, mPaint);
	}

}
