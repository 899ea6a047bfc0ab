/*
 * Native filter that reports FilterType.Lomo and inherits all processing.
 */
package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class GLomoFilter extends NativeFilter {
	public GLomoFilter() {

	}

	@Override
	public FilterType getFilterType() {
		return FilterType.Lomo;
	}
}
