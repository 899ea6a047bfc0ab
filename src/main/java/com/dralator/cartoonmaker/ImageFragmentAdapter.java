/*
 * Pages through images listed by a MediaStore cursor, one full-screen ImageView per page. The page
 * count and each page's file path both come from the cursor given to setCursor, which must be set
 * before the pager asks for either. Each page decodes its file bounded by the display height, and
 * a tap opens GPhotoAppActivity for that path with a fade transition.
 */
package com.dralator.cartoonmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralator.imagesdk.utils.PhotoUtils;

public class ImageFragmentAdapter extends PagerAdapter {
  private Context mContext;
  private Cursor  mCursor;
  private int     mMax = -1;
  
  ImageFragmentAdapter(Context context) {
    mContext = context;    
  }
  
  public void setMax(int newMax) {
  }

  public void setCursor(Cursor cursor) {
    mCursor = cursor;
  }

  @Override
  public int getCount() {
    // With mMax at its initial -1 the count comes from the cursor, so a null cursor here throws.
    return (mMax >= 0) ? mMax : mCursor.getCount();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page's key object is its own ImageView, which lets destroyItem cast the key back to a
    // View and remove it.
    return view == object;    
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View)object);
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView view = null;
    if( !mCursor.moveToPosition(position) ) {
      
    }
    else {
      // make and return an ImageView for the item at this position
      view = new ImageView(mContext);
      view.setScaleType(ImageView.ScaleType.CENTER_CROP);
      final String path = mCursor.getString(mCursor.getColumnIndexOrThrow(Images.Media.DATA));
      // The context must be an Activity; its display height caps the decode size.
      view.setImageBitmap(PhotoUtils.SafeDecodeBitmapFile(path, ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight()));
      
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          
          Intent i = new Intent(mContext, GPhotoAppActivity.class);
          i.putExtra("path", path);
          
          ((Activity)mContext).startActivity(i);          
          ((Activity)mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        
      });
    
      container.addView(view);
      
    }
     
    return view;
  }
  
}
