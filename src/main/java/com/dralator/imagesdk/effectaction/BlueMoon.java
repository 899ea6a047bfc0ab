/*
 * Replaces the inherited native path with three passes in Java: a curves adjustment from src into
 * dst, a contrast of 1.2 into a scratch bitmap, then a saturation amount of 0.7 written back into
 * dst.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;

import com.dralator.imagesdk.filter.ContrastFilter;
import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;

public class BlueMoon extends NativeFilter {
	public BlueMoon() {
		
	}
	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
	    Bitmap temp = null;
	    try{
	    	// temp matches src's size so the contrast and saturation passes alternate between dst
	    	// and temp instead of reading and writing one bitmap.
	    	temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
	    	CurvesFilter curvesFilter = new CurvesFilter();
	    	 // Only slots 0 and 3 of the curve array are replaced, and the other slots keep what
	    	 // getCurves returned.
	    	 Curve[] curves = curvesFilter.getCurves();
	    		Curve curve = new Curve();
	    		curve.addKnot(0.5f, 0.75f);
	    		curves[0] = curve;
	    		
	    		curve = new Curve();
	    		curve.addKnot(0.45f, 0.6f);
	    		curves[3] = curve;
	    		
	    		curvesFilter.setCurves(curves);
	    		//输出
	    	    curvesFilter.filter(src, dst);
	    		//改变对比度
	    		ContrastFilter cont = new ContrastFilter();
	    		cont.setContrast(1.2f);
	    		cont.filter(dst, temp);
	    		//降低饱和度
	    		SaturationFilter sat = new SaturationFilter();
	    		sat.setAmount(0.7f);
	    		sat.filter(temp, dst);
	    }
	    catch(OutOfMemoryError e)
	    {
	       
	    }
	    finally
	    {
	    	// The scratch buffer is released whether or not a pass threw.
	    	if (temp != null)
	    		temp.recycle();
	    }
		// An OutOfMemoryError is swallowed, so dst holds only the passes that had finished.
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.DarkArrow;
	}
}
