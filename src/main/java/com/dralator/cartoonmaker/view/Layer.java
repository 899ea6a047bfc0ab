/*
 * Base for drawable layers, holding a layout rect, rotation angle, zoom ratio and matrix.
 * setMatrix derives a screen-space draw rect from the layout rect using the matrix scale and
 * translation; subclasses draw themselves and report rotated corners.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public abstract class Layer {
	private Paint mPaint;
	private Rect mRect;
	private Matrix mMatrix;
	/**
	 * Stays null until setRect receives a changed rect or setMatrix runs.
	 */
	private Rect mZoomRect;
	private boolean mLocked=false;
	private int mRotate=0;
	protected int mBgColor=0;
	/**
	 * Zoom factor that subclasses multiply content size by.
	 */
	protected float mRatio=1;
	private int mZoomDX;
	private int mZoomDY;
	private String mName;
	public Layer(Context context){
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mMatrix=new Matrix();
		mRect=new Rect();
	}
	public float getLeft(){
		return mRect.left;
	}
	public float getTop(){
		return mRect.top;
	}
	public float getRight(){
		return mRect.right;
	}
	public float getBottom(){
		return mRect.bottom;
	}
	public Matrix getMatrix(){
		return mMatrix;
	}
	protected Paint getPaint(){
		return mPaint;
	}
	public Rect getRect(){
		return mRect;
	}
	public float getZoom(){
		return mRatio;
	}
	public void setBgColor(int color){
		mBgColor=color;
	}
	public void setZoom(float ratio){
		mRatio=ratio;
	}
	public void setRotate(int rotate){
		
		mRotate=rotate;
	}
	public int getRotate(){
		return mRotate;
	}
	public Rect getDrawRect(){
		return mZoomRect;
	}
	abstract Point[] getRotatedPoints();
	protected abstract void onDraw(Canvas canvas);
	/**
	 * Only the scale and translate entries are used. For example, rect (10,20,110,70) with scale 2
	 * and translate (5,5) becomes (25,45,225,145).
	 */
	public void setMatrix(Matrix matrix){
		mMatrix.set(matrix);
		float value[]=new float[9];
		mMatrix.getValues(value);
		mZoomRect=new Rect(mRect);
		int w=mZoomRect.width(); // 기존의 width
		int h=mZoomRect.height(); // 기존의 height
		mZoomRect.left=(int) (mZoomRect.left*value[Matrix.MSCALE_X]+value[Matrix.MTRANS_X]);
		mZoomRect.top=(int) (mZoomRect.top*value[Matrix.MSCALE_Y]+value[Matrix.MTRANS_Y]);
		mZoomRect.right=mZoomRect.left+(int)(w*value[Matrix.MSCALE_X]); // scale에 의해 var되어야 한다.
		mZoomRect.bottom=mZoomRect.top+(int)(h*value[Matrix.MSCALE_Y]);
	}
	
	/**
	 * An identical rect leaves the draw rect untouched, including any value derived from the
	 * matrix. The method always returns true.
	 */
	public boolean setRect(Rect rect){
		if(rect.left != mRect.left
				|| rect.right != mRect.right
				|| rect.top != mRect.top
				|| rect.bottom != mRect.bottom	){ // 변경되었을 경우
			mRect.set(rect);
			mZoomRect=new Rect(mRect);
		}
		return true;
	}
	

}
