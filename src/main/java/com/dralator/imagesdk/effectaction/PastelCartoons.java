/*
 * Reports FilterType.PastelCartoonsFilter, and its filter override only delegates to NativeFilter
 * and returns the superclass's result.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

/**
 * Runs the native filter.
 */
public class PastelCartoons extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.PastelCartoonsFilter;
	}
	
	@Override
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		return super.filter(sourceBitmap, targetBitmap);
	}
}
