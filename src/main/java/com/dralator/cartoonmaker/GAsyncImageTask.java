/*
 * Decodes an image file on a background thread into a bitmap sized to an ImageView's width. On the
 * UI thread it then sets that bitmap on the view, recycling the view's previous one. setImageData
 * must be called before the task runs, because both steps read the path from it. Cancelled tasks
 * reach the same UI-thread handler. The decoded bitmap is kept so recycleBitmap can free it later,
 * and the optional listener is told when a task finishes.
 */
package com.dralator.cartoonmaker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dralator.imagesdk.utils.DebugUtils;
import com.dralator.imagesdk.utils.PhotoUtils;

import java.util.ArrayList;

public class GAsyncImageTask extends AsyncTask<Object, Void, Bitmap> {
	/**
	 * Shared by all tasks: only recycleBitmap removes entries, gc() recycles and clears all of
	 * them, and this class never adds to it.
	 */
	static ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
	/**
	 * Takes bitmaps from the front until the list is empty, recycling each one.
	 */
	public static void gc(){
		while(bmList.size() >0){
			Bitmap b = bmList.remove(0);
			b.recycle();
		}
	}
	private ImageData mData;
	private ImageView mView;
	boolean mDoAnimation = false;
	private Bitmap mBitmap;
	private OnExecListener mListener;
	/**
	 * Frees the kept bitmap and clears the view. Does nothing before a bitmap exists or after an
	 * earlier call.
	 */
	public void recycleBitmap()
	{
		if(mBitmap!=null){
			mBitmap.recycle();
			bmList.remove(mBitmap);
			mView.setImageBitmap(null);
			PhotoUtils.Log("[" + Thread.currentThread().getId() + "] Cancel Bitamp "+mBitmap +" Size "+bmList.size()+" "+this);
			mBitmap = null;	
		}	
	}
	
	public GAsyncImageTask(ImageView imageview,Boolean animation){
		mDoAnimation = animation;
		mView = imageview;
	}

	public interface OnExecListener{
		public void onPostExecute();
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bm = null;
		// A task cancelled before this step starts skips decoding and returns null.
		if(isCancelled()){
			PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground cancelled");
		}else{
			if(mView == null){
				PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground " +"imageview null");
			}else{
				try{
					bm = PhotoUtils.SafeDecodeBitmapFile(mData._path, mView.getWidth());
					DebugUtils.logHeap();
					if(bm == null){
						PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground decode image is null " + mData._path +" "+this);
					}else{
						PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground decode image " + bmList.size() +" "+this);
						// Kept as soon as it is decoded, so recycleBitmap can free it before the
						// UI-thread step runs.
						mBitmap = bm;
						DebugUtils.logHeap();
					}
				}catch(OutOfMemoryError e){
					PhotoUtils.Log("[" + Thread.currentThread().getId() + "] doInBackground decode image is null " + mData._path +" "+this);
				}
			}
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(mView == null){
			PhotoUtils.Log("[" + Thread.currentThread().getId() + "] "+"id "+ mData._path+" onPostExecute imageview null");
		}else{
			if (!isCancelled()) {
				if(mView.getDrawable() != null){
					BitmapDrawable dr = (BitmapDrawable)mView.getDrawable();
					if(dr != null && dr.getBitmap() != null)
						dr.getBitmap().recycle();
				}
				try{
					// If the view has left its window, the decoded bitmap is freed and the method
					// returns before the listener is called. Where isAttachedToWindow does not
					// exist, the error is ignored and the bitmap is shown.
					if(!mView.isAttachedToWindow())
					{
						if(result!=null && !result.isRecycled())
							result.recycle();
						return;
					}
				
				}catch(NoSuchMethodError e)
				{
					
				}
				mView.setScaleType(ScaleType.CENTER_CROP);
				mView.setImageBitmap(result);	
			} else {
				PhotoUtils.Log("[" + Thread.currentThread().getId() + "] "+"id "+ mData._path+" onPostExecute cancelled");
			}
			// The fade-in also runs for cancelled tasks.
			if(mDoAnimation){
				mView.setVisibility(View.VISIBLE);
				mView.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), android.R.anim.fade_in));
			}
			// The task manager uses this call to start the next task in its queue.
			if(mListener!=null)
			{
				mListener.onPostExecute();
			}
			// Also stored when cancelled, so a later recycleBitmap can free it.
			mBitmap = result;
			PhotoUtils.Log("[" + Thread.currentThread().getId() + "]  "+ "onPostExecute "+ this +" Bitmap "+mBitmap);
		}
	}

	// A cancelled task gets onCancelled instead of onPostExecute; it takes the same path.
	@Override
	protected void onCancelled(Bitmap result) {
		onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (mDoAnimation) {

		}
	}
	public void setImageData(ImageData data){
		mData = data;
	}
	
	void setOnExecListener(OnExecListener l){
		mListener = l;
	}
}
