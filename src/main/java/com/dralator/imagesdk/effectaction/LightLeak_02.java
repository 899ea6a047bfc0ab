/*
 * Builds a light-leak look in two stages: YellowMint first renders src into dst, then the asset
 * Leaks/leak_34.png is screened over dst at alpha 235 of 255, scaled evenly from the top-left
 * corner.
 */
package com.dralator.imagesdk.effectaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dralator.imagesdk.utils.PhotoUtils;

import java.io.IOException;
import java.io.InputStream;

public class LightLeak_02 extends ContextFilter {
	public LightLeak_02(Context context) {
		super(context);
	}

	@Override
	public Bitmap filter(Bitmap src, Bitmap dst) {
		
		YellowMint yellowMint = new YellowMint();
		yellowMint.filter(src, dst);
		try {
			InputStream fileStream = getContext().getAssets().open(
					"Leaks/leak_34.png");
			Bitmap backImage = PhotoUtils.SafeDecodeBitmapFile(fileStream,
					src.getWidth());
			fileStream.close();
			Canvas canvas = new Canvas(dst);
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			paint.setAlpha(235);
			float rate = 1;
			int w1 = src.getWidth();
			int h1 = src.getHeight();
			// rate maps the leak's shorter side onto src's longer side; e.g. a portrait src of
			// 800x1000 takes the else branch, and a 1000x500 leak gives 1000/500 = 2, a 2000x1000
			// overlay clipped to dst.
			if (w1 > h1) {
				if (backImage.getWidth() < backImage.getHeight())
					rate = (float) w1 / backImage.getWidth();
				else
					rate = (float) w1 / backImage.getHeight();
			} else {
				if (backImage.getWidth() < backImage.getHeight())
					rate = (float) h1 / backImage.getWidth();
				else
					rate = (float) h1 / backImage.getHeight();
			}

			Matrix mtx = new Matrix();
			mtx.setScale(rate, rate);
			canvas.drawBitmap(backImage, mtx, paint);
			backImage.recycle();
		} catch (IOException e) {
			// When the asset can't be opened or read, dst keeps just the YellowMint result.
			e.printStackTrace();
		}
		return dst;
	}

	@Override
	public FilterType getFilterType() {
		return FilterType.LightLeak_02;
	}
}
