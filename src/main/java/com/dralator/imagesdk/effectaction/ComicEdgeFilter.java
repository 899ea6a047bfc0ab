package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicEdgeFilter extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// Clock readings are discarded; the native return value is passed through.
		SystemClock.currentThreadTimeMillis();
		Bitmap result=super.filter(bmp, dst);
		SystemClock.currentThreadTimeMillis();
		return result;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.ComicEdge;
	}
}
