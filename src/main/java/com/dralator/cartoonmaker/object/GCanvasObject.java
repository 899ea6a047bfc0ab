/*
 * Rectangular shape object whose zoom keeps separate horizontal and vertical ratios. setRect
 * stores the base rect and resets the zoom rect to match it. setZoom then replaces the zoom rect
 * with the bounding box of the scaled, rotated base rect, centred on the base rect. Control and
 * outline points come from the draw rect scaled by mRatio and the matrix's X scale, rotated about
 * its centre.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.dralator.imagesdk.utils.Mathematics;

public class GCanvasObject extends GShapeObject {
  float mRatioX = 1.f;
  float mRatioY = 1.f;
  
  public GCanvasObject() {

  }

  @Override
  public ShapeType getType() {
    return ShapeType.RECT;
  }

  @Override
  public void draw(Canvas canvas) {

  }
  
  @Override
  public boolean setRect(Rect rect) {
    // Replaces the inherited setRect without calling it, so this version only copies the rect,
    // resets the zoom rect to the same bounds and cannot fail.
    mRect.set(rect);
    mZoomRect = new Rect(mRect);
    return true;
  }
  
  @Override
  public void setZoom(float ratio) {
    setZoom(ratio, ratio);
  }

  public float getRatioX() {
    return mRatioX;
  }

  public float getRatioY() {
    return mRatioY;
  }

  public void setZoom(float ratioX, float ratioY) {    
    
    double angle = Math.toRadians(getRotate());    
    double sin = Math.abs(Math.sin(angle));
    double cos = Math.abs(Math.cos(angle));

    float w = ratioX * getRect().width();
    float h = ratioY * getRect().height();
    int tw = (int) (w * cos + h * sin);
    int th = (int) (w * sin + h * cos);

    // Example: a 100x50 rect at ratio 2 turned 90 degrees gives tw 100 and th 200, so the zoom
    // rect keeps the left edge and starts 75 above the top. A zero or negative ratio fails this
    // check and leaves the old zoom rect and ratios as they were.
    if (tw > 0 && th > 0) {
      Rect zoomRect = new Rect();
      zoomRect.left = getRect().left + (getRect().width() / 2 - tw / 2);
      zoomRect.top = getRect().top + (getRect().height() / 2 - th / 2);
      zoomRect.right = zoomRect.left + tw;
      zoomRect.bottom = zoomRect.top + th;

      mZoomRect = new Rect(zoomRect);
      mRatioX = ratioX;
      mRatioY = ratioY;
    }
  }
  
  @Override
  public Point[] getControlPoints(int controlSize) {
    
    float[] values = new float[9];
    getMatrix().getValues(values);
    
    Rect invalidateRect = new Rect();
    // The X scale serves both axes, and controlSize pads the box so the handles sit outside the
    // shape.
    float w = getDrawRect().width() * mRatio * values[Matrix.MSCALE_X] + controlSize; 
    float h = getDrawRect().height() * mRatio * values[Matrix.MSCALE_X] + controlSize; 
    
    invalidateRect.left   = (int)(getDrawRect().centerX() - w / 2.f); 
    invalidateRect.right  = (int)(invalidateRect.left + w);
    invalidateRect.top    = (int)(getDrawRect().centerY() - h / 2.f);
    invalidateRect.bottom = (int)(invalidateRect.top + h);
    
    return Mathematics.getRotatedPoints(invalidateRect, getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
  }
  
  @Override
  public Point[] getRotatedPoints() {
    
    float[] values = new float[9];
    getMatrix().getValues(values);
    
    Rect invalidateRect = new Rect();
    
    invalidateRect.left   = (int)(getDrawRect().centerX() - getDrawRect().width() * mRatio / 2.f * values[Matrix.MSCALE_X]); 
    invalidateRect.right  = (int)(invalidateRect.left + getDrawRect().width()   * mRatio * values[Matrix.MSCALE_X]);
    invalidateRect.top    = (int)(getDrawRect().centerY() - getDrawRect().height()   * mRatio / 2.f * values[Matrix.MSCALE_X]);
    invalidateRect.bottom = (int)(invalidateRect.top + getDrawRect().height()   * mRatio * values[Matrix.MSCALE_X]);
    
    return Mathematics.getRotatedPoints(invalidateRect, getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
  }
  
  @Override
  public GCanvasObject clone() {
    // The rects are copied into new objects so clone and source never share them; rotation, matrix
    // and mRatio keep their defaults in the copy.
    GCanvasObject obj = new GCanvasObject();
    obj.mBgColor = mBgColor;
    obj.mRatioX = mRatioX;
    obj.mRatioY = mRatioY;
    obj.mRect = new Rect();
    obj.mRect.set(mRect);
    obj.mZoomRect = new Rect();
    obj.mZoomRect.set(mZoomRect);
    
    return obj;
  }
}
