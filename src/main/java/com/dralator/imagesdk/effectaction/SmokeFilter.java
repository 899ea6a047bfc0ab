/*
 * Runs InkWell into an ARGB_8888 overlay of the source's size, then levels, gamma and curves
 * passes that alternate between the overlay and targetBitmap. Each pass reads what the previous
 * one wrote, and the last lands in the target.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.GammaFilter;
import com.dralator.imagesdk.filter.LevelsFilter;
import com.dralator.imagesdk.filter.NativeFilter;

public class SmokeFilter extends NativeFilter {

public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap) {
	try
	{
		Bitmap bmOverlay = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		InkWell inkWell = new InkWell();
		inkWell.filter(sourceBitmap, bmOverlay);
		LevelsFilter mLevelsFilter = new LevelsFilter();
		// Index 0 gets low and high output levels of 0.35 and 0.78.
		mLevelsFilter.setLowOutputLevel(0, 0.35f);
		mLevelsFilter.setHighOutputLevel(0, 0.78f);
		mLevelsFilter.filter(bmOverlay, targetBitmap);
	
		GammaFilter mGammaFilter = new GammaFilter();
		mGammaFilter.setGamma(0.8f);
		mGammaFilter.filter(targetBitmap, bmOverlay);
		CurvesFilter mCurvesFilter = new CurvesFilter();
		// Only index 3 of the default curves is replaced, with knots at (0.25, 0.23) and (0.75,
		// 0.78); the other entries stay as getCurves returned them.
		Curve[] curves = mCurvesFilter.getCurves();
		Curve cc = new Curve();
		cc.addKnot(0.25f, 0.23f);
		cc.addKnot(0.75f, 0.78f);
		curves[3] = cc;
		mCurvesFilter.setCurves(curves);
		mCurvesFilter.filter(bmOverlay, targetBitmap);
		bmOverlay.recycle();
	}
	catch(OutOfMemoryError e)
	{
		
	}
		// After an out-of-memory error the target is returned as far as it was processed.
		return targetBitmap;
	}

@Override
public FilterType getFilterType() {
	return FilterType.Smoke;
}
}
