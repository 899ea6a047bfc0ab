/*
 * Reports FilterType.Retinex with filtering inherited from NativeFilter.
 */
package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class Retinex extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.Retinex;
	}
}
