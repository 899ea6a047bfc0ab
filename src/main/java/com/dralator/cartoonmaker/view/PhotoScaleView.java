/*
 * An ImageView that keeps an original photo and an editable copy, and paints the copy over the
 * drawable in onDraw through its own matrix. Pinch, drag and double-tap gestures change that
 * matrix, and matrixTuning clamps it after each change. Flips and rotations replace the original
 * and reset the copy from it, and filter() chains the adjustment filters from the original into
 * the copy. In pen or scratch mode, touches go to a DrawingCanvas stroke layer, and
 * TouchDrawBitmap composites that layer into the copy. setImage must run before the editing calls,
 * and setDrawMode or setScratchMode before any pen call that uses mDrawingCanvas, because they
 * dereference those fields.
 */
package com.dralator.cartoonmaker.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dralator.cartoonmaker.FilterRunnable;
import com.dralator.imagesdk.effectaction.ComicColor;
import com.dralator.imagesdk.filter.ContrastFilter;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.GammaFilter;
import com.dralator.imagesdk.filter.LevelsFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;
import com.lanrinia.photo.app.R;

public class PhotoScaleView extends ImageView {

	// 변환 콘트롤 버튼 
	Bitmap mTransformDel ;
	Bitmap	mTransformCtrl;

	/**
	 * Axis selector for flip(): WIDTH mirrors x (scale -1, 1), HEIGHT mirrors y.
	 */
	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;

	private boolean isDraggable;

	private BitmapDrawable mDrawable = null;
	/**
	 * Source for the filter chain, flips, rotations, the scratch effect and scratch erasing; this
	 * view recycles it when it is replaced.
	 */
	private Bitmap mOrgBitmap = null;
	/**
	 * The bitmap onDraw actually paints; filters write into it and pen or scratch strokes are
	 * composited into it.
	 */
	private Bitmap mFilteredBitmap  = null;
	private Bitmap mCanvas = null;
	
	/**
	 * Pen and scratch keep separate widths (15 and 40 by default); mScratchMode decides which one
	 * setPenWidth and getPenWidth use.
	 */
	private float mDrawPenSize = 15;
	private int	mDrawColor = Color.BLACK;
	/**
	 * Transparent stroke layer the size of mFilteredBitmap, which DrawingCanvas paints into during
	 * pen mode.
	 */
	private Bitmap	mDrawBitmap=null;
	// The image as the pen session began, filters and effects included: strokes are laid over it.
	private Bitmap	mDrawBase=null;
	Bitmap	strokeBitmap;
	/**
	 * Scratch-mode stroke mask; TouchDrawBitmap fills its painted pixels with effect or original
	 * pixels through SRC_IN.
	 */
	Bitmap	tcanvasBitmap;
	private boolean mPenDrawMode=false;
	
	private boolean mScratchMode = false; 
	/**
	 * Receives mScratchFilter's output from the background thread started in setScratchFilter.
	 */
	private Bitmap mScratchBitmap = null; 
	private float mScratchWidth = 40;

	int predegree = 0;

	Point downp = new Point();

	/**
	 * ZOOM sends touches to zoom/pan even in pen or scratch mode; ERASE makes scratch strokes
	 * restore original pixels.
	 */
	public enum EditMode
	{
		DRAW,ZOOM,ERASE
	}

	/**
	 * Gesture state for onTouchEvent: DRAG pans, ZOOM pinch-scales, EDIT ignores moves, NONE is
	 * idle.
	 */
	public enum ImageMode {
		NONE, DRAG, ZOOM,EDIT
	}
	enum ControlMode {
		NONE, OBJECT_MOVE,OBJECT_RESIZE, OBJECT_DEL;
	}

	/**
	 * matrix maps bitmap pixels to view pixels; savedMatrix is the snapshot each gesture is
	 * applied to; savedMatrix2 is the last matrix matrixTuning accepted.
	 */
	private Matrix matrix, savedMatrix, savedMatrix2;
	private ImageMode mMode = ImageMode.NONE;

	private PointF start = new PointF();
	private PointF end = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private boolean isInit = false;

	/**
	 * The last scale factor applied, relative to the matrix at that moment, not an absolute zoom.
	 */
	private float zoomScale = 1f;
	private boolean m_bFitZoom = true;

	/**
	 * Time of the previous single ACTION_UP, used for the 250 ms double-tap test.
	 */
	private long lasttime =0;

	/**
	 * Bitmap filtering smooths mFilteredBitmap when the matrix scales it.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);


	/**
	 * filter() applies whichever of these filters are non-null, in a fixed order.
	 */
	public ContrastFilter mContrastFilter;
	public SaturationFilter mSaturationFilter;

	public GammaFilter mGammaFilter;

	public LevelsFilter mLevelsFilter;
	public CurvesFilter mCurvesFilter;
	
	private DrawingCanvas mDrawingCanvas;
	private boolean m_bDrawPath =false;
	/**
	 * Set by flip, Rotate, setEffectedBitmap and filter; cleared only by setImage.
	 */
	private boolean mbModified = false;
	private int mFrame = 0; 

	private EditMode mEditMode = EditMode.DRAW;
	
	public void setDrawPenColor(int color)
	{
		mDrawColor = color;
		mDrawingCanvas.setColor(mDrawColor);		
	}
	public int getDrawPenColor()
	{
		return mDrawColor;
	}

	/**
	 * The width goes to the stroke layer in either mode; only the stored value depends on
	 * mScratchMode.
	 */
	public void setPenWidth(float w) {
		if ( mScratchMode ) {
			mScratchWidth = w;
		} else {
			mDrawPenSize = w;			
		}
		mDrawingCanvas.setStrokeSize(w);			
	}
	public float getPenWidth() {
		return ( mScratchMode ) ? mScratchWidth : mDrawPenSize ;		
	}

	public void setFrame(int frame) {
		mFrame = frame;
	}
	
	public void flipV() { flip(HEIGHT); }
	public void flipH() { flip(WIDTH); }
	public boolean isModified(){ return mbModified; }

	/**
	 * The mirrored bitmap replaces the recycled original, and the copy is rebuilt from it, so
	 * earlier filter results and strokes are dropped from the display.
	 */
	private void flip(int direction)
	{
		Matrix m = new Matrix();
		if (direction == HEIGHT) { m.preScale(1, -1); }
		else if (direction == WIDTH) { m.preScale(-1, 1); }

		Bitmap newBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), m, true);
		mOrgBitmap.recycle();
		mOrgBitmap = newBitmap;

		imgRecycle(mFilteredBitmap);
		mFilteredBitmap = mOrgBitmap.copy(mOrgBitmap.getConfig(), true);
	
		setImageBitmap(mOrgBitmap);
		setImageMatrix(matrix);
		setFitWidthZoom();
		
		mbModified =true;
		
		invalidateBitmap();		
	}

	/**
	 * Works like flip, but a quarter turn swaps dimensions: an 800x600 image becomes 600x800
	 * before the width fit is redone.
	 */
	public void Rotate(int angle) {Matrix m = new Matrix();
		m.postRotate(angle);

		Bitmap newBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), m, true);
		mOrgBitmap.recycle();
		mOrgBitmap = newBitmap;

		imgRecycle(mFilteredBitmap);
		mFilteredBitmap= mOrgBitmap.copy(mOrgBitmap.getConfig(), true);	

		setImageBitmap(mOrgBitmap);
		setImageMatrix(matrix);
		setFitWidthZoom();

		invalidateBitmap();
	
		mbModified =true;
		
	}
	
	public Bitmap getEffectedBitmap() {
		return mFilteredBitmap;
	}

	/**
	 * Takes two copies of bm, one as the editable copy and one as the drawable, so the caller
	 * keeps bm. Contrast and saturation are cleared so a later filter() does not reapply them;
	 * gamma, levels and curves stay.
	 */
	public void setEffectedBitmap(Bitmap bm)
	{
		imgRecycle(mFilteredBitmap);
		
		mFilteredBitmap = bm.copy(mOrgBitmap.getConfig(), true) ;

		this.mContrastFilter = null;
		this.mSaturationFilter = null;
		
		isInit = false;
		init();		
		setImageBitmap(bm.copy(mOrgBitmap.getConfig(), true));
		
		mbModified =true;		
	}
	
	/**
	 * The first active filter reads the original and writes the copy; each later one filters the
	 * copy in place. With only saturation and curves set, saturation goes original to copy, then
	 * curves goes copy to copy. With none set, the copy is left as is. Nothing is invalidated
	 * here.
	 */
	public void filter() {
		
		Bitmap src = mOrgBitmap;
		
		if ( mContrastFilter != null){
			mContrastFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if ( mSaturationFilter != null){
			mSaturationFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if ( mGammaFilter != null){
			mGammaFilter.filter(src, mFilteredBitmap);			
			src = mFilteredBitmap;
		}
		if ( mLevelsFilter != null){
			mLevelsFilter.filter(src, mFilteredBitmap);			
			src = mFilteredBitmap;
		}		
		
		if ( mCurvesFilter != null){
			mCurvesFilter.filter(src, mFilteredBitmap);			
		}
		
		mbModified =true;		
	}
	
	public Bitmap getOrgBitmap() {
		return mOrgBitmap;
	}

	public boolean canDrag() {
		return isDraggable;
	}

	/**
	 * Multiplies the current scale about the view centre, then clamps.
	 */
	public void setFitZoom(float zoom) {
		zoomScale = zoom;
		matrix.postScale(zoomScale, zoomScale, getWidth() / 2, getHeight() / 2);

		matrixTuning(matrix);
	}

	/**
	 * Scales so the displayed width matches the view: an image 1000 px wide at scale 0.5 in a 1000
	 * px view gives a factor of 1000/500 = 2, so the final scale is 1.0. Only the factor from f is
	 * used; f itself is never written back.
	 */
	public void setFitWidthZoom() {
		float f[] = new float[9];
		matrix.getValues(f);
		int w = getWidth();
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		if (d != null) {
			int imgWidth = d.getBitmap().getWidth();

			int sw = (int) (imgWidth * f[Matrix.MSCALE_X]);

			f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = (float) w / sw;


			zoomScale = f[Matrix.MSCALE_X];
			matrix.postScale(zoomScale, zoomScale, getWidth() / 2, getHeight() / 2);

			matrixTuning(matrix);
		}
	}

	/**
	 * Contrast and brightness share one lazily created ContrastFilter.
	 */
	public void setContrast(float contrast) {
		if ( mContrastFilter == null ) { mContrastFilter =(ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast,null);}
		mContrastFilter.setContrast(contrast);
	}

	public void setBrightness(float brightness) {
		if ( mContrastFilter == null ) { mContrastFilter =(ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast,null);}
		mContrastFilter.setBrightness(brightness);
	}

	public void setSaturation(float saturation) {
		if ( mSaturationFilter == null ) { mSaturationFilter =(SaturationFilter) FilterFactory.createFilter(NativeFilter.FilterType.Saturation,null);}
		mSaturationFilter.setAmount(saturation);
	}

	public Bitmap getFilteredBitmap() {
		return mFilteredBitmap;
	}

	public void invalidateBitmap() {
		invalidate();
	}

	public PhotoScaleView(Context context) {
		super(context);
		Initialize();
	}

	public PhotoScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Initialize();
	}

	public PhotoScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialize();
	}

	private void Initialize() {
		// MATRIX scale type lets setImageMatrix alone decide where the drawable sits.
		setScaleType(ScaleType.MATRIX);

		matrix = new Matrix();
		savedMatrix = new Matrix();
		savedMatrix2 = new Matrix();

		isDraggable = false;
	}

	/**
	 * Returns the drawable's bitmap, which is the original after setImage, flip or Rotate, and a
	 * separate copy after setEffectedBitmap.
	 */
	public Bitmap GetBitmap() {
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		Bitmap bitmap = d.getBitmap();

		return bitmap;
	}

	/**
	 * When draggable, ACTION_DOWN enters DRAG; otherwise it enters EDIT, where moves do not pan.
	 */
	public void SetDraggable(boolean drag)
	{
		isDraggable = drag;

		if(isDraggable)
			mMode = ImageMode.NONE;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		mDrawable = (BitmapDrawable) getDrawable();

		super.onLayout(changed, left, top, right, bottom);

		// Re-clamps once the view has its real size, since earlier fits may have used a zero width
		// or height.
		matrixTuning(matrix);

		setImageMatrix(matrix);
	}

	/**
	 * The view takes ownership of bitmap: it is recycled by the next setImage, flip or Rotate.
	 */
	public void setImage(Bitmap bitmap) throws Exception {
		
		if ( bitmap == null ) throw new NullPointerException();
		
		imgRecycle(mOrgBitmap);				
		imgRecycle(mFilteredBitmap);
		
		mOrgBitmap =  bitmap;
		// Alpha lets transparent pixels survive when layers are composited onto the copy.
		mOrgBitmap.setHasAlpha(true);
		
		mFilteredBitmap = mOrgBitmap.copy(mOrgBitmap.getConfig(),true);	

		// init() fits and centres the drawable, so the new bitmap is set first.
		setImageBitmap(bitmap);

		isInit = false;
		init();

		mbModified =false;
	}

	/**
	 * Disabling does not restore the previous mode. In scratch mode the stroke mask is wiped, but
	 * pixels already composited into the copy stay.
	 */
	public void setEraseMode(boolean enable){
		
		if ( enable) { mEditMode = EditMode.ERASE; } 
		
		if ( mScratchMode ) {
			Canvas tempc = new Canvas(tcanvasBitmap);
			tempc.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		} else {
			mDrawingCanvas.setEraseMode(enable);			
		}
	}

	public NativeFilter getScratchFilter() {
		return 	mScratchFilter;
	}
	
	/**
	 * ComicColor is the default scratch effect.
	 */
	NativeFilter mScratchFilter = new ComicColor();
	/**
	 * Wipes the stroke mask and shows a non-cancelable dialog. It then runs the filter off the UI
	 * thread from the original into mScratchBitmap, and the listener dismisses the dialog.
	 * mScratchBitmap and tcanvasBitmap must already exist, as setScratchMode(true) ensures.
	 */
	public void setScratchFilter(NativeFilter filter) {

		mScratchFilter = filter;
		
		Canvas tempc = new Canvas(tcanvasBitmap);		   
		tempc.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			
		final ProgressDialog dlg = new ProgressDialog( getContext());
		View procview =  new View(getContext());
		procview.setBackgroundResource(R.drawable.popup_bg);
		dlg.setMessage(getContext().getString(R.string.ImageProcessing));		
		dlg.setCancelable(false);
		dlg.show();

		FilterRunnable frun = new FilterRunnable();
		frun.setSourceBitmap(mOrgBitmap);
		frun.setDestBitmap(mScratchBitmap);
		frun.setFilter(mScratchFilter);
		frun.setListener(new FilterRunnable.OnResultListener() {
			@Override
			public void onResult(FilterRunnable result) {
				dlg.dismiss();
			}
		});

		Thread imgprocessing = new Thread(frun);		
		imgprocessing.start();
	}
	
	/**
	 * Disabling has no effect; setEditMode or setDrawMode selects another mode.
	 */
	public void setZoomPanMode(boolean enable){
		if ( enable) { mEditMode = EditMode.ZOOM; } 
	}
	
	public void setEditMode(EditMode mode) { 
		mEditMode =mode;
		
		if ( mEditMode == EditMode.DRAW) {
			setEraseMode(false);
		}
	} 
	
	/**
	 * mDrawBase snapshots the copy as it is now, so TouchDrawBitmap can redraw strokes over it and
	 * erased strokes reveal it again. A fresh transparent stroke layer and DrawingCanvas are made
	 * on every call, whether enable is true or false.
	 */
	public void setDrawMode(boolean enable)
	{
		mPenDrawMode = enable;
		mEditMode = EditMode.DRAW;

		imgRecycle(mDrawBitmap);
		
		mDrawBitmap = Bitmap.createBitmap(mFilteredBitmap.getWidth(),mFilteredBitmap.getHeight(),mFilteredBitmap.getConfig());
		imgRecycle(mDrawBase);
		mDrawBase = mFilteredBitmap.copy(mFilteredBitmap.getConfig(), false);
		int iw = mDrawable.getBitmap().getWidth();
		int ih = mDrawable.getBitmap().getHeight();
		
		Canvas tempc = new Canvas(mDrawBitmap);		   
		tempc.drawColor(Color.TRANSPARENT, Mode.CLEAR);		
		mDrawingCanvas =new DrawingCanvas(mDrawBitmap);
		mDrawingCanvas.setStrokeSize(mDrawPenSize);
		mDrawingCanvas.setColor(mDrawColor);
	}
	
	/**
	 * Enabling allocates the effect target and the stroke mask, then reruns the effect; disabling
	 * only clears the flag.
	 */
	public void setScratchMode(boolean enable)
	{
		mEditMode = EditMode.DRAW;
		
		mScratchMode = enable;
		if ( enable ) {
			imgRecycle(mScratchBitmap);
			mScratchBitmap = Bitmap.createBitmap(mFilteredBitmap.getWidth(),mFilteredBitmap.getHeight(),mFilteredBitmap.getConfig());
			imgRecycle(tcanvasBitmap);		
			tcanvasBitmap = Bitmap.createBitmap(mOrgBitmap.getWidth(),mOrgBitmap.getHeight(),mOrgBitmap.getConfig());
			mDrawingCanvas =new DrawingCanvas(tcanvasBitmap);
			mDrawingCanvas.setStrokeSize(mScratchWidth);
			Canvas tempc = new Canvas(tcanvasBitmap);		   
			tempc.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			setScratchFilter(mScratchFilter);
		}  		
	}

	/**
	 * Scratch path: SRC_IN draws effect pixels, or original pixels when erasing, only where the
	 * mask already has strokes, and the mask is then drawn over the whole copy. Pen path: the
	 * dirty rect is restored from mDrawBase, then strokes are drawn on top.
	 */
	public void TouchDrawBitmap()
	{
		float f[] = new float[9];
		matrix.getValues(f);
		
		Paint oPaint = new Paint();
		oPaint.setAntiAlias(true);
		oPaint.setStrokeJoin(Join.ROUND);
		oPaint.setStrokeCap(Cap.ROUND);
		oPaint.setStyle(Style.STROKE);

		Canvas dst = new Canvas(mFilteredBitmap);
		Rect invalidateRect = mDrawingCanvas.getInvalidateRect();
		
		if ( mScratchMode ) {
			Canvas tempc = new Canvas(tcanvasBitmap);		   
			Paint modp = new Paint();
			modp.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			if ( mEditMode == EditMode.ERASE ) {
				tempc.drawBitmap(mOrgBitmap, 0, 0, modp);
			} else {
				tempc.drawBitmap(mScratchBitmap, 0, 0, modp);
			}
			
			dst.drawBitmap(tcanvasBitmap, 0, 0, null);
		} else {
			dst.drawBitmap(mDrawBase, invalidateRect, invalidateRect, null);
			dst.drawBitmap(mDrawBitmap, invalidateRect, invalidateRect, null);		
		}
		
					
		// Maps the dirty rect from bitmap to view coordinates using scale and translation only:
		// with left 100, scale 0.5 and translation 20, the left edge is 100*0.5+20 = 70.
		invalidateRect.left = (int) (invalidateRect.left * f[Matrix.MSCALE_X] + f[Matrix.MTRANS_X]);
		invalidateRect.right = (int) (invalidateRect.right * f[Matrix.MSCALE_X] + f[Matrix.MTRANS_X]);
		invalidateRect.top 	= (int) (invalidateRect.top * f[Matrix.MSCALE_Y] + f[Matrix.MTRANS_Y]);
		invalidateRect.bottom = (int) (invalidateRect.bottom * f[Matrix.MSCALE_Y] + f[Matrix.MTRANS_Y]);
		
		invalidate(invalidateRect);

	}
	
	/**
	 * Accepts null and already-recycled bitmaps.
	 */
	private void imgRecycle(Bitmap bm) {
		if ( bm != null && !bm.isRecycled() ) bm.recycle();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The super call swaps the drawable, so the cached drawable is refreshed and this view's
		// matrix is applied again.
		super.setImageBitmap(bm);
		mDrawable = (BitmapDrawable) getDrawable();
		setImageMatrix(matrix);
		
		if ( mCanvas == null || bm.getWidth() != mCanvas.getWidth() || bm.getHeight() != mCanvas.getHeight() ) {
			imgRecycle(mCanvas);
			mCanvas = Bitmap.createBitmap(mDrawable.getBitmap().getWidth(), mDrawable.getBitmap().getHeight(), mDrawable.getBitmap().getConfig());
		}
	}

	protected void init()
	{
		mDrawable = (BitmapDrawable) getDrawable();

		initImgPos();
		setImageMatrix(matrix);
	}

	/**
	 * Fits only when the image is larger than the view; a smaller image keeps its current scale.
	 * Then it centres: 2000x1000 in a 1000x1000 view gives min(0.5, 1.0) = 0.5, which is 1000x500,
	 * so the translation is (0, 250).
	 */
	public void initImgPos() {

		float f[] = new float[9];
		matrix.getValues(f);

		int w = getWidth();
		int h = getHeight();

		if (mDrawable != null) {
			int imgWidth = mDrawable.getBitmap().getWidth();
			int imgHeight = mDrawable.getBitmap().getHeight();


			if (imgWidth > w || imgHeight > h) {
				float fx = (float) w / imgWidth;
				float fy = (float) h / imgHeight;

				f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = Math.min(fx, fy);
			}

			int w2 = (int) (imgWidth * f[Matrix.MSCALE_X]);
			int h2 = (int) (imgHeight * f[Matrix.MSCALE_Y]);

			f[Matrix.MTRANS_X] = f[Matrix.MTRANS_Y] = 0;

			f[Matrix.MTRANS_X] = (w - w2) / 2.0f;
			f[Matrix.MTRANS_Y] = (h - h2) / 2.0f;

			matrix.setValues(f);

			setImageMatrix(matrix);
		}
	}
	
	/**
	 * Copies the original over the copy, discarding filter results and strokes, then clears the
	 * stroke state.
	 */
	public void drawReset(){
		  Canvas c = new Canvas(getFilteredBitmap());
		  c.drawBitmap(getOrgBitmap(), 0,0, null);
		  invalidateBitmap();
		  
		  mDrawingCanvas.reset();
	}
	
	boolean mDrawObject = true;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = true;
	
		// in draw/scratch mode touches paint, unless zoom/pan is selected
		if ( ( mScratchMode || mPenDrawMode ) && mEditMode != EditMode.ZOOM ) {
			// Touches go to the stroke layer unless zoom/pan is selected, and the event is always
			// consumed.
			mDrawingCanvas.setMatrix(matrix);
			mDrawingCanvas.onTouchEvent(event);	
			TouchDrawBitmap();
		  	return result;
		}
		  
		
		// A second finger more than 10 px from the first starts a pinch, storing the distance
		// baseline, the midpoint and the matrix snapshot.
		if (mMode != ImageMode.ZOOM && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mMode = ImageMode.ZOOM;
			}
		}

		// Without a drawable there is nothing to transform, so ImageView handles the event.
		if (mDrawable == null) {
			result = super.onTouchEvent(event);

		} else {
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
			// Moves are applied to this snapshot, so offsets measured from start do not
			// accumulate.
			case MotionEvent.ACTION_DOWN: {
				mTouchMoved = false;
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				end.set(event.getX(), event.getY());

				if (isDraggable == false) {
					mMode = ImageMode.EDIT;
				}
				else
					mMode = ImageMode.DRAG;

				invalidate();
				
				break;
			}
			case MotionEvent.ACTION_UP: {

				long thistime = System.currentTimeMillis();
				// Two ups within 250 ms are a double tap: when zoomScale is above 1 it fits the
				// width, otherwise it zooms 2x around the tap. The break skips the fall-through
				// below.
				if (lasttime > 0 && thistime - lasttime < 250) {

					mMode = ImageMode.ZOOM;
					
					if ( zoomScale > 1.0) {										
						setFitWidthZoom();
					} else {
						zoomScale=2.0f;
						matrix.postScale(zoomScale, zoomScale, event.getX(), event.getY());
					}
					m_bFitZoom = false;
					break;
				} else {
					lasttime = thistime;
				}
			}
			// a single tap continues as a pointer release
			case MotionEvent.ACTION_POINTER_UP:
				// Ending a gesture returns to NONE or EDIT, depending on whether dragging is
				// enabled.
				if (mMode != ImageMode.EDIT) {
					if (isDraggable == true)
						mMode = ImageMode.NONE;
					else
						mMode = ImageMode.EDIT;
					restore(matrix);
				}
				m_bDrawPath = true;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:

				mTouchMoved = true;

				if (mMode == ImageMode.DRAG) {
					end.set(event.getX(), event.getY());

					matrix.set(savedMatrix);
					// Translates by the total finger offset since ACTION_DOWN, applied to the
					// snapshot.
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mMode == ImageMode.ZOOM) {
					end.set(event.getX(), event.getY());

					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);

						// The scale is relative to the gesture start: fingers 200 px apart at the
						// start and 300 px now give 1.5 about the midpoint.
						zoomScale = newDist / oldDist;
						matrix.postScale(zoomScale, zoomScale, mid.x, mid.y);
					}
					m_bFitZoom = false;
				} else {
					invalidate();
				}

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mMode = ImageMode.ZOOM;
				}

				break;
				
			default:
				break;
			}

			// Every event's result is clamped and pushed to the view.
			matrixTuning(matrix);
			setImageMatrix(matrix);

			invalidateBitmap();
			super.onTouchEvent(event);
		}
		
		return result;
	}
		
	boolean mTouchMoved = false;
	
	/**
	 * Distance between the first two pointers, so it needs two pointers down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Keeps a larger image covering the view: at 1500 px wide in a 1000 px view, the x translation
	 * is held in [-500, 0]. A scale above 10 reverts to the last accepted matrix, and a scale
	 * below 0.2 is raised to 0.2. A smaller axis is then centred using the clamped scale, and the
	 * result becomes the new fallback in savedMatrix2.
	 */
	private void matrixTuning(Matrix matrix) {

		float f[] = new float[9];
		matrix.getValues(f);
		float f2[] = new float[9];
		savedMatrix2.getValues(f2);

		int w = getWidth();
		int h = getHeight();

		BitmapDrawable d = (BitmapDrawable) getDrawable();
		if (d != null) {
			int imgWidth = d.getBitmap().getWidth();
			int imgHeight = d.getBitmap().getHeight();

			int sw = (int) (imgWidth * f[Matrix.MSCALE_X]);
			int sh = (int) (imgHeight * f[Matrix.MSCALE_Y]);

			if (f[Matrix.MTRANS_X] < (float) w - sw)
				f[Matrix.MTRANS_X] = (float) w - sw;
			if (f[Matrix.MTRANS_Y] < (float) h - sh)
				f[Matrix.MTRANS_Y] = (float) h - sh;

			if (f[Matrix.MTRANS_X] > 0)
				f[Matrix.MTRANS_X] = 0;
			if (f[Matrix.MTRANS_Y] > 0)
				f[Matrix.MTRANS_Y] = 0;

			if (f[Matrix.MSCALE_X] > 10 || f[Matrix.MSCALE_Y] > 10) {
				f[Matrix.MSCALE_X] = f2[Matrix.MSCALE_X];
				f[Matrix.MSCALE_Y] = f2[Matrix.MSCALE_Y];
				f[Matrix.MTRANS_X] = f2[Matrix.MTRANS_X];
				f[Matrix.MTRANS_Y] = f2[Matrix.MTRANS_Y];

			}

			if (f[Matrix.MSCALE_X] < 0.2)
				f[Matrix.MSCALE_X] = 0.2f;
			if (f[Matrix.MSCALE_Y] < 0.2)
				f[Matrix.MSCALE_Y] = 0.2f;

			sw = (int) (imgWidth * f[Matrix.MSCALE_X]);
			sh = (int) (imgHeight * f[Matrix.MSCALE_Y]);

			if (sw < w) {
				f[Matrix.MTRANS_X] = w / 2.0f - sw / 2.0f;
			}
			if (sh < h) {
				f[Matrix.MTRANS_Y] = h / 2.0f - sh / 2.0f;
			}
			Log.i("PHOTO","IMAGE MATRIX X " + f[Matrix.MTRANS_X] + " Y " + f[Matrix.MTRANS_Y]);
			
			matrix.setValues(f);
			
			savedMatrix2.set(matrix);
		}
	}

	/**
	 * Pushes the field matrix to the ImageView; the argument is not read.
	 */
	private void restore(Matrix m) {		
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// The super call paints the drawable, then the copy is drawn over it through the same
		// matrix, so the edited result is what shows.
		super.onDraw(canvas);

		float f[] = new float[9];
		matrix.getValues(f);

		Log.i("PHOTO", "IMAGE DRAW MATRIX X " + f[Matrix.MTRANS_X] + " Y " + f[Matrix.MTRANS_Y]);
		
		if ( mFilteredBitmap != null )
		{
			
		canvas.drawBitmap(mFilteredBitmap, matrix,mPaint);			
		}
		
		return;
	}
	
}
