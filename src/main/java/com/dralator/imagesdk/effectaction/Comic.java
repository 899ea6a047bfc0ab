/*
 * Native filter tagged FilterType.Screentone, whose filter defers fully to the superclass; the
 * constructor keeps the given Context in a private field.
 */
package com.dralator.imagesdk.effectaction;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;

public class Comic extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.Screentone;
	}

	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		return super.filter(bmp, dst);
	}

	private Context mContext;

	public Comic(Context context) {
		mContext = context;
	}
}
