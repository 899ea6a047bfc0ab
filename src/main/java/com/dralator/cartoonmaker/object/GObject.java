/*
 * Base for objects placed on an editing canvas. Each keeps a base rect in canvas units, a draw
 * rect mapped from it through a scale-and-translate matrix, a rotation, a zoom ratio, and a
 * backing bitmap sized to the base rect that invalidate clears and refills by calling the
 * subclass's draw. setRect allocates that bitmap and refreshes the draw rect, and touchEvent drags
 * both rects together and reports taps to a click listener. Eight selection flags mark which
 * control handle is active.
 */
package com.dralator.cartoonmaker.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.dralator.imagesdk.utils.DebugUtils;

public abstract class GObject {

	public interface OnSelectObjectListener {
		public void OnSelect(GObject object);
	}
	
	private boolean mLocked = false;
	private int mRotate = 0;
	private boolean mHold = false;	
	public int mBgColor = 0;
	private boolean mEditable = false;
	/**
	 * One flag per control handle, indexes 0 to 7; a larger index throws.
	 */
	private boolean[] mIsSelectedControl = new boolean[8];
	
	private OnSelectObjectListener mSelectListener = null;
	private OnClickListener mClickListener = null;
	
	private Bitmap mBitmap;
	
	protected float mRatio = 1.0f;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);	
	private Matrix mMatrix = new Matrix();
	private Rect mBoundRect;
	protected Rect mRect = new Rect();
	/**
	 * Draw rect in view coordinates; it stays null until setMatrix runs, which a successful
	 * setRect also does, and touchEvent and the point queries need it.
	 */
	protected Rect mZoomRect;
	/**
	 * Offset of the touch from the draw rect's top-left, kept during a drag so the object does not
	 * jump to the finger.
	 */
	private int mZoomDX;
	private int mZoomDY;
	
  public void SelectedControlClear() {
    mIsSelectedControl[0] = false;
    mIsSelectedControl[1] = false;
    mIsSelectedControl[2] = false;
    mIsSelectedControl[3] = false;
    mIsSelectedControl[4] = false;
    mIsSelectedControl[5] = false;
    mIsSelectedControl[6] = false;
    mIsSelectedControl[7] = false;
  }
  
  public void setSelectedControl(int index) {
    SelectedControlClear();
    // Only one handle can be marked at a time.
    mIsSelectedControl[index] = true;
  }
  
  public boolean isSelectedControl(int index){
    return mIsSelectedControl[index];
  }
  
  public boolean isEditable() {
    return mEditable;
  }
  
  public void setEditable(boolean edit) {
    mEditable = edit;
  }
  
  public void lock() {
    mLocked = true;
  }

  public void unlock() {
    mLocked = false;
  }  
  
  public boolean isLocked() {
    return mLocked;
  }
    
  abstract public void draw(Canvas canvas);
  
  public boolean isHold() {
    return mHold;
  }
  
  public Paint getPaint() {
    return mPaint;
  }
  
  public Rect getRect() {
    return mRect;
  }
  
  public Bitmap getBitmap() {
    return mBitmap;
  }
  
	public void setSelectListener(OnSelectObjectListener l) {
		mSelectListener = l;
	}
	
  public void setOnClickListener(OnClickListener l) {
    mClickListener = l;
  }
  
  public float getZoom() {
    return mRatio;
  }
  
  public void setBgColor(int color) {    
    mBgColor = color;
    invalidate();
  }
  
  public void setZoom(float ratio) {
    mRatio = ratio; 
  }
  
  public void setRotate(int rotate) {
    mRotate = rotate;    
  }
  
  public int getRotate() {
    return mRotate;
  }
    
  public Rect getDrawRect() {
    return mZoomRect;
  }
  
   public void setMatrix(Matrix matrix) {
     mMatrix.set(matrix); 

     float[] values = new float[9];
     mMatrix.getValues(values);
     
     mZoomRect = new Rect(mRect);
     int w = mZoomRect.width();
     int h = mZoomRect.height();
     // Only scale and translation are applied; rotation or skew in the matrix is ignored. Example:
     // base rect (10,20,110,70) with scale 2 and translation 5 maps to (25,45,225,145).
     mZoomRect.left = (int)(mZoomRect.left * values[Matrix.MSCALE_X] + values[Matrix.MTRANS_X]); 
     mZoomRect.top = (int)(mZoomRect.top * values[Matrix.MSCALE_Y] + values[Matrix.MTRANS_Y]);
     mZoomRect.right = mZoomRect.left + (int)(w * values[Matrix.MSCALE_X]);
     mZoomRect.bottom = mZoomRect.top + (int)(h * values[Matrix.MSCALE_Y]);
  }
  
  public boolean setRect(Rect rect) {
    boolean result = true;
    
    // An unchanged rect keeps its bitmap and only redraws, returning true.
    if(rect.left == mRect.left && rect.right == mRect.right &&
       rect.top == mRect.top && rect.bottom == mRect.bottom) {
      invalidate();
    }
    else {
      Bitmap bm = null;
      try {
        // Allocation throws OutOfMemoryError under memory pressure or IllegalArgumentException for
        // a zero or negative size; either way the rect and bitmap stay as they were and the method
        // returns false.
        bm = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
      } catch (OutOfMemoryError e) {
        DebugUtils.logHeap();
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      
      if(bm != null) {
        // The rect must be stored before setMatrix so the draw rect reflects it, and the old
        // bitmap is recycled only once the new one exists.
        mRect.set(rect);
        setMatrix(mMatrix);
        
        if (mBitmap != null) {
          mBitmap.recycle();
        }
        
        mBitmap = bm;
        invalidate();
        
      } else {
        result = false;
      }
    }
    return result;
  }
  
  protected Matrix getMatrix() {
    return mMatrix;
  }
  
  public void invalidate() {    
    if(mBitmap != null && !mBitmap.isRecycled()) {
      Canvas canvas = new Canvas(mBitmap);
      // Transparent drawn with SRC_OUT clears every pixel, so the redraw starts from an empty
      // bitmap.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_OUT);
      draw(canvas); 
    }
  }
 
  PointF dnPoint = new PointF();
  public boolean touchEvent(MotionEvent event) {
    boolean result = true;

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      Log.d("OBJECT Touch", "EV ACTION_DOWN " + event.getX() + " " + event.getY());
      // A press inside the draw rect starts a hold and returns at once; a press outside ends any
      // hold and moves the stored press point far off screen.
      if (mZoomRect.contains((int) event.getX(), (int) event.getY())) {
        mZoomDX = (int) (event.getX() - mZoomRect.left);
        mZoomDY = (int) (event.getY() - mZoomRect.top);
        mHold = true;        
        dnPoint.x = event.getX();
        dnPoint.y = event.getY();
        return result;
      }
      else {
        dnPoint.x = -1000;
        dnPoint.y = -1000;
        mHold = false;
        invalidate();
      }
    }
    
    if(event.getAction() == MotionEvent.ACTION_MOVE) {
      Log.d("OBJECT Touch", "EV ACTION_MOVE " + event.getX() + " " + event.getY());  
      // Moving more than 10 pixels on either axis from the press point clears the stored press
      // point and the editable flag.
      if(Math.abs(dnPoint.x - event.getX()) > 10 || Math.abs(dnPoint.y - event.getY()) > 10) {
        dnPoint.x = -1000;
        dnPoint.y = -1000;
        mEditable = false;
      }
    }
    
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
      Log.d("OBJECT Touch", "EV ACTION_UP " + event.getX() + " " + event. getY());
      mHold = false;
      if(Math.abs(dnPoint.x - event.getX()) < 10 || Math.abs(dnPoint.y - event.getY()) < 10)
        if(mClickListener != null) mClickListener.onClick(this);        
    }
    
    if (mHold) {
      if (!mLocked) {
        float[] values = new float[9];
        mMatrix.getValues(values);
        int cx = (int)(event.getX() - values[Matrix.MTRANS_X] - mZoomDX);
        int cy = (int)(event.getY() - values[Matrix.MTRANS_Y] - mZoomDY);
        // The base rect comes from undoing the matrix: with translation 5, scale 2, touch x 105
        // and offset 20, cx is 80, so mRect.left becomes 40 and the draw rect's left becomes 85,
        // which is 40 times 2 plus 5.
        mRect.offsetTo((int)(cx / values[Matrix.MSCALE_X]), (int)(cy / values[Matrix.MSCALE_Y]));
        mZoomRect.offsetTo((int)(event.getX() - mZoomDX), (int)(event.getY() - mZoomDY));
      }
    } else {
      // False means this object is not being held, which is also the case after any release.
      result = false;
    }

    return result;
  }
   
  public abstract Point[] getControlPoints(int controlSize);
  public abstract Point[] getRotatedPoints();  
  
  public interface OnClickListener {
    public void onClick(GObject object);
  }
}
