/*
 * Draws one bitmap as a layer that can be rotated and zoomed. setImageBitmap must come before
 * setRotate, setZoom, getRotatedPoints or onDraw, since each of them reads the image size.
 * setRotate and setZoom keep the layer rect equal to the axis-aligned box around the rotated,
 * scaled image, centred where the old rect was. onDraw then scales the bitmap so that its rotated
 * box fills that rect.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.dralator.imagesdk.utils.Mathematics;

public class ImageLayer extends Layer {
	private float mScale = 1;
	private float mDegree=0;
	private Bitmap mBitmap;
	private Bitmap mImage ;

	public ImageLayer(Context context) {
		super(context);
	}
	public void setDegree(float degree){
		mDegree=degree;
	}
	public void setScale(float scale){
		mScale=scale;
	}
	public void setBitmap(Bitmap bm){
		if(mBitmap!=null)
			mBitmap.recycle();
		mBitmap=bm;
	}
	/**
	 * Recycles the previous image, so callers must not use it afterwards, then resets the rect to
	 * the image's own size at the origin, ignoring zoom and rotation.
	 */
	public void setImageBitmap(Bitmap img) throws OutOfMemoryError {
		try{
			if(mImage!=null)
				mImage.recycle();
		mImage=img;
		}catch(OutOfMemoryError e){
			throw e;
		}
		Rect rect = new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
		setRect(rect);
	}


	/**
	 * The angle is stored first so getRotate is current. The box uses the current ratio: a 100x50
	 * image at 90 degrees gives 50x100, and at 45 degrees gives (int)(150*0.7071) = 106 square.
	 */
	@Override
	public void setRotate(int rotate) {
		super.setRotate(rotate);
		double r = Math.toRadians(rotate);
		double abs_sin = Math.abs(Math.sin(r));
		double abs_cos = Math.abs(Math.cos(r));

		float w = mRatio * mImage.getWidth();
		float h = mRatio * mImage.getHeight();

		int tw = (int) (w * abs_cos + h * abs_sin);
		int th = (int) (w * abs_sin + h * abs_cos);

		Rect rect = new Rect();
		rect.left = getRect().centerX() - tw / 2;
		rect.top = getRect().centerY() - th / 2;
		rect.right = rect.left + tw;
		rect.bottom = rect.top + th;
		setRect(rect);
	}

	/**
	 * A ratio that gives an empty box, such as 0, leaves both the rect and mRatio unchanged.
	 */
	@Override
	public void setZoom(float ratio) {
		double r = Math.toRadians(getRotate());
		double abs_sin = Math.abs(Math.sin(r));
		double abs_cos = Math.abs(Math.cos(r));

		float w = ratio * mImage.getWidth();
		float h = ratio * mImage.getHeight();

		int tw = (int) (w * abs_cos + h * abs_sin);
		int th = (int) (w * abs_sin + h * abs_cos);

		if (tw > 0 && th > 0) {
			Rect rect = new Rect();
			rect.left = getRect().left+ (getRect().width() / 2 - tw / 2);
			rect.top = getRect().top+ (getRect().height() / 2 - th / 2);
			rect.right = rect.left + tw;
			rect.bottom = rect.top + th;
			if (setRect(rect)) {
				mRatio = ratio;
			}
		}
	}
    /**
     * Rebuilds the unrotated image rect around the draw rect centre, scaled by the ratio and the
     * matrix x-scale, then hands it to Mathematics with that centre and the angle.
     */
    @Override
    public Point[] getRotatedPoints(){
    	float value[]=new float[9];
    	getMatrix().getValues(value);
    	Rect ir=new Rect(); // Image Rect
    	ir.left=(int) (getDrawRect().centerX()-mImage.getWidth()*mRatio/2*value[Matrix.MSCALE_X]);
    	ir.right=(int) (ir.left+mImage.getWidth()*mRatio*value[Matrix.MSCALE_X]);
    	ir.top=(int) (getDrawRect().centerY()-mImage.getHeight()*mRatio/2*value[Matrix.MSCALE_X]);
    	ir.bottom=(int) (ir.top+mImage.getHeight()*mRatio*value[Matrix.MSCALE_X]);
    	
    	return Mathematics.getRotatedPoints(ir, getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
    }
	@Override
	protected void onDraw(Canvas canvas) {
		Matrix m = new Matrix();
		double r = Math.toRadians(getRotate());
		double abs_sin = Math.abs(Math.sin(r));
		double abs_cos = Math.abs(Math.cos(r));

		final float w = mImage.getWidth();
		final float h = mImage.getHeight();

		final int tw = (int) (w * abs_cos + h * abs_sin);
		final int th = (int) (w * abs_sin + h * abs_cos);

		// sx and sy stretch the image so its rotated bounding box matches the rect size; the
		// result is centred on the canvas, not placed at the rect position.
		final float sx = (float) getRect().width() / (float) tw;
		final float sy = (float) getRect().height() / (float) th;

		m.setScale(sx, sy);
		int cx = canvas.getWidth() / 2 - (int) (mImage.getWidth() * sx / 2);
		int cy = canvas.getHeight() / 2 - (int) (mImage.getHeight() * sy / 2);

		// Rotates about the scaled image center, before the centering translate is applied.
		m.postRotate(getRotate(), mImage.getWidth() * sx / 2, mImage.getHeight() * sy / 2);
		m.postTranslate(cx, cy);

		canvas.drawBitmap(mImage, m, getPaint());
	}

}
