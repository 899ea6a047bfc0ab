/*
 * Shows a panel of frame choices in which each clickable view is paired with a layout resource.
 * The pairing comes from the same index in frameids and layoutids, and that layout id is stored as
 * the view's tag. Clicks go to the listener returned by the hosting GPagerActivity, not to
 * mFrameSelectListener. launch starts ImageEditActivity with the chosen layout id as the "layout"
 * extra.
 */
package com.dralator.cartoonmaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralator.imageeditor.ImageEditActivity;
import com.lanrinia.photo.app.R;

public class GNewFileFragment extends Fragment implements View.OnClickListener
{

	/**
	 * Each entry must sit at the same index as its layout in layoutids, and every id must exist in
	 * the newfiles layout.
	 */
	int[] frameids = new int[] { R.id.imgmerge_v, R.id.imgmerge_h,
			R.id.frame1_01, R.id.frame2_01, R.id.frame2_02, R.id.frame2_03,
			R.id.frame2_04, R.id.frame2_05, R.id.frame2_06, R.id.frame3_01,
			R.id.frame3_02, R.id.frame3_03, R.id.frame3_04, R.id.frame3_05,
			R.id.frame3_06, R.id.frame3_07, R.id.frame3_08, R.id.frame4_01,
			R.id.frame4_02, R.id.frame4_03, R.id.frame4_04, R.id.frame4_05,
			R.id.frame4_06, R.id.frame4_07, R.id.frame4_08, R.id.frame4_09,
			R.id.frame4_10, R.id.frame4_11, R.id.frame5_01, R.id.frame5_02,
			R.id.frame5_03, R.id.frame5_04, R.id.frame5_05, R.id.frame5_06,
			R.id.frame5_07, R.id.frame5_08, R.id.frame6_01, R.id.frame6_02,
			R.id.frame6_03, R.id.frame6_04, R.id.frame6_05, R.id.frame6_06,
			R.id.frame7_01, R.id.frame7_02, R.id.frame7_03, R.id.frame7_04,
			R.id.frame7_05, R.id.frame7_06, R.id.frame8_01, R.id.frame8_02,
			R.id.frame8_03, R.id.frame8_04, R.id.frame9_01, };
	/**
	 * Indexed with frameids' index, so it must be at least as long as frameids.
	 */
	int[] layoutids = new int[] { R.layout.frame_merge,
			R.layout.frame_merge_h, R.layout.frame1_01, R.layout.frame2_01,
			R.layout.frame2_02, R.layout.frame2_03, R.layout.frame2_04,
			R.layout.frame2_05, R.layout.frame2_06, R.layout.frame3_01,
			R.layout.frame3_02, R.layout.frame3_03, R.layout.frame3_04,
			R.layout.frame3_05, R.layout.frame3_06, R.layout.frame3_07,
			R.layout.frame3_08, R.layout.frame4_01, R.layout.frame4_02,
			R.layout.frame4_03, R.layout.frame4_04, R.layout.frame4_05,
			R.layout.frame4_06, R.layout.frame4_07, R.layout.frame4_08,
			R.layout.frame4_09, R.layout.frame4_10, R.layout.frame4_11,
			R.layout.frame5_01, R.layout.frame5_02, R.layout.frame5_03,
			R.layout.frame5_04, R.layout.frame5_05, R.layout.frame5_06,
			R.layout.frame5_07, R.layout.frame5_08, R.layout.frame6_01,
			R.layout.frame6_02, R.layout.frame6_03, R.layout.frame6_04,
			R.layout.frame6_05, R.layout.frame6_06, R.layout.frame7_01,
			R.layout.frame7_02, R.layout.frame7_03, R.layout.frame7_04,
			R.layout.frame7_05, R.layout.frame7_06, R.layout.frame8_01,
			R.layout.frame8_02, R.layout.frame8_03, R.layout.frame8_04,
			R.layout.frame9_01, };
	public static interface OnSelectFrameListener
	{
		public void onSelectFrame(View layout);
	}
	
	private OnSelectFrameListener mFrameSelectListener;
	public void setOnSelectFrameListener(OnSelectFrameListener listener)
	{
		mFrameSelectListener = listener;
	}
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public GNewFileFragment()
	{
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	
	}
	
	
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.newfiles, null);

		for (int i = 0; i < frameids.length; i++)
		{
			// If an id is not found, frame is null and the next line throws.
			View frame = v.findViewById(frameids[i]);
			frame.setOnClickListener(this);
			// The layout id travels with the view as its tag, for whoever handles the click.
			frame.setTag(new Integer(layoutids[i]));
		}
		return v;

	}
	@Override
	public void onClick(View v)
	{
		((GPagerActivity)getActivity()).getListener().onSelectFrame(v);
	}

	public void launch(final int layoutid)
	{
		final Intent intent = new Intent(getActivity(), ImageEditActivity.class);
		// The layout id is sent as the "layout" extra.
		intent.putExtra("layout", layoutid);
		getActivity().startActivity(intent);
	}

}
