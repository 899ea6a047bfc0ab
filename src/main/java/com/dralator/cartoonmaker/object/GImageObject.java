/*
 * Object that shows a bitmap image, its rect sized to the bounding box of the image scaled by
 * mRatio and rotated by the current angle. setImageBitmap must run first, as rotation, zoom,
 * drawing and the point queries all read the image's size. setRotate and setZoom recompute the
 * rect around its current centre and hand it to setRect, which allocates the backing bitmap that
 * draw fills with the scaled, rotated image.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.dralator.imagesdk.utils.Mathematics;

public class GImageObject extends GObject  {
	
	private Bitmap mImage;
	
	/**
	 * Any previous image other than img is recycled before it is replaced, so the caller must not
	 * keep using it.
	 */
	public void setImageBitmap(Bitmap img) throws OutOfMemoryError {
	  try {
	    if(mImage != null && mImage != img) {
	      mImage.recycle();
	    }
      mImage = img;
	  } 
    catch (OutOfMemoryError e) {
      throw e;
    } 

    // The base rect starts at the image's own size at the origin; a failed allocation is reported
    // as OutOfMemoryError.
    Rect rect = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
    if(!setRect(rect))
      throw new OutOfMemoryError();
	}
	
	public Bitmap getImageBitmap() {
	  return mImage;
	}
	
	@Override
	public void setRotate(int rotate) {
	  super.setRotate(rotate);
    
    double angle = Math.toRadians(rotate);    
    double sin = Math.abs(Math.sin(angle));
    double cos = Math.abs(Math.cos(angle));

    float w = mRatio * mImage.getWidth();
    float h = mRatio * mImage.getHeight();
    // Example: a 100x50 image at ratio 1 turned 90 degrees gives tw 50 and th 100.
    int tw = (int) (w * cos + h * sin);
    int th = (int) (w * sin + h * cos);

    Rect rect = new Rect();
    rect.left = getRect().centerX() - tw / 2;
    rect.top = getRect().centerY() - th / 2;
    rect.right = rect.left + tw;
    rect.bottom = rect.top + th;
    
    setRect(rect);
	}
	
  @Override
  public void setZoom(float ratio) {
      
    double angle = Math.toRadians(getRotate());    
    double sin = Math.abs(Math.sin(angle));
    double cos = Math.abs(Math.cos(angle));

    float w = ratio * mImage.getWidth();
    float h = ratio * mImage.getHeight();
    int tw = (int) (w * cos + h * sin);
    int th = (int) (w * sin + h * cos);

    if (tw > 0 && th > 0) {
      Rect zoomRect = new Rect();
      zoomRect.left = getRect().left + (getRect().width() / 2 - tw / 2);
      zoomRect.top = getRect().top + (getRect().height() / 2 - th / 2);
      zoomRect.right = zoomRect.left + tw;
      zoomRect.bottom = zoomRect.top + th;

      // mRatio changes only when the new rect and its bitmap were made, keeping ratio and rect in
      // step; a non-positive ratio changes nothing.
      if (setRect(zoomRect)) {
        mRatio = ratio;
      }
    }    
  }
	
  @Override
	public void draw(Canvas canvas) {

		Matrix m = new Matrix();

		double angle = Math.toRadians(getRotate());    
	    double sin = Math.abs(Math.sin(angle));
	    double cos = Math.abs(Math.cos(angle));

	    float w = mImage.getWidth();
	    float h = mImage.getHeight();
	    int tw = (int) (w * cos + h * sin);
	    int th = (int) (w * sin + h * cos);

		// The rotated bounding box of the unscaled image is compared with the rect, so sx and sy
		// come out near mRatio. For a 100x50 image at 90 degrees and ratio 1 the rect is 50x100,
		// tw is 50 and th is 100, so both scales are 1.
		float sx = (float)getRect().width() / (float)tw;
		float sy = (float)getRect().height() / (float)th;
		m.setScale(sx, sy);			

		// These offsets centre the scaled image in the canvas, which is the rect-sized backing
		// bitmap when draw runs through invalidate; rotation turns about the scaled image's own
		// centre.
		int cx = canvas.getWidth() / 2 - (int)(mImage.getWidth() * sx / 2);
		int cy = canvas.getHeight() / 2 - (int)(mImage.getHeight() * sy / 2);

		m.postRotate(getRotate(), (mImage.getWidth() * sx / 2.f), (mImage.getHeight() * sy  / 2.f));
		m.postTranslate(cx, cy);

		canvas.drawBitmap(mImage, m, getPaint());
	}
	
	@Override
	public Point[] getControlPoints(int controlSize) {
	
	  float[] values = new float[9];
	  getMatrix().getValues(values);
	  
	  Rect invalidateRect = new Rect();
	  float w = mImage.getWidth() * mRatio * values[Matrix.MSCALE_X] + controlSize;
    float h = mImage.getHeight() * mRatio * values[Matrix.MSCALE_X] + controlSize;
    
    // A minimum size keeps the handles of a tiny or zoomed-out image spread apart.
    if(w < controlSize + 10) w = controlSize + 10;    
    if(h < controlSize + 10) h = controlSize + 10;
    
    invalidateRect.left = (int)(getDrawRect().centerX() -  w / 2.f); 
    invalidateRect.right = (int)(invalidateRect.left + w);
    invalidateRect.top = (int)(getDrawRect().centerY() -  h / 2.f);
    invalidateRect.bottom = (int)(invalidateRect.top + h);
	  
	  return Mathematics.getRotatedPoints(invalidateRect, getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
	}
	
	@Override
	public Point[] getRotatedPoints() {
	  
	  float[] values = new float[9];
	  getMatrix().getValues(values);
	  
	  Rect invalidateRect = new Rect();
	  
	  invalidateRect.left   = (int)(getDrawRect().centerX() - mImage.getWidth() * mRatio / 2.f * values[Matrix.MSCALE_X]); 
	  invalidateRect.right  = (int)(invalidateRect.left + mImage.getWidth()  * mRatio * values[Matrix.MSCALE_X]);
	  invalidateRect.top    = (int)(getDrawRect().centerY() - mImage.getHeight()   * mRatio / 2.f * values[Matrix.MSCALE_X]);
	  invalidateRect.bottom = (int)(invalidateRect.top + mImage.getHeight()  * mRatio * values[Matrix.MSCALE_X]);
	  
	  return Mathematics.getRotatedPoints(invalidateRect, getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
	}
}
