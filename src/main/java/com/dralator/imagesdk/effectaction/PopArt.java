/*
 * Reports FilterType.PopArt; filter runs the inherited NativeFilter step, then returns
 * targetBitmap itself rather than the superclass's return value.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class PopArt extends NativeFilter {

	@Override
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap)
	{
		super.filter(sourceBitmap, targetBitmap);

		return targetBitmap;
	}
	
	
	@Override
	public FilterType getFilterType() {
		return FilterType.PopArt;
	}
}
