/*
 * Holds a shape object whose base rectangle mRect is set by setRect and whose zoomed rectangle
 * mZoomRect is derived from it by setZoom, which then notifies an optional size listener. setRect
 * resets mZoomRect to a copy of the base, so a zoom has to be applied again after each setRect.
 * draw fills the draw rectangle with a new default Paint. The three point queries build a box
 * centred on the draw rectangle, scaled by mRatio and the matrix's MSCALE_X value, and hand it to
 * Mathematics to rotate by the current angle.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dralator.imagesdk.utils.Mathematics;

public class GShapeObject extends GObject {
	
	/**
	 * Callback with no arguments, fired by the four-argument setZoom after mZoomRect has been
	 * replaced.
	 */
	public interface OnSizeChangeListener{
		void onSize();
	}
	
	/**
	 * At most one listener is held; a new setter call replaces it, and null means setZoom notifies
	 * no one.
	 */
	OnSizeChangeListener mOnSizeChangeListener;
	
	float mRounded = 50;
	
	public enum ShapeType{
		OVAL,RECT,ROUNDRECT,CUSTOM
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener l){
		
		mOnSizeChangeListener = l;
	}
	
	/**
	 * New shapes start as ROUNDRECT until setType changes them.
	 */
	ShapeType mType = ShapeType.ROUNDRECT;
	public ShapeType getType(){
		return mType;
	}
	public void setType(ShapeType type){
		mType = type;
	}
	
	public void setRound(float round){
		mRounded = round;
	}
	public float getRound(){
		return mRounded;
	}
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		switch(mType){
		case RECT:
			canvas.drawRect(getDrawRect(), paint);
			break;
		case OVAL:
			// Canvas.drawOval takes a RectF, so the integer draw rectangle is copied into one
			// first.
			RectF oval = new RectF();
			oval.set(getDrawRect());
			canvas.drawOval(oval, paint);
			break;
		}
	}
	
	@Override
	public boolean setRect(Rect rect) {
		// The incoming rect is copied, and mZoomRect becomes a fresh copy too, so any earlier zoom
		// is dropped; the result is always true.
		mRect.set(rect);
		mZoomRect = new Rect(mRect);
		return true;
	}
	
	public void setZoom(float ratio){
		// Zooms equally on both axes about the centre of the base rectangle.
		setZoom(ratio,ratio,getRect().width()/2,getRect().height()/2);
		
	}
	
	/**
	 * Scales the base size, then takes the bounds of that scaled box turned by getRotate(): width
	 * w|cos|+h|sin|, height w|sin|+h|cos|. Example: base 100x50, ratio 2, angle 0 gives 200x100;
	 * pivot (50,25) gives fractions 0.5, so left moves out 50 and right out 50.
	 */
	public void setZoom(float ratiox,float ratioy,float pivotx,float pivoty){
		
		double radian = Math.toRadians(getRotate());
		double sin = Math.abs(Math.sin(radian));
		double cos = Math.abs(Math.cos(radian));
		
		float w = ratiox * getRect().width();
		float h = ratioy * getRect().height();
		
		int tw = (int)(w*cos + h*sin);
		int th = (int)(w*sin + h*cos);
		
		// Bounds that truncate to zero or less leave mZoomRect and the listener untouched.
		if(tw<=0 || th <=0) return;
		
		Rect rect = new Rect();
		
		float pxr = pivotx/getRect().width();
		float pyr = pivoty/getRect().height();

		// Each edge moves by its share of the size change, so the pivot's fractional position
		// inside the rectangle stays put.
		rect.left = getRect().left + (int)((getRect().width()-tw)*pxr);
		rect.right = getRect().right - (int)((getRect().width()-tw)*(1-pxr));
		rect.top = getRect().top + (int)((getRect().height()-th)*pyr);
		rect.bottom = getRect().bottom - (int)((getRect().height()-th)*(1-pyr));

		mZoomRect = new Rect(rect);
		if(mOnSizeChangeListener != null)
			mOnSizeChangeListener.onSize();
		
	}
	
	public Point getRotateControlPoint(int controlSize){
		float[] value = new float[9];
		getMatrix().getValues(value);
		
		Rect ir = new Rect();
		// Box sides are the draw size times mRatio and the x scale, plus controlSize of padding
		// for the handles.
		float w = (getDrawRect().width()*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		float h = (getDrawRect().height()*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		
		ir.left = (int)(getDrawRect().centerX()-(w/2));
		ir.right = (int)(ir.left + w);
		ir.top = (int)(getDrawRect().centerY()-(h/2));
		ir.bottom = (int)(ir.top + h);
		
		Point p = new Point();
		p.x = ir.centerX();
		// The rotate handle sits 50 pixels below the padded box's bottom centre, before it is
		// turned about the draw centre.
		p.y = ir.bottom+50;
		
		return Mathematics.getRotatedPoint(p.x, p.y, getDrawRect().centerX(), getDrawRect().centerY(), getRotate()); 
	}

	public Point[] getControlPoints(int controlSize){
			
		float[] value = new float[9];
		getMatrix().getValues(value);
		
		Rect ir = new Rect();
		float w = (getDrawRect().width()*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		float h = (getDrawRect().height()*mRatio*value[Matrix.MSCALE_X]) + controlSize;
		
		ir.left = (int)(getDrawRect().centerX()-(w/2));
		ir.right = (int)(ir.left + w);
		ir.top = (int)(getDrawRect().centerY()-(h/2));
		ir.bottom = (int)(ir.top + h);
		
		return Mathematics.getRotated8Points(ir,getDrawRect().centerX(),getDrawRect().centerY(),getRotate());
	}
	public Point[] getRotatedPoints(){
				
		float[] value = new float[9];
		getMatrix().getValues(value);
		
		Rect ir = new Rect();
		
		// Same box as getControlPoints but with no padding, giving the outline of the shape
		// itself.
		ir.left = (int)(getDrawRect().centerX()-((getDrawRect().width()*mRatio)/2)*value[Matrix.MSCALE_X]);
		ir.right = (int)(ir.left + (getDrawRect().width()*mRatio)*value[Matrix.MSCALE_X]);
		ir.top = (int)(getDrawRect().centerY()-((getDrawRect().height()*mRatio)/2)*value[Matrix.MSCALE_X]);
		ir.bottom = (int)(ir.top + (getDrawRect().height()*mRatio)*value[Matrix.MSCALE_X]);
			
		return Mathematics.getRotated8Points(ir,getDrawRect().centerX(),getDrawRect().centerY(),getRotate());
	}

}
