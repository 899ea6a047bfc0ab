package com.dralator.imagesdk.history;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ActionNewFile extends Action{
	

	int width;
	int height;
	
	
	
	public ActionNewFile() {
	}


	/**
	 * Must be called before exec, since createBitmap needs a width and height above zero.
	 */
	public void setSize(int w, int h)
	{
		width=w;
		height=h;		
	}


	@Override
	public void exec() {
        // ARGB_8888 keeps an alpha channel, so drawing Color.TRANSPARENT gives a fully
        // transparent new image.
        Bitmap bmm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmm);
        canvas.drawColor(Color.TRANSPARENT);
        getCanvas().setImage(bmm);
	}

}
