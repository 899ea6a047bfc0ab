/*
 * Reports FilterType.MonoSketch, and its filter passes straight to NativeFilter, returning
 * whatever the superclass returns.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

/**
 * Runs the native filter.
 */
public class MonoSketch extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.MonoSketch;
	}
	
	@Override
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		return super.filter(sourceBitmap, targetBitmap);
	}
}
