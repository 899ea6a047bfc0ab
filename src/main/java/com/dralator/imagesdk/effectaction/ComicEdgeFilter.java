/*
 * Native filter tagged FilterType.ComicEdge; filter adds nothing beyond the superclass call.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class ComicEdgeFilter extends NativeFilter {
	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// The native return value is passed through.
		return super.filter(bmp, dst);
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.ComicEdge;
	}
}
