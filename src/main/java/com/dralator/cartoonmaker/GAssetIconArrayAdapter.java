/*
 * Fills list cells with icons decoded from image files under an asset folder ("icons" unless
 * setPath changes it), one file name per item, each shown in a square ImageView about a quarter of
 * the parent's inner width. A reused cell has its old bitmap recycled before the new icon is
 * decoded into it.
 */
package com.dralator.cartoonmaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dralator.imagesdk.utils.PhotoUtils;

import java.io.IOException;
import java.io.InputStream;

public class GAssetIconArrayAdapter extends ArrayAdapter{
	private String mPath = "icons";
	public GAssetIconArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setPath(String path){
		mPath = path;
	}
	public View getView (int position, View convertView, ViewGroup parent)
	{
		ImageView view = null;
		// A reused cell's bitmap is recycled here, so each bitmap shown in these cells must belong
		// to that cell alone.
		if(convertView == null){
			view = new ImageView(this.getContext());
			view.setScaleType(ScaleType.FIT_CENTER);
		}else{
			view = (ImageView)convertView;
			if(view.getDrawable() != null){
				BitmapDrawable b = (BitmapDrawable)view.getDrawable();
				if(b != null && b.getBitmap() != null)
					b.getBitmap().recycle();
				// The recycled bitmap must not stay on the view if the new icon fails to load.
				view.setImageBitmap(null);
			}
		}
		view.setBackgroundColor(Color.TRANSPARENT);
		float padding = 12;
		int width = 0;
		// Before layout the parent's width is 0, so no layout params are set and width 0 is passed
		// to the decoder. Example: parent 1080 px, left padding 20, and 12 dp at density 3 is 36,
		// so (1080 − 40 − 36) / 4 = 251 px per side.
		if(parent.getWidth()> 0){
			width = parent.getWidth() - parent.getPaddingLeft() * 2;
			width -= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, view.getContext().getResources().getDisplayMetrics());
			width = (int) (width /4.f);
			view.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
	    
		String path = (String)getItem(position);
		try {
			InputStream is = this.getContext().getAssets().open(mPath+ "/"+path);
			Bitmap icon = PhotoUtils.SafeDecodeBitmapFile(is,width);
			is.close();
			// File names ending in _wh.png get a light gray backdrop. Every other cell keeps the
			// transparent background set above.
			if(path.endsWith("_wh.png")){
				view.setBackgroundColor(Color.LTGRAY);
			}
			view.setImageBitmap(icon);
		} catch (IOException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			
		}
		return view;
	}
}
