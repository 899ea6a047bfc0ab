/*
 * Edits a photo that PhotoView shows through its image matrix. getImage() is the working bitmap,
 * and setImage keeps a mutable copy in mOrgBitmap to restore from. Overlay objects in mObjectList
 * are drawn over the photo through the same matrix. onTouchEvent tries, in turn, selection-mask
 * painting, pen or scratch strokes (DrawingCanvas, then TouchDrawBitmap), object handles and
 * selection, double-tap zoom, shape handles and lasso capture, and passes what is left to
 * PhotoView. Crop, cut, filter and geometric methods rewrite pixels and hand the result to
 * setImage. The mode setters and drawBitmapInit create mDrawingCanvas, so one of them must run
 * before any pen, colour or stroke call.
 */
package com.dralator.cartoonmaker.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dralator.cartoonmaker.FilterRunnable;
import com.dralator.cartoonmaker.object.GCustomShapeObject;
import com.dralator.cartoonmaker.object.GImageObject;
import com.dralator.cartoonmaker.object.GObject;
import com.dralator.cartoonmaker.object.GShapeObject;
import com.dralator.cartoonmaker.object.GTextObject;
import com.dralator.imagesdk.effectaction.MonoSketch;
import com.dralator.imagesdk.filter.ContrastFilter;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.GammaFilter;
import com.dralator.imagesdk.filter.HSBAdjustFilter;
import com.dralator.imagesdk.filter.LevelsFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;
import com.dralator.imagesdk.utils.DebugUtils;
import com.dralator.imagesdk.utils.FloodFill;
import com.dralator.imagesdk.utils.PhotoUtils;
import com.lanrinia.photo.app.R;

import java.util.ArrayList;
import java.util.Vector;

public class PhotoCanvasView extends PhotoView {

	/**
	 * addText, addOverlayImage and addImage check this limit before adding. Once the list holds
	 * ten objects they show a toast and return null.
	 */
	public static final int MAX_OBJECT = 10;
	public interface OnDelObjectListener{
		public void onDelete();		
	}
	/**
	 * In TouchDrawBitmap, DRAW composites strokes onto the image, while ERASE copies pixels back
	 * from mOrgBitmap under the stroke. ZOOM sends touches to the pan/zoom path even while pen or
	 * scratch mode is on.
	 */
	public static enum EditMode{
		DRAW,
		ZOOM,
		ERASE
	};
	/**
	 * DRAW and DRAW_ERASE send every touch to the selection pen in onTouchEvent. The SMART values
	 * are not matched there and fall through to the normal handling. Any value other than
	 * eSEL_NONE makes onDraw show mDrawBitmap as a mask and makes Crop() use SelectedCut.
	 */
	public static enum SEL_MODE{
		eSEL_NONE,
		eSEL_DRAW,
		eSEL_DRAW_ERASE,
		eSEL_SMART,
		eSEL_SMART_ERASE
	};
	enum ControlMode{
		NONE,
		OBJECT_MOVE,
		OBJECT_RESIZE,
		OBJECT_DEL
	};
	
	private final static int WIDTH=0; 
	private final static int HEIGHT=1;
	
	/**
	 * Mutable copy of the last bitmap given to setImage. filter() reads it as the first source,
	 * erasing and drawReset restore pixels from it, and scratchFilterRun reads it as its input.
	 */
	private Bitmap mOrgBitmap = null;
	/**
	 * Flattened export built by GetSaveImage. It is recycled and rebuilt on each call, so a
	 * returned bitmap is valid only until the next GetSaveImage or clearCanvas.
	 */
	private Bitmap mCanvas = null;
	private FloodFill mFloodFill;
	private DrawingCanvas mDrawingCanvas;
	private  Bitmap mTransformCtrl;
	/**
	 * Transparent stroke layer the size of mOrgBitmap, used in erase and scratch modes.
	 * DrawingCanvas paints into it, and wherever its alpha is above zero, TouchDrawBitmap reveals
	 * or restores pixels.
	 */
	Bitmap tcanvasBitmap;
	private float mDrawPenSize=15.0f;	
	private int mDrawColor = Color.BLACK;	
	/**
	 * Pen layer in draw mode and selection mask in SEL_MODE. SelectedCut copies its alpha into the
	 * image, and setEraseMode inverts that alpha.
	 */
	private Bitmap mDrawBitmap=null;
	private boolean mPenDrawMode = false;
	private boolean mScratchMode = false;
	private boolean mPaintMode = false;
	/**
	 * Holds the scratch filter's output, written by scratchFilterRun on a background thread.
	 * Strokes in tcanvasBitmap reveal it onto the image.
	 */
	private Bitmap mScratchBitmap=null;
	private float mScratchWidth = 40f;
	private boolean mObjectSelectable = true;
	private boolean mDrawOrg = false;
	/**
	 * The object drawn with a frame and handles. The handle drags, replaceObj, setSmudgeDraw and
	 * floodFill all act on it.
	 */
	private GObject mSelectedItem = null;
	private OnDelObjectListener mDelListener = null;
	private GObject.OnSelectObjectListener mObjSelectListener = null;
	private GShapeObject mSelectionLayer;
	/**
	 * Objects are drawn in list order, and hit tests walk the list from the end, so the topmost
	 * object is offered a touch first. destroyChildList and onDraw lock the list while they walk
	 * it.
	 */
	public ArrayList<GObject> mObjectList = new ArrayList<GObject>();
	private PointF start = new PointF();
	private PointF end = new PointF();
	private PointF mid = new PointF();
	/**
	 * The distance from the object's centre at touch-down, divided by the object's zoom at that
	 * moment. On a move, newDist / mOldDist then continues from that zoom. Example: at zoom 2, a
	 * touch 100 px from the centre stores 50, and moving out to 150 px gives zoom 3.
	 */
	private float mOldDist = 1f;
	private boolean isInit = false;
	/**
	 * Compared with 1 on a double tap. Above 1, the view fits to width; otherwise it posts a 4x
	 * scale. It holds the last relative factor applied, not the matrix's absolute scale.
	 */
	private float zoomScale = 1.0f;
	private boolean m_bFitZoom= true;
	/**
	 * Time of the last single ACTION_UP, used to detect a double tap. Zero means no earlier tap.
	 */
	private long 	lasttime = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	private boolean mbModified = false;
	private int  mFrame = 0;
	Bitmap mTransformDel;
	private GShapeObject mShapeObj;
	private EditMode mEditMode = EditMode.DRAW;
	private GImageObject mDrawLayer = new GImageObject();
	/**
	 * The overlay from addOverlayImage that is still pending. A new overlay or cancelOverlay
	 * removes and recycles it, while applyOverlay keeps it in the list by forgetting it.
	 */
	private GImageObject mCurrentOverlay=null; 
	private boolean isDraggable;
	boolean mDrawObject = true;
	/**
	 * The filter scratchFilterRun applies to mOrgBitmap to fill mScratchBitmap.
	 */
	NativeFilter mScratchFilter = new MonoSketch();
	/**
	 * A null filter is skipped by filter(). Each setter creates its filter on first use.
	 */
	public ContrastFilter mContrastFilter;
	public HSBAdjustFilter mHsbFilter;
	public SaturationFilter mSaturationFilter;
	public GammaFilter mGammaFilter;
	public LevelsFilter mLevelsFilter;
	public CurvesFilter mCurvesFilter;
	boolean mTouchMoved=false;

	/**
	 * On a confirmed single tap, asks through a dialog that cannot be dismissed whether to delete.
	 * Yes deletes the current selection, which recycles its bitmap, and redraws. No does nothing.
	 */
	GestureDetector removedetect = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
		      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		      builder.setMessage(R.string.Do_you_want_delete)
		             .setCancelable(false)
		             .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                	 if(mSelectedItem != null){
		                		 delObject(mSelectedItem);
		                		 mSelectedItem = null;
		                		 invalidate();
		                	 }
		                 }
		             })
		             .setNegativeButton(R.string.No,  new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                 }
		             });
		      builder.create().show();
			
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	});
	
	/**
	 * Lasso points in view coordinates, collected from down to up while no shape exists in EDIT
	 * mode. onDraw previews them, and on up they become a GCustomShapeObject.
	 */
	private Vector<PointF> m_pCutterPoint = new Vector<PointF>();
	/**
	 * When true, onDraw fills the lasso path as well as drawing its dashed outline. It is set on
	 * finger up and cleared when a new lasso starts.
	 */
	private boolean m_bDrawPath=false;
	/**
	 * Side of the square hit area centred on each control point. It is also passed to
	 * getControlPoints, and handles are drawn as circles a quarter of this size in radius.
	 */
	private int mTranCtrlW = 0;
	private int mtransform_rect_ctrl = 0;
	private float mobj_dot_line_width = 0;
	private float mobj_guide_dot_line_width = 0;

	/**
	 * Reads the pixel sizes of the handles and dashed lines from resources once, so the drawing
	 * and hit-test code needs no Context later.
	 */
	public PhotoCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTranCtrlW = context.getResources().getDimensionPixelSize(R.dimen.transform_ctrl);
		mtransform_rect_ctrl = context.getResources().getDimensionPixelSize(R.dimen.transform_rect_ctrl);
		mobj_dot_line_width  = context.getResources().getDimensionPixelSize(R.dimen.obj_dot_line_width);
		mobj_guide_dot_line_width   = context.getResources().getDimensionPixelSize(R.dimen.obj_guide_dot_line_width);
	}
	
	
	public void setPaintMode(Boolean paintmode){
		mPaintMode = paintmode;
	}
	
	public boolean isPaintMode(){
		return mPaintMode;
	}
	
	public boolean isScratchMode(){
		return mScratchMode;
	}
	
	public void setDrawOrg(boolean draw){
		mDrawOrg = draw;
	}
	
	public void setObjectSelectable(boolean selectable){
		mObjectSelectable = selectable;
	}
	
	public GObject getSelectedObject(){
		return mSelectedItem;
	} 
	
	public GShapeObject getSelectionLayer(){
		return mSelectionLayer;
	}
	
	public void clearSelectionLayer(){
		mSelectionLayer = null;
	}
	
	/**
	 * Reselecting the current object marks it editable. Choosing a different object, or null,
	 * clears the editable flag on the old one. The newly chosen object's flag is not changed here.
	 */
	public void setSelectedObject(GObject o){
		if(mSelectedItem != null){
			if(mSelectedItem == o){
				mSelectedItem.setEditable(true);
			}else {
			mSelectedItem.setEditable(false);	
		}}
		mSelectedItem = o;
	}
	
	
	public void setOnDelObjectListener(OnDelObjectListener l){
		mDelListener = l;
	}
	
	public ArrayList<GObject> getChildList() {
		return mObjectList;
	}
	
	/**
	 * Deletes the object at index 0 until the list is empty, because delObject removes from the
	 * same list. Each deletion recycles that object's bitmap and fires mDelListener. Afterwards
	 * the four working bitmaps are recycled, so setImage and a mode setter must run before the
	 * view is used again.
	 */
	public void destroyChildList(){
		synchronized (mObjectList){
			while(mObjectList.size()>0){
				delObject(mObjectList.get(0));
			}
		}
		imgRecycle(mOrgBitmap);
		imgRecycle(mCanvas);
		imgRecycle(mDrawBitmap);
		imgRecycle(mScratchBitmap);
	}
	/**
	 * The bitmap is recycled unless it already was, so the object cannot be drawn again. If o is
	 * not in the list, the remove does nothing, but the bitmap is still recycled and the listener
	 * still fires.
	 */
	public void delObject(GObject o){
		mObjectList.remove(o);
		if(!o.getBitmap().isRecycled()){
			o.getBitmap().recycle();
		}
		if(o instanceof GImageObject){
		}
		if(mDelListener != null){
			mDelListener.onDelete();
		}
	}
	

	/**
	 * Sets the listener on the objects already present and keeps it so the add methods can attach
	 * it to later objects.
	 */
	public void setOnSelectObjectListener(GObject.OnSelectObjectListener listener){
		mObjSelectListener = listener;
		for(GObject item:mObjectList){
			item.setSelectListener(listener);
		}
	}
	
	/**
	 * offset moves the text rect by (imageWidth/2 − w/2, imageHeight/2 − h/2). Example: a 200x50
	 * rect on an 800x600 image moves by (300, 275).
	 */
	public GObject addText(String text){
		if(mObjectList.size()>=MAX_OBJECT){
			Toast.makeText(getContext(), R.string.Too_Many_Objects, Toast.LENGTH_LONG).show();
			return null;
		}
		int imageWidth = getImage().getWidth();
		int imageHeight = getImage().getHeight();
		GTextObject Obj = new GTextObject();
		
		
		Obj.setText(text);
		Obj.getRect().offset(imageWidth / 2 - Obj.getRect().width()/2, imageHeight / 2 - Obj.getRect().height()/2);

		Obj.setMatrix(getImgMatrix());
		mObjectList.add(Obj);
		invalidate();	
		Obj.setSelectListener(mObjSelectListener);

		return Obj;
	}
	
	/**
	 * The limit check runs before the pending overlay is removed, so that overlay counts towards
	 * the ten. The new overlay is locked and blends with SCREEN mode.
	 */
	public GObject addOverlayImage(final Bitmap bitmap){
		GImageObject obj=null;
		if(mObjectList.size()>=MAX_OBJECT){
			Toast.makeText(getContext(), R.string.Too_Many_Objects, Toast.LENGTH_LONG).show();
			return null;
		}
		
		if(mCurrentOverlay != null ){
			mCurrentOverlay.getBitmap().recycle();
			mObjectList.remove(mCurrentOverlay);
		}
			obj = new GImageObject();
			obj.lock();
			obj.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));	
			try{
				obj.setImageBitmap(bitmap);
			}catch(OutOfMemoryError e){
				Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_LONG).show();
				return null;
			}
			
		try{
			int imageWidth = getImage().getWidth();
			int imageHeight = getImage().getHeight();
	
			float ratio;
			// Matches the overlay's shorter side to the image's longer side, so the overlay covers
			// the image in both directions. Example: an 800x600 image with a 300x400 overlay gives
			// ratio 800/300 ≈ 2.67, about 800x1067.
			if(imageWidth > imageHeight){
				if(bitmap.getWidth() < bitmap.getHeight()){
					ratio = (float)imageWidth / bitmap.getWidth();
				}else {
					ratio = (float)imageWidth / bitmap.getHeight();
				}
			}else{
				if(bitmap.getWidth() < bitmap.getHeight()){
					ratio = (float)imageHeight / bitmap.getWidth();
				}else {
					ratio =(float)imageHeight / bitmap.getHeight();
				}
			}
		
			obj.setZoom(ratio);
			if(obj.getBitmap()==null){
				return null;
			}
			
			mObjectList.add(obj);
			
			// Centres the zoomed rect with offsetTo. For the 800x1067 overlay on 800x600, px is 0
			// and py is 300 − 533 = −233, so it overhangs above and below.
			int px  = imageWidth / 2 - obj.getRect().width()/2;
			int py  = imageHeight / 2 - obj.getRect().height()/2;
			
			obj.getRect().offsetTo(px,py);
			invalidate();	
			obj.setSelectListener(mObjSelectListener);
		}catch(NullPointerException e){
			return null;
		}
		
		mCurrentOverlay = obj;
		return obj;
	}
	
	/**
	 * The selection must be a GImageObject. A text or null selection makes the cast or the call
	 * fail.
	 */
	public void replaceObj(Bitmap bitmap){
		GImageObject o = (GImageObject)mSelectedItem;
		o.setImageBitmap(bitmap);
	}
	
	/**
	 * Adds an image object centred on the base image. When there is no base image yet, a blank one
	 * the size of the bitmap is created first, so the first image also sets the canvas size.
	 */
	public GObject addImage(Bitmap bitmap){
		GImageObject obj=null;
		if(bitmap == null){
			return null;
		}
		if(mObjectList.size()>=MAX_OBJECT){
			Toast.makeText(getContext(), R.string.Too_Many_Objects, Toast.LENGTH_LONG).show();
			return null;
		}
		obj = new GImageObject();
		
		if(getImage() == null){
			Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			try{
				setImage(bm);
			}catch(Exception e){
				e.printStackTrace();
			}			
		}

		try{
			obj.setImageBitmap(bitmap);
		}catch(OutOfMemoryError e){
			Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_LONG).show();
			return null;
		}
		
		try{
			int imageWidth = getImage().getWidth();
			int imageHeight = getImage().getHeight();
			if(!obj.isLocked()){
				// A bitmap strictly smaller than the image in both axes keeps zoom 1. Otherwise
				// the ratio is min((imageWidth/2)/bw, imageHeight/bh), with imageWidth/2 divided
				// as integers. Example: a 1000x800 image and a 1200x600 bitmap give min(500/1200,
				// 800/600) ≈ 0.417, about 500x250.
				if(imageWidth > bitmap.getWidth() &&
						imageHeight > bitmap.getHeight())
				{
					
				}else {
					float ratio = Math.min((float)(imageWidth / 2) / bitmap.getWidth(), (float)imageHeight / bitmap.getHeight());
					obj.setZoom(ratio);
				}
			}
			if(obj.getBitmap()==null){
				return null;
			}
			mObjectList.add(obj);
			int px  = imageWidth / 2 - obj.getRect().width()/2;
			int py  = imageHeight / 2 - obj.getRect().height()/2;
			
			obj.getRect().offsetTo(px,py);
			invalidate();	
			obj.setSelectListener(mObjSelectListener);
		}catch(NullPointerException e){
			return null;
		}

		return obj;
	}
	public EditMode getEditMode(){
		return mEditMode;
	}
	/**
	 * Keeps the pending overlay in the list by dropping the reference, so the next addOverlayImage
	 * or cancelOverlay leaves it alone.
	 */
	public void applyOverlay(){
		mCurrentOverlay= null;
	}

	
	public void cancelOverlay(){
		if(mCurrentOverlay != null){
			mCurrentOverlay.getBitmap().recycle();
			mObjectList.remove(mCurrentOverlay);
		}
		mCurrentOverlay= null;
	}
	
	/**
	 * Scrolls vertically so the object's centre reaches the middle of the view. The two MTRANS_Y
	 * terms cancel, leaving a shift of getHeight()/2 − centerY. Example: a centre at y=900 in a
	 * 1000 px view shifts up by 400. matrixTuning is not run here.
	 */
	public void setViewPort(GObject obj){ 
		if(obj != null){
			float []v = new float[9];
			Matrix matrix = getImgMatrix();
			matrix.getValues(v);
			matrix.postTranslate(0, -(obj.getDrawRect().centerY()+v[Matrix.MTRANS_Y]-getHeight()/2-v[Matrix.MTRANS_Y]));
			invalidate();
		}
	}
	
	/**
	 * mDrawingCanvas must already exist, so call a mode setter or drawBitmapInit first.
	 */
	public void setDrawPenColor(int color){
		mDrawColor = color;
		mDrawingCanvas.setColor(mDrawColor);
	}	
	public int getDrawPenColor(){
		return mDrawColor ;
	}	
	
	/**
	 * Stores the width for scratch or pen according to the current mode, so the other mode keeps
	 * its own width. The width also goes straight to the active DrawingCanvas.
	 */
	public void setPenWidth(float w){
		if(mScratchMode){
			mScratchWidth = w;
		}else{
			mDrawPenSize = w;
		}
		mDrawingCanvas.setStrokeSize(w);
	}		
	public float getPenWidth(){
		return mScratchMode?mScratchWidth:mDrawPenSize;
	}
	public void setFrame(int frame){
		mFrame = frame;
	}
	
	public boolean isModified(){
		return mbModified;
	}
	
	public void setModified(boolean modified){
		mbModified = modified;
	}
	
	public Bitmap  getEffectedBitmap(){
		return getImage();
	}
	
	/**
	 * Drops the contrast and saturation stages so the next filter() skips them, clears isInit, and
	 * marks the image modified.
	 */
	public void setEffectedBitmap(Bitmap bm) {
		mContrastFilter = null;
		mSaturationFilter = null;
		isInit = false;
		mbModified = true;
	}
	
	/**
	 * Runs the stages in a fixed order: HSB, contrast, saturation, gamma, levels, curves. The
	 * first active stage reads mOrgBitmap and writes getImage(); each later one reads and writes
	 * getImage() in place. Because every call starts again from the original, repeated calls do
	 * not compound. Example: with only contrast and curves set, contrast maps the original into
	 * the image and curves then adjusts the image itself.
	 */
	public void filter(){
		Bitmap src = mOrgBitmap;
		if(mHsbFilter != null){
			mHsbFilter.filter(src, getImage());
			src = getImage();
		}
		if(mContrastFilter != null){
			mContrastFilter.filter(src, getImage());
			src = getImage();
		}
		if(mSaturationFilter != null){
			mSaturationFilter.filter(src, getImage());
			src = getImage();
		}
		if(mGammaFilter != null){
			mGammaFilter.filter(src, getImage());
			src = getImage();
		}
		if(mLevelsFilter != null){
			mLevelsFilter.filter(src, getImage());
			src = getImage();
		}
		if(mCurvesFilter != null){
			mCurvesFilter.filter(src, getImage());
		}
		mbModified = true;
	}
	
	public Bitmap  getOrgBitmap(){
		return mOrgBitmap;
	}
	public boolean canDrag(){
		return isDraggable;
	}
	
	public void setFitZoom(float zoom){
		zoomScale = zoom;
	}
	
	/**
	 * Posts a scale about the view centre that makes the scaled image exactly as wide as the view,
	 * then clamps with matrixTuning. Example: a 1080 px view and a 2000 px image at scale 0.27
	 * give 540 px, so the factor is 2.0, and zoomScale stores that factor.
	 */
	public void setFitWidthZoom(){
		float[] value = new float[9];
		getImgMatrix().getValues(value);

		int width = getWidth();
		int imageWidth = getImage().getWidth();
		int scaleWidth  = (int)(imageWidth * value[Matrix.MSCALE_X]);

		value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width/scaleWidth;
	
		zoomScale = value[Matrix.MSCALE_X];
		getImgMatrix().postScale(zoomScale, zoomScale, getWidth()/2, getHeight() / 2);
		matrixTuning(getImgMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Clamps the matrix again only when the view's bounds changed, so a new size never leaves
		// the image off-screen.
		if(changed){
			matrixTuning(getImgMatrix());
		}
	}

	// The last tuned matrix, the identity before the first: a zoom past 10x falls back to it.
	private float[] mSavedMatrixValues = {1, 0, 0, 0, 1, 0, 0, 0, 1};

	// Clamps translation to the view and keeps the scale within limits.
	private void matrixTuning(Matrix matrix){
		float[] values = new float[9];
		matrix.getValues(values);
		// Uses the exact size from the layout params. MATCH_PARENT is replaced by the measured
		// size.
		int width = getLayoutParams().width; 
		if(width == ViewGroup.LayoutParams.MATCH_PARENT){
			width = getWidth();
		}
		
		int height = getLayoutParams().height;
		if(height == ViewGroup.LayoutParams.MATCH_PARENT){
			height = getHeight();
		}
		
		Bitmap d = getImage();
		if(d != null){
			int imageWidth = d.getWidth();
			int imageHeight = d.getHeight();
			int scaleWidth  = (int)(imageWidth * values[Matrix.MSCALE_X]);
			int scaleHeight = (int)(imageHeight * values[Matrix.MSCALE_Y]);			

			// The first two checks keep the image's right and bottom edges at or beyond the view's
			// edges. The next two keep the left and top edges at or before 0. Example: a 1000 px
			// view with a 1500 px scaled image allows MTRANS_X from −500 to 0.
			if(values[Matrix.MTRANS_X] < width - scaleWidth){
				values[Matrix.MTRANS_X] = width - scaleWidth;
			}

			if(values[Matrix.MTRANS_Y] < height - scaleHeight){
				values[Matrix.MTRANS_Y] = height - scaleHeight;
			}

			if(values[Matrix.MTRANS_X] > 0){
				values[Matrix.MTRANS_X] = 0;
			}
			

			if(values[Matrix.MTRANS_Y] > 0){
				values[Matrix.MTRANS_Y] = 0;
			}

			// A scale above 10 restores the scale and translation from the previous tuning call,
			// or the identity before any call.
			if(values[Matrix.MSCALE_X] > 10||values[Matrix.MSCALE_Y] > 10) {
				values[Matrix.MSCALE_X]=mSavedMatrixValues[Matrix.MSCALE_X];
				values[Matrix.MSCALE_Y]=mSavedMatrixValues[Matrix.MSCALE_Y];
				values[Matrix.MTRANS_X]=mSavedMatrixValues[Matrix.MTRANS_X];
				values[Matrix.MTRANS_Y]=mSavedMatrixValues[Matrix.MTRANS_Y];
			}
			// Sets a floor of 0.2 on each axis. The centring below then uses the clamped scale.
			// Example: a 1000 px image at 0.2 is 200 px wide, so in a 1000 px view MTRANS_X
			// becomes 400.
			if(values[Matrix.MSCALE_X] < 0.2) {
				values[Matrix.MSCALE_X]=0.2f;
			}
			if(values[Matrix.MSCALE_Y] < 0.2) {
				values[Matrix.MSCALE_Y]=0.2f;
			}
			
			scaleWidth  = (int)(imageWidth * values[Matrix.MSCALE_X]);
			scaleHeight = (int)(imageHeight * values[Matrix.MSCALE_Y]);			
			// An image smaller than the view is centred on that axis, which overrides the clamps
			// above.
			if(scaleWidth < width){
				values[Matrix.MTRANS_X] = (float)width/(float)2 - ((float)scaleWidth/(float)2);
				
			}
			if(scaleHeight < height){
				values[Matrix.MTRANS_Y] = (float)height/(float)2 - (float)scaleHeight/(float)2;
			}
			matrix.setValues(values);					
			// values is allocated fresh on each call, so keeping the reference is not disturbed by
			// later calls.
			mSavedMatrixValues = values;
		}
		
	}

	/**
	 * Contrast and brightness share one ContrastFilter. New values apply on the next filter().
	 */
	public void setContrast(float contrast){
		if(mContrastFilter==null){
			mContrastFilter = (ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast, null);
		}
		mContrastFilter.setContrast(contrast);
	}
	
	public void setBrightness(float brightness){
		if(mContrastFilter==null){
			mContrastFilter = (ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast, null);
		}
		mContrastFilter.setBrightness(brightness);
	}
	
	public void setSaturation(float saturation){
		if(mSaturationFilter==null){
			mSaturationFilter= (SaturationFilter) FilterFactory.createFilter(NativeFilter.FilterType.Saturation, null);
		}
		mSaturationFilter.setAmount(saturation);
		
	}
	
	public void setHue(float hue){
		if(mHsbFilter==null){
			mHsbFilter= (HSBAdjustFilter) FilterFactory.createFilter(NativeFilter.FilterType.HSBAdjust, null);
		}
		mHsbFilter.setHFactor(hue);
	}
	
	/**
	 * Clears all six stages. The image is not restored here, and a later filter() leaves
	 * getImage() as it is.
	 */
	public void filterReset(){
		mContrastFilter=null;
		mSaturationFilter=null;
		mCurvesFilter=null;
		mGammaFilter=null;
		mLevelsFilter=null;
		mHsbFilter=null;
	}
	
	public Bitmap getFilteredBitmap(){
		return getImage();
	}
	
	private void Initialize(){
		isDraggable = false;
		mDrawLayer.lock();
	}
	
	public void clearCanvas(){
		imgRecycle(mCanvas);
	}

	/**
	 * Draws the base image and then each object's bitmap at its rect's top-left with the object's
	 * paint, without the stretch to getDrawRect that onDraw applies. The returned bitmap belongs
	 * to the view and is recycled on the next call.
	 */
	public Bitmap GetSaveImage(){
		imgRecycle(mCanvas);
		mCanvas = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), getImage().getConfig());
		Canvas canvas = new Canvas(mCanvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
		canvas.drawBitmap(getImage(), 0, 0, mPaint);
		for(GObject item:mObjectList){
			item.setMatrix(getImgMatrix());
			canvas.drawBitmap(item.getBitmap(), item.getRect().left, item.getRect().top, item.getPaint());
		}
		return mCanvas;
	}
	
	/**
	 * super.setImage gets the bitmap before the null check. The old mOrgBitmap is recycled and
	 * replaced by a mutable copy with alpha. mbModified is reset here, which is why warp and
	 * transform set it after calling this.
	 */
	@Override
	public void setImage(Bitmap bitmap){
		super.setImage(bitmap);
		if(bitmap==null){
			throw new NullPointerException();
		}
		imgRecycle(mOrgBitmap);
		mOrgBitmap = bitmap.copy(bitmap.getConfig(), true);
		mOrgBitmap.setHasAlpha(true);
		DebugUtils.logHeap();
		
		isInit = false;
		mbModified = false;
	}

	/**
	 * Passing false changes nothing. Passing true switches to ERASE and builds a fresh transparent
	 * stroke layer and DrawingCanvas. The stroke width comes from mScratchWidth or mDrawPenSize,
	 * depending on mScratchMode.
	 */
	public void setDrawEraseMode(boolean enable){
		if(enable){
			mEditMode = EditMode.ERASE;
		}
		
		if (enable) {
			imgRecycle(tcanvasBitmap);
			tcanvasBitmap = Bitmap.createBitmap(mOrgBitmap.getWidth(), mOrgBitmap.getHeight(),
					mOrgBitmap.getConfig());

			mDrawingCanvas = new DrawingCanvas(tcanvasBitmap);
			if(mScratchMode){
				mDrawingCanvas.setStrokeSize(mScratchWidth);
			}else{
				mDrawingCanvas.setStrokeSize(mDrawPenSize);
			}

			Canvas tempc = new Canvas(tcanvasBitmap);
			tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		} 
	}
	
	public NativeFilter getScratchFilter(){
		return mScratchFilter;
	}
	
	/**
	 * Clears the stroke layer so strokes revealed with the old filter disappear. The new filter
	 * takes effect on the next scratchFilterRun. tcanvasBitmap must exist.
	 */
	public void setScratchFilter(NativeFilter filter){
		mScratchFilter = filter;

		Canvas tempc = new Canvas(tcanvasBitmap);
		tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	/**
	 * Shows a progress dialog that cannot be dismissed, then runs mScratchFilter from mOrgBitmap
	 * into mScratchBitmap on a new thread. The result listener dismisses the dialog.
	 * setScratchMode(true) must have created mScratchBitmap first.
	 */
	public void scratchFilterRun(){
		final ProgressDialog dlg = new ProgressDialog(getContext());
		View v = new View(getContext());
		v.setBackgroundResource(R.drawable.popup_bg);
		dlg.setMessage(getContext().getString(R.string.ImageProcessing));
		dlg.setCancelable(false);
		dlg.show();
		
		FilterRunnable frun = new FilterRunnable();
		frun.setSourceBitmap(mOrgBitmap);
		frun.setDestBitmap(mScratchBitmap);
		frun.setFilter(mScratchFilter);
		frun.setListener(new FilterRunnable.OnResultListener(){
			@Override
			public void onResult(FilterRunnable result) {
				dlg.dismiss();
			}});
		Thread imgprocessing = new Thread(frun);
		imgprocessing.start();
	}
	public void setZoomPanMode(boolean enable){
		if(enable){
			mEditMode = EditMode.ZOOM;
		}
	}
	public void setEditMode(EditMode mode){
		mEditMode = mode;
		if(mEditMode == EditMode.DRAW){
			setDrawEraseMode(false);
		}
	}

	/**
	 * Copies the original into the pen layer and then clears mOrgBitmap to transparent, so later
	 * erasing restores transparent pixels. TouchDrawBitmap then composites the layer onto the
	 * image.
	 */
	public void CopyToDrawing() {
		Paint modp = new Paint();
		modp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Canvas c = new Canvas(mDrawBitmap);
		c.drawBitmap(mOrgBitmap, 0, 0, null);
		
		Canvas c1 = new Canvas(mOrgBitmap);
		c1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mDrawingCanvas.invalidate();
		TouchDrawBitmap();
	}

	
	/**
	 * Whatever the argument, this rebuilds the pen layer at the image's size and a new
	 * DrawingCanvas with the stored pen size and colour, turns paint mode off, and clears any
	 * stroke layer.
	 */
	public void setDrawMode(boolean enable) {
		mPenDrawMode = enable;
		mPaintMode = false;
		mEditMode = EditMode.DRAW;
		imgRecycle(mDrawBitmap);
		mDrawBitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), getImage().getConfig());
		try{
			mDrawLayer.setImageBitmap(mDrawBitmap);
		}catch(OutOfMemoryError e){
		}
		
		Canvas tempc = new Canvas(mDrawBitmap);
		tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mDrawingCanvas = new DrawingCanvas(mDrawBitmap);
		mDrawingCanvas.setStrokeSize(mDrawPenSize);
		mDrawingCanvas.setColor(mDrawColor);
		if(tcanvasBitmap!=null){
			Canvas tempc1 = new Canvas(tcanvasBitmap);
			tempc1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	
	public void setSmudgeDraw(boolean enable) {
		mPenDrawMode = enable;
		mPaintMode = false;
		mEditMode = EditMode.DRAW;
		imgRecycle(mDrawBitmap);
		mDrawBitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), getImage().getConfig());
		// With a selection, the object's draw rect is mapped to image pixels as (left −
		// transX)/scaleX. Example: scale 2, translation (100,50), and a draw rect at (300,250) of
		// size 200x100 give (100,100)-(200,150).
		if(mSelectedItem != null){
			float []value = new float[9];
			getImgMatrix().getValues(value);
			int nx = (int)((mSelectedItem.getDrawRect().left -value[Matrix.MTRANS_X])/value[Matrix.MSCALE_X]);
			int ny = (int)((mSelectedItem.getDrawRect().top-value[Matrix.MTRANS_Y])/value[Matrix.MSCALE_Y]);
			int r = nx + (int)((mSelectedItem.getDrawRect().width()/value[Matrix.MSCALE_X]));
			int b = ny + (int)((mSelectedItem.getDrawRect().height()/value[Matrix.MSCALE_Y]));
			
			Rect itemRect = new Rect(nx, ny, r, b);
			// The new object bitmap covers the union of the item and mCanvasObj's area in image
			// pixels. With an 800x600 canvas area and the item above, it is 800x600, and the old
			// bitmap is drawn into (100,100)-(200,150).
			Rect canvas = new Rect(0,0,(int)(mCanvasObj.getDrawRect().width()/value[Matrix.MSCALE_X]),
					(int)(mCanvasObj.getDrawRect().height()/value[Matrix.MSCALE_Y]));
			itemRect.union(canvas);
			
			Bitmap newObj = Bitmap.createBitmap(itemRect.width(), itemRect.height(), Bitmap.Config.ARGB_8888);
			Bitmap org = mSelectedItem.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
			((GImageObject)mSelectedItem).setImageBitmap(newObj);
			newObj = mSelectedItem.getBitmap();
			Canvas c = new Canvas(newObj);
			Rect rect = new Rect(0,0,0,0);
			rect.right = org.getWidth();
			rect.bottom = org.getHeight();
			c.drawBitmap(org, rect, new Rect(nx, ny, r, b), mSelectedItem.getPaint());
			org.recycle();
			// The smudge pen then draws straight into the object's own bitmap rather than into the
			// pen layer.
			mDrawingCanvas = new DrawingCanvas(newObj);
			mDrawingCanvas.setStrokeSize(mDrawPenSize);
			mDrawingCanvas.setColor(mDrawColor);
			mDrawingCanvas.setSmudgeMode(true);
		}else{
			try{
				mDrawLayer.setImageBitmap(mDrawBitmap);
			}catch(OutOfMemoryError e){
			}
			Canvas tempc = new Canvas(mDrawBitmap);
			tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mDrawingCanvas = new DrawingCanvas(mDrawBitmap);
			mDrawingCanvas.setStrokeSize(mDrawPenSize);
			mDrawingCanvas.setColor(mDrawColor);
			if(tcanvasBitmap!=null){
				Canvas tempc1 = new Canvas(tcanvasBitmap);
				tempc1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		}
	}
	
	/**
	 * Scratch and pen flags are separate, and this leaves mPenDrawMode alone. Enabling allocates
	 * an empty mScratchBitmap, which stays empty until scratchFilterRun, and a fresh stroke layer.
	 * Disabling only clears the flag.
	 */
	public void setScratchMode(boolean enable) {
		mEditMode = EditMode.DRAW;
		mPaintMode = false;
		mScratchMode = enable;
		if(enable){
			imgRecycle(mScratchBitmap);
			mScratchBitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), getImage().getConfig());
		}
		
		if(enable){
			imgRecycle(tcanvasBitmap);
			tcanvasBitmap = Bitmap.createBitmap(mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), mOrgBitmap.getConfig());
			mDrawingCanvas =  new DrawingCanvas(tcanvasBitmap);
			mDrawingCanvas.setStrokeSize(mScratchWidth);
			Canvas tempc = new Canvas(tcanvasBitmap);
			tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	public  void TouchDrawBitmap(){
		float[]value = new float[9];
		getImgMatrix().getValues(value);
		
		Paint oPaint = new Paint();
		oPaint.setAntiAlias(true);
		oPaint.setStrokeJoin(Paint.Join.ROUND);
		oPaint.setStrokeCap(Paint.Cap.ROUND);
		oPaint.setStyle(Paint.Style.STROKE);

		Canvas dst = new Canvas(getImage());
		
		// The dirty area reported by DrawingCanvas, in image pixels. Only this area is scanned in
		// erase mode.
		Rect invalidateRect = mDrawingCanvas.getInvalidateRect();
		if(mScratchMode == true){
			Canvas tempc = new Canvas(tcanvasBitmap);
			Paint modp = new Paint();
			modp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			if (mEditMode == EditMode.ERASE) {
				// Erase: wherever the stroke layer has any alpha, the image pixel is restored from
				// mOrgBitmap and the scratch pixel is cleared. A coordinate outside the bitmap
				// throws from getPixel and ends only the current row, so the remaining rows are
				// still processed.
				for (int y = 0; y < invalidateRect.height(); y++) {
					for (int x = 0; x < invalidateRect.width(); x++) {
						int posx = invalidateRect.left + x;
						int posy = invalidateRect.top + y;
						try {
							int color = tcanvasBitmap.getPixel(posx, posy);
							if (Color.alpha(color) > 0) {
								int orgcolor = mOrgBitmap.getPixel(posx, posy);
								getImage().setPixel(posx, posy,
										orgcolor);
								mScratchBitmap.setPixel(posx, posy, Color.TRANSPARENT);
							}
						} catch (IllegalArgumentException e) {
							break;
						}
					}
				}
			} else {
				// SRC_IN keeps the scratch pixels only where strokes exist in tcanvasBitmap. That
				// masked area is then drawn onto the image, so each stroke reveals the filtered
				// picture.
				tempc.drawBitmap(mScratchBitmap, invalidateRect, invalidateRect, modp);
				dst.drawBitmap(tcanvasBitmap, invalidateRect, invalidateRect, null);
			}
		
		}else{
			Paint modp = new Paint();
			modp.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			if (mEditMode == EditMode.ERASE) {
				for (int y = 0; y < invalidateRect.height(); y++) {
					for (int x = 0; x < invalidateRect.width(); x++) {
						int posx = invalidateRect.left + x;
						int posy = invalidateRect.top + y;
						try {
							int color = tcanvasBitmap.getPixel(posx, posy);
							if (Color.alpha(color) > 0) {
								int orgcolor = mOrgBitmap.getPixel(posx, posy);
								getImage().setPixel(posx, posy,
										orgcolor);
								mDrawBitmap.setPixel(posx, posy, Color.TRANSPARENT);
							}
						} catch (IllegalArgumentException e) {
							break;
						}
					}
				}
			} else {
				// Outside erase mode, the whole pen layer is drawn over the image on every event,
				// not just the dirty area.
				dst.drawBitmap(mDrawBitmap, 0, 0, null);
			}
		}
	
	
		// map the dirty area from image to view coordinates
		invalidateRect.left = (int)(invalidateRect.left*value[Matrix.MSCALE_X]+value[Matrix.MTRANS_X]);
		invalidateRect.right = (int)(invalidateRect.right*value[Matrix.MSCALE_X]+value[Matrix.MTRANS_X]);
		invalidateRect.top = (int)(invalidateRect.top*value[Matrix.MSCALE_Y]+value[Matrix.MTRANS_Y]);
		invalidateRect.bottom = (int)(invalidateRect.bottom*value[Matrix.MSCALE_Y]+value[Matrix.MTRANS_Y]);
		// Repaints only the mapped area. Example: scale 2 and translation (100,50) turn the image
		// rect (10,20,30,40) into view rect (120,90,160,130).
		invalidate(invalidateRect);
	}

	/**
	 * Skips null and already-recycled bitmaps, so callers can pass fields that may not exist yet.
	 */
	private void imgRecycle(Bitmap bm){
		if(bm != null  && !bm.isRecycled()){
			bm.recycle();
		}
	}
	/**
	 * SRC_IN draws the original only where the current image has alpha, so pixels that were made
	 * transparent stay transparent. Both stroke layers are then cleared. mDrawingCanvas and
	 * mDrawBitmap must exist.
	 */
	public void drawReset() {

		if(!getFilteredBitmap().isRecycled()){
			Paint modp = new Paint();
			modp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));		
			Canvas c = new Canvas(getFilteredBitmap());
			c.drawBitmap(getOrgBitmap(), 0, 0, modp);
			invalidate();
			mDrawingCanvas.reset();
		}
		
		if(tcanvasBitmap!=null){
			Canvas tempc = new Canvas(tcanvasBitmap);
			tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		Canvas tempc = new Canvas(mDrawBitmap);
		tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
	
	public void setStroke(float size) {
		mDrawingCanvas.setStrokeSize(size);
	}
	public void setFillThreshold(int threshold){
	}
	public void floodFillInit(){
	}
	public int getFillThreshold(){
		return 0;
	}
	public float getStroke() {
		return mDrawingCanvas.getStrokeSize();
	}
	
	/**
	 * Converts the view point to image pixels as (x − transX)/scaleX. Example: x=500, transX=100
	 * and scale 2 give 200.
	 */
	public void floodFill(int x,int y){
		if(mFloodFill == null){
			mFloodFill = new FloodFill();
		}
		
		float []value = new float[9];
		getImgMatrix().getValues(value);
		int i = (int)((int)(x-value[Matrix.MTRANS_X])/value[Matrix.MSCALE_X]);
		int i1 = (int)((int)(y-value[Matrix.MTRANS_Y] )/value[Matrix.MSCALE_Y]);
		if(mSelectedItem!=null){
			int nx = (int)((mSelectedItem.getDrawRect().left -value[Matrix.MTRANS_X])/value[Matrix.MSCALE_X]);
			int ny = (int)((mSelectedItem.getDrawRect().top-value[Matrix.MTRANS_Y] )/value[Matrix.MSCALE_Y]);
			int r = nx + (int)((mSelectedItem.getDrawRect().width()/value[Matrix.MSCALE_X]));
			int b = ny + (int)((mSelectedItem.getDrawRect().height()/value[Matrix.MSCALE_Y]));
			
			// A point outside the selected object's bitmap makes no fill. Instead the object's
			// bitmap is enlarged to cover the canvas area, as in setSmudgeDraw, and the next tap
			// can then fall inside it.
			if((i-nx) < 0|| (i1-ny) < 0 || (i-nx) >= mSelectedItem.getBitmap().getWidth() || (i1-ny) >= mSelectedItem.getBitmap().getHeight()){
				Rect itemRect = new Rect(nx, ny, r, b);
				Rect canvas = new Rect(0,0,(int)(mCanvasObj.getDrawRect().width()/value[Matrix.MSCALE_X]),
						(int)(mCanvasObj.getDrawRect().height()/value[Matrix.MSCALE_Y]));
				itemRect.union(canvas);
				Bitmap newObj = Bitmap.createBitmap(itemRect.width(), itemRect.height(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(newObj);
				Rect rect = new Rect(0,0,0,0);
				rect.right = mSelectedItem.getRect().width();
				rect.bottom = mSelectedItem.getRect().height();
				c.drawBitmap(mSelectedItem.getBitmap(), rect, new Rect(nx, ny, r, b), mSelectedItem.getPaint());
				Paint oPaint = new Paint();
				oPaint.setColor(Color.YELLOW);
				((GImageObject)mSelectedItem).setImageBitmap(newObj);
			}else{
				// Inside the object, FloodFill gets the object-local point, the tapped pixel's
				// colour and Color.RED. With no selection, it works on the pen layer with
				// Color.BLACK and Color.RED.
				mFloodFill.floodFill(mSelectedItem.getBitmap(), new Point(i-nx,i1-ny), mSelectedItem.getBitmap().getPixel(i-nx, i1-ny), Color.RED);
			}
		}else{
			mFloodFill.floodFill(mDrawBitmap,new Point(i,i1), Color.BLACK, Color.RED);
		}
	}
	
	private boolean mIsEraseMode=false;
	/**
	 * Flips mIsEraseMode on each call, whatever the argument. Each pen-layer pixel becomes red
	 * with alpha 255 − old alpha, so the mask is inverted and its colours are lost. Example: alpha
	 * 200 becomes 55. The flag also tints the shape red in onDraw and makes Crop() cut instead of
	 * crop.
	 */
	public void setEraseMode(boolean erase){
		mIsEraseMode = !mIsEraseMode;
		if(mDrawBitmap != null){
			Bitmap dst = mDrawBitmap;
			int w = dst.getWidth();
			int h = dst.getHeight ();
			for(int i=0;i<h;i++){
				int rows[] = new int[w];
				int[] dstrows = new int[w];			
				dst.getPixels(dstrows, 0, w, 0, i, w, 1);	
				for(int j=0;j<w;j++){ 	
					int color = 0;
					int dstcolor = 0;
					dstcolor = dstrows[j];
					color = Color.argb(255-Color.alpha(dstcolor), 255,0, 0);
					rows[j] = color;
				}
				dst.setPixels(rows, 0, w, 0, i, w, 1);
			}
		}
		
	}
	
	/**
	 * Builds the selection mask layer at the image's size with a red pen. The stroke size is left
	 * at DrawingCanvas's own value.
	 */
	public void drawBitmapInit(){
		if(mDrawBitmap != null && !mDrawBitmap.isRecycled()){
			mDrawBitmap.recycle();
		}
		mDrawBitmap = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), getImage().getConfig());
		mDrawLayer.setImageBitmap(mDrawBitmap);
		Canvas tempc = new Canvas(mDrawBitmap);
		tempc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mDrawingCanvas = new DrawingCanvas(mDrawBitmap);
		mDrawingCanvas.setColor(Color.argb(255, 255, 0, 0));
	}
	
	private SEL_MODE mSelectDrawMode = SEL_MODE.eSEL_NONE;

	public SEL_MODE getSelectDrawMode(){
		return mSelectDrawMode;
	}
	
	/**
	 * The erase variants make the pen paint transparent in erase mode, and the others paint red.
	 * If no DrawingCanvas exists yet, only the mode is stored.
	 */
	public void setSelectDrawMode(SEL_MODE mode){
		mSelectDrawMode = mode;
		if(mDrawingCanvas!=null){
			if(mode==SEL_MODE.eSEL_DRAW_ERASE || mode==SEL_MODE.eSEL_SMART_ERASE){
				mDrawingCanvas.setColor(Color.TRANSPARENT);
				mDrawingCanvas.setEraseMode(true);
			}else{
 				mDrawingCanvas.setColor(Color.RED);
 				mDrawingCanvas.setEraseMode(false);
			}
		}
	}
	public GShapeObject getShape() {
		return mShapeObj;
	}

	public void setShape(GShapeObject.ShapeType type) {
		if(type == null){
			mShapeObj = null;
		}else{
			// A new shape is created when there is none or the current one is a lasso. Otherwise
			// the existing rect is kept and only its type changes.
			if((mShapeObj != null && mShapeObj.getType()==GShapeObject.ShapeType.CUSTOM) || mShapeObj == null){
				mShapeObj = new GShapeObject();
				int imgw = (int)(getImage().getWidth()*mCanvasObj.getRatioX());
				int imgh = (int)(getImage().getHeight()*mCanvasObj.getRatioY());
				Rect rect = new Rect();
				// The new shape is a square centred in the view, with a side equal to the image's
				// smaller on-screen size. Example: a 1000x600 image at ratios 0.5 is 500x300, so
				// in a 1080x1500 view the square is 300 px with left 390 and top 600.
				if(imgw > imgh){
					rect.top = getHeight()/2 -(imgh/2);
					rect.bottom = rect.top + imgh;
					rect.left = getWidth()/2 -(imgh/2);
					rect.right = rect.left + imgh;
				}else{
					rect.top = getHeight()/2 -(imgw/2);
					rect.bottom = rect.top + imgw;
					rect.left = getWidth()/2 -(imgw/2);
					rect.right = rect.left + imgw;
				}
				mShapeObj.setRect(rect);
			}
			mShapeObj.setType(type);
		}
		
		invalidate();
	}

	/**
	 * When false, onTouchEvent offers touches only to objectTouch, and only while objects are
	 * selectable.
	 */
	boolean mIsTouchEnable = true;
	public void setTouchEnable(boolean enable) {
		mIsTouchEnable = enable;
	}

	/**
	 * Used while general touch is disabled. It handles the selected object's handles and then
	 * hit-tests the objects, using the same steps as the object part of onTouchEvent.
	 */
	public boolean objectTouch(MotionEvent event) {
		if(mSelectedItem != null && mSelectedItem.getControlPoints(mTranCtrlW) != null && !mSelectedItem.isLocked()) {
		
			int ctw = mTranCtrlW;
			Point cp[]= mSelectedItem.getControlPoints(ctw);
			
			for(int i=0;i<cp.length;i++){
				Point p = cp[i];
				Rect controlRect = new Rect();
				controlRect.left = p.x-ctw/2;
				controlRect.right = controlRect.left+ctw;
				controlRect.top = p.y-ctw/2;
				controlRect.bottom = controlRect.top+ctw;
				// A handle responds if the touch lands in its square or if it was grabbed on an
				// earlier down, so a drag continues after the finger leaves the square.
				if(controlRect.contains((int)event.getX(), (int)event.getY()) || mSelectedItem.isSelectedControl(i)){
					
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:{
						double delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
						double delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
						double radians = Math.atan2(delta_y, delta_x);
						predegree = (int)Math.toDegrees(radians);
						mOldDist = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y)/mSelectedItem.getZoom();
						mSelectedItem.setSelectedControl(i);
						return true;
					}

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						mSelectedItem.touchEvent(event);
						mSelectedItem.SelectedControlClear();
						invalidate();
						return true;

					case MotionEvent.ACTION_MOVE:
						if(mSelectedItem.isSelectedControl(i)){
							// rotate and scale around the object's center
							double delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
							double delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
							double radians = Math.atan2(delta_y, delta_x);
							// Adds the angle change since the previous event, in whole degrees, to
							// the rotation. predegree carries the last angle between events.
							mSelectedItem.setRotate(mSelectedItem.getRotate() + ((int)Math.toDegrees(radians)-predegree));
							predegree = (int)Math.toDegrees(radians);
							float newDist = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y);
							// Sets an absolute zoom from the ratio of distances. See mOldDist for
							// a worked example.
							float scale = newDist / mOldDist;
							mSelectedItem.setZoom(scale);
							invalidate();
							return true;
						}
						break;
					}
				}
			}		
		}
		
		if(mObjectSelectable){
			boolean result = false;
			GObject item =null ;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:	case MotionEvent.ACTION_POINTER_DOWN:

				// On down, objects are tried topmost first. Each gets touchEvent until one reports
				// isHold; that one is selected and the lower objects are not offered the down.
				for(int i=0;i<mObjectList.size();i++){
					item = mObjectList.get(mObjectList.size()-i-1);
					if(item.touchEvent(event)){
						result = true;
					}
					if(item.isHold()){
						invalidate();
						result= true;
						setSelectedObject(item);
						break;
					}
				}

				// If the loop ends with no hold, item is the bottom object and the selection is
				// cleared. With an empty list, item stays null and the selection is kept.
				if(item != null && !item.isHold() ){
					setSelectedObject(null);
				}
				break;
			// Every other action goes to all objects, so the held one receives its moves and up.
			default:
				for(int i=0;i<mObjectList.size();i++){
					item = mObjectList.get(mObjectList.size()-i-1);
					if(item.touchEvent(event)){
						result = true;
					}
					if(item.isHold()){
						invalidate();
						result= true;
					}
				}
				break;
			}
	
			if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP && mObjSelectListener != null && mObjectSelectable){
				mObjSelectListener.OnSelect(mSelectedItem);
			}
			
			// A move never returns true from here, so a move that drags an object also reaches the
			// caller's later handling.
			if((event.getAction() & MotionEvent.ACTION_MASK)!=MotionEvent.ACTION_MOVE){
				if(result==true){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Angle in whole degrees of the last touch around the grabbed object's centre. The down and
	 * move handlers in both touch methods share it.
	 */
	int predegree = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = true;
		// Invalidates on every event, so the overlays, selection frame and lasso preview follow
		// the finger.
		invalidate();
		if(!mIsTouchEnable){
			b = false;
			if(mObjectSelectable){
				b = objectTouch(event);
			}
			
			return b;
		}
		
		if(mSelectDrawMode!=SEL_MODE.eSEL_NONE){
			// The selection pen needs the current image matrix to map view touches into image
			// pixels. DRAW and DRAW_ERASE consume every event without reaching PhotoView.
			mDrawingCanvas.setMatrix(getImgMatrix());
			if(mSelectDrawMode==SEL_MODE.eSEL_DRAW ||
					mSelectDrawMode==SEL_MODE.eSEL_DRAW_ERASE){
				mDrawingCanvas.onTouchEvent(event);
				mDrawingCanvas.invalidate();
				invalidate();
				return true;
			}
		}
		// This branch handles pan/zoom, objects and shapes. It is taken when neither pen nor
		// scratch mode is on, or when ZOOM overrides them. The else branch at the end draws
		// strokes.
		if((!mScratchMode && !mPenDrawMode) || mEditMode == EditMode.ZOOM){
			// Zooming or a second finger clears the selection and notifies the listener with null,
			// so handles are not dragged during a pinch.
			if((getMode() == ImageMode.ZOOM || mEditMode == EditMode.ZOOM ||event.getPointerCount() >= 2) )
			{
				if(getSelectedObject() != null){
					setSelectedObject(null);

					if(mObjSelectListener != null && mObjectSelectable){
						mObjSelectListener.OnSelect(mSelectedItem);
					}
				}
			}else if((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_DOWN){
				if(mSelectedItem != null && mSelectedItem.getControlPoints(mTranCtrlW) != null && !mSelectedItem.isLocked()) {
				
					int ctw = mTranCtrlW;
					Point cp[]= mSelectedItem.getControlPoints(ctw);
					
					for(int i=0;i<cp.length;i++){
						Point p = cp[i];
						Rect controlRect = new Rect();
						controlRect.left = p.x-ctw/2;
						controlRect.right = controlRect.left+ctw;
						controlRect.top = p.y-ctw/2;
						controlRect.bottom = controlRect.top+ctw;
						if(controlRect.contains((int)event.getX(), (int)event.getY()) || mSelectedItem.isSelectedControl(i)){
							
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:{
								double delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
								double delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
								double radians = Math.atan2(delta_y, delta_x);
								predegree = (int)Math.toDegrees(radians);
								mOldDist = (float) Math.sqrt((float)(delta_x * delta_x + delta_y * delta_y))/mSelectedItem.getZoom();
								mSelectedItem.setSelectedControl(i);
								return true;
							}

							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								mSelectedItem.touchEvent(event);
								mSelectedItem.SelectedControlClear();
								invalidate();
								return true;

							case MotionEvent.ACTION_MOVE:
								if(mSelectedItem.isSelectedControl(i)){
									 double delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
									 double delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
									 double radians = Math.atan2(delta_y, delta_x);
									 mSelectedItem.setRotate(mSelectedItem.getRotate() + ((int)Math.toDegrees(radians)-predegree));
									 predegree = (int)Math.toDegrees(radians);
									 float newDist = (float) Math.sqrt((float)(delta_x * delta_x + delta_y * delta_y));
									 float scale = newDist / mOldDist;
									 mSelectedItem.setZoom(scale);
									 invalidate();
									return true;
								}
								break;
							}
						}
					}		
				}
				
				if(mObjectSelectable){
					boolean result = false;
					GObject item =null ;
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:	case MotionEvent.ACTION_POINTER_DOWN:

						for(int i=0;i<mObjectList.size();i++){
							item = mObjectList.get(mObjectList.size()-i-1);
							if(item.touchEvent(event)){
								result = true;
							}
							if(item.isHold()){
								invalidate();
								result= true;
								setSelectedObject(item);
								break;
							}
						}

						if(item != null && !item.isHold() ){
							setSelectedObject(null);
						}
						break;
					default:
						for(int i=0;i<mObjectList.size();i++){
							item = mObjectList.get(mObjectList.size()-i-1);
							if(item.touchEvent(event)){
								result = true;
							}
							if(item.isHold()){
								invalidate();
								result= true;
							}
						}
						break;
					}
			
					if((event.getAction() & MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP && mObjSelectListener != null && mObjectSelectable){
						mObjSelectListener.OnSelect(mSelectedItem);
					}
					
					if((event.getAction() & MotionEvent.ACTION_MASK)!=MotionEvent.ACTION_MOVE){
						if(result==true){
							return true;
						}
					}
				}
			}
			

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mTouchMoved = false;
				start.set(event.getX(), event.getY());
				end.set(event.getX(), event.getY());
				invalidate();
				break;
		
			case MotionEvent.ACTION_UP:
				// a second tap within 250 ms toggles between fit-width and 4x zoom
				long thisTime = System.currentTimeMillis();
				// Double tap. Objects receive the new matrix at once. lasttime is not moved to
				// this tap, so a third tap within 250 ms of the first also counts as a double tap.
				if (lasttime > 0 && (thisTime - lasttime) < 250L ) {
					if(zoomScale > 1.0f){
						setFitWidthZoom();
					}else{
						zoomScale = 4.0f;
						getImgMatrix().postScale(zoomScale, zoomScale, event.getX(), event.getY());
					}
					for(int i=0;i<mObjectList.size();i++){
						GObject item = mObjectList.get(mObjectList.size()-i-1);
						item.setMatrix(getImgMatrix());
					}
					m_bFitZoom = false;
					break;
				}
				// No break follows, so a single up runs on into the POINTER_UP case and sets
				// m_bDrawPath too.
				lasttime = thisTime;
			case MotionEvent.ACTION_POINTER_UP:
				m_bDrawPath=true;invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				mTouchMoved = true;
				if(getMode() == ImageMode.DRAG) {
					end.set(event.getX() , event.getY());
				}else if(getMode() == ImageMode.ZOOM){
					end.set(event.getX() , event.getY());
					m_bFitZoom = false;
				}else{
					invalidate();
				}
				break;
			}
			// Shape handles use the same hit squares as objects. A touch on or grabbed by a handle
			// is consumed here and never reaches PhotoView.
			if(mShapeObj!=null)
			{
				int ctw = mTranCtrlW;
				Point cp[] = mShapeObj.getControlPoints(ctw);
				for (int i = 0; i < cp.length; i++) {
					Point p = cp[i];
					Rect controlRect = new Rect();
					controlRect.left = p.x - ctw / 2;
					controlRect.right = controlRect.left + ctw;
					controlRect.top = p.y - ctw / 2;
					controlRect.bottom = controlRect.top + ctw;
					if (controlRect.contains((int) event.getX(),(int) event.getY()) || mShapeObj.isSelectedControl(i)) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN: {
							double delta_x = (event.getX() - mShapeObj.getDrawRect().centerX());
							double delta_y = (event.getY() - mShapeObj.getDrawRect().centerY());
							// The distance at touch-down divided by the shape's zoom, so later
							// moves give an absolute zoom. Unlike object handles, shape handles do
							// not rotate.
							mOldDist = (float) Math.sqrt((float)(delta_x * delta_x+ delta_y * delta_y)) / mShapeObj.getZoom();
							mShapeObj.setSelectedControl(i);
							break;
						}
						case MotionEvent.ACTION_UP:

						case MotionEvent.ACTION_POINTER_UP:
							mShapeObj.touchEvent(event);
							// On release, the shape's drawn rect becomes its stored rect so the
							// next gesture starts from the new geometry. A lasso shape also
							// receives its points again.
							mShapeObj.setRect(mShapeObj.getDrawRect());
							if(mShapeObj.getType()==GShapeObject.ShapeType.CUSTOM){
								GCustomShapeObject o = (GCustomShapeObject)mShapeObj;
								o.setPoints(o.getPoints(),false);
							}
							mShapeObj.SelectedControlClear();
							break;
	
						case MotionEvent.ACTION_MOVE:
							if (mShapeObj.isSelectedControl(i)) {
								double delta_x = (event.getX() - mShapeObj.getDrawRect().centerX());
								double delta_y = (event.getY() - mShapeObj.getDrawRect().centerY());
								float newDist = (float) Math.sqrt((float)(delta_x* delta_x + delta_y * delta_y));
								float scale = newDist / mOldDist;
								
								// corners 0-3 scale both axes, edges 4-7 scale one axis
								switch(i){
								// Each handle passes a different rect point as the last two
								// arguments: (width,height) for handle 0, (0,height) for 1, (0,0)
								// for 2, (width,0) for 3. The edge handles use mid-edge points.
								case 0:
									mShapeObj.setZoom(scale, scale, mShapeObj.getRect().width(), mShapeObj.getRect().height());
									break;
								case 1:
									mShapeObj.setZoom(scale, scale, 0, mShapeObj.getRect().height());
									break;
								case 2:
									mShapeObj.setZoom(scale, scale,0,0);
									break;
								case 3:
									mShapeObj.setZoom(scale, scale, mShapeObj.getRect().width(), 0);
									break;
								case 4:
									mShapeObj.setZoom(1, scale, mShapeObj.getRect().width()/2,
											mShapeObj.getRect().height());
									break;
								case 5:
									mShapeObj.setZoom(scale, 1, 0, mShapeObj.getRect().height()/2);
									break;
								case 6:
									mShapeObj.setZoom(1, scale, mShapeObj.getRect().width()/2, 0);
									break;
								case 7:
									mShapeObj.setZoom(scale, 1, mShapeObj.getRect().width(), mShapeObj.getRect().height()/2);
									break;
								}
								
								
							}
							break;
						}
						mShapeObj.invalidate();
						invalidate();
						return true;
						
					}
				}
				// A touch inside the shape is passed to it and is consumed only while the shape
				// holds. A held shape keeps getting events after the finger leaves it, so dragging
				// carries on.
				if (mShapeObj.getDrawRect().contains((int) event.getX(),(int) event.getY())) {
					mShapeObj.touchEvent(event);
					invalidate();
					if(mShapeObj.isHold()){
						return true;
					}
				}else if(mShapeObj.isHold()){
					mShapeObj.touchEvent(event);
					invalidate();
				}
			}
			if(mShapeObj==null){
				// Outside EDIT mode, PhotoView takes the event. In EDIT mode with no shape, a
				// finger drag records a lasso.
				if (getMode() != ImageMode.EDIT){
					return super.onTouchEvent(event);
				}				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// A new lasso starts only while dragging is off. setDraggable(true) on release
					// stops later downs from restarting it.
					if(!isDraggable()&&mShapeObj==null){
						m_pCutterPoint.clear();
						PointF point = new PointF();
						point.x = event.getX();
						point.y = event.getY();
						m_pCutterPoint.add(point);
						m_bDrawPath=false;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:{
				
					m_bDrawPath=true;
					GCustomShapeObject shape = new GCustomShapeObject();
					// the lasso's bounds
					Rect rect = new Rect((int)getStartP().x, (int)getStartP().y, (int)getStartP().x, (int)getStartP().y);
					for(PointF p : m_pCutterPoint) rect.union((int)p.x, (int)p.y);
					shape.setRect(rect);
					shape.setPoints(m_pCutterPoint);
					m_pCutterPoint.clear();
					mShapeObj = shape;
					setDraggable(true);
					break;
				}
				case MotionEvent.ACTION_MOVE:
					PointF point = new PointF();
					point.x = event.getX();
					point.y = event.getY();
					m_pCutterPoint.add(point);
					invalidate();
					break;
				}
			}
			// Events not returned early also reach PhotoView, and its result is returned.
			b = super.onTouchEvent(event);
		}else{
			// Pen and scratch path. Each event draws the stroke and composites it onto the image
			// at once.
			mDrawingCanvas.setMatrix(getImgMatrix());
			mDrawingCanvas.onTouchEvent(event);
			TouchDrawBitmap();
		}
	
		return b;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the untouched original over the edited image, for a before/after view.
		if(mDrawOrg){
			canvas.drawBitmap(mOrgBitmap, getImgMatrix(), null);
		}
	
			try{
				synchronized (mObjectList) {
					for(GObject item:mObjectList){
						// Each object gets the current image matrix every frame, so it follows pan
						// and zoom. The full bitmap is stretched from its rect's size into its
						// draw rect.
						item.setMatrix(getImgMatrix());
						Rect rect = new Rect(0,0,0,0);
						rect.right  = item.getRect().width();
						rect.bottom =  item.getRect().height();
						canvas.drawBitmap(item.getBitmap(), rect, item.getDrawRect(), item.getPaint());
					}	
				}
			
							
				if(mSelectedItem!=null){
					
					Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
					oPaint.setARGB(50, 25, 25, 25);
					Paint oDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
					Paint oDotBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
					oDotPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));
					oDotPaint.setColor(Color.argb(255, 255, 255, 255));
					oDotPaint.setStrokeWidth(mobj_dot_line_width);
					oDotPaint.setStyle(Paint.Style.STROKE);
					oDotBGPaint.setColor(Color.argb(35, 255, 255, 255));
					oDotBGPaint.setStyle(Paint.Style.FILL);
					RectF oRect = new RectF();
					oRect.set(mSelectedItem.getDrawRect());
					oPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));
					oPaint.setColor(Color.argb(170, 255, 255, 255));
					oPaint.setStyle(Paint.Style.STROKE);
					oPaint.setPathEffect(new DashPathEffect(new float[]{24, 24}, 0));
					oPaint.setColor(Color.argb(119, 255, 255, 255));
					oPaint.setStrokeWidth(mobj_guide_dot_line_width);
					
					Point points[]= mSelectedItem.getControlPoints(mTranCtrlW);
					
					// The frame runs through the first four control points, the corners, with a
					// faint fill and a dashed outline.
					Path path = new Path();
					path.moveTo(points[0].x, points[0].y);
					path.lineTo(points[1].x, points[1].y);
					path.lineTo(points[2].x, points[2].y);
					path.lineTo(points[3].x, points[3].y);
					path.lineTo(points[0].x, points[0].y);
					
					canvas.drawPath(path, oDotBGPaint);
					canvas.drawPath(path,  oPaint);
					oPaint.setStyle(Paint.Style.FILL);
					// Handles are drawn only for unlocked objects. Corners 0-3 are circles. Edges
					// 4-7 are bars crw thick and 5·crw long: 4 sits below its point, 6 above, 5 to
					// the left and 7 to the right. Example: crw 6 gives 30x6 bars.
					if(!mSelectedItem.isLocked()){
						Rect cr = new Rect();
						int crw=mtransform_rect_ctrl;
						int crh=crw*5;
						
						for(int i=0;i<points.length;i++){
							Point p = points[i];
							if(i<4){
								oPaint.setColor(getContext().getResources().getColor(R.color.circle_control_color));
								canvas.drawCircle(p.x, p.y, mTranCtrlW/4, oPaint);
							}else{
								oPaint.setColor(getContext().getResources().getColor(R.color.rect_control_color));
								switch(i){
								case 4:
									cr.left = p.x - crh/2;
									cr.right= cr.left+ crh;
									cr.top = p.y;
									cr.bottom = cr.top+ crw;
									break;
								case 5:
									cr.left = p.x - crw;
									cr.right= cr.left+ crw;
									cr.top = p.y -crh/2;
									cr.bottom = cr.top+ crh;
									break;
								case 6:
									cr.left = p.x - crh/2;
									cr.right= cr.left+ crh;
									cr.top = p.y - crw;
									cr.bottom = cr.top+ crw;
									break;
								case 7:
									cr.left = p.x;
									cr.right= cr.left+ crw;
									cr.top = p.y -crh/2;
									cr.bottom = cr.top+ crh;
									break;
								}
								canvas.drawRect(cr, oPaint);
							}
						}
				}
					
				}
			if(mShapeObj!=null){
				Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
				oPaint.setARGB(50, 25, 25, 25);
				Paint oDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
				Paint oDotBGPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
				oDotPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));
				oDotPaint.setColor(Color.argb(255, 255, 255, 255));
				oDotPaint.setStrokeWidth(mobj_dot_line_width);
				oDotPaint.setStyle(Paint.Style.STROKE);
				// In erase (invert) mode, the shape's fill turns translucent red to show the area
				// Cut will clear.
				if(mIsEraseMode){
					oPaint.setColor(Color.argb(178, 255, 0, 0));
				}
				oDotBGPaint.setColor(Color.argb(35, 255, 255, 255));
				oDotBGPaint.setStyle(Paint.Style.FILL);
				RectF oRect = new RectF();
				oRect.set(mShapeObj.getDrawRect());
				switch(mShapeObj.getType()){
				case RECT:
					canvas.drawRect(oRect, oPaint);
					canvas.drawRect(oRect, oDotPaint);
					break;
				case ROUNDRECT:
					canvas.drawRoundRect(oRect, mShapeObj.getRound(), mShapeObj.getRound(), oPaint);
					oPaint.setStyle(Paint.Style.STROKE);				
					canvas.drawRoundRect(oRect, mShapeObj.getRound(), mShapeObj.getRound(), oDotPaint);
					break;
				case CUSTOM:{
					Path pth = new Path();
					Vector<PointF> points = ((GCustomShapeObject)mShapeObj).getPoints();
					// Lasso points are stored relative to the shape's draw-rect corner, so that
					// corner is added back before drawing.
					int x = mShapeObj.getDrawRect().left;
					int y = mShapeObj.getDrawRect().top;
					PointF oPoint = points.elementAt(0);
					pth.moveTo(oPoint.x+x, oPoint.y+y);
					for (int i=1; i<points.size();i++) {
						PointF oPoint1 = points.elementAt(i);
						pth.lineTo(oPoint1.x+x, oPoint1.y+y);
					}
	
					canvas.drawPath(pth, oPaint);
					canvas.drawPath(pth, oDotPaint);
				}
					break;
				case OVAL:
					canvas.drawOval(oRect, oPaint);
					oPaint.setStyle(Paint.Style.STROKE);				
					canvas.drawOval(oRect, oDotPaint);
					break;
				}
			
				
				// The shape gets the same frame and handles as a selected object, with no lock
				// check.
				oPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));
				oPaint.setColor(Color.argb(170, 255, 255, 255));
				oPaint.setStyle(Paint.Style.STROKE);
				oPaint.setPathEffect(new DashPathEffect(new float[]{24, 24}, 0));
				oPaint.setColor(Color.argb(119, 255, 255, 255));
				oPaint.setStrokeWidth(mobj_guide_dot_line_width);
				
				Point points[]= mShapeObj.getControlPoints(mTranCtrlW);
				
				Path path = new Path();
				path.moveTo(points[0].x, points[0].y);
				path.lineTo(points[1].x, points[1].y);
				path.lineTo(points[2].x, points[2].y);
				path.lineTo(points[3].x, points[3].y);
				path.lineTo(points[0].x, points[0].y);
				
				canvas.drawPath(path, oDotBGPaint);
				canvas.drawPath(path,  oPaint);
				oPaint.setStyle(Paint.Style.FILL);
								Rect cr = new Rect();
				int crw=mtransform_rect_ctrl;
				int crh=crw*5;
				for(int i=0;i<points.length;i++){
					Point p = points[i];
					if(i<4){
						oPaint.setColor(getContext().getResources().getColor(R.color.circle_control_color));
						canvas.drawCircle(p.x, p.y, mTranCtrlW/4, oPaint);
					}else{
						oPaint.setColor(getContext().getResources().getColor(R.color.rect_control_color));
						switch(i){
						case 4:
							cr.left = p.x - crh/2;
							cr.right= cr.left+ crh;
							cr.top = p.y;
							cr.bottom = cr.top+ crw;
							break;
						case 5:
							cr.left = p.x - crw;
							cr.right= cr.left+ crw;
							cr.top = p.y -crh/2;
							cr.bottom = cr.top+ crh;
							break;
						case 6:
							cr.left = p.x - crh/2;
							cr.right= cr.left+ crh;
							cr.top = p.y - crw;
							cr.bottom = cr.top+ crw;
							break;
						case 7:
							cr.left = p.x;
							cr.right= cr.left+ crw;
							cr.top = p.y -crh/2;
							cr.bottom = cr.top+ crh;
							break;
						}
						canvas.drawRect(cr, oPaint);
					}
				}
			}
		}catch(OutOfMemoryError e){
			
		}catch(Exception e){
			e.printStackTrace();
		}
			// The dashed lasso outline is drawn while the finger moves. The dark fill is added
			// only after release.
			if(m_pCutterPoint.size()>0){
				Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
				oPaint.setARGB(50, 0, 0, 0);
			
				Path pth = new Path();
				PointF oPoint = m_pCutterPoint.elementAt(0);
				pth.moveTo(oPoint.x, oPoint.y);
				for (int i=1; i<m_pCutterPoint.size();i++) {
					PointF oPoint1 = m_pCutterPoint.elementAt(i);
					pth.lineTo(oPoint1.x, oPoint1.y);
				}
				if(m_bDrawPath){
					oPaint.setARGB(50, 0, 0, 0);
					canvas.drawPath(pth, oPaint);
				}
				oPaint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
				oPaint.setColor(Color.argb(221, 255, 255, 255));
				oPaint.setStrokeWidth(mobj_dot_line_width );
				oPaint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(pth, oPaint);
			}
			
			if(mSelectDrawMode!=SEL_MODE.eSEL_NONE){
				Paint p = new Paint();
				p.setAlpha(144);
				// Shows the selection mask at alpha 144 through the image matrix, so the photo
				// stays visible underneath.
				canvas.drawBitmap(mDrawBitmap, getImgMatrix(), p);
			}
	}	
	public void flipV(){
		flip(1);
	}

	public void flipH(){
		flip(0);
	}

	// 0 = horizontal, 1 = vertical
	private void flip(int direction){
		Matrix m = new Matrix();
		if(direction == 0){
			// A negative scale mirrors x, and below, y. Bitmap.createBitmap then places the result
			// inside the positive bounds of the transformed image.
			m.preScale(-1, 1);
		}else {
			m.preScale(1, -1);
		}
		transform(m);
	}

	/** Turns the image by angle degrees. */
	public void Rotate(int angle){
		Matrix m = new Matrix();
		// Positive angles turn clockwise in Android's y-down coordinates. createBitmap sizes the
		// result to the rotated bounds. Example: 90 degrees on 800x600 gives 600x800.
		m.postRotate(angle);
		transform(m);
	}

	/** Slants the image sideways: each row shifts by a fifth of its height. */
	public void skew(){
		Matrix m = new Matrix();
		// x' = x + 0.2·y. Example: a 1000x500 image becomes about 1100 px wide.
		m.setSkew(0.2f, 0);
		transform(m);
	}

	/** Pulls the top corners in by an eighth of the width, as if the photo leant back. */
	public void perspective(){
		float w = getImage().getWidth(), h = getImage().getHeight();
		Matrix m = new Matrix();
		// Maps the four corners in order top-left, top-right, bottom-right, bottom-left. Example:
		// w=800 moves the top corners to x=100 and x=700.
		m.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0,
				new float[]{w/8, 0, w-w/8, 0, w, h, 0, h}, 0, 4);
		transform(m);
	}

	/** Bulges the middle of the image out through an 8x8 mesh whose border stays put. */
	public void warp(){
		Bitmap src = getImage();
		int n = 8;
		float w = src.getWidth(), h = src.getHeight();
		float[] verts = new float[(n+1)*(n+1)*2];
		for(int j=0, k=0;j<=n;j++){
			for(int i=0;i<=n;i++){
				// f = 0.3·sin(πi/n)·sin(πj/n) is zero on the border rows and columns and largest
				// in the middle. Each vertex moves by f times its offset from the centre. Example:
				// with n=8 and w=800, the vertex at i=j=2 has f=0.15, so x=200 shifts to 170.
				float f = 0.3f*(float)(Math.sin(Math.PI*i/n)*Math.sin(Math.PI*j/n));
				verts[k++] = w*i/n + (w*i/n - w/2)*f;
				verts[k++] = h*j/n + (h*j/n - h/2)*f;
			}
		}
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		// drawBitmapMesh with an n by n mesh reads (n+1)² vertex pairs, which is 162 floats here.
		new Canvas(dst).drawBitmapMesh(src, n, n, verts, 0, null, 0, mPaint);
		setImage(dst);
		mbModified = true;
	}

	/** Replaces the image by itself drawn through m, fitted into the view. */
	private void transform(Matrix m){
		Bitmap src = getImage();
		// setImage recopies mOrgBitmap from the result, so erasing later restores the transformed
		// image. setScale(CENTER) places it anew, and mbModified is set after setImage because
		// setImage clears it.
		setImage(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true));
		setScale(ScaleMode.CENTER);
		mbModified = true;
	}

	public void CropCanvas(){
		float[]value = new float[9];
		getImgMatrix().getValues(value);
		
		Bitmap bitmap = getImage();
		
		// The result has the size of mCanvasObj's rect. The image is drawn through a matrix that
		// maps image pixels into that rect.
		Rect rect = mCanvasObj.getRect();
		try{
			Bitmap cb = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(cb);

			Matrix m = new Matrix();
			m.set(getImgMatrix());
			
			
			// The image matrix goes from image to view coordinates. Subtracting the canvas's
			// draw-rect corner makes the result canvas-local, and dividing by the canvas ratios
			// undoes its on-screen scaling. Example: ratio 0.5 and corner (100,200) send view
			// (300,400) to (400,400).
			m.postTranslate(-mCanvasObj.getDrawRect().left, -mCanvasObj.getDrawRect().top);
			
			m.postScale(1/mCanvasObj.getRatioX(), 1/mCanvasObj.getRatioY());
			
			c.drawBitmap(bitmap, m, null);
			setImage(cb);
		}catch(OutOfMemoryError e){
			Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
		}
		invalidate();
	}
	
	/**
	 * Cuts either by the selection mask or by the current shape, then drops the shape and calls
	 * backup(). With no shape, Crop and Cut do nothing, but backup() still runs.
	 */
	public void Crop(){
		if(mSelectDrawMode!=SEL_MODE.eSEL_NONE){
		SelectedCut();
		mSelectDrawMode = SEL_MODE.eSEL_NONE;
		backup();
		}else{
			if(mIsEraseMode){
				Cut(mShapeObj,true);
			} else {
				Crop(mShapeObj);
			}
			mShapeObj = null;
			backup();
		}
	}
	/**
	 * Cuts an image object src to the shape obj, keeping the inside. Both rects are first mapped
	 * from view into image pixels.
	 */
	public void crop(GImageObject src, GShapeObject obj){
		if(obj!=null){
			try{
				float[]value = new float[9];
				getImgMatrix().getValues(value);
				
				Bitmap bitmap = src.getBitmap();
				
				// Example: scale 0.5, translation 40, draw-rect left 140 and width 100 give x=200
				// and r=400.
				int x = (int) ( (obj.getDrawRect().left - value[Matrix.MTRANS_X]) / value[Matrix.MSCALE_X]);
				int y = (int) ( (obj.getDrawRect().top - value[Matrix.MTRANS_Y]) / value[Matrix.MSCALE_Y]);
				int r = x + (int) (obj.getDrawRect().width() / value[Matrix.MSCALE_X]);
				int b = y + (int) (obj.getDrawRect().height() / value[Matrix.MSCALE_Y]);
				
				RectF oRect = new RectF();
		
				oRect.left = x;
				oRect.right = r;
				oRect.top = y;
				oRect.bottom = b;

				y = Math.max(0,y);
				x = Math.max(0,x);
				r = Math.min(getImage().getWidth(), r);
				b = Math.min(getImage().getHeight(), b);

				int srcx = (int) ( (src.getDrawRect().left - value[Matrix.MTRANS_X]) / value[Matrix.MSCALE_X]);
				int srcy = (int) ( (src.getDrawRect().top - value[Matrix.MTRANS_Y]) / value[Matrix.MSCALE_Y]);
				int srcr = srcx + (int) (src.getDrawRect().width() / value[Matrix.MSCALE_X]);
				int srcb = srcy + (int) (src.getDrawRect().height() / value[Matrix.MSCALE_Y]);
				oRect.offsetTo( oRect.left-srcx, oRect.top-srcy);
				
				int t = y-srcy;
				int l = x-srcx;
				r = r -l;
				b = b -t;
				r -= srcx;
				b -= srcy;
				
				// After the subtractions, l and t are the shape's offset inside the object, and r
				// and b its size. dstRect is the shape clipped to the object's extent in
				// object-local pixels.
				Rect dstRect = new Rect();
				dstRect.left = Math.max(l,0);
				dstRect.right = Math.min(l+r,srcr-srcx);
				dstRect.top = Math.max(t,0);
				dstRect.bottom =Math.min(t+b,srcb-srcy);
			
				// oRect is moved so it is relative to dstRect's corner, which lines it up with the
				// mask.
				oRect.offset(-dstRect.left, -dstRect.top);

				Bitmap dst = bitmap;
				Bitmap mask = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
				
				Canvas maskCanvas = new Canvas(mask);
				
				Paint oPaint = new Paint();
				oPaint.setColor(Color.TRANSPARENT);
				RectF rRect = new RectF();
				rRect.left = 0;
				rRect.right = mask.getWidth();
				rRect.top = 0;
				rRect.bottom = mask.getHeight();

				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				paint.setColor(Color.TRANSPARENT);
				maskCanvas.drawRect(rRect, paint);
	
				oPaint.setARGB(255, 0, 0, 0);
				oPaint.setAntiAlias(true);

				float rat;
				switch(obj.getType()){
				case RECT:
					maskCanvas.drawRect(oRect, oPaint);
					break;
				case ROUNDRECT:
					// Converts the on-screen corner radius into image pixels by dividing by the
					// shape's zoom and the image scale on one axis. Example: radius 40, zoom 2 and
					// scale 0.5 leave 40.
					if(obj.getDrawRect().width() > obj.getDrawRect().height()){
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleY(getImgMatrix()));
					}else{
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleX(getImgMatrix()));
					}
						maskCanvas.drawRoundRect(oRect, obj.getRound()*rat, obj.getRound()*rat, oPaint);
					break;
				case CUSTOM:{	
					Path pth = new Path();
					// Lasso points are relative to the shape's corner. Dividing by the image scale
					// turns them into image-pixel offsets.
					Vector<PointF> points = ((GCustomShapeObject)mShapeObj).getPoints();
					PointF oPoint = points.elementAt(0);
					oPoint.x/=value[Matrix.MSCALE_X];
					oPoint.y/=value[Matrix.MSCALE_Y];
					pth.moveTo(oPoint.x, oPoint.y);
					for (int i=1; i<points.size();i++) {
						PointF oPoint1 = points.elementAt(i);
						oPoint1.x/=value[Matrix.MSCALE_X];
						oPoint1.y/=value[Matrix.MSCALE_Y];
						pth.lineTo(oPoint1.x, oPoint1.y);
					}
					maskCanvas.drawPath(pth, oPaint);
				}
					break;
				case OVAL:
					maskCanvas.drawOval(oRect, oPaint);
				}

				int w =  mask.getWidth();
				int h = mask.getHeight();

				for(int i=0;i<h;i++){
					int rows[] = new int[w];
					int[] dstrows = new int[w];
					mask.getPixels(rows, 0, w, 0, i, w, 1);
					dst.getPixels(dstrows, 0, w, dstRect.left, dstRect.top+i, w, 1);	
					for(int j=0;j<w;j++){
						// Pixels where the mask is not fully opaque are cleared in the object's
						// bitmap in place, so antialiased edge pixels are cleared too.
						if(Color.alpha(rows[j]) != 255){
							dstrows[j] = Color.TRANSPARENT;
						}
					}
					dst.setPixels(dstrows, 0, w, dstRect.left, dstRect.top+i, w, 1);
				}		
				mask.recycle();
			
				Bitmap bm =  Bitmap.createBitmap(dst, dstRect.left, dstRect.top,
						dstRect.width(), dstRect.height(),new Matrix(), false);
				Canvas c = new Canvas(bm);
				Paint p = new Paint();
				c.drawBitmap(dst, dstRect, new Rect(0,0,dstRect.width(), dstRect.height()), p);
				src.setImageBitmap(bm);
				
				int nex = Math.max(0,x);
				int ney = Math.max(0,y);
				
				// The object is reset to no rotation and zoom 1, with a rect the size of the kept
				// area.
				src.setRotate(0);
				src.setRect(new Rect(Math.max(srcx-nex,0), Math.max(srcy-ney,0), Math.max(srcx-nex,0)+dstRect.width(),
						Math.max(srcy-ney, 0)+dstRect.height()));
				src.setZoom(1);
			}catch(OutOfMemoryError e){
				Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
			invalidate();
		}
	}
	
	/**
	 * Makes the pixels inside the shape transparent in the base image.
	 */
	public void Cut(GShapeObject obj, boolean invert){
		if(obj!=null){
			try{
				float[]value = new float[9];
				getImgMatrix().getValues(value);
				
				Bitmap bitmap = getImage();
				
				int x = (int) ( (obj.getDrawRect().left - value[Matrix.MTRANS_X]) / value[Matrix.MSCALE_X]);
				int y = (int) ( (obj.getDrawRect().top - value[Matrix.MTRANS_Y]) / value[Matrix.MSCALE_Y]);
				int r = x + (int) (obj.getDrawRect().width() / value[Matrix.MSCALE_X]);
				int b = y + (int) (obj.getDrawRect().height() / value[Matrix.MSCALE_Y]);
				
				int t = Math.max(0,y);
				int l = Math.max(0,x);
				Math.min(bitmap.getWidth(), r -l);
				Math.min(bitmap.getHeight(), b -t);

				// The shape's rect in image pixels, clipped to the image, gives the area the mask
				// covers.
				Rect dstRect = new Rect();
				dstRect.left = Math.max(x,0);
				dstRect.right = Math.min(r, bitmap.getWidth());
				dstRect.top = Math.max(y,0);
				dstRect.bottom =Math.min(b,bitmap.getHeight());
				
				Bitmap dst = bitmap;
				Bitmap mask = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
				
				Canvas maskCanvas = new Canvas(mask);
				
				Paint oPaint = new Paint();
				oPaint.setColor(Color.TRANSPARENT);
				
				RectF oRect = new RectF();
				oRect.left = 0;
				oRect.right = mask.getWidth();
				oRect.top = 0;
				oRect.bottom = mask.getHeight();

				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_IN));
				paint.setColor(Color.TRANSPARENT);
				maskCanvas.drawRect(oRect, paint);
				
				// The part of the shape off the image's left or top is negative in mask
				// coordinates and falls outside the mask. Example: x=−20 gives oRect.left=−20.
				oRect.left = x-l;
				oRect.right = oRect.left + (r-x);
				oRect.top = y - t;
				oRect.bottom = oRect.top + (b-y);

	
				oPaint.setARGB(255, 0, 0, 0);
				oPaint.setAntiAlias(true);

				float rat;
				switch(obj.getType()){
				case RECT:
					maskCanvas.drawRect(oRect, oPaint);
					break;
				case ROUNDRECT:
					if(obj.getDrawRect().width() > obj.getDrawRect().height()){
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleY(getImgMatrix()));
					}else{
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleX(getImgMatrix()));
					}
						maskCanvas.drawRoundRect(oRect, obj.getRound()*rat, obj.getRound()*rat, oPaint);
					break;
				case CUSTOM:{	
					Path pth = new Path();
					Vector<PointF> points = ((GCustomShapeObject)mShapeObj).getPoints();
					PointF oPoint = points.elementAt(0);
					oPoint.x/=value[Matrix.MSCALE_X];
					oPoint.y/=value[Matrix.MSCALE_Y];
					pth.moveTo(oPoint.x, oPoint.y);
					for (int i=1; i<points.size();i++) {
						PointF oPoint1 = points.elementAt(i);
						oPoint1.x/=value[Matrix.MSCALE_X];
						oPoint1.y/=value[Matrix.MSCALE_Y];
						pth.lineTo(oPoint1.x, oPoint1.y);
					}
					maskCanvas.drawPath(pth, oPaint);
				}
					break;
				case OVAL:
					maskCanvas.drawOval(oRect, oPaint);
				}
				
				int w =  mask.getWidth();
				int h = mask.getHeight();

				for(int i=0;i<h;i++){
					int rows[] = new int[w];
					int[] dstrows = new int[w];

					mask.getPixels(rows, 0, w, 0, i, w, 1);
					dst.getPixels(dstrows, 0, w, dstRect.left, dstRect.top+i, w, 1);	
					for(int j=0;j<w;j++){
						// Any mask pixel that is not fully zero, including antialiased edges,
						// clears the image pixel.
						if(rows[j] != Color.TRANSPARENT){
							dstrows[j] = Color.TRANSPARENT;
						}
					}
					dst.setPixels(dstrows, 0, w, dstRect.left, dstRect.top+i, w, 1);
				}		
				mask.recycle();
				// Going through setImage makes mOrgBitmap the cut result, so later erasing or
				// drawReset cannot bring the cut area back.
				setImage(dst.copy(bitmap.getConfig(), true));
			}catch(OutOfMemoryError e){
				Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
			invalidate();
		}
	}
	/**
	 * Gives each image pixel the alpha of the matching mask pixel while keeping its colour.
	 * Unpainted areas become transparent and partly painted ones partly transparent. mDrawBitmap
	 * must match the image's size, which drawBitmapInit ensures.
	 */
	public void SelectedCut(){
		try{
			float[]value = new float[9];
			getImgMatrix().getValues(value);

			Bitmap bitmap = getImage();

			Bitmap dst = bitmap;
			Bitmap mask = mDrawBitmap;
			int w =  dst.getWidth();
			int h = dst.getHeight ();

			for(int i=0;i<h;i++){
				int rows[] = new int[w];
				int[] dstrows = new int[w];
				int color = 0;
				mask.getPixels(rows, 0, w, 0, i, w, 1);
				dst.getPixels(dstrows, 0, w, 0, i, w, 1);	
				for(int j=0;j<w;j++){
					color = rows[j];
					int dstcolor = dstrows[j];
					color = Color.argb(Color.alpha(color),Color.red(dstcolor),Color.green(dstcolor),Color.blue(dstcolor));
					rows[j] = color;
				}
				dst.setPixels(rows, 0, w, 0, i, w, 1);
			}
		

			setImage(dst.copy(dst.getConfig(), true));
			
		}catch(OutOfMemoryError e){
			Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		invalidate();
	}
	public void Crop(GShapeObject obj){
		Crop(obj,false);
	}
	/**
	 * Keeps only the inside of the shape. The clipped area is copied out, a black shape mask is
	 * drawn, and the masked pixels become the new image.
	 */
	public void Crop(GShapeObject obj, boolean drawc){
		if(obj!=null){
			try{
				float[]value = new float[9];
				getImgMatrix().getValues(value);
				
				Bitmap bitmap = getImage();
				
				int x = (int) ( (obj.getDrawRect().left - value[Matrix.MTRANS_X]) / value[Matrix.MSCALE_X]);
				int y = (int) ( (obj.getDrawRect().top - value[Matrix.MTRANS_Y]) / value[Matrix.MSCALE_Y]);
				int r = x + (int) (obj.getDrawRect().width() / value[Matrix.MSCALE_X]);
				int b = y + (int) (obj.getDrawRect().height() / value[Matrix.MSCALE_Y]);
				
				int t = Math.max(0,y);
				int l = Math.max(0,x);
				Math.min(bitmap.getWidth(), r -l);
				Math.min(bitmap.getHeight(), b -t);
				
				Rect dstRect = new Rect();
				dstRect.left = Math.max(x,0);
				dstRect.right = Math.min(r, bitmap.getWidth());
				dstRect.top = Math.max(y,0);
				dstRect.bottom =Math.min(b,bitmap.getHeight());
				
				// dst is a separate copy of the clipped area, so the pixel loop below does not
				// touch the current image.
				Bitmap dst = Bitmap.createBitmap(bitmap,
						dstRect.left, dstRect.top,
						dstRect.width(), dstRect.height());
				
				Bitmap mask = Bitmap.createBitmap(dst.getWidth(), dst.getHeight(), Bitmap.Config.ARGB_8888);
				
				Canvas maskCanvas = new Canvas(mask);
				
				Paint oPaint = new Paint();
				oPaint.setColor(Color.TRANSPARENT);
				
				RectF oRect = new RectF();
				oRect.left = 0;
				oRect.right = mask.getWidth();
				oRect.top = 0;
				oRect.bottom = mask.getHeight();
				
				maskCanvas.drawRect(oRect, oPaint);
				
				oRect.left = x-l;
				oRect.right = oRect.left + (r-x);
				oRect.top = y - t;
				oRect.bottom = oRect.top + (b-y);

	
				oPaint.setARGB(255, 0, 0, 0);
				oPaint.setAntiAlias(true);

				float rat;
				switch(obj.getType()){
				case RECT:
					maskCanvas.drawRect(oRect, oPaint);
					break;
				case ROUNDRECT:
					if(obj.getDrawRect().width() > obj.getDrawRect().height()){
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleY(getImgMatrix()));
					}else{
						rat = 1.0f/(obj.getZoom()*PhotoUtils.getScaleX(getImgMatrix()));
					}
						maskCanvas.drawRoundRect(oRect, obj.getRound()*rat, obj.getRound()*rat, oPaint);
					break;
				case CUSTOM:{	
					Path pth = new Path();
					Vector<PointF> points = ((GCustomShapeObject)mShapeObj).getPoints();
					PointF oPoint = points.elementAt(0);
					oPoint.x/=value[Matrix.MSCALE_X];
					oPoint.y/=value[Matrix.MSCALE_Y];
					pth.moveTo(oPoint.x, oPoint.y);
					for (int i=1; i<points.size();i++) {
						PointF oPoint1 = points.elementAt(i);
						oPoint1.x/=value[Matrix.MSCALE_X];
						oPoint1.y/=value[Matrix.MSCALE_Y];
						pth.lineTo(oPoint1.x, oPoint1.y);
					}
					maskCanvas.drawPath(pth, oPaint);
				}
					break;
				case OVAL:
					maskCanvas.drawOval(oRect, oPaint);
				}
				
	
				int w =  dst.getWidth();
				int h = dst.getHeight ();
				for(int i=0;i<h;i++){
					int rows[] = new int[w];
					int[] dstrows = new int[w];
					int color = 0;
					mask.getPixels(rows, 0, w, 0, i, w, 1);
					dst.getPixels(dstrows, 0, w, 0, i, w, 1);	
					for(int j=0;j<w;j++){
						color = rows[j];
						if(color!=Color.TRANSPARENT) {
							int dstcolor = dstrows[j];
							// For a mask pixel, the XOR returns the image pixel's colour. For an
							// opaque image pixel, the alpha comes out equal to the mask's alpha.
							// Example: a full-inside mask pixel 0xff000000 gives the image pixel
							// unchanged, and an edge pixel 0x80000000 over alpha 0xff gives alpha
							// 0x80.
							color = 0xff000000 ^ color ^ dstcolor;
							rows[j] = color;
						}
					}
					mask.setPixels(rows, 0, w, 0, i, w, 1);
				}		
				
				// With drawc, the mask is drawn into a bitmap the size of the shape's rect, and
				// that bitmap becomes the image. Otherwise the mask itself becomes the new,
				// smaller image, and mOrgBitmap is recopied from it.
				if(drawc){
					Bitmap scaled = Bitmap.createBitmap(obj.getRect().width(), obj.getRect().height(), Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(scaled);
					Matrix m = new Matrix();
					
					m.postScale(
							(obj.getRect().width()/obj.getDrawRect().width())*value[Matrix.MSCALE_X],
							(obj.getRect().height()/obj.getDrawRect().height())*value[Matrix.MSCALE_Y]);
					m.postTranslate(-oRect.left, -oRect.top);
		
					Rect sr = new Rect();
					sr.set(0, 0, mask.getWidth(), mask.getHeight());
					RectF dr = new RectF();
					dr.set(-oRect.left, -oRect.top, 
									-oRect.left + mask.getWidth() *value[Matrix.MSCALE_X]*obj.getRect().width()/obj.getDrawRect().width(), 
									-oRect.top  + mask.getHeight()*value[Matrix.MSCALE_Y]*obj.getRect().height()/obj.getDrawRect().height());
		
					c.drawBitmap(mask, sr, dr, null);
					setImage(scaled);
					mask.recycle();
				}else{
					setImage(mask);
				}
				
			
				dst.recycle();
				
			}catch(OutOfMemoryError e){
				Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
