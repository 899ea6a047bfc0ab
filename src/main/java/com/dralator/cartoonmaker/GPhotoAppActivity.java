/*
 * Opens one photo from the intent, shows it in a PhotoCanvasView and sends the editing controls to
 * this activity's one click handler. onClick handles the add menu, layer buttons, drawers, apply,
 * cancel and share itself, and passes other ids to toolClick. toolClick switches the canvas
 * between draw, cut shape, rotate and transform modes and asks UIMenuWidgetMgr for the matching
 * menu. Filters and colour adjustments render from the canvas's original into its shown image;
 * apply() promotes the shown image and cancel() copies the original back. Stickers and picked
 * images return through onActivityResult as new canvas objects.
 */
package com.dralator.cartoonmaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralator.cartoonmaker.object.GObject;
import com.dralator.cartoonmaker.object.GTextObject;
import com.dralator.cartoonmaker.view.ColorModeView;
import com.dralator.cartoonmaker.view.CurvesFilterView;
import com.dralator.cartoonmaker.view.CustomSeekBar;
import com.dralator.cartoonmaker.object.GShapeObject;
import com.dralator.cartoonmaker.view.FilterGridView;
import com.dralator.cartoonmaker.view.PenPreView;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.dralator.cartoonmaker.view.PhotoView;
import com.dralator.cartoonmaker.view.TextPropertyView;
import com.dralator.imagesdk.SDKHelper;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

/**
 * The photo editor. It opens the intent's photo ("path", or "uri" when the gallery gives no path),
 * filters and adjusts it, and shares it; UIMenuWidgetMgr drives its menus. Changes show on the
 * canvas at once; apply() keeps them, cancel() drops them.
 */
public class GPhotoAppActivity extends Activity implements View.OnClickListener {
	private PhotoCanvasView mPhotoView;
	private UIMenuWidgetMgr mMenuMgr;
	private CurvesFilterView mCurves;
	/**
	 * Request codes for the sticker activity and the system image picker; onActivityResult uses
	 * them to choose how to decode the result.
	 */
	private static final int REQ_STICKER = 1, REQ_IMAGE = 2;

	static {
		// The static block runs when the class is first used, so the library is loaded before any
		// method here runs.
		System.loadLibrary("photolib");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_editor);
		SDKHelper.Init(this);
		mPhotoView = (PhotoCanvasView)findViewById(R.id.MainImageView);
		mMenuMgr = new UIMenuWidgetMgr(findViewById(android.R.id.content), this);
		Bitmap bm = decodePhoto();
		if(bm==null) {
			// nothing is wired, so only the message shows
			mMenuMgr.showMessageRes(R.string.Cannot_open_photo);
			return;
		}
		mPhotoView.setImage(bm);
		mMenuMgr.showCompareButton();
		// the tool menus; toolClick handles them and their buttons
		for(int id : new int[] {R.id.menu_draw, R.id.menu_cut, R.id.menu_rotate, R.id.menu_transform, R.id.menu_vinette, R.id.scratch, R.id.brush_menu})
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.Share).setOnClickListener(this);
		findViewById(R.id.open_adjust).setOnClickListener(this);
		findViewById(R.id.open_filter).setOnClickListener(this);
		for(int id : new int[] {R.id.adjustdrawer, R.id.filterdrawer}) {
			View drawer = findViewById(id);
			drawer.findViewById(R.id.applybtn).setOnClickListener(this);
			drawer.findViewById(R.id.cancelbtn).setOnClickListener(this);
		}

		FilterGridView grid = (FilterGridView)findViewById(R.id.filtergrid);
		// 72 dp in pixels; at density 2 the preview is bounded to 144 by 144.
		int thumb = (int)(72 * getResources().getDisplayMetrics().density);
		// The grid gets a copy of the photo bounded to the thumbnail size rather than the full
		// bitmap.
		grid.preView(PhotoUtils.getBoundBitmap(bm, thumb, thumb));
		grid.setAdapter(grid.createAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// without an item click listener of its own, the grid tags each cell with its filter's ordinal
				runFilter(NativeFilter.FilterType.values()[((Integer)view.getTag()).intValue()]);
			}
		});

		mCurves = (CurvesFilterView)findViewById(R.id.curves);
		mCurves.setTarget(mPhotoView);
		mCurves.setChannelBtn((Button)findViewById(R.id.curves_channel));
		((ColorModeView)findViewById(R.id.colormode)).setOnColorChangeListener(new ColorModeView.OnColorChangeListener() {
			// Each bar change stores its value on the canvas and re-renders at once, so the effect
			// shows before apply.
			@Override public void OnHue(float val) { mPhotoView.setHue(val); refilter(); }
			@Override public void OnBrightness(float val) { mPhotoView.setBrightness(val); refilter(); }
			@Override public void OnContrast(float val) { mPhotoView.setContrast(val); refilter(); }
			@Override public void OnSaturation(float val) { mPhotoView.setSaturation(val); refilter(); }
		});
		// Runs only once an image is set; on a failed decode onCreate returns earlier and the
		// object controls stay unwired.
		initObjects();
	}

	/** The intent's photo at the size the screen needs, mutable; null if it cannot be read. */
	private Bitmap decodePhoto() {
		// The longer screen side is passed as the decode size, the same bound whichever way the
		// device is held.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = Math.max(dm.widthPixels, dm.heightPixels);
		String path = getIntent().getStringExtra("path");
		Uri uri = getIntent().getParcelableExtra("uri");
		Bitmap bm = null;
		if(path!=null) bm = PhotoUtils.SafeDecodeBitmapFile(path, size);
		// The uri is tried only when there is no path or the path fails to decode.
		if(bm==null && uri!=null) bm = PhotoUtils.SafeDecodeBitmapUri(this, uri, size);
		// The editor draws into the bitmap in place, as cancel does through getImage(), so a
		// read-only or non-ARGB_8888 decode is replaced by a mutable ARGB_8888 copy.
		if(bm!=null && (!bm.isMutable() || bm.getConfig()!=Bitmap.Config.ARGB_8888))
			bm = bm.copy(Bitmap.Config.ARGB_8888, true);
		return bm;
	}

	/** Runs a filter from the original into the shown image. */
	void runFilter(NativeFilter.FilterType type) {
		// A type the factory cannot make gives null, and nothing changes.
		NativeFilter filter = FilterFactory.createFilter(type, this);
		if(filter==null) return;
		FilterRunnable run = new FilterRunnable();
		run.setFilter(filter);
		// The source is the original and the destination is the shown image, so picking filters in
		// turn does not stack them: each one starts again from the original.
		run.setSourceBitmap(mPhotoView.getOrgBitmap());
		run.setDestBitmap(mPhotoView.getImage());
		// run() is called directly, so the filter works on the UI thread and the invalidate below
		// sees the finished image.
		run.run();
		mPhotoView.invalidate();
	}

	private void refilter() {
		mPhotoView.filter();
		mPhotoView.invalidate();
	}

	/** Drops the adjustments and puts their bars back to neutral. */
	private void resetAdjust() {
		mPhotoView.filterReset();
		mCurves.setTarget(mPhotoView);
		int[] bars = {R.id.hueSeek, R.id.brightnessSeek, R.id.contrastSeek, R.id.saturationSeek};
		int[] vals = {R.id.hueval, R.id.brightval, R.id.contrastval, R.id.saturationval};
		// Hue's neutral thumb sits at 180 and the others at 100, and the labels show 0.00 and
		// 1.00; setThumbValue moves the bars without firing CustomSeekBar's onSeek.
		for(int i=0;i<bars.length;i++) {
			((CustomSeekBar)findViewById(bars[i])).setThumbValue(0, i==0 ? 180 : 100);
			((TextView)findViewById(vals[i])).setText(i==0 ? "0.00" : "1.00");
		}
	}

	/** Makes the shown image the new original. */
	public void apply() {
		// setImage receives a copy rather than getImage() itself, so the new original and the
		// bitmap that later edits draw into are separate objects.
		mPhotoView.setImage(mPhotoView.getImage().copy(Bitmap.Config.ARGB_8888, true));
		// The reset comes after the promotion, so adjustments already in the copy are not applied
		// a second time.
		resetAdjust();
	}

	/** Puts the shown image back to the original. */
	public void cancel() {
		resetAdjust();
		Paint paint = new Paint();
		// SRC replaces every pixel, alpha included, so transparent parts of the original overwrite
		// the edited pixels instead of blending with them.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		new Canvas(mPhotoView.getImage()).drawBitmap(mPhotoView.getOrgBitmap(), 0, 0, paint);
		// Runs after the copy, so the canvas redraws from the restored pixels with the neutral
		// adjustments.
		refilter();
	}

	public View.OnClickListener getClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.menu_add:
			// The popup's visibility decides whether this click opens or closes it.
			if(findViewById(R.id.add_popup).isShown()) mMenuMgr.hideAddMenu();
			else mMenuMgr.showAddMenu();
			break;
		case R.id.input_sticker:
		case R.id.input_image:
		case R.id.input_text:
		case R.id.input_light:
			mMenuMgr.hideAddMenu();
			addObject(v.getId());
			break;
		case R.id.layer_up_btn:
		case R.id.layer_down_btn:
			// Up is +1 and down is -1 in the object list, whose order is the drawing order.
			moveLayer(v.getId()==R.id.layer_up_btn ? 1 : -1);
			break;
		case R.id.layer_del_btn:
			// The selection is cleared on the canvas and then through selectObject(null), so the
			// layer menu and text properties hide for the deleted object.
			mPhotoView.delObject(mPhotoView.getSelectedObject());
			mPhotoView.setSelectedObject(null);
			selectObject(null);
			mPhotoView.invalidate();
			break;
		case R.id.Share:
			share();
			break;
		case R.id.open_adjust:
		case R.id.open_filter:
			// The current drawer closes before the chosen one opens, so this path never leaves
			// both drawers open.
			mMenuMgr.CloseCurrentDrawer();
			((SlidingDrawer)findViewById(v.getId()==R.id.open_adjust ? R.id.adjustdrawer : R.id.filterdrawer)).animateOpen();
			break;
		case R.id.applybtn:
			apply();
			mMenuMgr.CloseCurrentDrawer();
			break;
		case R.id.cancelbtn:
			cancel();
			mMenuMgr.CloseCurrentDrawer();
			break;
		default:
			// Ids not listed above are tool buttons; UIMenuWidgetMgr hands its own buttons to this
			// activity, so their clicks arrive here too.
			toolClick(v);
			break;
		}
	}

	/** Wires the add menu, the layer buttons, object selection and the text properties. */
	private void initObjects() {
		for(int id : new int[] {R.id.menu_add, R.id.input_sticker, R.id.input_image, R.id.input_text,
				R.id.input_light, R.id.layer_up_btn, R.id.layer_down_btn, R.id.layer_del_btn})
			findViewById(id).setOnClickListener(this);
		// Touch selection on the canvas goes through the same selectObject as deletion, which
		// keeps the menus in step with the canvas.
		mPhotoView.setOnSelectObjectListener(new GObject.OnSelectObjectListener() {
			@Override
			public void OnSelect(GObject object) {
				selectObject(object);
			}
		});
		// The property view carries the selected text object as its tag, set in selectObject; each
		// change reads it back through text().
		final TextPropertyView prop = (TextPropertyView)findViewById(R.id.textproperty);
		prop.setOnModifyListener(new TextPropertyView.OnModifyListener() {
			// Size and rotation changes from this view have no effect here.
			@Override public void OnTextSize(int size) {}
			@Override public void OnRotate(int degree) {}
			// The view's buttons are updated after the object changes, so they show the new
			// colour.
			@Override public void OnTextColor(int color) { text().setTextColor(color); prop.updateButton(); mPhotoView.invalidate(); }
			@Override public void OnBgColor(int color) { text().setBgColor(color); prop.updateButton(); mPhotoView.invalidate(); }
			@Override public void OnStyle(int style) { text().setStyle(style); mPhotoView.invalidate(); }
			@Override public void OnAlign(Align align) { text().setAlign(align); mPhotoView.invalidate(); }
			private GTextObject text() { return (GTextObject)prop.getTag(); }
		});
	}

	private void addObject(int id) {
		switch(id) {
		case R.id.input_sticker:
			startActivityForResult(new Intent(this, GStickerActivity.class), REQ_STICKER);
			break;
		case R.id.input_image:
			// Any app that can pick an image may answer, and the picked content uri comes back in
			// the result's data.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_IMAGE);
			break;
		case R.id.input_text:
			final EditText edit = new EditText(this);
			new AlertDialog.Builder(this).setView(edit)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry adds nothing.
						if(edit.length()>0) mPhotoView.addText(edit.getText().toString());
					}
				})
				.setNegativeButton(R.string.Cancel, null).show();
			break;
		case R.id.input_light:
			mMenuMgr.showLightMenu();
			break;
		}
	}

	/** Adds the chosen sticker ("value", an asset) or photo as an object. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a result without data leaves the canvas as it is.
		if(resultCode!=RESULT_OK || data==null) return;
		// A picked photo is decoded with the shown image's width as its size bound, so it is no
		// larger than needed to cover the photo.
		mPhotoView.addImage(requestCode==REQ_STICKER ? decodeAsset(data.getStringExtra("value"))
				: PhotoUtils.SafeDecodeBitmapUri(this, data.getData(), mPhotoView.getImage().getWidth()));
	}

	/** An asset picture; null if it cannot be read. */
	Bitmap decodeAsset(String path) {
		// try-with-resources closes the asset stream whether or not decoding succeeds.
		try(InputStream in = getAssets().open(path)) {
			return PhotoUtils.SafeDecodeBitmapFile(in, 0);
		} catch(IOException e) {
			return null;
		}
	}

	/** Shows the layer menu for a selection, hides it for none; a text also shows its properties. */
	private void selectObject(GObject object) {
		TextPropertyView prop = (TextPropertyView)findViewById(R.id.textproperty);
		if(object==null) mMenuMgr.hideLayerMenu();
		else mMenuMgr.showLayerMenu();
		// A non-text selection, or none, hides the properties; hideScaleDown does nothing to a
		// view that is already hidden, so it can run on every selection change.
		if(object instanceof GTextObject) {
			prop.setTag(object);
			prop.updateButton();
			// The scale-up runs only when the view is not already showing, so moving from one text
			// to another does not replay it.
			if(!prop.isShown()) Ani.showScaleUp(prop);
		} else Ani.hideScaleDown(prop);
	}

	/** Moves the selected object one step up (1) or down (-1) in the drawing order. */
	private void moveLayer(int step) {
		ArrayList<GObject> list = mPhotoView.mObjectList;
		int i = list.indexOf(mPhotoView.getSelectedObject());
		// With three objects, moving index 2 up asks for index 3, which is out of range, so the
		// top object stays put; a missing selection gives -1 and also returns.
		if(i<0 || i+step<0 || i+step>=list.size()) return;
		// Swapping with the neighbour moves only the selected object one place.
		Collections.swap(list, i, i+step);
		mPhotoView.invalidate();
	}

	/** The tool menus and the buttons UIMenuWidgetMgr hands to this activity. */
	private void toolClick(View v) {
		switch(v.getId()) {
		case R.id.menu_draw:
			mMenuMgr.showDrawMenu();
			mPhotoView.setDrawMode(true);
			break;
		case R.id.penwidth_select:
			// Choosing a pen width also leaves scratch mode and returns to plain drawing.
			mPhotoView.setScratchMode(false);
			mPhotoView.setDrawMode(true);
			showPenWidth();
			// Called after each mode change so the menu reflects the canvas's current mode.
			mMenuMgr.updateImageModeUI();
			break;
		case R.id.erase:
			mPhotoView.setDrawEraseMode(true);
			mMenuMgr.updateImageModeUI();
			break;
		case R.id.reset:
			mPhotoView.drawReset();
			mMenuMgr.updateImageModeUI();
			break;
		case R.id.zoompan:
			// one finger pans
			mPhotoView.setDraggable(true);
			mPhotoView.setZoomPanMode(true);
			mMenuMgr.updateImageModeUI();
			break;
		case R.id.scratch:
			mMenuMgr.showFilterDrawMenu();
			break;
		case R.id.brush_menu:
			pickPenColor();
			break;
		case R.id.menu_cut:
			// as ImageEditActivity's crop, with a restore point for cancel
			mPhotoView.setSelectedObject(null);
			mPhotoView.setRotatable(false);
			// The matrix and image are kept before the view is fitted to the canvas rect, so
			// restoreMatrix can undo the cut view.
			mPhotoView.backup();
			// If the view has no size yet, PhotoView applies this fit at the next layout.
			mPhotoView.setScale(PhotoView.ScaleMode.FIT_RECT);
			mMenuMgr.showCutMenu();
			// falls through to the rectangle shape
		case R.id.rect:
		case R.id.round_rect:
		case R.id.oval:
			mMenuMgr.hideSelectSizeMenu();
			mMenuMgr.hideRoundRectSize();
			mPhotoView.setDraggable(true);
			// Each shape button picks its own shape; menu_cut falls through with its own id, which
			// matches none of these, so it gets RECT.
			mPhotoView.setShape(v.getId()==R.id.oval ? GShapeObject.ShapeType.OVAL
					: v.getId()==R.id.round_rect ? GShapeObject.ShapeType.ROUNDRECT : GShapeObject.ShapeType.RECT);
			// Only the rounded rectangle brings back the corner-size menu, which the lines above
			// hid for every shape.
			if(v.getId()==R.id.round_rect) mMenuMgr.showRoundRectSize();
			break;
		case R.id.custom:
			mMenuMgr.hideSelectSizeMenu();
			mMenuMgr.hideRoundRectSize();
			mPhotoView.setShape(null);
			// With dragging off, PhotoView's touch-down sets EDIT, so one finger edits instead of
			// panning.
			mPhotoView.setDraggable(false);
			mPhotoView.setMode(PhotoView.ImageMode.EDIT);
			break;
		case R.id.customdraw:
			mMenuMgr.hideRoundRectSize();
			mPhotoView.setShape(null);
			mPhotoView.drawBitmapInit();
			mPhotoView.setSelectDrawMode(PhotoCanvasView.SEL_MODE.eSEL_DRAW);
			mMenuMgr.showSelectSizeMenu();
			break;
		case R.id.menu_rotate:
		case R.id.menu_transform:
			// Rotate and transform also take a restore point first and turn on the thirds guide
			// that PhotoView draws over the canvas rect.
			mPhotoView.backup();
			mPhotoView.setRotatable(true);
			mPhotoView.showCanvasGuide(true);
			if(v.getId()==R.id.menu_rotate) mMenuMgr.showRotateMenu();
			else mMenuMgr.showTransformMenu();
			break;
		case R.id.rotate_l:
			// Quarter turns: -90 for left and 90 for right.
			mPhotoView.Rotate(-90);
			break;
		case R.id.rotate_r:
			mPhotoView.Rotate(90);
			break;
		case R.id.flip_v:
			mPhotoView.flipV();
			break;
		case R.id.flip_h:
			mPhotoView.flipH();
			break;
		case R.id.skew:
			mPhotoView.skew();
			break;
		case R.id.warp:
			mPhotoView.warp();
			break;
		case R.id.perspective:
			mPhotoView.perspective();
			break;
		case R.id.menu_vinette:
			mMenuMgr.showVignetteMenu();
			break;
		}
	}

	/** A bar for the pen width, which a PenPreView shows at the photo's scale. */
	private void showPenWidth() {
		final PenPreView pen = new PenPreView(this);
		// The matrix's x scale turns image pixels into screen pixels; at scale 0.5, a width of 20
		// previews as 20 * 0.5 / 2 = 5.
		final float scale = PhotoUtils.getScaleX(mPhotoView.getImgMatrix());
		pen.setPenColor(mPhotoView.getDrawPenColor());
		pen.setPenWidth(mPhotoView.getPenWidth() * scale / 2);
		SeekBar bar = new SeekBar(this);
		// The bar runs from 0 to 60; the listener raises 0 to 1, so the pen never gets zero width.
		bar.setMax(60);
		bar.setProgress((int)mPhotoView.getPenWidth());
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mPhotoView.setPenWidth(Math.max(1, progress));
				pen.setPenWidth(Math.max(1, progress) * scale / 2);
				pen.invalidate();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		// A preview 120 dp tall sits above the bar.
		box.addView(pen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(120 * getResources().getDisplayMetrics().density)));
		box.addView(bar);
		// The width changes live as the bar moves, so OK only closes the dialog.
		new AlertDialog.Builder(this).setView(box).setPositiveButton(R.string.OK, null).show();
	}

	/** The colour picker: its colour becomes the first swatch and the pen's colour. */
	private void pickPenColor() {
		final ColorPickerDialog dlg = new ColorPickerDialog(this, mPhotoView.getDrawPenColor());
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mMenuMgr.addSwatch(dlg.getColor());
				// the swatch's click takes the pen back from scratch or erase
				((ViewGroup)findViewById(R.id.swatches)).getChildAt(0).performClick();
			}
		});
		dlg.show();
	}

	/** Saves the edited photo as a PNG in the pictures folder, adds it to MediaStore and sends it. */
	void share() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Called on every share; when the folder already exists it just returns false.
		dir.mkdirs();
		// The current time in milliseconds gives each share a new file name.
		File file = new File(dir, "photo_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			mPhotoView.GetSaveImage().compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch(IOException e) {
			mMenuMgr.showMessageRes(R.string.Cannot_save_photo);
			return;
		}
		// The scan adds the file to MediaStore, which the day list queries.
		MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, new String[] { "image/png" }, null);
		// the home list reloads on this result
		setResult(RESULT_OK);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a popup, then an open drawer; only when there is neither does the
		// default back handling run.
		if(findViewById(R.id.popupdlg)!=null) mMenuMgr.hidePopup();
		else if(!mMenuMgr.CloseCurrentDrawer()) super.onBackPressed();
	}
}
