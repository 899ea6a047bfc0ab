/*
 * NativeFilter base that keeps an Android Context, so that subclasses can open bundled assets
 * through getContext.
 */
package com.dralator.imagesdk.effectaction;

import android.content.Context;

import com.dralator.imagesdk.filter.NativeFilter;

public class ContextFilter extends NativeFilter{
	
	public Context getContext() {
		return mContext;
	}
	private Context mContext;
	
	public ContextFilter(Context context)
	{
		mContext = context;
	}
}
