/*
 * Applies seven passes that ping-pong between targetBitmap and an ARGB_8888 overlay: a curve,
 * gamma 0.8, levels, a four-curve adjustment, gamma 0.8 again, saturation 0.8 and final levels.
 * Each pass reads the bitmap the previous one wrote, so reordering passes means swapping their
 * source and target too, and the last pass must write to targetBitmap.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.GammaFilter;
import com.dralator.imagesdk.filter.LevelsFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;

public class YellowMint extends NativeFilter {
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap) {
		try
		{
			Bitmap bmOverlay = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			CurvesFilter mCurvesFilter = new CurvesFilter();

			Curve[] curves = mCurvesFilter.getCurves();
			// Adds a knot at (0.3458, 0.6592) to the existing index 0 curve instead of replacing
			// it, then hands the array back through setCurves.
			curves[0].addKnot(0.3458f, 0.6592f);
			mCurvesFilter.setCurves(curves);
			mCurvesFilter.filter(sourceBitmap, targetBitmap);
			
			GammaFilter mGammaFilter = new GammaFilter();
			mGammaFilter.setGamma(0.8f);
			mGammaFilter.filter(targetBitmap, bmOverlay);
			LevelsFilter mLevelsFilter = new LevelsFilter();
			// Index 0 gets low and high output levels of 0.15 and 0.90.
			mLevelsFilter.setLowOutputLevel(0, 0.15f);
			mLevelsFilter.setHighOutputLevel(0, 0.90F);
			mLevelsFilter.filter(bmOverlay, targetBitmap);

			CurvesFilter mCurvesFilter2 = new CurvesFilter();
			curves = mCurvesFilter2.getCurves();
			// All four curve indices get knots here, unlike the first curves pass, which touches
			// only index 0.
			curves[0].addKnot(0.2835f, 0.2513f);
			curves[0].addKnot(0.6772f, 0.7647f);
			curves[1].addKnot(0.2142f, 0.2900f);
			curves[1].addKnot(0.4779f, 0.6634f);
			curves[1].addKnot(0.6587f, 0.8214f);
			curves[2].addKnot(0.2878f, 0.2346f);
			curves[2].addKnot(0.6145f, 0.7939f);
			curves[3].addKnot(0.2471f, 0.3157f);
			curves[3].addKnot(0.6973f, 0.6720f);
			mCurvesFilter2.setCurves(curves);
			mCurvesFilter2.filter(targetBitmap, bmOverlay);
			GammaFilter mGammaFilter2 = new GammaFilter();
			mGammaFilter2.setGamma(0.8f);
			mGammaFilter2.filter(bmOverlay, targetBitmap);
			SaturationFilter s = new SaturationFilter();
			s.setAmount(0.8f);
			s.filter(targetBitmap, bmOverlay);
			LevelsFilter mLevelsFilter2 = new LevelsFilter();
			// The final levels pass raises the low output level to 0.20 while keeping 0.90 as the
			// high one.
			mLevelsFilter2.setLowOutputLevel(0, 0.20f);
			mLevelsFilter2.setHighOutputLevel(0, 0.90F);
			mLevelsFilter2.filter(bmOverlay, targetBitmap);
			bmOverlay.recycle();
		}catch(OutOfMemoryError e)
		{
			
		}	
		// If memory runs out, the target is returned as far as it was processed; the overlay is
		// then not recycled.
		return targetBitmap;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.YellowMint;
	}
}
