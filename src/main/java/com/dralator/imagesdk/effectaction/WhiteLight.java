package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class WhiteLight extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.WhiteLight;
	}
}
