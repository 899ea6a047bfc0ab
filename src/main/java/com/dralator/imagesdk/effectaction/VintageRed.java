package com.dralator.imagesdk.effectaction;

import com.dralator.imagesdk.filter.NativeFilter;

public class VintageRed extends NativeFilter {
	@Override
	public FilterType getFilterType() {
		return FilterType.VintageRedFilter;
	}
}
