/*
 * Paints freehand strokes straight into a bitmap supplied by the caller, with stroke width
 * following drawing speed. onTouchEvent maps screen coordinates back to bitmap coordinates through
 * the matrix from setMatrix, which must be set first. It then feeds three successive points to
 * drawLine, which draws a quadratic curve between segment midpoints as a row of dots. Erase and
 * smudge modes change what those dots do. invalidateRect records the area touched by the latest
 * segment so that a caller can redraw just that region.
 */
package com.dralator.cartoonmaker.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class DrawingCanvas {
	
	private static final String TAG = "SignView";
	
	private Bitmap brushBmp;
	private Paint paint;
	private Paint paintBm;
	/**
	 * The three latest touch points: startPoint is two events back, and previousPoint is one back
	 * and serves as the curve's control point.
	 */
	private VPoint currentPoint;
	private VPoint previousPoint;
	private VPoint startPoint;
	/**
	 * Smoothed speed of the previous move in px/ms. It is not reset on down, so a new stroke's
	 * first move is blended with the previous stroke's speed.
	 */
	private float lastVelocity;
	private float lastWidth;
	
	private float STROKE_WIDTH = 7f;
	private float VELOCITY_FILTER_WEIGHT = 0.3f;
	
	private Bitmap bmp;
	private Canvas canvasBmp;
	
	private int mColor = Color.BLACK;
	
	private boolean mEraseMode = false;
	
	/**
	 * Rectangle overwritten by each drawn segment. getInvalidateRect hands out this same object,
	 * while invalidate swaps in a new one covering the whole bitmap.
	 */
	private Rect invalidateRect = new Rect();
	
	private boolean mSmudgeMode = false;
	
	public DrawingCanvas(Bitmap canvasBitmap)
	{
		bmp = canvasBitmap;
		canvasBmp = new Canvas( bmp );
		
		init();
	}
	
	public void setSmudgeMode(Boolean enable)
	{
		mSmudgeMode = enable;
		// Smudging halves the stroke paint's alpha; this gives it back its colour.
		setEraseMode(mEraseMode);
	}
	
	public Rect getInvalidateRect(){
		return invalidateRect;
	}
	
	public void invalidate(){
		invalidateRect = new Rect();
		invalidateRect.left = 0;
		invalidateRect.right = canvasBmp.getWidth();
		invalidateRect.top = 0;
		invalidateRect.bottom = canvasBmp.getHeight();
	}
	
	public void setMask(Bitmap mask)
	{
		
	}
	
	private float[] matrix;
	/**
	 * Only the scale and translation entries are read on touch, so any rotation or skew in m has
	 * no effect on the mapping.
	 */
	public void setMatrix(Matrix m)
	{
		matrix = new float[9];
		m.getValues(matrix);
	}
	public void setColor(int color)
	{
		mColor = color;
		// In erase mode the paints stay transparent; the new colour waits in mColor and is applied
		// when erase mode ends.
		if( !mEraseMode )
		{
			paint.setColor(mColor);
			paintBm.setColor(mColor);
		}
	}
	
	public int getColor()
	{
		return mColor;
	}
	
	public void setStrokeSize(float size)
	{
		STROKE_WIDTH = size;
		paint.setStrokeWidth(STROKE_WIDTH);
		paintBm.setStrokeWidth(STROKE_WIDTH);
	}
	
	public void setEraseMode(boolean enable)
	{
		mEraseMode = enable;
		if( mEraseMode )
		{
			// SRC_IN with a transparent colour leaves every pixel the dots cover transparent, so
			// strokes clear the bitmap instead of painting it.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    paint.setColor(Color.TRANSPARENT);
		    
		    paintBm.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    paintBm.setColor(Color.TRANSPARENT);
		}
		else 
		{
			paint.setXfermode( null );
			paint.setColor(mColor);
			
			paintBm.setXfermode( null );
			paintBm.setColor(mColor);
		}
	}
	
	public boolean isEraseMode()
	{
		return mEraseMode;
	}
	
	public float getStrokeSize()
	{
		return STROKE_WIDTH;
	}
	
	public void init() {
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBm = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setColor(Color.BLACK);
		
		paintBm.setAntiAlias(true);
		paintBm.setStyle(Paint.Style.STROKE);
		paintBm.setStrokeJoin(Paint.Join.ROUND);
		paintBm.setStrokeCap(Paint.Cap.ROUND);
		
		paintBm.setStrokeWidth(STROKE_WIDTH);
		paintBm.setColor(Color.BLACK);
		paintBm.setAlpha(100);
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Inverse of a scale-and-translate matrix: with scale 2 and translation 100, a touch at x
		// = 300 lands on bitmap x = 100.
		x -= matrix[Matrix.MTRANS_X];
		x /= matrix[Matrix.MSCALE_X];
		y -= matrix[Matrix.MTRANS_Y];
		y /= matrix[Matrix.MSCALE_Y];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentPoint = new VPoint(x, y, System.currentTimeMillis());
			previousPoint = currentPoint;
			startPoint = previousPoint;
			// Strokes start at 20% of the set width and widen or narrow from there.
			lastWidth = (STROKE_WIDTH * 0.2f);
			if( mSmudgeMode )
			{
				// The smudge brush is a square one pixel larger than the start width. It is filled
				// from the bitmap patch centred on the touch, masked by SRC_IN against the dot
				// drawn at its corner.
				brushBmp = Bitmap.createBitmap(
						(int)lastWidth + 1, 
						(int)lastWidth + 1, 
						Config.ARGB_8888);
				
				RectF rect = new RectF(
						currentPoint.x - lastWidth / 2, 
						currentPoint.y - lastWidth / 2,
						currentPoint.x - lastWidth / 2 + lastWidth, 
						currentPoint.y - lastWidth / 2 + lastWidth);
				Canvas c = new Canvas(brushBmp);
				Paint p = new Paint();
				p.setStrokeWidth(lastWidth);
				c.drawPoint(0, 0, p);
				p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				c.drawBitmap(bmp, 
						new Rect( (int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom),
						new Rect(0,0, (int)lastWidth, (int)lastWidth),
						p);
			}
			break;
		case MotionEvent.ACTION_UP:
			
			startPoint = previousPoint;
			previousPoint = currentPoint;
			currentPoint = new VPoint(x, y, System.currentTimeMillis());
			// The final segment narrows to width 0, giving a tapered end; the speed of the up
			// point is not folded into lastVelocity.
			drawLine(canvasBmp, paint, lastWidth, 0f);
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			startPoint = previousPoint;
			previousPoint = currentPoint;
			currentPoint = new VPoint(x, y, System.currentTimeMillis());
			// A move that arrives without a preceding down is refused until two earlier points
			// exist.
			if (previousPoint != null && startPoint != null) {
				float velocity = currentPoint.velocityFrom(previousPoint);
				// Low-pass filter of 30% new speed and 70% old. Example: a speed of 2 px/ms after
				// 0 gives 0.6, so a 7 px stroke draws at 6.4 px.
				velocity = VELOCITY_FILTER_WEIGHT * velocity + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
				
				float strokeWidth = getStrokeWidth(velocity);
				drawLine(canvasBmp, paint, lastWidth, strokeWidth);
				lastVelocity = velocity;
				lastWidth = strokeWidth;
			}
			else {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float getStrokeWidth(float velocity) {
		if( mEraseMode )
			return STROKE_WIDTH;
		// Speed is in px/ms and is subtracted straight from the width; a fast stroke goes no thinner
		// than the 20% a stroke starts at.
		return Math.max(STROKE_WIDTH - velocity, STROKE_WIDTH * 0.2f);
	}

	protected void onDraw(Canvas canvas) {
	}

	private void drawLine(Canvas canvas, Paint paint, float lastWidth, float currentWidth) {
		// The curve runs from the midpoint of the older pair to the midpoint of the newer pair,
		// with previousPoint as control, so consecutive segments share endpoints and join
		// smoothly. On the first move after down, both older points equal the down point.
		VPoint mid1 = midPoint(previousPoint, startPoint);
		VPoint mid2 = midPoint(currentPoint, previousPoint);
		draw(canvas, mid1, previousPoint, mid2,	paint, lastWidth, currentWidth);
	}

	private float getPt(float n1, float n2, float perc) {
		float diff = n2 - n1;
		return n1 + (diff * perc);
	}

    private void draw(Canvas canvas,
    	VPoint start, 
    	VPoint control,
    	VPoint end, 
    	Paint paint, 
    	float lastWidth,
    	float currentWidth) 
    {
    	float different = currentWidth - lastWidth;
    	// Bounding box of the three points, padded on every side by the full stroke width.
    	invalidateRect.left = (int)(Math.min(Math.min(start.x, control.x), end.x) - STROKE_WIDTH);
    	invalidateRect.right = (int)(Math.max(Math.max(start.x, control.x), end.x) + STROKE_WIDTH);
    	invalidateRect.top = (int)(Math.min(Math.min(start.y, control.y), end.y) - STROKE_WIDTH);
    	invalidateRect.bottom = (int)(Math.max(Math.max(start.y, control.y), end.y) + STROKE_WIDTH);
    	
        // Samples t = 0, 0.01 ... 0.99, where two linear blends per axis give the quadratic point
        // and the width slides from lastWidth towards currentWidth. t = 1 is left out because the
        // next segment starts there.
        for (float i = 0; i < 1; i += 0.01) 
        {
            float xa = getPt(start.x, control.x, i);
            float ya = getPt(start.y, control.y, i);
            float xb = getPt(control.x, end.x, i);
            float yb = getPt(control.y, end.y, i);
            float x = getPt(xa, xb, i);
            float y = getPt(ya, yb, i);
            paint.setStrokeWidth(lastWidth + different * i);
            
            if( mSmudgeMode )
            {
            	// Each sample stamps the brush and then reloads it from the bitmap at the stamped
            	// spot, so colour is dragged along the stroke.
            	paint.setAlpha(128);
            	canvas.drawBitmap(brushBmp, x, y, paint);
            	Canvas c = new Canvas(brushBmp);
        		Paint p = new Paint();
        		p.setStrokeWidth(lastWidth);
        		p.setColor(Color.WHITE);
        		p.setStrokeWidth(1);
        		p.setStyle(Style.STROKE);
        		Rect r = new Rect((int)x, (int)y, (int)x + brushBmp.getWidth(), (int)y + brushBmp.getHeight());
        		c.drawBitmap(bmp, 
						r,
						new Rect(0,0, brushBmp.getWidth(), brushBmp.getHeight()),
						p);
            }
            else {
            	canvas.drawPoint(x, y, paint);
            }
        }
    }

    private VPoint midPoint(VPoint p1, VPoint p2) {
        return new VPoint((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f, (p1.time + p2.time) / 2);
    }

	public void reset() {
		// CLEAR mode sets every pixel of the bitmap to fully transparent; invalidateRect is left
		// as it was.
		canvasBmp.drawColor( Color.TRANSPARENT, Mode.CLEAR);
	}

    /**
     * Touch sample with fixed coordinates and its time in milliseconds, used for speed.
     */
    public class VPoint {

        public final float x;
        public final float y;
        public final long time;

        public VPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }

        private float distanceTo(VPoint start) {
            return (float) Math.sqrt(Math.pow(x - start.x, 2) + Math.pow(y - start.y, 2));
        }

        public float velocityFrom(VPoint start) {
            // Two events in the same millisecond count as one millisecond apart.
            return this.distanceTo(start) / Math.max(1, this.time - start.time);
        }
    }
}
