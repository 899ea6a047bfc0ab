/*
 * Native filter tagged FilterType.EarlybirdFilter; filter only forwards to the superclass and
 * returns its result.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class Earlybird extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		return super.filter(bmp, dst);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.EarlybirdFilter;
	}
}
