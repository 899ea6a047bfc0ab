/*
 * Builds a panel for editing text properties and passes each choice the user makes to an
 * OnModifyListener: font style, alignment, text color and background color. Colors come either
 * from rows of preset swatches or from a ColorPickerDialog opened from the fontcolor and
 * textbgcolor swatches. The panel never changes any text itself; it only reports choices and shows
 * the current state. The GTextObject being edited is expected in this view's tag, and updateButton
 * reads it to re-sync the highlights and swatches. Each swatch also holds its current color as an
 * Integer tag, and the picker dialogs read that tag as their starting color.
 */
package com.dralator.cartoonmaker.view;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dralator.cartoonmaker.object.GTextObject;
import com.lanrinia.photo.app.R;

public class TextPropertyView extends LinearLayout {

	/**
	 * May be null; in that case every handler below still updates the panel but reports nothing.
	 */
	private OnModifyListener mModifyListener;

	public void setOnModifyListener(OnModifyListener listener) {
		mModifyListener = listener;
	}

	/**
	 * The style value is a Typeface style constant and the align value is a Paint.Align.
	 */
	public static interface OnModifyListener {
		void OnTextSize(int size);

		void OnTextColor(int color);

		void OnBgColor(int color);

		void OnStyle(int style);

		void OnRotate(int degree);

		void OnAlign(Paint.Align align);
	}

	public TextPropertyView(Context context) {
		super(context);
		onCreate(context);
	}

	public TextPropertyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	/**
	 * Both swatches are first reset to fixed defaults, so with no tagged object they show that
	 * text color and a transparent background. With an object, the style, alignment and colors are
	 * copied from it. Tags are written next to each background because the dialogs read the start
	 * color from the tag, not from the background.
	 */
	public void updateButton() {

		findViewById(R.id.fontcolor).setBackgroundColor(0xff07f4f1);
		findViewById(R.id.fontcolor).setTag(new Integer(0xff07f4f1));
		findViewById(R.id.textbgcolor).setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.textbgcolor).setTag(new Integer(Color.TRANSPARENT));
		if (getTag() != null) {
			GTextObject obj = (GTextObject) getTag();
			// Typeface.getStyle returns NORMAL, BOLD, ITALIC or BOLD_ITALIC, which are the cases
			// setSelectStyle handles.
			setSelectStyle(obj.getPaint().getTypeface().getStyle());

			// The alignment row is shown only for multi-line text.
			if (obj.isMultiline()) {
				setSelectAlign(obj.getPaint().getTextAlign());
				findViewById(R.id.textalign).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.textalign).setVisibility(View.GONE);
			}
			findViewById(R.id.fontcolor).setBackgroundColor(
					obj.getTextColor());
			findViewById(R.id.fontcolor).setTag(
					new Integer(obj.getTextColor()));
			findViewById(R.id.textbgcolor).setBackgroundColor(obj.mBgColor);
			findViewById(R.id.textbgcolor)
					.setTag(new Integer(obj.mBgColor));
		}
	}

	/**
	 * One listener serves all four style buttons, and the clicked view's id picks the constant.
	 * For example, boldstyle gives Typeface.BOLD, which is reported first and then highlighted.
	 * The closing updateButton re-reads the tagged object, so the highlight ends up matching
	 * whatever the listener applied.
	 */
	View.OnClickListener mStyleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int style = 0;
			switch (v.getId()) {
			case R.id.normalstyle:
				style = Typeface.NORMAL;
				break;
			case R.id.italicstyle:
				style = Typeface.ITALIC;
				break;
			case R.id.boldstyle:
				style = Typeface.BOLD;
				break;
			case R.id.bolditalicstyle:
				style = Typeface.BOLD_ITALIC;
				break;
			}

			if (mModifyListener != null) {
				mModifyListener.OnStyle(style);
			}
			setSelectStyle(style);
			updateButton();
		};
	};

	/**
	 * Marks the current style by text color. All four buttons turn black, then the button for the
	 * given style gets the highlight color. A value outside the four cases leaves them all black.
	 */
	void setSelectStyle(int style) {
		((Button) findViewById(R.id.normalstyle)).setTextColor(Color.BLACK);
		((Button) findViewById(R.id.boldstyle)).setTextColor(Color.BLACK);
		((Button) findViewById(R.id.italicstyle)).setTextColor(Color.BLACK);
		((Button) findViewById(R.id.bolditalicstyle))
				.setTextColor(Color.BLACK);
		int selcolor = Color.parseColor("#3ad2c2");
		switch (style) {
		case Typeface.NORMAL:
			((Button) findViewById(R.id.normalstyle)).setTextColor(selcolor);
			break;
		case Typeface.BOLD:
			((Button) findViewById(R.id.boldstyle)).setTextColor(selcolor);
			break;
		case Typeface.ITALIC:
			((Button) findViewById(R.id.italicstyle)).setTextColor(selcolor);
			break;
		case Typeface.BOLD_ITALIC:
			((Button) findViewById(R.id.bolditalicstyle))
					.setTextColor(selcolor);
			break;
		}
	}

	/**
	 * Works like the style listener, mapping leftalign, centeralign and rightalign to LEFT, CENTER
	 * and RIGHT.
	 */
	View.OnClickListener mAlignListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Align align = null;
			switch (v.getId()) {
			case R.id.leftalign:
				align = Align.LEFT;
				break;
			case R.id.centeralign:
				align = Align.CENTER;
				break;
			case R.id.rightalign:
				align = Align.RIGHT;
				break;
			}

			if (mModifyListener != null) {
				mModifyListener.OnAlign(align);
			}
			setSelectAlign(align);
			updateButton();
		};
	};

	/**
	 * Uses the View selected state rather than text color. After the call, exactly one button is
	 * selected for LEFT, CENTER or RIGHT.
	 */
	void setSelectAlign(Paint.Align align) {
		findViewById(R.id.leftalign).setSelected(false);
		findViewById(R.id.centeralign).setSelected(false);
		findViewById(R.id.rightalign).setSelected(false);
		switch (align) {
		case LEFT:
			findViewById(R.id.leftalign).setSelected(true);
			break;
		case CENTER:
			findViewById(R.id.centeralign).setSelected(true);
			break;
		case RIGHT:
			findViewById(R.id.rightalign).setSelected(true);
			break;
		}
	}

	/**
	 * Inflates the layout into this view and then wires the listeners. The final updateButton call
	 * matters: it gives both swatches an Integer tag, which the dialog handlers cast without a
	 * null check.
	 */
	private void onCreate(Context context) {

		LayoutInflater.from(context)
				.inflate(R.layout.input_text_property, this, true);

		findViewById(R.id.normalstyle).setOnClickListener(mStyleListener);
		findViewById(R.id.boldstyle).setOnClickListener(mStyleListener);
		findViewById(R.id.italicstyle).setOnClickListener(mStyleListener);
		findViewById(R.id.bolditalicstyle).setOnClickListener(mStyleListener);
		// Starts with NORMAL highlighted and LEFT selected. The alignment row stays hidden until
		// updateButton sees multi-line text.
		setSelectStyle(Typeface.NORMAL);

		findViewById(R.id.leftalign).setOnClickListener(mAlignListener);
		findViewById(R.id.centeralign).setOnClickListener(mAlignListener);
		findViewById(R.id.rightalign).setOnClickListener(mAlignListener);
		setSelectAlign(Paint.Align.LEFT);
		findViewById(R.id.textalign).setVisibility(View.GONE);

		// The click target is the swatch's parent, so tapping anywhere in that container opens the
		// picker.
		View colorbtn = (View) findViewById(R.id.fontcolor).getParent();
		colorbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View cv = findViewById(R.id.fontcolor);
				ColorPickerDialog colorDialog = new ColorPickerDialog(
						getContext(), ((Integer) cv.getTag()).intValue());
				colorDialog.setTitle(null);
				// With the alpha slider shown, the reported int can carry a translucent alpha.
				colorDialog.setAlphaSliderVisible(true);

				colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The swatch is updated and reported only on OK. Its tag is
								// replaced so the next dialog opens at this color. Cancel just
								// dismisses, leaving the swatch and the listener untouched.
								int color = ((ColorPickerDialog) dialog)
										.getColor();
								findViewById(R.id.fontcolor).setBackgroundColor(
										color);
								findViewById(R.id.fontcolor).setTag(
										new Integer(color));
								if (mModifyListener != null) {
									mModifyListener.OnTextColor(color);
								}
								dialog.dismiss();
							}
						});
				colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				colorDialog.show();
			}
		});
		// Mirrors the text color picker but starts from the textbgcolor tag and reports through
		// OnBgColor.
		View textbgColor = (View) findViewById(R.id.textbgcolor).getParent();
		textbgColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View bgv = findViewById(R.id.textbgcolor);
				ColorPickerDialog colorDialog = new ColorPickerDialog(
						getContext(), ((Integer) bgv.getTag()).intValue());
				colorDialog.setAlphaSliderVisible(true);

				colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int color = ((ColorPickerDialog) dialog)
										.getColor();
								findViewById(R.id.textbgcolor)
										.setBackgroundColor(color);
								findViewById(R.id.textbgcolor).setTag(
										new Integer(color));
								if (mModifyListener != null) {
									mModifyListener.OnBgColor(color);
								}
								dialog.dismiss();
							}
						});
				colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				colorDialog.show();
			}
		});

		// Preset text colors.
		LinearLayout colors = (LinearLayout) findViewById(R.id.textcolors);
		// Presets are appended left to right in call order. Each has weight 1, so they split the
		// row width equally.
		colors.addView(createTextColorButton(Color.BLACK));
		colors.addView(createTextColorButton(Color.WHITE));

		colors.addView(createTextColorButton(Color.RED));
		colors.addView(createTextColorButton(Color.YELLOW));
		colors.addView(createTextColorButton(Color.GREEN));
		colors.addView(createTextColorButton(Color.CYAN));
		colors.addView(createTextColorButton(Color.BLUE));
		colors.addView(createTextColorButton(Color.MAGENTA));

		LinearLayout bgcolors = (LinearLayout) findViewById(R.id.bgcolors);
		// The first background preset is fully transparent, which gives no background.
		bgcolors.addView(createBgColorButton(Color.TRANSPARENT));
		bgcolors.addView(createBgColorButton(Color.BLACK));

		bgcolors.addView(createBgColorButton(Color.WHITE));

		bgcolors.addView(createBgColorButton(Color.RED));
		bgcolors.addView(createBgColorButton(Color.YELLOW));
		bgcolors.addView(createBgColorButton(Color.GREEN));
		bgcolors.addView(createBgColorButton(Color.CYAN));
		bgcolors.addView(createBgColorButton(Color.BLUE));
		bgcolors.addView(createBgColorButton(Color.MAGENTA));
		
		updateButton();
	}

	/**
	 * Builds a rounded swatch. The radii array holds an x and y radius of 5 for each of the four
	 * corners. The background that remains set is drawable1, which is filled with the given color.
	 */
	private Button createColorButton(int color) {

		Button button = new Button(getContext());

		RoundRectShape shape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5,
				5, 5, 5 }, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setStrokeWidth(5);
		button.setBackgroundDrawable(drawable);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes pixels, so a 4-pixel gap surrounds each swatch. MATCH_PARENT with
		// weight 1 lets the swatches share the row's width.
		params.setMargins(4, 4, 4, 4);
		params.weight = 1;
		button.setLayoutParams(params);

		ShapeDrawable drawable1 = new ShapeDrawable(shape);
		drawable1.getPaint().setColor(color);
		button.setBackgroundDrawable(drawable1);
		button.setLayoutParams(params);
		// the color is carried in the view id and read back on click
		button.setId(color);

		return button;

	}

	/**
	 * A preset tap reads the color back from the view id and reports it directly. For example, the
	 * red preset's id is Color.RED, so OnTextColor receives Color.RED.
	 */
	private Button createTextColorButton(int color) {
		Button button = createColorButton(color);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int color = v.getId();
				if (mModifyListener != null) {
					mModifyListener.OnTextColor(color);
				}
			}
		});
		return button;
	}

	/**
	 * Same as the text preset but reports through OnBgColor. The transparent preset sends a color
	 * with zero alpha.
	 */
	private Button createBgColorButton(int color) {
		Button button = createColorButton(color);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int color = v.getId();
				if (mModifyListener != null) {
					mModifyListener.OnBgColor(color);
				}
			}
		});
		return button;
	}
}
