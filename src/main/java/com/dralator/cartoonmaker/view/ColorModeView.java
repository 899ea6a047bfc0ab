/*
 * Inflates a panel of four sliders for hue, brightness, contrast and saturation. Each slider
 * position is converted to a float, shown with two decimals in its label, and passed to the
 * registered listener. Hue is shifted by 180 and divided by 180, so 180 maps to 0. The other three
 * are divided by 100, so 100 maps to the neutral 1.0 that reset sends. setOnColorChangeListener
 * must be called before any slider moves or reset runs, because every callback calls the listener
 * directly.
 */
package com.dralator.cartoonmaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrinia.photo.app.R;

public class ColorModeView extends LinearLayout {

	private Bitmap mOrgBitmap;
	private OnColorChangeListener mChangeListener;

	public void setOrgBitmap (Bitmap org) {
		mOrgBitmap = org;
	}

	public void setOnColorChangeListener (OnColorChangeListener listener) {
		mChangeListener = listener;
	}

	/**
	 * Receives converted values from both onSeek and onSeekStop, so a listener may get the same
	 * value more than once.
	 */
	public interface OnColorChangeListener {
		public void OnHue (float val);

		public void OnBrightness (float val);

		public void OnContrast (float val);

		public void OnSaturation (float val);

	}

	public ColorModeView (Context context) {
		super(context);
		onCreate(context);
	}

	public ColorModeView (Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public void setBrightness (int brightness) {

	}

	/**
	 * Looks the slider up by id on every call instead of caching it. This relies on the layout
	 * inflation that both constructors perform.
	 */
	public void setContrast (int contrast) {
		SeekBar contrastSeeker = (SeekBar) findViewById(R.id.contrastSeek);
		contrastSeeker.setProgress(contrast);
	}

	public void setSaturation (int saturation) {
		SeekBar saturationSeeker = (SeekBar) findViewById(R.id.saturationSeek);
		saturationSeeker.setProgress(saturation);
	}

	/**
	 * A private helper, not an Activity lifecycle method. Inflating with attachToRoot true makes
	 * the layout's children children of this view, so the findViewById calls below find the
	 * sliders.
	 */
	private void onCreate (Context context) {
		LayoutInflater.from(context).inflate(R.layout.color_mode, this, true);

		CustomSeekBar hueSeeker = (CustomSeekBar) findViewById(R.id.hueSeek);
		hueSeeker.setListener(new CustomSeekBar.RangeSeekBarListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeekStop (CustomSeekBar rangeSeekBar, int index, float value) {
				// For example, 0 gives -1, 180 gives 0, 270 gives 0.5 and 360 gives 1.
				float fhue = (value - 180f) / 180f;
				TextView v = (TextView) findViewById(R.id.hueval);
				// Two-decimal formatting uses the default locale, so some devices show a comma as
				// the separator. The lint suppression silences that warning.
				v.setText(String.format("%.02f", fhue));
				mChangeListener.OnHue(fhue);
			}

			@Override
			public void onSeekStart (CustomSeekBar rangeSeekBar, int index, float value) {

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeek (CustomSeekBar rangeSeekBar, int index, float value) {
				// Same mapping as onSeekStop, so labels and the listener track the thumb while it
				// is dragged.
				float fhue = (value - 180f) / 180f;
				TextView v = (TextView) findViewById(R.id.hueval);
				v.setText(String.format("%.02f", fhue));
				mChangeListener.OnHue(fhue);
			}

			@Override
			public void onCreate (CustomSeekBar rangeSeekBar, int index, float value) {

			}
		});
		CustomSeekBar brightnessSeeker = (CustomSeekBar) findViewById(R.id.brightnessSeek);
		brightnessSeeker.setListener(new CustomSeekBar.RangeSeekBarListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeekStop (CustomSeekBar rangeSeekBar, int index, float value) {
				// For example, 150 gives 1.50 and 50 gives 0.50.
				float fbrightness = (value / 100);
				TextView v = (TextView) findViewById(R.id.brightval);
				v.setText(String.format("%.02f", fbrightness));
				mChangeListener.OnBrightness(fbrightness);
			}

			@Override
			public void onSeekStart (CustomSeekBar rangeSeekBar, int index, float value) {

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeek (CustomSeekBar rangeSeekBar, int index, float value) {
				float fbrightness = (value / 100);
				TextView v = (TextView) findViewById(R.id.brightval);
				v.setText(String.format("%.02f", fbrightness));
				mChangeListener.OnBrightness(fbrightness);
			}

			@Override
			public void onCreate (CustomSeekBar rangeSeekBar, int index, float value) {

			}
		});
		// The contrast and saturation handlers below use the same divide-by-100 mapping and label
		// update as brightness, each with its own label and listener method.
		CustomSeekBar contrastSeeker = (CustomSeekBar) findViewById(R.id.contrastSeek);
		contrastSeeker.setListener(new CustomSeekBar.RangeSeekBarListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeekStop (CustomSeekBar rangeSeekBar, int index, float value) {
				// 100 gives 1.00, the value reset reports as neutral.
				float fcontrast = (value / 100);
				TextView v = (TextView) findViewById(R.id.contrastval);
				v.setText(String.format("%.02f", fcontrast));
				mChangeListener.OnContrast(fcontrast);
			}

			@Override
			public void onSeekStart (CustomSeekBar rangeSeekBar, int index, float value) {

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeek (CustomSeekBar rangeSeekBar, int index, float value) {
				float fcontrast = (value / 100);
				TextView v = (TextView) findViewById(R.id.contrastval);
				v.setText(String.format("%.02f", fcontrast));
				mChangeListener.OnContrast(fcontrast);
			}

			@Override
			public void onCreate (CustomSeekBar rangeSeekBar, int index, float value) {

			}
		});
		CustomSeekBar saturationSeeker = (CustomSeekBar) findViewById(R.id.saturationSeek);
		saturationSeeker.setListener(new CustomSeekBar.RangeSeekBarListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeekStop (CustomSeekBar rangeSeekBar, int index, float value) {
				float fsaturation = (value / 100);
				TextView v = (TextView) findViewById(R.id.saturationval);
				v.setText(String.format("%.02f", fsaturation));
				mChangeListener.OnSaturation(fsaturation);
			}

			@Override
			public void onSeekStart (CustomSeekBar rangeSeekBar, int index, float value) {

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void onSeek (CustomSeekBar rangeSeekBar, int index, float value) {
				float fsaturation = (value / 100);
				TextView v = (TextView) findViewById(R.id.saturationval);
				v.setText(String.format("%.02f", fsaturation));
				mChangeListener.OnSaturation(fsaturation);

			}

			@Override
			public void onCreate (CustomSeekBar rangeSeekBar, int index, float value) {

			}
		});
	}

	/**
	 * Moves thumb 0 of the brightness, contrast and saturation sliders to 100 and reports 1 for
	 * each, the value their callbacks derive from 100. The hue slider and hue value are left as
	 * they are.
	 */
	public void reset () {
		CustomSeekBar brightnessSeeker = (CustomSeekBar) findViewById(R.id.brightnessSeek);
		brightnessSeeker.setThumbValue(0, 100);
		CustomSeekBar contrastSeeker = (CustomSeekBar) findViewById(R.id.contrastSeek);
		contrastSeeker.setThumbValue(0, 100);
		CustomSeekBar saturationSeeker = (CustomSeekBar) findViewById(R.id.saturationSeek);
		saturationSeeker.setThumbValue(0, 100);
		mChangeListener.OnBrightness(1);
		mChangeListener.OnContrast(1);
		mChangeListener.OnSaturation(1);

	}
}
