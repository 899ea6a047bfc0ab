/*
 * Native filter that reports FilterType.InkWellFilter and inherits all processing.
 */
package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

/**
 *  墨水井
 * 
 */
public class InkWell extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.InkWellFilter;
	}
}
