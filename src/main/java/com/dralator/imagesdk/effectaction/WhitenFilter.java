/*
 * Whitens in three passes: a curve on index 0 from source into target, saturation 1.2 into an
 * ARGB_8888 overlay, and a second index 0 curve back into the target, after which the overlay is
 * recycled.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;

public class WhitenFilter extends NativeFilter {
	
	
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap) {
		try
		{
			Bitmap bmOverlay = Bitmap.createBitmap(sourceBitmap.getWidth(),	sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			CurvesFilter mCurvesFilter = new CurvesFilter();
			Curve[] curves = mCurvesFilter.getCurves();
			// Index 0 is replaced by a fresh curve holding one knot at (0.25, 0.75) rather than
			// being added to.
			Curve cc = new Curve();
			cc.addKnot(0.25f, 0.75f);
			curves[0] = cc;
			mCurvesFilter.setCurves(curves);
			mCurvesFilter.filter(sourceBitmap, targetBitmap);
			SaturationFilter s = new SaturationFilter();
			s.setAmount(1.2f);
			s.filter(targetBitmap, bmOverlay);
			CurvesFilter mCurvesFilter2 = new CurvesFilter();
			curves = mCurvesFilter2.getCurves();
			Curve cc2 = new Curve();
			// Knots at (0.2, 0) and (0.5, 0.3) shape the final curve.
			cc2.addKnot(0.2f, 0);
			cc2.addKnot(0.5f, 0.3f);
			curves[0] = cc2;
			mCurvesFilter2.setCurves(curves);
			mCurvesFilter2.filter(bmOverlay, targetBitmap);
			bmOverlay.recycle();
		}catch(OutOfMemoryError e)
		{
			
		}
		// After an out-of-memory error the target holds whatever passes finished.
		return targetBitmap;
	}
	@Override
	public FilterType getFilterType() {
		return FilterType.Whiten;
	}
}
