/*
 * Free-form shape held as a list of points relative to its rect's top-left corner. setPoints
 * stores the base points and makes them the shown points as well. setZoom then rebuilds the shown
 * points as scaled copies and moves the zoom rect so the given pivot stays put. getPoints returns
 * the shown points, and the control and outline points follow the same draw-rect rule as the other
 * shape objects.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dralator.imagesdk.utils.Mathematics;

import java.util.Vector;

public class GCustomShapeObject extends GShapeObject {
  /**
   * Base points in rect-local coordinates; zooming never changes them.
   */
  Vector<PointF> mPoints = new Vector<PointF>();
  /**
   * Points in their current zoomed form, returned by getPoints.
   */
  Vector<PointF> mZoomPoints = new Vector<PointF>();
  
	public GCustomShapeObject() {
	}
	
  @Override
  public void draw(Canvas canvas) {
  }
  
  @Override
  public Point[] getControlPoints(int controlSize) {
    
    float[] values = new float[9];
    getMatrix().getValues(values);
    
    Rect invalidateRect = new Rect();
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
  public ShapeType getType() {
		return ShapeType.CUSTOM;
	}

	public Vector<PointF> getPoints() {
		return mZoomPoints;
	}
	
  public void setPoints(Vector<PointF> points) {
    setPoints(points, true);
  }
  
	/**
	 * The PointF objects are shared with the caller's vector, so the offset below changes the
	 * caller's points too. With coordinate true the rect should be set first: for a rect at left
	 * 40, top 30, a point at (50, 70) becomes (10, 40).
	 */
	public void setPoints(Vector<PointF> points, boolean coordinate) {
		mPoints.clear();
		mPoints.addAll(points);
		mZoomPoints.clear();
		if(coordinate) {
	    for(PointF point : mPoints) {
	      point.x -= mRect.left;
	      point.y -= mRect.top;
	    }
		}
    // Until setZoom runs, both lists hold the very same PointF objects.
    mZoomPoints.addAll(mPoints);
	}
	
  @Override
  public void setZoom(float ratioX, float ratioY, float pivotx, float pivoty) {
    
    double angle = Math.toRadians(getRotate());    
    double sin = Math.abs(Math.sin(angle));
    double cos = Math.abs(Math.cos(angle));

    float w = ratioX * getRect().width();
    float h = ratioY * getRect().height();
    int tw = (int) (w * cos + h * sin);
    int th = (int) (w * sin + h * cos);

    if (tw > 0 && th > 0) {
      Rect zoomRect = new Rect();
      
      // The pivot is given in rect-local pixels and turned into a fraction of the rect size.
      // Example: width 100, tw 200 and pivotx 0 keep the left edge and push the right edge 100
      // further out; pivotx 50 grows the rect 50 each way.
      float pivotxr = pivotx / getRect().width();
      float pivotyr = pivoty / getRect().height();

      zoomRect.left = getRect().left + (int)((getRect().width() - tw) * pivotxr);
      zoomRect.right = getRect().right - (int)((getRect().width() - tw) * (1.f - pivotxr));
      zoomRect.top = getRect().top + (int)((getRect().height() - th) * pivotyr);
      zoomRect.bottom = getRect().bottom - (int)((getRect().height() - th) * (1.f - pivotyr));

      mZoomRect = new Rect(zoomRect);
      
      mZoomPoints.clear();
      // Zoomed points are new objects, so the base points keep their unscaled values for the next
      // zoom.
      for(PointF point : mPoints) {
        PointF p = new PointF();
        p.x = point.x * ratioX;
        p.y = point.y * ratioY;
        mZoomPoints.add(p);
      }
    }   
  }
}
