/*
 * Applies curves read from a stream: setCurves loads the held CurvesFilter, and filter runs it
 * from source into target.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;

import java.io.InputStream;

public class Magazine extends NativeFilter {
	/**
	 * One CurvesFilter per instance, so filter uses whatever curves were last loaded.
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
		return FilterType.Magazine;
	}
}
