package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class VintageSunShine extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.VintageSunShineFilter;
	}
}
