package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class ToneMap extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.ToneMap;
	}
}
