/*
 * Native filter that reports FilterType.DeepColor and inherits all processing.
 */
package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class DeepColor extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.DeepColor;
	}
}
