/*
 * Runs a native filter from a source bitmap into a destination bitmap, then hands itself to the
 * listener so the listener can read the tag and the destination. Set the filter, both bitmaps, the
 * listener and the tag before running.
 */
package com.dralator.cartoonmaker;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.utils.DebugUtils;

public class FilterRunnable implements Runnable{
	/**
	 * Opaque caller value, handed back unchanged through the listener.
	 */
	private Object mTag;
	private Bitmap mDest;
	private NativeFilter mFilter;
	private OnResultListener mListener;
	private Bitmap mSource;
	public FilterRunnable() {
	}
	public Object getTag()
	{
		return mTag;
	}
	public void setTag(Object tag)
	{
		mTag = tag;
	}
	public Bitmap getDest() {
		return mDest;
	}

	public void setFilter(NativeFilter filter) {
		mFilter = filter;
	}

	public void setSourceBitmap(Bitmap src) {
		mSource = src;
	}
	
	public void setDestBitmap(Bitmap dest) {
		mDest = dest;
	}

	public void setListener(OnResultListener listener) {
		mListener = listener;
	}

	public interface OnResultListener{
		public void onResult(FilterRunnable task);
	}
	
	@Override
	public  void run() {
		// Without both bitmaps nothing is filtered, yet the listener still fires, so a result
		// handler cannot assume the destination was written.
		if(mSource != null && mDest != null){
			try{
				mFilter.filter(mSource,mDest);	
			}catch(OutOfMemoryError e)
			{
			}
		}
		if(mListener != null){
			mListener.onResult(this);
		}
		DebugUtils.logHeap();
	}

}
