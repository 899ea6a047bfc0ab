package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A one-thumb SeekBar whose listener gets the thumb's value (the progress, 0 to max) as a float.
 * The thumb's index is always 0.
 */
public class CustomSeekBar extends SeekBar {

	public interface RangeSeekBarListener {
		/** Called once when the listener is set, with the current value. */
		public void onCreate(CustomSeekBar rangeSeekBar, int index, float value);

		public void onSeek(CustomSeekBar rangeSeekBar, int index, float value);

		public void onSeekStart(CustomSeekBar rangeSeekBar, int index, float value);

		public void onSeekStop(CustomSeekBar rangeSeekBar, int index, float value);
	}

	private RangeSeekBarListener mListener;
	private boolean mQuiet = false;

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(RangeSeekBarListener listener) {
		// The listener must not be null: onCreate and every callback call it without a check.
		mListener = listener;
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// mQuiet hides changes made by setThumbValue; start and stop come only from touch,
				// so they still fire.
				if(!mQuiet) mListener.onSeek(CustomSeekBar.this, 0, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mListener.onSeekStart(CustomSeekBar.this, 0, getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mListener.onSeekStop(CustomSeekBar.this, 0, getProgress());
			}
		});
		// Called after the change listener is in place, with the current progress.
		mListener.onCreate(this, 0, getProgress());
	}

	/** Moves the thumb without telling the listener. */
	public void setThumbValue(int index, float value) {
		mQuiet = true;
		// The value is rounded to whole progress, for example 99.6 becomes 100. SeekBar keeps it
		// within 0 to max.
		setProgress(Math.round(value));
		mQuiet = false;
	}
}
