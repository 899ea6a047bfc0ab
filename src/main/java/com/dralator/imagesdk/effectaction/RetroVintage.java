/*
 * Applies a fixed four-curve adjustment from source to target in one CurvesFilter pass, and
 * reports the same filter type as OldPhoto.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;

public class RetroVintage extends NativeFilter {

	@Override
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap) {
		Curve[] curves = new Curve[4];
		curves[0] = new Curve();
		// Knots are written as 0 to 255 levels divided by 255 to fit the 0 to 1 range; this one
		// maps 56 to 70, about 0.22 to 0.27.
		curves[0].addKnot(56f / 255f,70f / 255f);
		curves[0].addKnot(190f/255f, 208f/255f);
		curves[1] = new Curve();
		curves[1].addKnot(59f/255f, 67f/255f);
		curves[1].addKnot(213f/255f, 182f/255f);
		curves[2] = new Curve();
		curves[2].addKnot(62f/255f, 57f/255f);
		curves[2].addKnot(182f/255f, 193f/255f);
		curves[3] = new Curve();
		curves[3].addKnot(56f/255f, 59f/255f);
		curves[3].addKnot(199f/255f, 193f/255f);
		CurvesFilter curvesFilter = new CurvesFilter();
		curvesFilter.setCurves(curves);
		curvesFilter.filter(sourceBitmap, targetBitmap);
		return targetBitmap;
	}
	
	@Override
	public FilterType getFilterType() {
		return FilterType.OldPhotoFilter;
	}
	
}
