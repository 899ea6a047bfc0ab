package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Stand-in for the colour picker dialog of the third-party ColorPickerView library, which no
 * package registry serves. Plain SeekBars pick hue, saturation, value and alpha, and a swatch
 * shows the colour. Callers add their own buttons with setButton.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
	private View mSwatch;
	private SeekBar mHue;
	private SeekBar mSat;
	private SeekBar mVal;
	private SeekBar mAlpha;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		int pad = (int)(16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		mSwatch = new View(context);
		layout.addView(mSwatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
		mHue = addBar(layout, "Hue", 360, Math.round(hsv[0]));
		mSat = addBar(layout, "Saturation", 100, Math.round(hsv[1] * 100));
		mVal = addBar(layout, "Value", 100, Math.round(hsv[2] * 100));
		mAlpha = addBar(layout, "Alpha", 255, Color.alpha(initialColor));
		setAlphaSliderVisible(false);
		setView(layout);
	}

	/** Adds a label and a bar; the bar's tag is its label. */
	private SeekBar addBar(LinearLayout layout, String name, int max, int value) {
		TextView label = new TextView(getContext());
		label.setText(name);
		layout.addView(label);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(value);
		bar.setTag(label);
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	/** Without the alpha bar the colour is opaque. */
	public void setAlphaSliderVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		mAlpha.setVisibility(visibility);
		((View)mAlpha.getTag()).setVisibility(visibility);
		mSwatch.setBackgroundColor(getColor());
	}

	public int getColor() {
		int alpha = mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255;
		return Color.HSVToColor(alpha, new float[] { mHue.getProgress(), mSat.getProgress() / 100f, mVal.getProgress() / 100f });
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mSwatch.setBackgroundColor(getColor());
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
