/*
 * Applies curves loaded from a stream: setCurves fills the held CurvesFilter and filter runs it
 * from source into target.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;

import java.io.InputStream;

public class Savana extends NativeFilter {
	/**
	 * Kept per instance, so each filter call uses the curves from the latest setCurves.
	 */
	CurvesFilter mCurvesFilter = new CurvesFilter();
	
	public void setCurves(InputStream is)
	{
		mCurvesFilter.setFromCurveFileInputStream(is);
	}
	
	
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		mCurvesFilter.filter(sourceBitmap,targetBitmap);
		return targetBitmap;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.Savana;
	}
}
