/*
 * Tints an image by blending a flat color layer with a curves-adjusted copy of src in MULTIPLY
 * mode, writing into dst; the curves come from a stream passed to setCurves, which must run first.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.utils.GImageProcessor;
import com.dralator.imagesdk.utils.PixelUtils;

import java.io.InputStream;

public class French extends NativeFilter {
	public French() {
		
	}

	CurvesFilter mCurvesFilter = new CurvesFilter();

	public void setCurves(InputStream in) {
		mCurvesFilter.setFromCurveFileInputStream(in);
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
        try{

        	// Both scratch bitmaps copy src's width, height and config so they line up pixel for
        	// pixel with src and dst.
        	Bitmap temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        	Bitmap temp2 =  Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        	Canvas canvas = new Canvas(temp);
        	// drawColor fills every pixel of temp with this ARGB color, including its partial
        	// alpha of a0.
        	canvas.drawColor(Color.parseColor("#a0ffeaff"));
        	mCurvesFilter.filter(src, temp2);
        	// 叠加
        	GImageProcessor.blend(temp, temp2, dst, 255, PixelUtils.MULTIPLY);
        	
        	// These recycles are skipped if an OutOfMemoryError is thrown earlier, and dst then
        	// comes back unchanged or only partly written.
        	temp.recycle();
        	temp2.recycle();
        }catch(OutOfMemoryError e)
        {
        	
        }
     	return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.French;
	}
}
