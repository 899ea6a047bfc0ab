/*
 * Replaces the native path with a curves adjustment whose curves are read from a stream given to
 * setCurves.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;

import java.io.InputStream;

public class DarkArrow extends NativeFilter {
	public DarkArrow()
	{
		
	}
	CurvesFilter mCurvesFilter= new CurvesFilter();
	/**
	 * Call this before filter, because the curves loaded here are the only settings filter
	 * applies.
	 */
	public void setCurves(InputStream in)
	{
		mCurvesFilter.setFromCurveFileInputStream(in);
	}
	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		mCurvesFilter.filter(src, dst);
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.DarkArrow;
	}
}
