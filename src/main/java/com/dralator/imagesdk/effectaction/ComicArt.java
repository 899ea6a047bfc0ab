package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicArt extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// Clock readings are discarded; the native result is ignored in favour of dst.
		SystemClock.currentThreadTimeMillis();
		super.filter(bmp, dst);
		SystemClock.currentThreadTimeMillis();
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.ComicArtFilter;
	}
}
