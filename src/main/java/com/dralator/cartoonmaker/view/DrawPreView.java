/*
 * Shows a bitmap magnified twice around a chosen point, with a thin frame drawn over it. setPos
 * sets the mapping and setBitmap the image, and neither one redraws by itself.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class DrawPreView extends View {

	Bitmap mBitmap;
	Matrix m = new Matrix();
	float posx, posy;
	Paint paint = new Paint();
	public DrawPreView(Context context) {
		super(context);
	}
	public void setPos(float x, float y){
		m.reset();
		// Moves (x, y) to a quarter of the view size, which the doubling then puts at the centre.
		// In a 200 by 200 view, (500, 300) goes to (50, 50) and then to (100, 100).
		m.postTranslate(-x+getWidth()/4, -y+getHeight()/4);
		m.postScale(2, 2);
	}
	public DrawPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(1);
		paint.setStyle(Style.STROKE);
	}
	
	public void setBitmap(Bitmap bm)
	{
		mBitmap = bm;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if( mBitmap != null && !mBitmap.isRecycled() )
		{
			canvas.drawBitmap(mBitmap, m, null);
		}
		canvas.drawRect(1, 1, getWidth(), getHeight(), paint);
	}

}
