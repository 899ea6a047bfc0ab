package com.dralator.imagesdk.effectaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.dralator.imagesdk.filter.NativeFilter;

public class Comic extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.Screentone;
	}

	@Override
	public Bitmap filter(Bitmap bmp, Bitmap dst) {
		// The return values of these clock reads are discarded.
		SystemClock.currentThreadTimeMillis();
		Bitmap rv = super.filter(bmp, dst);
		SystemClock.currentThreadTimeMillis();
		return rv;
	}

	/**
	 * Stored but never read here.
	 */
	private Context mContext;

	public Comic(Context context) {
		mContext = context;
	}
}
