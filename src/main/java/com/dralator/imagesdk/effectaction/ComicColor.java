/*
 * Native filter tagged FilterType.ComicColor; its filter override only forwards to the superclass.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicColor extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.ComicColor;
	}
	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		return super.filter(src, dst);
	}
}
