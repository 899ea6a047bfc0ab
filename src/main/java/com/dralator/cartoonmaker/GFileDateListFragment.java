/*
 * Groups the device's images into one view per calendar day and shows those views in a scroll list
 * in place of the inherited grid. onCreateView reads the activity's mMode to choose between the
 * grid and the days. The list_mode button switches to the days, and Gallery() rebuilds either the
 * grid, through the parent, or the days, from a MediaStore query sorted newest first. mDays is the
 * shared state: null means the grid is active and a layout means the days are. A reload calls
 * CancelLoad on the old day views before removing them.
 */
package com.dralator.cartoonmaker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanrinia.photo.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Page 0: the device images grouped by day, newest first, one GDateFileListView per day. While
 * GPagerActivity.mMode is 0 (after grid_mode) it shows GFileListFragment's grid instead;
 * list_mode brings the days back.
 */
public class GFileDateListFragment extends GFileListFragment {

	private LinearLayout mDays;
	/**
	 * Kept so showDays can give the day list's ScrollView the same touch listener the parent
	 * receives.
	 */
	private View.OnTouchListener mTouchListener;
	/**
	 * Kept so the list_mode handler set here can still pass the click on to the caller's listener.
	 */
	private View.OnClickListener mModeClickListener;

	@Override
	void setOnViewTouchListener(View.OnTouchListener listener) {
		super.setOnViewTouchListener(listener);
		mTouchListener = listener;
	}

	@Override
	void setOnModeClickListener(View.OnClickListener listener) {
		super.setOnModeClickListener(listener);
		mModeClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mDays is made first: the grid's onCreateView calls Gallery(), which fills it.
		mDays = ((GPagerActivity) getActivity()).mMode == 0 ? null : new LinearLayout(getActivity());
		final ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		v.findViewById(R.id.list_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View b) {
				if (mModeClickListener != null)
					mModeClickListener.onClick(b);
				// Only the first click while the grid is showing switches to the days; once they
				// are shown, the click is just forwarded.
				if (mDays == null) {
					((GPagerActivity) getActivity()).mMode = 1;
					mDays = new LinearLayout(getActivity());
					showDays(v);
					Gallery();
				}
			}
		});
		if (mDays != null)
			showDays(v);
		return v;
	}

	/** Puts the day list in place of the grid. */
	private void showDays(ViewGroup v) {
		mDays.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.setOnTouchListener(mTouchListener);
		scroll.addView(mDays);
		v.findViewById(R.id.filelist).setVisibility(View.GONE);
		v.findViewById(R.id.grid_select).setBackgroundColor(Color.TRANSPARENT);
		v.findViewById(R.id.list_select).setBackgroundColor(Color.parseColor("#69b3fc"));
		// Height 0 with weight 1 makes the scroll take whatever height the parent has left.
		v.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Reloads the day list (or the grid while it is shown). */
	@Override
	public void Gallery() {
		if (mDays == null) {
			super.Gallery();
			return;
		}
		for (int i = 0; i < mDays.getChildCount(); i++)
			((GDateFileListView) mDays.getChildAt(i)).CancelLoad();
		mDays.removeAllViews();
		String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATE_TAKEN };
		// Sorting newest first puts all images of one day in a row, so a change of day string ends
		// the previous group.
		Cursor c = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
		if (c == null)
			return;
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		ArrayList<ImageData> photos = new ArrayList<ImageData>();
		// Holds the previous row's taken time; it is only compared once photos has an entry, so
		// its start value is never read.
		long date = 0;
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			long taken = c.getLong(3);
			// Two images from one day and a third from the day before give a group of two, added
			// when the third arrives, then a group of one added after the loop.
			if (!photos.isEmpty() && !day.format(new Date(taken)).equals(day.format(new Date(date)))) {
				addDay(date, photos);
				photos.clear();
			}
			ImageData data = new ImageData();
			data._id = c.getInt(0);
			data._path = c.getString(1);
			data._orientation = c.getInt(2);
			photos.add(data);
			date = taken;
		}
		// The cursor came from managedQuery, so it is taken out of the activity's management
		// before it is closed here.
		getActivity().stopManagingCursor(c);
		c.close();
		// The last day is never followed by a change of day, so it is added here; an empty query
		// result adds no day at all.
		if (!photos.isEmpty())
			addDay(date, photos);
	}

	private void addDay(long date, ArrayList<ImageData> photos) {
		GDateFileListView v = new GDateFileListView(getActivity());
		v.setDate(date);
		v.LoadImage(photos.toArray(new ImageData[photos.size()]));
		v.setOnItemClickListener(new GDateFileListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View view, ImageData data) {
				Intent intent = new Intent(view.getContext(), GPhotoAppActivity.class);
				intent.putExtra("path", data._path);
				startActivityForResult(intent, 2);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		mDays.addView(v);
		v.Exec();
	}
}
