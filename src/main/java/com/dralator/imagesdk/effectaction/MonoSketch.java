package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.dralator.imagesdk.filter.NativeFilter;

/**
 * Runs the native filter; start and end are measured but never used.
 */
public class MonoSketch extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.MonoSketch;
	}
	
	@Override
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		// Thread CPU time, not wall-clock time, is what gets recorded here.
		long start = SystemClock.currentThreadTimeMillis();
		Bitmap target = super.filter(sourceBitmap, targetBitmap);
		long end = SystemClock.currentThreadTimeMillis();
		return target;
	}
}
