/*
 * Holds a source bitmap and a mutable working copy that contrast, brightness and saturation
 * filters write into. It keeps the object's rect as the bounding box of the image after scaling by
 * mRatio and rotating. setImageBitmap must run first, because every other method reads mImage or
 * mFilteredBitmap. filter() redraws the copy from the source, and draw() paints the copy scaled to
 * the rect and rotated about its own centre, centred on the canvas.
 */
package com.dralator.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.dralator.cartoonmaker.object.GObject;
import com.dralator.imagesdk.filter.ContrastFilter;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;
import com.dralator.imagesdk.utils.Mathematics;

public class GImageObject extends GObject
{

	private Bitmap mImage;
	private Bitmap mFilteredBitmap;
	public Bitmap getFilteredBitmap()
	{
		return mFilteredBitmap;
	}
	public void setImageBitmap(Bitmap img) throws OutOfMemoryError
	{
		try
		{
			mImage = img;
			// The copy is mutable so the filters can write into it.
			mFilteredBitmap = mImage.copy(mImage.getConfig(), true);
		}
		catch(OutOfMemoryError e)
		{
			throw e;
		}
		
		Rect rect = new Rect(0,0,mImage.getWidth(), mImage.getHeight());
		
		// A false result from setRect is reported as OutOfMemoryError as well.
		if(setRect(rect) == false)
		{
			throw new OutOfMemoryError();
		}
		
	}

	/**
	 * Each object gets its own filter instances, so settings are not shared between images.
	 */
	ContrastFilter mContrastFilter = (ContrastFilter)FilterFactory.createFilter(NativeFilter.FilterType.Contrast, null);
	SaturationFilter mSaturationFilter = (SaturationFilter)FilterFactory.createFilter(NativeFilter.FilterType.Saturation, null);
	public void setContrast(float contrast)
	{
		mContrastFilter.setContrast(contrast);
	}
	
	public void setBrightness(float brightness)
	{
		mContrastFilter.setBrightness(brightness);
	}

	public void setSaturation(float saturation)
	{
		mSaturationFilter.setAmount(saturation);
	}
	
	public void filter()
	{
		// Contrast reads the untouched source, so repeated filter() calls do not compound.
		// Saturation then works in place on that result.
		mContrastFilter.filter(mImage, mFilteredBitmap);
		mSaturationFilter.filter(mFilteredBitmap, mFilteredBitmap);
	}
	
	
	@Override
	public void setRotate(int rotate) {
		super.setRotate(rotate);

		// The box size is w * |cos| + h * |sin| by w * |sin| + h * |cos|. For a 100 x 50 image at
		// ratio 1, 90 degrees gives 50 x 100, and 45 degrees gives about 106 x 106.
		double radians = Math.toRadians(rotate);
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));

		float w =  (mRatio * mImage.getWidth());
		float h =  (mRatio * mImage.getHeight());
		int newWidth = (int) (w * cos + h * sin);
		int newHeight = (int) (w * sin + h * cos);
		
		Rect rect = new Rect();
		// Keeps the current rect centre. Any false result from setRect is ignored here.
		rect.left = (getRect().centerX() - newWidth / 2);
		rect.top = (getRect().centerY() - newHeight / 2) ;
		rect.right = rect.left + newWidth;
		rect.bottom = rect.top + newHeight;
		setRect(rect);
	}
	

	@Override
	public void setZoom(float ratio) {

		// Does not call the superclass and uses the new ratio with the current rotation.
		double radians = Math.toRadians(getRotate());
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));

		float w =  (ratio * mImage.getWidth());
		float h =  (ratio * mImage.getHeight());
		int tw = (int) (w * cos + h * sin);
		int th = (int) (w * sin + h * cos);

		// A zero or negative size is skipped, and mRatio only changes when setRect accepts the new
		// rect.
		if(tw > 0 && th > 0)
		{
			Rect rect = new Rect();
			// Integer halves keep the centre. For a 100-wide rect growing to 150, left moves by 50
			// - 75 = -25.
			rect.left = (getRect().left + (getRect().width() /2 -tw / 2));
			rect.top = (getRect().top +  (getRect().height() /2 - th / 2)) ;
			rect.right = rect.left + tw;
			rect.bottom = rect.top + th;
			if(setRect(rect))
			{
				mRatio = ratio;
			}
		}
	}
	@Override
	public void draw(Canvas canvas)
	{
		Matrix m = new Matrix();
		double radians = Math.toRadians(getRotate());
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));

		float w = mImage.getWidth();
		float h = mImage.getHeight();
		// tw and th form the rotated box of the unscaled bitmap, so sx and sy map it onto the
		// stored rect.
		int tw = (int) (w * cos + h * sin);
		int th = (int) (w * sin + h * cos);

		float sx = (float)getRect().width() / (float)tw;
		float sy = (float)getRect().height() / (float)th;
		m.setScale(sx, sy);
		// Centres the scaled bitmap on the canvas rather than at the rect's position, then rotates
		// it about its scaled centre.
		int cx = canvas.getWidth()/2 -(int)(mFilteredBitmap.getWidth() * sx /2.0f);
		int cy = canvas.getHeight()/2- (int)(mFilteredBitmap.getHeight() * sy /2.0f);
		m.postRotate(getRotate(), mFilteredBitmap.getWidth() *sx/2.0f, mFilteredBitmap.getHeight()*sy/2.0f);
		m.postTranslate(cx, cy);
		
		canvas.drawBitmap(mFilteredBitmap, m, getPaint());
	}

	@Override
	public Point[] getControlPoints(int controlSize)
	{
		// The matrix's MSCALE_X value scales both width and height.
		float[] value = new float[9];
		getMatrix().getValues(value);
		Rect ir = new Rect();
		// Pads the scaled image box by controlSize on each axis and enforces a minimum of
		// controlSize + 10. The box is then rotated about the draw rect's centre by the current
		// angle.
		float w = getFilteredBitmap().getWidth()*mRatio * value[Matrix.MSCALE_X]+ controlSize;
		float h = getFilteredBitmap().getHeight()*mRatio * value[Matrix.MSCALE_X] + controlSize;
		if(w < controlSize + 10) w = controlSize + 10;
		if(h < controlSize + 10 ) h = controlSize + 10;
		ir.left = (int) (getDrawRect().centerX() - w / 2.0f);
		ir.right = (int)(ir.left + w);
		ir.top = (int)(getDrawRect().centerY() - h / 2.0f);
		ir.bottom = (int)(ir.top + h );
		return Mathematics.getRotatedPoints(ir,getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
	}
	@Override
	public Point[] getRotatedPoints()
	{
		float[] value = new float[9];
		getMatrix().getValues(value);
		Rect ir = new Rect();
		// Same box as getControlPoints but with no padding or minimum.
		ir.left = (int) (getDrawRect().centerX() - getFilteredBitmap().getWidth()*mRatio / 2.0f * value[Matrix.MSCALE_X]);
		ir.right = (int)(ir.left + getFilteredBitmap().getWidth()*mRatio* value[Matrix.MSCALE_X]);
		ir.top = (int)(getDrawRect().centerY() - getFilteredBitmap().getHeight()*mRatio/2.0f * value[Matrix.MSCALE_X]);
		ir.bottom = (int)(ir.top +getFilteredBitmap().getHeight()*mRatio * value[Matrix.MSCALE_X]);
		return Mathematics.getRotatedPoints(ir,getDrawRect().centerX(), getDrawRect().centerY(), getRotate());
	}
	 
}
