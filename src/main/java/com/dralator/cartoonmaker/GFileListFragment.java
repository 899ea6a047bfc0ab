/*
 * Lists the device's MediaStore images, newest modified first, in a grid whose cells load rotated
 * micro thumbnails in the background. Gallery copies each cursor row into an ImageData inside an
 * ArrayAdapter. getView queues one AsyncImageLoader per cell in mTaskQueue, and mTaskHandler moves
 * queued loaders into mExecuteTaskQueue and starts them. Each loader, when it finishes or is
 * cancelled, leaves the running list and messages the handler again, so the queue keeps draining.
 * The touch and mode-click listeners are attached in onCreateView, so they must be set before the
 * view is created. Tapping a cell opens GPhotoAppActivity with the image path.
 */
package com.dralator.cartoonmaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.util.LinkedList;
import java.util.concurrent.RejectedExecutionException;

public class GFileListFragment extends Fragment {

	private GridView mGridView;
	private View.OnTouchListener mTouchListener;
	private View.OnClickListener mModeClickListener;
	private Cursor mImageCursor;
	/**
	 * Only read in onCreateView, so a listener set after the view exists never reaches the grid.
	 */
	void setOnViewTouchListener(View.OnTouchListener listener)
	{
		mTouchListener = listener;
	}
	/**
	 * One listener serves both the grid_mode and list_mode views.
	 */
	void setOnModeClickListener(View.OnClickListener listener)
	{
		mModeClickListener = listener;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Empties both lists so the handler has nothing left to start for the destroyed view.
		// Loaders already running are not cancelled here and still call onPostExecute.
		synchronized(mTaskQueue)
		{
			mTaskQueue.clear();
			mExecuteTaskQueue.clear();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onResume() {
		super.onResume();
		// mGridView is assigned in onCreateView, which runs before onResume.
		mGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
	}

	@Override
	public void onPause() {
		super.onPause();
		mGridView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
	}

	/**
	 * Runs on the calling thread, which is the UI thread when reached from onCreateView. It sleeps
	 * 10 ms on every tenth row and loads all rows before returning.
	 */
	public void Gallery() {
		final String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		String selection = "";
		String[] selectionArgs = null;
		final String[] thumbColumns = new String[] { BaseColumns._ID,
				MediaStore.MediaColumns.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION };
		// The rows of the previous query were copied into its adapter, so its cursor is closed.
		if (mImageCursor != null) {
			// The activity stops tracking the old managed cursor before it is closed.
			getActivity().stopManagingCursor(mImageCursor);
			mImageCursor.close();
		}
		mImageCursor = getActivity().managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbColumns,
				selection, selectionArgs, orderBy);

		// If the query returns null, the grid keeps whatever adapter it had.
		if (mImageCursor != null) {
			ImageAdapter adapter = new ImageAdapter(getActivity(), 0);
			// On an empty result getCount is 0, so the loop never reads a row.
			mImageCursor.moveToFirst();
			mGridView.setAdapter(adapter);
			for (int i = 0; i < mImageCursor.getCount(); i++) {
				ImageData imgData = new ImageData();
				imgData._id = mImageCursor.getInt(mImageCursor
						.getColumnIndexOrThrow(BaseColumns._ID));
				int column_index = mImageCursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				imgData._orientation = mImageCursor
						.getInt(mImageCursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
				imgData._path = mImageCursor.getString(column_index);
				adapter.add(imgData);
				mImageCursor.moveToNext();
				
				// Refreshes at i = 0, 10, 20 and so on, so the first image shows at once. With 25
				// rows the grid refreshes three times in the loop, and the last call after the
				// loop adds the final four.
				if (i % 10 == 0) {
					adapter.notifyDataSetChanged();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Gallery runs before the view is returned, so the grid is filled during creation.
		View v = inflater.inflate(R.layout.filegridview, null);
		mGridView = (GridView) v.findViewById(R.id.filelist);
		mGridView.setOnTouchListener(mTouchListener);
		v.findViewById(R.id.grid_mode).setOnClickListener(mModeClickListener);
		// grid_select gets the highlight colour and list_select is cleared.
		v.findViewById(R.id.grid_select).setBackgroundColor(Color.parseColor("#69b3fc"));
		v.findViewById(R.id.list_mode).setOnClickListener(mModeClickListener);
		v.findViewById(R.id.list_select).setBackgroundColor(Color.TRANSPARENT);
		Gallery();
		return v;
	}

	/**
	 * Loaders waiting to start. Access is guarded by locking this list.
	 */
	private LinkedList<AsyncImageLoader> mTaskQueue = new LinkedList<AsyncImageLoader>();
	/**
	 * Loaders that have been started but have not yet reached onPostExecute.
	 */
	private LinkedList<AsyncImageLoader> mExecuteTaskQueue = new LinkedList<AsyncImageLoader>();
	// Starts queued loaders, keeping at most 10 running at once
	private Handler mTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			synchronized (mTaskQueue) {
				// Starts loaders in FIFO order and checks the running count after each start, so a
				// pass stops once ten or more are running.
				while (mTaskQueue.size() > 0) {
					AsyncImageLoader task = mTaskQueue.removeFirst();
					task.execute();
					synchronized (mExecuteTaskQueue) {
						mExecuteTaskQueue.add(task);
					}
					if (mExecuteTaskQueue.size() >= 10)
						break;
				}
			}
		}
	};

	private class ImageAdapter extends ArrayAdapter {

		public ImageAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			
			// Cell side for three columns. For example, a 1080 px display with 15 px left padding
			// gives (1080 - 30) / 3 = 350, and the cell becomes 340 x 340.
			final int w = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - mGridView.getPaddingLeft() * 2) / 3;
			final ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView = (ImageView) convertView;
			}
			
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(w -10, w - 10);
			imageView.setLayoutParams(param);
			imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			final ImageData imgData = (ImageData) getItem(position);
			final String filePath = imgData._path;

			// The tag holds the loader last attached to this recycled view.
			AsyncImageLoader previmg = (AsyncImageLoader) imageView.getTag();
			if (previmg != null) {
				// Same image still pending for this view, so no new loader is made. With exactly
				// one task waiting, the handler is nudged to start it.
				if (previmg.getId() != null
						&& previmg.getId().intValue() == imgData._id) {
					if (mTaskQueue.size() == 1)
						mTaskHandler.sendEmptyMessage(0);
					return imageView;
				}
				// The view now shows a different image. The old loader is cancelled without
				// interrupting it, detached so its result is not drawn into this view, and dropped
				// from the waiting queue.
				previmg.cancel(false);
				previmg.setImageView(null);
				mTaskQueue.remove(previmg);
			}
			AsyncImageLoader imgloader = new AsyncImageLoader(imageView, true);
			try {
				imgloader.setId(imgData._id);
				imgloader.setPath(imgData._path);
				imgloader.setOrientation(imgData._orientation);
				synchronized (mTaskQueue) {
					mTaskQueue.add(imgloader);
					// A message is only sent when none is pending, so a burst of getView calls is
					// handled in one pass.
					if (mTaskHandler.hasMessages(0) == false)
						mTaskHandler.sendEmptyMessage(0);
				}
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
			imageView.setTag(imgloader);

			imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			// The cell stays hidden and empty until the loader's onPostExecute sets the bitmap and
			// shows it.
			imageView.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(null);
			
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), GPhotoAppActivity.class);
					intent.putExtra("path", filePath);
					// Started through the fragment with request code 2.
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			return imageView;
		}
	}

	/**
	 * Fetches one image's micro thumbnail by MediaStore id and hands it, with the stored
	 * orientation, to PhotoUtils.GetRotatedBitmap. When enable_animation is true, onPostExecute
	 * makes the view visible and fades it in.
	 */
	private class AsyncImageLoader extends AsyncTask<Object, Void, Bitmap> {
		boolean enable_animation = false;
		/**
		 * Set to null by getView when the cell is reused for another image.
		 */
		private ImageView imageview;
		private Integer mId = null;
		private Integer mOrientation = null;
		private String mPath = null;

		public AsyncImageLoader(ImageView imageview, Boolean animation) {
			enable_animation = animation;
			this.imageview = imageview;
		}

		public void setImageView(ImageView v) {
			this.imageview = v;
		}

		public Integer getId() {
			return mId;
		}

		public void setPath(String path) {
			mPath = path;
		}

		public void setId(Integer id) {
			mId = id;
		}

		public void setOrientation(Integer orientation) {
			mOrientation = orientation;
		}

		public Integer getOrientation() {
			return mOrientation;
		}

		@Override
		protected void onPreExecute() {
			if (enable_animation) {
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Runs on the UI thread. It always leaves the running list and always messages the
			// handler, so the next queued loader can start.
			synchronized (mExecuteTaskQueue) {
				mExecuteTaskQueue.remove(this);
			}
			if (imageview == null) {
				mTaskHandler.sendEmptyMessage(0);
			} else {
				// A cancelled loader still reveals the view and clears its tag, but draws no
				// bitmap.
				if (isCancelled() == false) {
					imageview.setImageBitmap(result);
				}
				if (enable_animation) {
					imageview.setVisibility(View.VISIBLE);
					if(getActivity() != null) imageview.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				}
				// With the tag cleared, a later getView for this view builds a new loader instead
				// of matching this finished one.
				imageview.setTag(null);

				mTaskHandler.sendEmptyMessage(0);
			}
		}

		// A cancelled loader gets onCancelled instead of onPostExecute; it still has to leave the
		// running set and pump the queue.
		@Override
		protected void onCancelled(Bitmap result) {
			onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {

			// mId and mOrientation must be set before execute, or unboxing them throws. The view is
			// read once, as getView may detach it meanwhile.
			ImageView view = imageview;
			if (isCancelled() == false && view != null) {
				
				// Uses the view's context for the content resolver and requests MICRO_KIND with no
				// options.
				Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(view.getContext().getContentResolver(), mId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				int degree = mOrientation;
				
				return PhotoUtils.GetRotatedBitmap(bm, degree);
			} else {
				return null;
			}
		}
	}

}
