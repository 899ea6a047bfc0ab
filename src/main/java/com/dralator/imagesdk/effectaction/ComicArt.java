package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicArt extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// The native result is ignored in favour of dst.
		super.filter(bmp, dst);
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.ComicArtFilter;
	}
}
