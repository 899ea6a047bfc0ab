/*
 * Builds a green-toned lomo look in passes that alternate between targetBitmap and a scratch
 * bitmap of the source's size. The source is drawn onto a black target and darkened toward the
 * edges, put through three curves into the scratch, blurred back into the target, and the blur is
 * masked to a centred disc. The sharp curve result is then lightened with that masked blur and
 * copied back, giving a soft glow in the middle. targetBitmap is returned in every case.
 */
package com.dralator.imagesdk.effectaction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.GaussianFilter;
import com.dralator.imagesdk.filter.NativeFilter;

public class LomoGreen extends NativeFilter {

	@Override
	public FilterType getFilterType() {
		return FilterType.LomoGreenFilter;
	}
	public Bitmap filter(Bitmap sourceBitmap, Bitmap targetBitmap) {
		
		try {
			Bitmap temp = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			float scale = .8f;
			Point o = new Point(sourceBitmap.getWidth()/2, 
			sourceBitmap.getHeight()/2);
			
			// The larger side is the radius: for a 400 x 300 source the centre is (160, 120), 0.8
			// of the true centre, and the far corner (400, 300) lies 300 pixels off, three
			// quarters of the way to black.
			float radius = (sourceBitmap.getWidth() > sourceBitmap.getHeight()) ? 
			sourceBitmap.getWidth() : sourceBitmap.getHeight();
			
			RadialGradient gradient = new RadialGradient(o.x*scale, 
			o.y*scale, radius, 
			Color.argb(0, 0, 0, 0), 
			Color.argb(255, 0, 0, 0), 
			Shader.TileMode.CLAMP);
			
			Canvas canvas = new Canvas(targetBitmap);
			canvas.drawColor(Color.BLACK);
			Paint paint = new Paint();
			
			Rect rect = new Rect(0, 0, 
				sourceBitmap.getWidth(), sourceBitmap.getHeight());
				
				RectF rectF = new RectF(rect);
				canvas.drawBitmap(sourceBitmap, rect, rect, paint);
			
			// darken the edges with the radial vignette
			paint.setAntiAlias(true);
			paint.setShader(gradient);
			// SRC_ATOP paints the gradient only where the target already has alpha, so the
			// vignette follows the drawn image.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			canvas.drawRect(rectF, paint);
			
			Curve[] curves = new Curve[3];
			curves[0] = new Curve();
			curves[1] = new Curve();
			curves[2] = new Curve();
			curves[0].addKnot(.65f,  0.6f);
			curves[0].addKnot(.3f,  .24f);
			curves[0].removeKnot(3);
			curves[0].addKnot(1.0f,  .75f);
			
			curves[1].addKnot(.9f,  0.98f); //그린레벨업
			curves[1].addKnot(.6f,  .7f);
			curves[1].addKnot(.3f,  .2f);
			
			curves[2].addKnot(.8f,  .7f);
			curves[2].addKnot(.25f, .3f);
			
			CurvesFilter curvesFilter = new CurvesFilter();
			curvesFilter.setCurves(curves);
			// Curves read the vignetted target and write into temp, which frees the target for the
			// blur.
			curvesFilter.filter(targetBitmap, temp);
			
			GaussianFilter gaussianFilter = new GaussianFilter();
			
			gaussianFilter.setRadius(15f);
			gaussianFilter.filter(temp, targetBitmap);
			
			gradient = new RadialGradient(o.x, o.y, 
				sourceBitmap.getWidth()/2f, Color.BLACK, 
				Color.argb(0, 0, 0, 0), 
				Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			
			// DST_IN keeps the blurred target in proportion to the gradient alpha, full at the
			// centre and transparent from half the width outward.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			
			canvas.drawRect(rectF, paint);
			
			Bitmap byTemp = temp.copy(temp.getConfig(), true);
			Canvas byTempC = new Canvas(byTemp);
			byTempC.drawBitmap(temp, rect, rect, new Paint());
			
			paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
			
			// LIGHTEN keeps the brighter value, so a sharp 120 under a blurred 140 becomes 140;
			// where the masked blur is transparent, the sharp pixel stays.
			byTempC.drawBitmap(targetBitmap, rect, rect, paint);
			Canvas bmOC = new Canvas(targetBitmap);
			bmOC.drawBitmap(byTemp, rect, rect, new Paint());
			
			temp.recycle();
			temp = null;
			
			byTemp.recycle();
			byTemp = null;
		} catch (OutOfMemoryError e) {
			// On running out of memory the partly processed target is returned.
			return targetBitmap;
		}
		return targetBitmap;
		
	}
}
