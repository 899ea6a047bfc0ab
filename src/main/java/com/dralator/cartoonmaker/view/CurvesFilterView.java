/*
 * Editor panel that links a touch curve widget to a per-channel tone-curve filter applied to a
 * photo canvas. Each curve edit arrives as knot points in view pixels. It is normalised to 0..1
 * with y flipped, replaces the active channel's curve in the filter, and makes the target canvas
 * refilter and redraw. Switching channel goes the other way, scaling the stored knots back to
 * pixels for display. setTarget must run before any edit or channel switch, because it creates the
 * filter both directions use.
 */
package com.dralator.cartoonmaker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralator.imagesdk.filter.Curve;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.lanrinia.photo.app.R;

public class CurvesFilterView extends LinearLayout {

	/**
	 * Ordinals 0..3 index the filter's curve array and the names shown in the channel dialog.
	 */
	public enum Channel {
		RGB, RED, GREEN, BLUE
	}

	private CurvesFilter mFilter;
	private PhotoCanvasView mTarget;
	private CurvesView mCurves;
	private Button mChannelBtn;
	/**
	 * Index of the active curve in getCurves(); it starts at 0, which is RGB.
	 */
	private int mChannel = 0;

	public CurvesFilterView (Context context) {
		super(context);
		init();
	}

	public CurvesFilterView (Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public void setSrc (Bitmap src) {
	}

	public void setDst (Bitmap dst) {
	}

	/**
	 * The canvas and this view share one filter object through the canvas field. Calling again
	 * replaces that filter with a fresh one.
	 */
	public void setTarget (PhotoCanvasView v) {
		mTarget = v;
		mFilter = new CurvesFilter();
		mTarget.mCurvesFilter = mFilter;

	}

	CurvesView getCurvesView () {
		return mCurves;
	}

	NativeFilter getFilter () {
		return mFilter;
	}

	/**
	 * Takes over an externally supplied button and relabels it "RGB". Its dialog preselects the
	 * current channel, and a choice goes through setChannel, which reloads the knots and recolours
	 * the curve.
	 */
	public void setChannelBtn (Button btn) {
		mChannelBtn = btn;
		mChannelBtn.setText("RGB");
		mChannelBtn.setTextColor(Color.WHITE);
		mChannelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick (View v) {
				final String[] channelNames = { "RGB", "RED", "GREEN", "BLUE" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());

				builder.setSingleChoiceItems(channelNames, mChannel,
						new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dlg, int item) {
								setChannel(item);
								mChannelBtn.setText(channelNames[item]);

								dlg.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	public void setChannel (Channel channel) {
		setChannel(channel.ordinal());
	}
	
	/**
	 * Converts normalised knots to pixels and flips y because screen y grows downward. For
	 * example, knot (0.25, 0.75) on a 400x200 view becomes (100, 50). Before layout, width and
	 * height are 0, so every point lands at (0, 0).
	 */
	private void setChannel (int channel) {
		mChannel = channel;
		Curve[] curves = mFilter.getCurves();
		Curve curve = curves[mChannel];
		int nKnot = curve.x.length;
		PointF[] points = new PointF[nKnot];
		int w = mCurves.getWidth();
		int h = mCurves.getHeight();
		for (int i = 0; i < nKnot; i++) {
			points[i] = new PointF(curve.x[i] * w, h - curve.y[i] * h);
		}
		mCurves.setControlPoint(points);
		switch (mChannel) {
		// The master RGB curve is drawn in black, and each single channel is drawn in its own
		// colour.
		case 0:
			mCurves.setColor(Color.BLACK);
			break;
		case 1:
			mCurves.setColor(Color.RED);
			break;
		case 2:
			mCurves.setColor(Color.GREEN);
			break;
		case 3:
			mCurves.setColor(Color.BLUE);
			break;
		}
	}

	/**
	 * Builds a vertical layout holding the curve view and wires curve edits to the filter.
	 */
	void init () {
		setOrientation(VERTICAL);

		mChannelBtn = new Button(getContext());
		mChannelBtn.setText("RGB");
		mChannelBtn.setTextColor(Color.WHITE);
		mChannelBtn.setBackgroundResource(R.drawable.rgb_btn);

		mCurves = new CurvesView(getContext());

		mCurves.setOnChangeValueListener(new CurvesView.OnChangeValueListener() {

			@Override
			public void onChange (int w, int h, PointF[] values) {
				// Rebuilds the channel's curve from scratch on each edit. For example, point (100,
				// 50) on a 400x200 view becomes knot (0.25, 0.75). The filter's array is modified
				// in place and handed back through setCurves.
				Curve[] curves = mFilter.getCurves();
				Curve curve = new Curve();
				curve.clear();
				for (int i = 0; i < values.length; i++) {
					curve.addKnot(values[i].x / w, (h - values[i].y) / h);
				}
				curves[mChannel] = curve;
				mFilter.setCurves(curves);
				// The filter output is recomputed before invalidate, so the redraw shows the new
				// result.
				mTarget.filter();
				mTarget.invalidate();
			}
		});

		// 260dp converted to pixels for this screen's density; weight 1 lets the curve view also
		// take leftover space.
		int csize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260,
				getResources().getDisplayMetrics());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, csize);
		param.weight = 1;
		addView(mCurves, param);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin = 10;
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getContext().getResources()
				.getDisplayMetrics());
		mChannelBtn.setTextSize(size);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources()
				.getDisplayMetrics());
		mChannelBtn.setPadding(padding, padding, padding, padding);

		// Channel choice on the button built here stores the index, relabels the button and
		// reloads the knots in pixels. It leaves the curve colour as it was.
		mChannelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick (View v) {
				final String[] channelNames = { "RGB", "RED", "GREEN", "BLUE" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());

				builder.setSingleChoiceItems(channelNames, mChannel,
						new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dlg, int item) {
								mChannel = item;
								mChannelBtn.setText(channelNames[item]);
								Curve[] curves = mFilter.getCurves();
								Curve curve = curves[mChannel];
								int nKnot = curve.x.length;
								PointF[] points = new PointF[nKnot];
								int w = mCurves.getWidth();
								int h = mCurves.getHeight();
								for (int i = 0; i < nKnot; i++) {
									points[i] = new PointF(curve.x[i] * w, h - curve.y[i] * h);
								}
								mCurves.setControlPoint(points);

								dlg.dismiss();
							}
						});
				builder.create().show();

			}
		});

	}

}
