package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicGau extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// dst is returned whatever the native call yields.
		super.filter(bmp, dst);
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.ComicGauFilter;
	}
}
