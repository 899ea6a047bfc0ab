/*
 * Builds a photo collage from images shared into the app. It decodes the images from a SEND or
 * SEND_MULTIPLE intent and picks a frame layout by how many there are; an int extra "layout"
 * overrides that choice. Each image goes into a cell of the frame. A drawing layer sits over the
 * frame and holds added image objects, crop shapes and brush strokes, and the toolbar buttons
 * switch its modes through one shared click listener. Images picked from the content chooser come
 * back to onActivityResult, where the request code decides whether they fill a cell, become the
 * frame background or become a new layer object. Share merges the frame and the layer into one PNG
 * and sends it.
 */
package com.dralator.imageeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralator.cartoonmaker.ADLoader;
import com.dralator.cartoonmaker.object.GImageObject;
import com.dralator.cartoonmaker.object.GShapeObject;
import com.dralator.cartoonmaker.view.GCellView;
import com.dralator.cartoonmaker.view.GFrameView;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.dralator.cartoonmaker.view.PhotoView;
import com.dralator.imagesdk.SDKHelper;
import com.dralator.imagesdk.history.ActionNewFile;
import com.dralator.imagesdk.history.HistoryManager;
import com.dralator.imagesdk.utils.DebugUtils;
import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageEditActivity extends Activity {
	SharedPreferences mPref;
	private EditText mSaveFileName;

	/**
	 * Replaced in onCreate by the frame_img_width dimension. It is the target size when decoding,
	 * the width given to cells, and the divisor for inSampleSize.
	 */
	int defaultSize = 1280;

	int maxSize = 2560;

	/**
	 * Layout resource id of the inflated frame. onActivityResult compares it with frame_merge and
	 * frame_merge_h to decide whether a picked image replaces the cell with a new one sized to the
	 * image.
	 */
	int mCurrentLayout = 0;

	/**
	 * Bitmaps placed in cells. At startup, index i goes to cell i.
	 */
	ArrayList<Bitmap> mSelectedImages = new ArrayList<Bitmap>();

	ADLoader mAdLoader;

	static {
		// Runs once when the class is initialised, so the native library is loaded before any
		// instance is created.
		System.loadLibrary("photolib");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_edit_activity);
		SDKHelper.Init(this);
		mPref = getApplicationContext().getSharedPreferences("Retouch",
				Context.MODE_PRIVATE);
		defaultSize = getResources().getDimensionPixelSize(
				R.dimen.frame_img_width);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.content);
		mCurrentLayout = R.layout.frame1_01;

		Intent intent = getIntent();
		Bitmap bm = null;
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {

			ArrayList<Uri> imageUris = intent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			// When INTERNAL is true the URIs are treated as file paths and decoded through
			// getPath; otherwise each is decoded through the content resolver.
			boolean internal = intent.getExtras().getBoolean("INTERNAL", false);
			Log.d("PHOTO", "uris " + imageUris);
			for (Uri uri : imageUris) {
				if (internal)
					bm = PhotoUtils.SafeDecodeBitmapFile(uri.getPath(),
							defaultSize);
				else
					bm = PhotoUtils.SafeDecodeBitmapUri(this, uri, defaultSize);

				// Images are added in URI order, which later decides which cell each one fills.
				mSelectedImages.add(bm);
				Log.d("PHOTO", "uris bm " + bm);
			}
			// The image count picks frame1 to frame9. Zero images or more than nine fall back to
			// frame1_01. For example, 3 URIs give frame3_01.
			switch (imageUris.size()) {
			case 1:
				mCurrentLayout = R.layout.frame1_01;
				break;
			case 2:
				mCurrentLayout = R.layout.frame2_01;
				break;
			case 3:
				mCurrentLayout = R.layout.frame3_01;
				break;
			case 4:
				mCurrentLayout = R.layout.frame4_01;
				break;
			case 5:
				mCurrentLayout = R.layout.frame5_01;
				break;
			case 6:
				mCurrentLayout = R.layout.frame6_01;
				break;
			case 7:
				mCurrentLayout = R.layout.frame7_01;
				break;
			case 8:
				mCurrentLayout = R.layout.frame8_01;
				break;
			case 9:
				mCurrentLayout = R.layout.frame9_01;
				break;
			default:
				mCurrentLayout = R.layout.frame1_01;
				break;
			}
		} else if (intent != null && intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {

			String action = intent.getAction();
			String type = intent.getType();
			Uri uri = null;
			// This branch already requires ACTION_SEND, so only the MIME type decides the source.
			// A typed intent reads EXTRA_STREAM; an untyped one reads the "uri" extra.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			} else {
				uri = intent.getExtras().getParcelable("uri");
			}
			if (uri != null) {
				bm = PhotoUtils.SafeDecodeBitmapUri(this, uri, defaultSize);
				mCurrentLayout = R.layout.frame1_01;
				mSelectedImages.add(bm);
			}
		}

		if (getIntent().getExtras() != null)
			mCurrentLayout = getIntent().getExtras().getInt("layout", mCurrentLayout);

		// Index 0 puts the frame first in drawing order, beneath the other children of the content
		// layout.
		layout.addView(inflateView(mCurrentLayout), 0);
		ViewGroup cells = cells();
		// Only merge-style layouts have a frame_content container; for the others cells() returns
		// the frame view itself, whose id differs.
		if (cells.getId() == R.id.frame_content && !mSelectedImages.isEmpty()) {
			// one cell per photo, a column wide or a share of the row
			LinearLayout l = (LinearLayout) cells;
			// Example: defaultSize 1280, horizontal row, two images gives cells 640 wide. A
			// 1000x750 image then gets 750*640/1000 = 480 px of height, which keeps its aspect
			// ratio.
			int w = l.getOrientation() == LinearLayout.VERTICAL ? defaultSize : defaultSize / mSelectedImages.size();
			l.removeAllViews();
			for (Bitmap b : mSelectedImages) {
				GCellView cell = new GCellView(this);
				cell.setInnerStroke(false);
				l.addView(cell, new LinearLayout.LayoutParams(w, b.getHeight() * w / b.getWidth()));
			}
		}
		// Bounded by both counts, so extra cells stay empty and extra images are not shown.
		for (int i = 0; i < cells.getChildCount() && i < mSelectedImages.size(); i++)
			((GCellView) cells.getChildAt(i)).setImage(mSelectedImages.get(i));
		((GFrameView) findViewById(R.id.frameview)).setOnCellClickListener(new GFrameView.onCellClickListener() {
			// Request code 0. onActivityResult then fills the frame's selected cell, or the
			// selected layer object if there is one.
			public void onCellClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
			}
		});

		findViewById(R.id.addLayer).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 2 adds the picked image to the drawing layer as a new object.
				startActivityForResult(intent, 2);
			}
		});
		

			findViewById(R.id.newfile).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					newFile();
				}
			});
			
			
			findViewById(R.id.transform).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PhotoCanvasView drawing = (PhotoCanvasView) findViewById(R.id.drawing);
					drawing.setTouchEnable(true);
					// With an object selected, only that object becomes editable. Otherwise the
					// whole canvas is backed up before it becomes rotatable and draggable.
					if (drawing.getSelectedObject() != null) {
						drawing.getSelectedObject().setEditable(true);
						return;
					}
					drawing.backup();
					drawing.setRotatable(true);
					drawing.setDraggable(true);
					drawing.showCanvasGuide(true);
				}
			});
		
		
		mSaveFileName = new EditText(ImageEditActivity.this);
		mSaveFileName.setSingleLine();
		
		// A transparent 768x2048 bitmap gives the drawing layer an image before the first layout
		// pass.
		Bitmap bmm = Bitmap.createBitmap(768, 2048, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmm);
		c.drawColor(Color.TRANSPARENT);
		PhotoCanvasView drawing = (PhotoCanvasView) findViewById(R.id.drawing);
		drawing.setImage(bmm);
		// taps go through to the cells where no object is hit
		drawing.setTouchEnable(false);
		
		// These buttons share the click listener; crop also wires the cut menu's buttons to that
		// same listener.
		findViewById(R.id.crop).setOnClickListener(click);
		findViewById(R.id.move_mode).setOnClickListener(click);
		
		findViewById(R.id.paint_mode).setOnClickListener(click);
		findViewById(R.id.brush).setOnClickListener(click);
		findViewById(R.id.Share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The frame's drawing cache is copied into a mutable bitmap. The layer's image is
				// then painted onto it with the layer's matrix, so layer objects appear over the
				// cells in the shared PNG.
				Bitmap bm = ((GFrameView) findViewById(R.id.frameview)).getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
				PhotoCanvasView drawing = (PhotoCanvasView) findViewById(R.id.drawing);
				new Canvas(bm).drawBitmap(drawing.GetSaveImage(), drawing.getImgMatrix(), null);
				sendFile(ImageEditActivity.this, bm);
			}
		});

		// the first layer takes the frame's size once it is laid out
		drawing.post(new Runnable() {
			public void run() {
				newFile();
			}
		});
	}

	/** A new blank drawing layer the size of the frame. */
	void newFile() {
		// The frame's width and height are 0 until it has been laid out.
		View frame = findViewById(R.id.frameview);
		ActionNewFile action = new ActionNewFile();
		action.setCanvas((PhotoCanvasView) findViewById(R.id.drawing));
		action.setSize(frame.getWidth(), frame.getHeight());
		action.exec();
		// The action is recorded on the shared history stack after it has run.
		HistoryManager.historystack.push(action);
	}

	/** The view holding the frame's cells. */
	ViewGroup cells() {
		View frame = findViewById(R.id.frameview);
		// Falls back to the frame view when the layout has no frame_content container.
		View merge = frame.findViewById(R.id.frame_content);
		return (ViewGroup) (merge != null ? merge : frame);
	}

	View.OnClickListener click = new View.OnClickListener() {

		public void onClick(final View v) {
			PhotoCanvasView mPhotoView = (PhotoCanvasView) findViewById(R.id.drawing);
			// Every click first turns off draw and scratch mode. Touch stays on for every mode
			// except move, so that in move mode touches reach the cells and drag them.
			mPhotoView.setDrawMode(false);
			mPhotoView.setScratchMode(false);
			mPhotoView.setTouchEnable(v.getId() != R.id.move_mode);
			final View cv;
			switch (v.getId()) {		
			case R.id.move_mode:
				ViewGroup cells = cells();
				for (int i = 0; i < cells.getChildCount(); i++)
					((GCellView) cells.getChildAt(i)).setDraggable(true);
				break;
			case R.id.customdraw:
				mPhotoView.drawBitmapInit();
				mPhotoView.setSelectDrawMode(PhotoCanvasView.SEL_MODE.eSEL_DRAW);
				break;
			case R.id.custom:
				mPhotoView.setShape(null);
				mPhotoView.setDraggable(false);
				mPhotoView.setMode(PhotoView.ImageMode.EDIT);
				break;
			case R.id.crop:
				// Any selected object is cleared so the crop shape applies to the canvas. The cut
				// menu's listeners are set again on each crop click.
				if (mPhotoView.getSelectedObject() != null)
					mPhotoView.setSelectedObject(null);
				mPhotoView.setRotatable(false);
				mPhotoView.setDraggable(true);
				mPhotoView.setShape(GShapeObject.ShapeType.RECT);
				mPhotoView.setScale(PhotoView.ScaleMode.FIT_RECT);
				cv = findViewById(R.id.cut_menu);
				cv.setVisibility(View.VISIBLE);
				cv.findViewById(R.id.rect).setOnClickListener(ImageEditActivity.this.click);
				cv.findViewById(R.id.round_rect).setOnClickListener(ImageEditActivity.this.click);
				cv.findViewById(R.id.oval).setOnClickListener(ImageEditActivity.this.click);
				cv.findViewById(R.id.custom).setOnClickListener(ImageEditActivity.this.click);
				cv.findViewById(R.id.customdraw).setOnClickListener(ImageEditActivity.this.click);
				cv.findViewById(R.id.applybtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PhotoCanvasView phov = (PhotoCanvasView) findViewById(R.id.drawing);
						// Apply crops and hides the menu. Cancel hides the guide and restores the
						// canvas matrix instead.
						phov.Crop();
						v.clearAnimation();
						cv.setVisibility(View.INVISIBLE);
					}
				});
				cv.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PhotoCanvasView phov = (PhotoCanvasView) findViewById(R.id.drawing);
						phov.showCanvasGuide(false);
						phov.setRotatable(false);
						phov.restoreMatrix();
						v.clearAnimation();
						cv.setVisibility(View.INVISIBLE);
					}
				});
				// falls through to the rectangle shape
			case R.id.rect:
				mPhotoView.setDraggable(true);
				mPhotoView.setShape(GShapeObject.ShapeType.RECT);
				break;
			case R.id.round_rect:
				mPhotoView.setDraggable(true);
				mPhotoView.setShape(GShapeObject.ShapeType.ROUNDRECT);
				break;
			case R.id.oval:
				mPhotoView.setDraggable(true);
				mPhotoView.setShape(GShapeObject.ShapeType.OVAL);
				break;
			case R.id.brush:
				mPhotoView.setDrawMode(true);
				mPhotoView.setScratchMode(false);
				Toast.makeText(getApplicationContext(), "Brush mode", Toast.LENGTH_LONG).show();
				break;				
			case R.id.paint_mode:
				Toast.makeText(getApplicationContext(), "Paint mode", Toast.LENGTH_LONG).show();
				mPhotoView.setPaintMode(true);
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (data == null)
			return;
		Uri currImageURI = data.getData();
		Bitmap bm = null;

		DebugUtils.logHeap();
		// Gallery3d content URIs are decoded straight from a stream at full size. An IOException
		// leaves bm null, so nothing else happens.
		if (currImageURI.toString().startsWith("content://com.google.android.gallery3d")) {
			try (InputStream is = getContentResolver().openInputStream(currImageURI)) {
				bm = BitmapFactory.decodeStream(is);
			} catch (IOException e) {

			}

		} else {
			String realPathFromURI = PhotoUtils.getRealPathFromURI(this, currImageURI);
			// Other URIs are resolved to a file path and decoded down to defaultSize. If that
			// yields null, the file-descriptor path below is tried.
			bm = PhotoUtils.SafeDecodeBitmapFile(realPathFromURI, defaultSize);
			if (bm == null)
				try {
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(currImageURI,
							"r");
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					try {
						bfo.inMutable = true;

					} catch (NoSuchFieldError e) {
						// field absent on older platforms
					}
					// First pass reads only the bounds. For example, a 4000x3000 image with
					// defaultSize 1280 gives inSampleSize 4000/1280 = 3. An image smaller than
					// defaultSize gives 0, which the decoder treats like 1 (full size).
					bfo.inJustDecodeBounds = true;

					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bfo);
					bfo.inSampleSize = Math.max(bfo.outWidth, bfo.outHeight) / defaultSize;
					bfo.inJustDecodeBounds = false;
					bfo.inPurgeable = true;
					bfo.outWidth = 0;
					bfo.outHeight = 0;
					fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bfo);
					parcelFileDescriptor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		if (bm != null) {

			PhotoCanvasView drawing = (PhotoCanvasView) findViewById(R.id.drawing);
			GFrameView frame = (GFrameView) findViewById(R.id.frameview);
			if (requestCode == 0) {

				if (drawing.getSelectedObject() != null) {
					// The selected object takes the new bitmap, and its current zoom is applied
					// again to that bitmap.
					GImageObject imgo = (GImageObject) drawing.getSelectedObject();
					imgo.setImageBitmap(bm);
					imgo.setZoom(imgo.getZoom());

				} else {

					try {
						// The old bitmap is removed from the list and the new one is appended, so
						// after a replacement the list order can differ from the cell order.
						if (frame.getSelectedCell().getImage() != null)
							mSelectedImages.remove(frame.getSelectedCell().getImage());

						frame.getSelectedCell().setImage(bm);
						mSelectedImages.add(bm);
						frame.getSelectedCell().clearBackup();

					} catch (Exception e) {
						e.printStackTrace();
					}

					// In non-merge layouts the picked image just fills the cell and becomes
					// draggable. Merge layouts swap in a fresh cell at the same index, sized to
					// the image.
					if (mCurrentLayout != R.layout.frame_merge && mCurrentLayout != R.layout.frame_merge_h) {
						frame.getSelectedCell().setDraggable(true);
					} else {
						LinearLayout l = (LinearLayout) frame.findViewById(R.id.frame_content);
						GCellView cell = new GCellView(this);
						cell.setInnerStroke(false);
						cell.setDraggable(false);
						int index = l.indexOfChild(frame.getSelectedCell());
						l.removeView(frame.getSelectedCell());
						l.addView(cell, index);
						cell.setImage(bm);
						frame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						l.requestLayout();
						frame.requestLayout();
						int w = frame.getWidth();

						if (w == 0)
							w = defaultSize;

						// Height keeps the image's aspect at the frame width. For example, w 1080
						// and a 2000x1500 image give h 810.
						int h = bm.getHeight() * w / bm.getWidth();

						cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
						// Computed from the sizes before the requested layout takes effect. Frame
						// 1600 tall, old cell 600, h 810 gives 1810, and the drawing layer is
						// resized to cover the grown frame.
						int newheight = frame.getHeight() - frame.getSelectedCell().getHeight() + h;
						l.requestLayout();
						frame.requestLayout();

						drawing.getLayoutParams().width = w;
						drawing.getLayoutParams().height = newheight;
						drawing.requestLayout();
						frame.getSelectedCell().setDraggable(false);
					}

				}

			}
			if (requestCode == 1) {
				// Request code 1 sets the picked image as the frame background.
				frame.setBgBitmap(bm);
			}
			if (requestCode == 2) {
				if (drawing.getSelectedObject() != null) {
					GImageObject imgo = (GImageObject) drawing.getSelectedObject();
					imgo.setImageBitmap(bm);
					imgo.setZoom(imgo.getZoom());
				} else {
					// With nothing selected, the image becomes a new object on the layer and
					// objects are made selectable.
					drawing.addImage(bm);
					drawing.setObjectSelectable(true);

				}
			}
		}
	}

	View inflateView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the XML root's layout_* attributes are not applied; addView then gives
		// the view default layout params.
		return inflater.inflate(layout, null);
	}

	/**
	 * Writes the bitmap as temp.png at the root of external storage and sends its file URI with
	 * ACTION_SEND. When storage is not mounted, nothing is sent. PNG is lossless, so the quality
	 * value 100 has no effect.
	 */
	public static void sendFile(final Activity activity, Bitmap bitmap) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/png");
		FileOutputStream fos;
		String fileName = "temp";
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdCardPath = Environment.getExternalStorageDirectory();
				File file = new File(sdCardPath, fileName + ".png");

				// FileOutputStream truncates an existing file, so each share overwrites the
				// previous temp.png.
				if (!file.exists()) {
					file.createNewFile();

				}
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				Uri uri = Uri.fromFile(file);

				intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				activity.startActivity(intent);

				fos.flush();
				fos.close();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
