/*
 * Brush whose stamp is a small 20x20 ARGB_8888 bitmap drawn at construction with a default black
 * anti-aliased Paint.
 */
package com.dralator.imagesdk.brushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class KallBrush extends Brush {
	public KallBrush() {
		Bitmap brush = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(brush);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawPoint(0, 0, paint);
		paint.setStrokeWidth(3.0f);
		// The 3-pixel-wide stroke runs diagonally from (15,0) to (5,15) and forms the visible body
		// of the stamp.
		canvas.drawLine(15, 0, 5, 15, paint);
		canvas.drawPoint(20, 20, paint);
		canvas.drawPoint(20, 20, paint);

		setBitmap(brush);
	}
}
