/*
 * Shows one photo through a single view matrix and paints an edited copy of it over the drawable,
 * with sticker and text objects on top. Touches go to one of three handlers. In pen or scratch
 * mode they go to a DrawingCanvas whose strokes are merged into the filtered copy. Otherwise they
 * go to the selected object's control points, then to the object list, then to drag, pinch-zoom
 * and double-tap zoom. The same matrix positions the photo, every object and the strokes, and
 * matrixTuning clamps it after each change. setImage must run before the filter, flip, rotate and
 * drawing calls, which read mOrgBitmap, mFilteredBitmap and mDrawable.
 */
package com.dralator.cartoonmaker.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralator.cartoonmaker.FilterRunnable;
import com.dralator.cartoonmaker.object.GImageObject;
import com.dralator.cartoonmaker.object.GObject;
import com.dralator.cartoonmaker.object.GTextObject;
import com.dralator.imagesdk.effectaction.ComicColor;
import com.dralator.imagesdk.filter.ContrastFilter;
import com.dralator.imagesdk.filter.CurvesFilter;
import com.dralator.imagesdk.filter.FilterFactory;
import com.dralator.imagesdk.filter.GammaFilter;
import com.dralator.imagesdk.filter.LevelsFilter;
import com.dralator.imagesdk.filter.NativeFilter;
import com.dralator.imagesdk.filter.SaturationFilter;
import com.dralator.imagesdk.utils.DebugUtils;
import com.lanrinia.photo.app.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * @brief 이미지를 선택된 포토 에디트 모드에 따라 터치이벤트를 처리한다.
 *  <ul>
 *  <li> Drag     Mode : 전송된 이미지를 편집 가능한 상태로 표시, 이미지 드래그시 뷰포팅 동작 한다.
 *  <li> Erase    Mode : 지우개
 *  <li> Zoom Pan Mode : 줌/팬기능을 수행한다.
 *  </ul>
 */
public class PhotoImageView extends ImageView {
	/**
	 * Limit checked by addText and addImage: once ten objects are in the list, a toast is shown
	 * and null is returned.
	 */
	public static final int MAX_OBJECT = 10;

	/**
	 * Cached drawable of the view, refreshed by onLayout, setImageBitmap and init; the add methods
	 * read the image size from it.
	 */
	private BitmapDrawable mDrawable = null;
	/**
	 * Unfiltered source image; the filter chain, scratch filter and drawReset read it, while flip
	 * and Rotate replace it.
	 */
	private Bitmap mOrgBitmap = null;
	/**
	 * Working copy painted by onDraw over the drawable; filters write into it and pen or scratch
	 * strokes are composited into it.
	 */
	private Bitmap mFilteredBitmap = null;
	/**
	 * Output buffer for GetSaveImage, reallocated in setImageBitmap whenever the shown bitmap's
	 * size changes.
	 */
	private Bitmap mCanvas = null;
	private float mDrawPenSize = 15f;
	private int mDrawColor = Color.BLACK;
	/**
	 * Transparent pen layer, the same size as mFilteredBitmap, that the DrawingCanvas draws
	 * strokes into.
	 */
	private Bitmap mDrawBitmap = null;
	// The image as the pen session began, filters and effects included: strokes are laid over it.
	private Bitmap mDrawBase = null;
	private boolean mPenDrawMode = false;
	private DrawingCanvas mDrawingCanvas;

	private boolean mScratchMode = false;
	/**
	 * Destination of the scratch filter run on a worker thread; its pixels show through wherever
	 * the scratch mask has been stroked.
	 */
	private Bitmap mScratchBitmap = null;
	private float mScratchWidth = 40f;
	Bitmap strokeBitmap;
	/**
	 * Scratch stroke mask sized like mOrgBitmap; TouchDrawBitmap fills its stroked pixels with
	 * filtered or original colours.
	 */
	Bitmap tcanvasBitmap;

	private GObject mSelectedItem = null;

	private OnDelObjectListener mDelListener = null;
	private GObject.OnSelectObjectListener mObjSelectListener = null;

	/**
	 * 스티커, 텍스트 객체 리스트
	 */
	public ArrayList<GObject> mObjectList = new ArrayList<GObject>();

	/**
	 * The control icon's width also sets the side of the square hit box around each control point.
	 */
	Bitmap mTransformCtrl;
	Bitmap mTransformDel;

	/**
	 * One flag per control point index 0 to 3, where index 3 is the delete button; a set flag
	 * keeps a drag on that control even after the finger leaves its box.
	 */
	boolean[] bselectedcontrol = { false, false, false, false };
	boolean bselectedremove = false;

	/**
	 * Angle in whole degrees of the last touch around the selected object's centre; each move adds
	 * the difference to the object's rotation.
	 */
	int predegree = 0;
	Point downp = new Point();

	private ImageMode mMode = ImageMode.NONE;	/**< 편집 드래그 모드 */
	private EditMode mEditMode = EditMode.DRAW;
	private PointF start = new PointF();		/**< 줌-팬모드 시작 좌표*/
	private PointF end = new PointF();			/**< 줌-팬모드 끝 좌표*/
	private PointF mid = new PointF();			/**< 줌-팬모드 중심 좌표*/
	
	/**
	 * During a pinch this is the finger spacing at the start; during a control drag it is the
	 * start distance divided by the object's zoom.
	 */
	private float mOldDist = 1f;				/**< f. 이전 두점간의 거리*/  
	private Matrix matrix;						/**< b. 이미지 줌팬용 매트릭스 */
	private Matrix savedMatrix;					/**< f. 이전 매트릭스 저장용 */
	/**
	 * Last matrix accepted by matrixTuning, restored when a new scale goes above 10.
	 */
	private Matrix savedMatrix2;				/**< b. 이전 보정 매트릭스 저장용 */

	private boolean isDraggable; 	/**< false: 편집 상태, true: 드래그(팬) 가능 */
	private boolean isInit = false;
    private float zoomScale=1;				/**< 줌 스케일 비율*/
    private boolean m_bFitZoom = true;
    /**
     * Time of the previous ACTION_UP; a second up within 250 ms is treated as a double tap.
     */
    private long lasttime=0;				/**더블 클릭 처리용 */

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Vector m_pCutterPoint = new Vector();

    private boolean m_bDrawPath = false;

    /**
     * Set by flip, Rotate, filter and setEffectedBitmap, and cleared by setImage.
     */
    private boolean mbModified = false;



    /**
     * While pen or scratch mode is on, DRAW and ERASE send touches to the DrawingCanvas and ZOOM
     * sends them to pan and zoom handling.
     */
    public enum EditMode{
        /**
         * 레이어에 그리기
         */
        DRAW,

        /**
         * 레이어내에 줌, 팬
         */
        ZOOM,

        /**
         * 이미지 원본을 보여주다가 이미지 처리한 원본에 그린다.
         */
        ERASE ;
    }

    enum ControlMode{
        NONE ,
        OBJECT_MOVE,
        OBJECT_RESIZE,
        OBJECT_DEL ;
    }

    /**
     * @brief 이미지 보기 모드를 정의한다.
     */
    public enum ImageMode{
        NONE, /**< 편집 대기 상태 */
        DRAG, /**< 편집 드래그 모드 */
        ZOOM , /**< 줌-팬*/
        EDIT; /**< 편집 상태 */
    }

	/**
	 * All three constructors end in Initialize, so the matrices and control icons exist before any
	 * layout, draw or touch.
	 */
	public PhotoImageView(Context context) {
		super(context);
		Initialize(); // 멤버 객체 초기화
	}

	public PhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(); // 멤버 객체 초기화
	}

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialize(); // 멤버 객체 초기화
	}
	
	/**
	 * @brief 전송된 편집 이미지를 가져 온다.
	 */
	public Bitmap GetBitmap(){
		// Returns whatever setImageBitmap set last: mOrgBitmap after setImage, flip or Rotate, or
		// a private copy after setEffectedBitmap.
		return ((BitmapDrawable) this.getDrawable()).getBitmap();
	}

	public GObject getSelectedObject(){
		return mSelectedItem;
	}

	/**
	 * Only the previously selected object's editable flag changes: reselecting the same object
	 * keeps it editable, while choosing another one, or null, turns the old one off.
	 */
	public void setSelectedObject(GObject o){
		if(mSelectedItem != null){
			if(mSelectedItem == o){
				mSelectedItem.setEditable(true);
			}else{
				mSelectedItem.setEditable(false);
			}
		}
		mSelectedItem= o;
	}


	
	/**
	 * 선택된 object 삭제 이벤트 
	 * @param l
	 */
	public void setOnDelObjectListener(OnDelObjectListener l){
		mDelListener = l;
	}

	public interface OnDelObjectListener{
		void  onDelete();
	}
	
	/**
	 * 오브젝트 리스트를 가져온다.
	 * @return
	 */
	public ArrayList<GObject> getChildList() {
		return mObjectList;
	}
	
	/**
	 * The loop always removes index 0 through delObject, which fires the delete listener once per
	 * object, so it ends when the list is empty.
	 */
	public void destroyChildList(){
		
		synchronized(mObjectList){
		   	while(mObjectList.size()>0){
	   	    		delObject(mObjectList.get(0));
	   	     }
		}
		
		imgRecycle(mOrgBitmap);
		imgRecycle(mFilteredBitmap);
		imgRecycle(mCanvas);
		imgRecycle(mDrawBitmap);
		imgRecycle(mScratchBitmap);

	}

	/**
	 * Recycles the object's bitmaps, so it can't be drawn afterwards; mSelectedItem is left as it
	 * is, and the delete dialog clears it itself.
	 */
	public void delObject(GObject o){
		mObjectList.remove(o);
		o.getBitmap().recycle();
		
		if(o instanceof GImageObject){
			((GImageObject)o).getImageBitmap().recycle();
		}
		
		if(mDelListener != null) mDelListener.onDelete();
	}
	
	/**
	 * Stored for objects added later and pushed to every object already in the list.
	 */
	public void setOnSelectObjectListener(GObject.OnSelectObjectListener listener){
		mObjSelectListener = listener;

		for(GObject item: mObjectList){
			item.setSelectListener(listener);
		}
	}
	
	public GObject addText(String text){
		GTextObject Obj;
		
		// Adding is refused once MAX_OBJECT objects are present.
		if(mObjectList.size() >= MAX_OBJECT){
			Toast.makeText(getContext(), R.string.Too_Many_Objects, Toast.LENGTH_LONG).show();
			Obj = null;
		}else{
			// Centres the text over the image: for an 800x600 image and a 200x50 rect starting at
			// the origin, the offset is (300, 275).
			int imageWidth = mDrawable.getBitmap().getWidth();
			int imageHeight = mDrawable.getBitmap().getHeight();
			
			Obj =  new GTextObject();
			Obj.setText(text);
			Obj.getRect().offset(imageWidth/2 - Obj.getRect().width()/2, imageHeight/2 - Obj.getRect().height()/2);
			// The object shares the view matrix, so it follows every pan and zoom of the photo.
			Obj.setMatrix(matrix);
			
			mObjectList.add(Obj);	
			
			//수정된 화면을 다시그린다.
			invalidateBitmap();
			Obj.setSelectListener(mObjSelectListener);
		}
		return Obj;
	}

	/**
	 * 이미지 객체를  리스트에 추가 한다.
	 * 
	 * @param bitmap  사용자가 가져(Crop) 온 Bitmap
	 * @return 이미지 객체 공간에 이미지가 성공적으로 추가 되었다면 그 객체를 리턴하고 아니라면 NULL을 리턴한다(메모리문제)
	 */
	public GObject addImage(Bitmap bitmap) {
		// obj is the value returned and Obj the object being built; every failure path leaves obj
		// null.
		GImageObject obj = null;
		GImageObject Obj = null;

		if(mObjectList.size() >= MAX_OBJECT){
			Toast.makeText(getContext(), R.string.Too_Many_Objects, Toast.LENGTH_LONG).show();
		}else{
			Obj = new GImageObject();

			// Without a base image, a blank bitmap of the sticker's size becomes the photo, and
			// the sticker is locked so touch handling and the shrink step below skip it.
			if(mDrawable == null){
				Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
				try{
					setImage(bm);
				}catch(Exception e){
					e.printStackTrace();
				}
				Obj.lock();
			}
			
			try{
				Obj.setImageBitmap(bitmap);
			}catch (OutOfMemoryError e){
				Toast.makeText(getContext(), "Out Of Memory", Toast.LENGTH_LONG).show();
				return null; //not available!
			}
			
			try{
				int imageWidth = mDrawable.getBitmap().getWidth();
				int imageHeight = mDrawable.getBitmap().getHeight();
				//현재 이미지보다 크다면 기본사이즈로 줄여준다.
				if(!Obj.isLocked() && (imageWidth <= bitmap.getWidth() || imageHeight <= bitmap.getHeight())){
					float ratio = Math.min((float)(imageWidth/2)/(float)bitmap.getWidth(), (float)imageHeight/(float)bitmap.getHeight());
					Obj.setZoom(ratio);
				}
		
				obj = Obj;
				// When the object produced no bitmap it is not added and null is returned.
				if(Obj.getBitmap() != null){
					mObjectList.add(Obj);
					
					// Places the rect absolutely at the image centre: an 800x600 image and a
					// 400x200 rect give (200, 200).
					int px =imageWidth/2 - Obj.getRect().width() /2;
					int py =imageHeight/2 - Obj.getRect().height() /2;
					Obj.getRect().offsetTo(px,py);
					
					//수정된 화면을 다시그린다.
					invalidateBitmap();
					Obj.setSelectListener(mObjSelectListener);
				}else{
				    obj = null;
				}
			}catch(NullPointerException e){
				obj = null;
			}
		}	
		
	
		return obj;
	}
	
	/**
	 * 입력된 object가 뷰의 세로 중앙에 오도록 이동 시킨다.
	 */
	public void setViewPort(GObject obj){
		// The MTRANS_Y terms cancel, so the shift is half the view height minus the rect's centre:
		// a centre at 900 in a 1200-high view moves the image up by 300, after which matrixTuning
		// clamps it.
		float[] v = new float[9];
		matrix.getValues(v);

		if(obj != null){
		  matrix.postTranslate(0, - (obj.getDrawRect().centerY() + v[Matrix.MTRANS_Y] - getHeight()/2 - v[Matrix.MTRANS_Y]));
		  matrixTuning(matrix);
		  setImageMatrix(matrix);
		  invalidate();
		}
		
	}

	/**
	 * Needs setDrawMode or setScratchMode to have created mDrawingCanvas first.
	 */
	public void setDrawPenColor(int color){
		mDrawColor = color;
		mDrawingCanvas.setColor(mDrawColor);
	}

	public int getDrawPenColor(){
		return mDrawColor;
	}

	/**
	 * The width is stored for whichever mode is active and passed to the DrawingCanvas at once.
	 */
	public void setPenWidth(float w){
		if(mScratchMode)
			mScratchWidth = w;
		else
			mDrawPenSize = w;

		mDrawingCanvas.setStrokeSize(w);
	}

	public float getPenWidth(){
		return mScratchMode? mScratchWidth : mDrawPenSize;
	}
	
	private int mFrame = 0;
	
	public void setFrame(int frame){
		mFrame = frame;
	}
	
	public void flipV(){
		flip(1);
	}
	
	public void flipH(){
		flip(0);
	}
	
	public boolean isModified(){
		return mbModified;
	}

	public void setModified(boolean modified){
		mbModified = modified;
	}
	
	// 0 = horizontal, 1 = vertical 
	private void flip(int direction){
		// A scale of -1 on one axis mirrors the image; createBitmap with filtering on builds the
		// flipped copy, and the old original is recycled.
		Matrix m = new Matrix();
		if(direction == 0){
			m.preScale(-1, 1);
		}else {
			m.preScale(1, -1);  
		}
		
		Bitmap  newBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), m, true);		
		mOrgBitmap.recycle();
		mOrgBitmap = newBitmap;
		imgRecycle(mFilteredBitmap);
		// mFilteredBitmap is rebuilt from the flipped original, so earlier filter output is gone
		// until filter() runs again.
		mFilteredBitmap = mOrgBitmap.copy(mOrgBitmap.getConfig(), true);
		setImageBitmap(mOrgBitmap);
		setImageMatrix(matrix);
		setFitWidthZoom();

		mbModified = true;
		invalidateBitmap();
	}
	
	/**
	 * @brief 이미지를 회전한다.
	 * @param angle : 회전 각도
	 * 
	 */
	public void Rotate(int angle){
		// A 90 degree turn swaps the sides, for example 800x600 to 600x800; setImageBitmap then
		// reallocates mCanvas for the new size.
		Matrix m = new Matrix();
		m.postRotate(angle);
		
		Bitmap  newBitmap = Bitmap.createBitmap(mOrgBitmap, 0, 0, mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), m, true);		
		mOrgBitmap.recycle();
		mOrgBitmap = newBitmap;
		imgRecycle(mFilteredBitmap);
		mFilteredBitmap = mOrgBitmap.copy(mOrgBitmap.getConfig(), true);
		setImageBitmap(mOrgBitmap);
		setFitWidthZoom();
		matrixTuning(matrix);
		setImageMatrix(matrix);
		invalidateBitmap();
		mbModified = true;
	}
	
	public Bitmap getEffectedBitmap(){
		return mFilteredBitmap;
	}
	
	/**
	 * Copies bm twice, once as the painted mFilteredBitmap and once as the drawable; contrast and
	 * saturation are dropped, but mOrgBitmap is unchanged, so a later filter() rebuilds the image
	 * from the original.
	 */
	public void setEffectedBitmap(Bitmap bm){
		imgRecycle(mFilteredBitmap);
		mFilteredBitmap= bm.copy(mOrgBitmap.getConfig(), true);
		mContrastFilter = null;
		mSaturationFilter = null;
		isInit = false;
		init();
		setImageBitmap(bm.copy(mOrgBitmap.getConfig(), true));
		mbModified = true;
	}

	/**
	 * @brief 필터를 적용하여 필터이미지를 생성한다.
	 */
	public void filter(){
		// The first active filter reads mOrgBitmap and each later one works on mFilteredBitmap in
		// place, in the order contrast, saturation, gamma, levels, curves. With only saturation
		// and curves set, saturation writes original to filtered, then curves filters that result.
		// Nothing is redrawn here.
		Bitmap src = mOrgBitmap;

		if(mContrastFilter != null){
			mContrastFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if(mSaturationFilter != null){
			mSaturationFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if(mGammaFilter != null){
			mGammaFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if(mLevelsFilter != null){
			mLevelsFilter.filter(src, mFilteredBitmap);
			src = mFilteredBitmap;
		}

		if(mCurvesFilter != null){
			mCurvesFilter.filter(src, mFilteredBitmap);
		}

		mbModified = true;
	}
	
	/**
	 * @brief 변경되지 않은 이미지를 돌려준다.
	 * @return
	 */
	public Bitmap getOrgBitmap(){
		return mOrgBitmap;
	}

	/**
	 * @brief 포토 드래그 (PAN) 지원 여부를 돌려준다.
	 * @return true: PAN & DRAG 가능
	 */
	public boolean canDrag(){
		return isDraggable;
	}

	/**
	 * 주어진 배율로 화면 중심을 기준으로 줌한다.
	 */
	public void setFitZoom(float z){
		// The scale multiplies the current one about the view centre, so calling it twice with 2
		// gives 4; matrixTuning then clamps the result.
		zoomScale= z;
		matrix.postScale(zoomScale,zoomScale,this.getWidth()/2,this.getHeight()/2);
		matrixTuning(matrix);
	}
	
	/**
	 * The factor is view width over on-screen width: a 1000-pixel bitmap at scale 0.5 in a
	 * 1080-wide view gives 1080/500 = 2.16, ending at scale 1.08. zoomScale keeps the factor, not
	 * the absolute scale.
	 */
	public void setFitWidthZoom(){
		float[] value = new float[9];
		matrix.getValues(value);	
		int w = 0;
		int width = this.getWidth();

		BitmapDrawable d = (BitmapDrawable) this.getDrawable();
		if (d != null) {
			w = d.getBitmap().getWidth();
			int scaleWidth = (int) (w * value[Matrix.MSCALE_X]); // 현재 이미지의 길이
			value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float)width / (float)scaleWidth;
			scaleWidth = (int) (w * value[Matrix.MSCALE_X]);
			zoomScale= value[Matrix.MSCALE_X];
			
			matrix.postScale(zoomScale,zoomScale,this.getWidth()/2,this.getHeight()/2);
			matrixTuning(matrix);
		}
	}

	/**
	 * Contrast and brightness share one lazily created ContrastFilter, and neither takes effect
	 * until filter() runs.
	 */
	public void setContrast(float contrast){
		if(mContrastFilter == null)
			mContrastFilter = (ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast, null);
		
		mContrastFilter.setContrast(contrast);
	}
	
	public void setBrightness(float brightness){

		if(mContrastFilter == null)
			mContrastFilter = (ContrastFilter) FilterFactory.createFilter(NativeFilter.FilterType.Contrast, null);
		
		mContrastFilter.setBrightness(brightness);
	}
	
	/**
	 * Each of these is null until it is set, and filter() skips any stage that is null.
	 */
	public ContrastFilter mContrastFilter;
	public CurvesFilter mCurvesFilter;
	public LevelsFilter mLevelsFilter;
	public GammaFilter mGammaFilter;
	public SaturationFilter mSaturationFilter;
	
	public void setSaturation(float saturation){

		if(mSaturationFilter == null)
			mSaturationFilter = (SaturationFilter) FilterFactory.createFilter(NativeFilter.FilterType.Saturation, null);
	
		mSaturationFilter.setAmount(saturation);
	}

	public Bitmap getFilteredBitmap(){
		return mFilteredBitmap;
	}	
	
	public void invalidateBitmap(){		
		invalidate();
	}

	/**
	 * @brief 멤버 변수를 초기화 한다.
	 */
	private void Initialize() {
		// MATRIX scale type is needed for setImageMatrix to place the image.
		this.setScaleType(ScaleType.MATRIX);
		matrix = new Matrix();
		savedMatrix = new Matrix();
		savedMatrix2 = new Matrix();
		isDraggable = false;
        mTransformCtrl = BitmapFactory.decodeResource(getResources(), R.drawable.transform_ctrl_btn);
        mTransformDel = BitmapFactory.decodeResource(getResources(), R.drawable.transform_delete_btn);

        // Field initializers run before a constructor body, so mDrawLayer already exists here.
        mDrawLayer.lock();
	}

	/**
	 * 스티커를 합성한 최종결과물을 얻는다.
	 */
	public Bitmap GetSaveImage(){	
		// Drawing transparent with SRC_OUT clears the buffer; then the filtered image and each
		// object's bitmap at its image-space rect corner are drawn. The returned bitmap is mCanvas
		// itself, so the next call overwrites it.
		Canvas canvas = new Canvas(mCanvas);
		
		canvas.drawColor (Color.TRANSPARENT, PorterDuff.Mode.SRC_OUT); 
		canvas.drawBitmap(mFilteredBitmap, 0, 0, mPaint);


		for(GObject item: mObjectList){
			item.setMatrix(matrix);
			canvas.drawBitmap(item.getBitmap(), item.getRect().left, item.getRect().top, item.getPaint());
		}

		return mCanvas;
	}

	/**
	 * 드래그 가능 여부를 설정한다.
	 */
	public void SetDraggable(boolean drag){
		// Turning drag on also ends any current gesture mode.
		isDraggable = drag;
		if(drag)
			mMode = ImageMode.NONE;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// mDrawable is refreshed before layout; on a size change the selected object is
		// re-centred, which does nothing when none is selected, and the matrix is clamped again.
		mDrawable = (BitmapDrawable) this.getDrawable();
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			setViewPort(getSelectedObject());
			matrixTuning(matrix);
			setImageMatrix(matrix);
		}
	}


	/**
	 * @brief 이미지를 멤버 변수로 세팅한다.
	 * 원본 이미지와 필터링용 복사본 버퍼가 할당된다.
	 * @param				bitmap  사용자가 가져(Crop) 온 Bitmap
	 * @throws				Exception 예외 OOM
	 */
	public void setImage(Bitmap bitmap) throws Exception{
		// The view takes ownership of bitmap: the old buffers are recycled and a mutable copy is
		// made for filtering. The new bitmap must be set as the drawable before init() places it.
		if(bitmap == null) throw new NullPointerException();
		
		imgRecycle(mOrgBitmap); 
		imgRecycle(mFilteredBitmap);
		
		mOrgBitmap	= bitmap; 
		mOrgBitmap.setHasAlpha(true);

		DebugUtils.logHeap();
    	
		try{
			mFilteredBitmap	= mOrgBitmap.copy(mOrgBitmap.getConfig(), true);
		}catch (OutOfMemoryError e){
			throw e;
		}
		/** 이미지를 변경하면 최종이미지 버퍼초기화*/ 
		setImageBitmap(bitmap);
		// init() places the image from the drawable, so the new bitmap is set first.
		isInit = false;
		init();
		mbModified = false;
	}

	/**
	 * Enabling selects ERASE, while disabling leaves the edit mode unchanged. In scratch mode both
	 * clear the stroke mask; otherwise only the eraser flag of the DrawingCanvas changes.
	 */
	public void setEraseMode(boolean enable){
		if(enable)
			mEditMode = EditMode.ERASE;

		if(mScratchMode){
			Canvas tempc  = new Canvas(tcanvasBitmap);	
			tempc.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		else{
			mDrawingCanvas.setEraseMode(enable);
		}
	}

	public NativeFilter getScratchFilter(){
		return mScratchFilter;
	}

	/**
	 * Clears the mask, then runs the filter from mOrgBitmap into mScratchBitmap on a new thread
	 * behind a progress dialog that can't be cancelled and is dismissed by the result listener.
	 */
	public void setScratchFilter(NativeFilter filter){
		mScratchFilter = filter;

		Canvas tempc  = new Canvas(tcanvasBitmap);	
		tempc.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		final ProgressDialog dlg = new ProgressDialog(getContext());
		View processingView = new View(getContext());
		processingView.setBackgroundResource(R.drawable.popup_bg);
		dlg.setMessage(getContext().getString(R.string.ImageProcessing));
		dlg.setCancelable(false);
		dlg.show();

		FilterRunnable frun = new FilterRunnable();
		frun.setSourceBitmap(mOrgBitmap);
		frun.setDestBitmap(mScratchBitmap);
		frun.setFilter(mScratchFilter);
		frun.setListener(new FilterRunnable.OnResultListener() {

			@Override
			public void onResult(FilterRunnable filterRunnable) {

				dlg.dismiss();

			}
			
		});
		Thread imgprocessing = new Thread(frun);
		imgprocessing.start();


	}

	/**
	 * @brief 줌팬모드로 전환한다
	 * @param enable : true 전환, false 전환없음
	 * */
	public void setZoomPanMode(boolean enable){
		// Passing false leaves the edit mode unchanged.
		if(enable)
			mEditMode = EditMode.ZOOM;
	}

	/**
	 * Switching to DRAW also turns erasing off, which in scratch mode clears the mask.
	 */
	public void setEditMode(EditMode mode){
		mEditMode = mode;
		if(mEditMode == EditMode.DRAW)
			setEraseMode(false);
	}


	/**
	 * 드로잉 작업은 mDrawBitmap(mFilteredBitmap 과 동일사이즈의 이미지)에 그려 진다.
	 *  */
	public void setDrawMode(boolean enable){
		// Even when called with false, this snapshots the current filtered image, earlier strokes
		// included, as mDrawBase, and starts a fresh transparent pen layer and DrawingCanvas.
		mPenDrawMode = enable;
		mEditMode = EditMode.DRAW;

        imgRecycle(mDrawBitmap);
        mDrawBitmap = Bitmap.createBitmap(mFilteredBitmap.getWidth(), mFilteredBitmap.getHeight(), mFilteredBitmap.getConfig());
        imgRecycle(mDrawBase);
        mDrawBase = mFilteredBitmap.copy(mFilteredBitmap.getConfig(), false);

        mDrawLayer.setImageBitmap(mDrawBitmap);
		
        int imageWidth = mDrawable.getBitmap().getWidth();
		int imageHeight = mDrawable.getBitmap().getHeight();
		Canvas tempc  = new Canvas(mDrawBitmap);	
		tempc.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mDrawingCanvas = new DrawingCanvas(mDrawBitmap);
		mDrawingCanvas.setStrokeSize(mDrawPenSize);
		mDrawingCanvas.setColor(mDrawColor);


	} // end setDrawMode()

	/**
	 * Only enabling builds buffers: a scratch target sized like mFilteredBitmap, a mask sized like
	 * mOrgBitmap, a DrawingCanvas on the mask, and a new scratch filter run.
	 */
	public void setScratchMode(boolean enable){
		mEditMode = EditMode.DRAW;
		mScratchMode = enable;
		if(enable){
			imgRecycle(mScratchBitmap);
			mScratchBitmap = Bitmap.createBitmap(mFilteredBitmap.getWidth(), mFilteredBitmap.getHeight(), mFilteredBitmap.getConfig());

			imgRecycle(tcanvasBitmap);
			tcanvasBitmap =	Bitmap.createBitmap(mOrgBitmap.getWidth(), mOrgBitmap.getHeight(), mOrgBitmap.getConfig());	
			
			mDrawingCanvas = new DrawingCanvas(tcanvasBitmap);
			mDrawingCanvas.setStrokeSize(mScratchWidth);

			Canvas tempc  = new Canvas(tcanvasBitmap);	
			tempc.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			setScratchFilter(mScratchFilter);
		}
		
	}	

	/**
	 * Called after every touch event in pen or scratch mode to merge the strokes into
	 * mFilteredBitmap and redraw only the changed area.
	 */
	public void TouchDrawBitmap(){
		float[] value = new float[9];
		matrix.getValues(value);
		Paint oPaint = new Paint();
		oPaint.setAntiAlias(true);
		oPaint.setStrokeJoin(Paint.Join.ROUND);
		oPaint.setStrokeCap(Paint.Cap.ROUND);
		oPaint.setStyle(Paint.Style.STROKE);

		Canvas dst = new Canvas(mFilteredBitmap);
		Rect invalidateRect = mDrawingCanvas.getInvalidateRect();
		
		// SRC_IN keeps the mask's alpha but takes the source colour, so stroked pixels get
		// scratch-filter colours, or original colours when erasing; the whole mask is then drawn
		// over the filtered image.
		if(mScratchMode){
			
			Canvas tempc  = new Canvas(tcanvasBitmap);
			Paint modp = new Paint();
			modp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			if(mEditMode == EditMode.ERASE)
				tempc.drawBitmap(mOrgBitmap, 0, 0, modp);
			else
			    tempc.drawBitmap(mScratchBitmap, 0, 0, modp);
				
			dst.drawBitmap(tcanvasBitmap, 0, 0, null);
		}
		else{
			// Outside scratch mode only the dirty rect is refreshed: the image as drawing began
			// first, then the pen layer on top.
			dst.drawBitmap(mDrawBase, invalidateRect, invalidateRect, null);
			dst.drawBitmap(mDrawBitmap, invalidateRect, invalidateRect, null);	
		}


		// Maps the dirty rect from image to view coordinates using only scale and translation:
		// left 100 at scale 0.5 and translation 40 gives 90.
		int x,y,w,h;
		x = (int)(invalidateRect.left*value[Matrix.MSCALE_X]+value[Matrix.MTRANS_X]);
		y = (int)(invalidateRect.top*value[Matrix.MSCALE_Y]+value[Matrix.MTRANS_Y]);
		w = (int)(invalidateRect.right*value[Matrix.MSCALE_X]+value[Matrix.MTRANS_X]);
		h = (int)(invalidateRect.bottom*value[Matrix.MSCALE_Y]+value[Matrix.MTRANS_Y]);

		invalidateRect.left =x;
		invalidateRect.right = w;
		invalidateRect.top = y;
		invalidateRect.bottom =h;

		invalidate(invalidateRect);
		
		return;
	}
	
	/**
	 * Skips null and already recycled bitmaps, so every buffer can be released more than once.
	 */
	private void imgRecycle(Bitmap bm){
		if(bm!=null && !bm.isRecycled()){
			bm.recycle();
		}
	}

	/**
	 * 이미지View에 Bitmap세팅할때 관련 캔버스 초기화
	 */
	@Override
	public void setImageBitmap(Bitmap bm){

		// Caches the new drawable and reapplies the matrix; mCanvas is kept when the size is
		// unchanged.
		super.setImageBitmap(bm);
		mDrawable = (BitmapDrawable) this.getDrawable();

		setImageMatrix(matrix);

		if(mCanvas==null || bm.getWidth() != mCanvas.getWidth() || bm.getHeight() != mCanvas.getHeight()) {
			imgRecycle(mCanvas);
			mCanvas= Bitmap.createBitmap(mDrawable.getBitmap().getWidth(), mDrawable.getBitmap().getHeight(), mDrawable.getBitmap().getConfig());
		}


	}

	/**
	 * @brief 현재 Drawable을 얻어 이미지를 화면의 초기 위치로 맞춘다.
	 * 
	 */
	protected void init() {
		//초기화 시키려는 이미지를 담고 있는 Drawable을 얻는다
		mDrawable = (BitmapDrawable) this.getDrawable();
				
		// Re-fits the image; callers set isInit to false before calling.
		initImgPos();
		setImageMatrix(matrix);
	}
	
	/**
	 * @brief 이미지를 안드로이드 화면에 초기 위치로 옮기는 메소드
	 * 
	 * 
	 */
	public void initImgPos(){
		// The scale is reduced only when the image is larger than the view: 2000x1500 in a
		// 1000x1000 view gives min(0.5, 0.667) = 0.5, so 1000x750 is shown at offset (0, 125). A
		// smaller image keeps its current scale and is just centred.
		float[] value = new float[9];
		matrix.getValues(value);
		int h = 0, w = 0;
		int width = this.getWidth();
		int height = this.getHeight();
		
		if (mDrawable != null) {
			// 초기화 시키려는 이미지의 길이와 너비를 구한다
			w = mDrawable.getBitmap().getWidth();
			h = mDrawable.getBitmap().getHeight();
			int scaleWidth = (int) (w * value[Matrix.MSCALE_X]); // 현재 이미지의 길이	
			int scaleHeight = (int) (h * value[Matrix.MSCALE_Y]);		
			if(w > width || h > height){
				float scalex = (float)width / (float)w;
				float scaley = (float)height / (float)h;
				value[Matrix.MSCALE_X]=value[Matrix.MSCALE_Y] = Math.min(scalex, scaley);
			}
			// 		 초정값과 이미지의 사이즈를 이용해 화면을 exact fit한다.
			scaleWidth = (int) (w * value[Matrix.MSCALE_X]); // 현재 이미지의 길이
			scaleHeight = (int) (h * value[Matrix.MSCALE_Y]);
			value[Matrix.MTRANS_X] = 0;
			value[Matrix.MTRANS_Y] = 0;
			value[Matrix.MTRANS_X] = (float) (width - scaleWidth)/2;	
			value[Matrix.MTRANS_Y] = (float) (height - scaleHeight)/2;
			// default 이미지 크기 조절
			matrix.setValues(value);
			setImageMatrix(matrix);
		}
	}
	
	public void drawReset(){
		// Copies the original over the filtered image, dropping filter output and strokes
		// together, and clears the DrawingCanvas.
		Canvas c = new Canvas(getFilteredBitmap());
		c.drawBitmap(getOrgBitmap(), 0, 0, null);
		invalidateBitmap();
		mDrawingCanvas.reset();
	}
	
	//스티커 삭제
	GestureDetector removedetect = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
	
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.Do_you_want_delete)
				   .setCancelable(false)
			       .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // The selection can change while the dialog is open, so it is checked
			        	   // again here.
			        	   if(mSelectedItem!=null){
		   	    			    delObject(mSelectedItem);
		   	    			    mSelectedItem =null;
		   	    			    invalidateBitmap();
			        	   }
			                         
			           }
			       })
			       .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			
			return super.onSingleTapConfirmed(event);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	});
    
    /**
     * Locked image object that holds the pen layer; it is not part of mObjectList.
     */
    private GImageObject mDrawLayer = new GImageObject();
    
    boolean mDrawObject = true;

	/**
	 * Default scratch filter used by setScratchMode until setScratchFilter changes it.
	 */
	NativeFilter mScratchFilter = new ComicColor();
    
    /**
     * @brief 이미지 스티커 지원  
	 * @brief 이미지를 제스쳐 처리하기위한 터치이벤트 처리 메소드
	 * @brief 더블 클릭 시 줌 전환
	 *  */
	boolean mTouchMoved = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Pen and scratch modes take every touch unless the edit mode is ZOOM; the DrawingCanvas
		// gets the current matrix first.
		if(mScratchMode || mPenDrawMode){
			if(mEditMode != EditMode.ZOOM){
				mDrawingCanvas.setMatrix(matrix);
				mDrawingCanvas.onTouchEvent(event);
				TouchDrawBitmap();
				return true;
			}
		}
		
		// Object handling is skipped while a pinch is active or the edit mode is ZOOM.
		if(mMode != ImageMode.ZOOM && mEditMode != EditMode.ZOOM){
			// A second finger starts a pinch only when the fingers are more than 10 pixels apart.
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				mOldDist = spacing(event);   
				if(mOldDist > 10f){
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mMode = ImageMode.ZOOM;
				}
				
		    } else {
				if(mSelectedItem !=null){
					// Each control point gets a square of the icon's width centred on it; a set
					// flag keeps the gesture on that control after the finger leaves the square.
					if(mSelectedItem.getControlPoints(mTransformCtrl.getWidth())!=null ){
						int ctw = mTransformCtrl.getWidth();
						Point[] cp = mSelectedItem.getControlPoints(ctw);
						for (int i=0;i<cp.length;i++) {
							Point p = cp[i];
							Rect controlRect = new Rect();
							controlRect.left = p.x - ctw/2;
							controlRect.right = controlRect.left + ctw;
							
							controlRect.top = p.y - ctw/2;
							controlRect.bottom = controlRect.top + ctw;
							
							if(controlRect.contains((int)event.getX(), (int)event.getY()) || 
									bselectedcontrol[i] == true){
								switch (event.getAction()& MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_POINTER_UP:
									if(i==3){
										removedetect.onTouchEvent(event);
									}
									
									mSelectedItem.touchEvent(event);
									bselectedcontrol[i] = false;
									invalidateBitmap();
									return true;
								case MotionEvent.ACTION_POINTER_DOWN:
								case MotionEvent.ACTION_DOWN:
									//컨트롤포인트 선택
									double delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
									double delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
									double radians = Math.atan2(delta_y, delta_x);
					                predegree = (int) Math.toDegrees(radians);
					                //최초 두값의 거리 계산
									mOldDist = (float) Math.sqrt((float) (delta_x*delta_x + delta_y*delta_y))/mSelectedItem.getZoom();
									bselectedcontrol[i] = true;
									if(i==3){
										removedetect.onTouchEvent(event);
									}

									return true;
								case MotionEvent.ACTION_MOVE:
				                    if (bselectedcontrol[i]) {
				                        delta_x = (event.getX() - mSelectedItem.getDrawRect().centerX());
				                        delta_y = (event.getY() - mSelectedItem.getDrawRect().centerY());
				                        radians = Math.atan2(delta_y, delta_x);
		
				                        // Rotation grows by the angle change since the last move,
				                        // so the object turns with the finger.
				                        mSelectedItem.setRotate(mSelectedItem.getRotate() + ((int) Math.toDegrees(radians) - predegree));
				                        predegree = (int) Math.toDegrees(radians);
		
				                        float newDist = (float) Math.sqrt((float) (delta_x*delta_x + delta_y*delta_y));
				                        float scale = newDist / mOldDist;
				                        mSelectedItem.setZoom(scale);
		
				                        /* Invalidate view to force a redraw */
				                        invalidateBitmap();
				                        
										if(i==3){
											removedetect.onTouchEvent(event);
										}
										
									    return true;
									}
								}
							}
						}
					}
				}
				
				// Reached only when no control point took the event, so every control flag is
				// cleared.
				bselectedcontrol[0] = false;
				bselectedcontrol[1] = false;
				bselectedcontrol[2] = false;
				bselectedcontrol[3] = false;
				boolean result = false;
				
				switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					GObject item =null;
					// Walks from the last object to the first, so the one drawn on top is tested
					// first; the first held object becomes the selection and ends the search.
					for(int i = 0; i <  mObjectList.size(); i++){
						item = mObjectList.get(mObjectList.size()-i-1);
						if(!item.isLocked()){
							if(item.touchEvent(event))
								result = true;
		
							//item이 선택되었다면
							if(item.isHold()){
								invalidateBitmap();
								result = true;
								
								setSelectedObject(item);
								break;
		
							}
						}
					}	
					
					// item is the last object visited; if it isn't held the selection is cleared,
					// and with an empty list the selection stays.
					if(item !=null && !item.isHold()){
						setSelectedObject(null);
					}
					break;
				default:
					// Moves and ups go to every unlocked object so a held object can follow the
					// finger.
					for(int i = 0; i <  mObjectList.size(); i++){
						item = mObjectList.get(mObjectList.size()-i-1);
						if(!item.isLocked()){
							if(item.touchEvent(event))
								result = true;
		
							//item이 선택되었다면
							if(item.isHold()){
								invalidateBitmap();
								result = true;
							}
						}
					}	
					break;
				}
				
				// Every ACTION_UP reports the current selection, which may be null.
				if((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
					if(mObjSelectListener != null){
						mObjSelectListener.OnSelect(mSelectedItem);
					}
				}
				
				// 백그라운드드로우
				super.onTouchEvent(event);
				
				//어떤스티커든 아이템이 선택되었다면.  View를 더 이상 바쁘게 하지 않는다.
				if(result)
					return true;
			}
		}

		// Without an image nothing below applies, so the base class handles the event.
		if(mDrawable == null)
		    return super.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The start point and matrix saved here are the base for every later drag step.
		case MotionEvent.ACTION_DOWN:
			mTouchMoved = false;
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			end.set(event.getX(),event.getY());
			if (!isDraggable) 
				mMode = ImageMode.EDIT; 	/** 편집 상태 */
			else
				mMode = ImageMode.DRAG; 	/** DRAG Start */
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			long thisTime = System.currentTimeMillis();
			// A second up within 250 ms toggles zoom: above 1 it returns to fit width, otherwise
			// it zooms 2x about the tap point.
			if (lasttime>0 && (thisTime-lasttime)<250) {
				mMode = ImageMode.ZOOM;

				if(zoomScale>1.0)
					setFitWidthZoom();
				else{
					zoomScale=2;
					matrix.postScale(zoomScale,zoomScale,event.getX(),event.getY());
				}
				
				for(int i = 0; i <  mObjectList.size(); i++){
					GObject item = mObjectList.get(mObjectList.size()-i-1);

					item.setMatrix(matrix);
				}
				m_bFitZoom = false;
				break;
			}
			lasttime=thisTime;	
			// 더블 클릭이 아니면 POINTER_UP 처리로 이어진다.
		case MotionEvent.ACTION_POINTER_UP:			
			// Ending a drag or pinch returns to NONE when dragging is enabled, otherwise to EDIT,
			// and reapplies the matrix.
			if (mMode != ImageMode.EDIT) {  
				if (isDraggable)
					mMode = ImageMode.NONE; /** DRAG Stop */
				else
					mMode = ImageMode.EDIT;

				restore(matrix);  
			}

			m_bDrawPath = true;
			invalidate();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);   
			if(mOldDist > 10f){
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mMode = ImageMode.ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
		    mTouchMoved=true;

			// Each move rebuilds the translation from the saved matrix and the start point, so
			// rounding errors don't add up over a drag.
			if (mMode == ImageMode.DRAG) {
				end.set(event.getX(),event.getY());
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); 
			}else if(mMode == ImageMode.ZOOM){
				end.set(event.getX(),event.getY());
				float  newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is relative to the pinch start: spacing going from 200 to 300
					// gives 1.5 about the midpoint.
					zoomScale = newDist/mOldDist;
					matrix.postScale(zoomScale, zoomScale, mid.x, mid.y);
					
					for(int i = 0; i <  mObjectList.size(); i++){
						GObject item = mObjectList.get(mObjectList.size()-i-1);
 
						item.setMatrix(matrix);
					}
				}
				m_bFitZoom = false;
			}else{
				invalidate();
			}
			break;
			
		}
		// Every path ends here, so the matrix is clamped before it is applied.
		matrixTuning(matrix); 
		this.setImageMatrix(matrix);	

		invalidateBitmap();
		
		// 백그라운드드로우
		super.onTouchEvent(event);
		
		return true;
	}

	/**
	 * 두 점간의 거리를 리턴한다.
	 */
	private float spacing(MotionEvent event) {
		// Uses the first two pointers: (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 두 점의 중심을 리턴한다.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Writes into the given point, so mid can be reused without allocating.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * @brief matrixTuning 기능
	 *        - 이미지가 화면 밖으로 벗어나지 않도록 이동 범위 제한
	 *        - 스케일을 0.2~10 범위로 제한 (10 초과시 이전 매트릭스로 복원)
	 *        - 화면보다 작은 이미지는 중심으로 이동
	 */
	private void matrixTuning(Matrix matrix) {
        // Translation is clamped first, then the scale, then images narrower or shorter than the
        // view are centred. For a 2000-wide image at scale 1 in a 1000-wide view, MTRANS_X stays
        // within -1000 to 0. The result becomes the fallback for the next over-zoom.
        float[] value = new float[9];
        matrix.getValues(value);
        float[] savedValue = new float[9];
        savedMatrix2.getValues(savedValue);
        int h = 0, w = 0;
        int width = this.getWidth();
        int height = this.getHeight();
        BitmapDrawable d = (BitmapDrawable) this.getDrawable();
        if (d != null) {
            w = d.getBitmap().getWidth();
            h = d.getBitmap().getHeight();
            int scaleWidth = (int) (w * value[Matrix.MSCALE_X]); // 현재 이미지의 길이
            int scaleHeight = (int) (h * value[Matrix.MSCALE_Y]);
            if(( value[Matrix.MTRANS_X] < width - scaleWidth)) {
                value[Matrix.MTRANS_X] = width - scaleWidth;
            }
            if(( value[Matrix.MTRANS_Y] < height - scaleHeight)) {
                value[Matrix.MTRANS_Y] = height - scaleHeight;
            }
            if (value[Matrix.MTRANS_X] > 0) {
                value[Matrix.MTRANS_X] = 0;
            }
            if (value[Matrix.MTRANS_Y] > 0) {
                value[Matrix.MTRANS_Y] = 0;
            }
            
            if(value[Matrix.MSCALE_X]>10||value[Matrix.MSCALE_Y]>10){
                value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
                value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
                value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
                value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];
            }
            if(value[Matrix.MSCALE_X]<0.2){ 
                value[Matrix.MSCALE_X] = 0.2f;
            }
            if(value[Matrix.MSCALE_Y]<0.2){ 
                value[Matrix.MSCALE_Y] = 0.2f;
            }
            scaleWidth = (int) (w * value[Matrix.MSCALE_X]); // 현재 이미지의 길이
            scaleHeight = (int) (h * value[Matrix.MSCALE_Y]);

            if (scaleWidth<width) {
                value[Matrix.MTRANS_X] = (float) width/2 -(float)scaleWidth/2;
            }
            if (scaleHeight<height) {
                value[Matrix.MTRANS_Y] = (float) height/2 -(float)scaleHeight/2;
            }
            matrix.setValues(value);
            savedMatrix2.set(matrix);
        }
    }

	
	/**
	 * 현재 매트릭스를 이미지에 적용한다.
	 * @param m : matrix
	 */
	private void restore(Matrix m) {
		setImageMatrix(matrix);			  
	}
	
	/**
	 * 필터 이미지와 스티커 이미지를 그리고,
	 * 선택된 스티커의 구역을 점선 테두리와 컨트롤/삭제 버튼으로 그려준다.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The base class draws the drawable first, and mFilteredBitmap is painted over it with the
		// same matrix, so edits cover the drawable.
		super.onDraw(canvas);

		float[] value = new float[9];
		matrix.getValues(value);
		
		if(mFilteredBitmap != null){
			canvas.drawBitmap(mFilteredBitmap, matrix, mPaint);
		}

		synchronized (mObjectList) {
			for(GObject item: mObjectList){
				item.setMatrix(matrix);
	
				// The source rect is the object's full bitmap area from the origin, scaled into
				// its on-screen draw rect.
				Rect rect = new Rect(0, 0, 0, 0);
				rect.right = item.getRect().width();
				rect.bottom = item.getRect().height();
				canvas.drawBitmap(item.getBitmap(), rect, item.getDrawRect(), item.getPaint());
			}
		}
		
		if(mSelectedItem!=null){
			if(mSelectedItem.getControlPoints(mTransformCtrl.getWidth())!=null ){
				Paint oPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				oPaint.setPathEffect(new DashPathEffect(new float[]{12, 12}, 0));
				oPaint.setColor(Color.argb(221, 255, 255,255));
				oPaint.setStrokeWidth(3);
				oPaint.setStyle(Paint.Style.STROKE);

				Rect rect = new Rect(mSelectedItem.getDrawRect());
				rect.left -= mTransformCtrl.getWidth()/2;
				rect.right += mTransformCtrl.getWidth()/2;
				rect.top -= mTransformCtrl.getHeight()/2;
				rect.bottom += mTransformCtrl.getHeight()/2;
				Point[]  points = mSelectedItem.getControlPoints(mTransformCtrl.getWidth());
				Path path = new Path();
                // A closed dashed outline through the four control points, with the resize icon at
                // point 1 and the delete icon at point 3, which matches the delete index in
                // onTouchEvent.
                path.moveTo(points[0].x, points[0].y);
                path.lineTo(points[1].x, points[1].y);
                path.lineTo(points[2].x, points[2].y);
                path.lineTo(points[3].x, points[3].y);
                path.lineTo(points[0].x, points[0].y);
                canvas.drawPath(path, oPaint);
                canvas.drawBitmap(mTransformCtrl, points[1].x-mTransformCtrl.getWidth()/2,points[1].y-mTransformCtrl.getHeight()/2, oPaint);
				oPaint.setStyle(Paint.Style.FILL);
				oPaint.setColor(Color.RED);
                canvas.drawBitmap(mTransformDel, points[3].x-mTransformDel.getWidth()/2,points[3].y-mTransformCtrl.getHeight()/2, oPaint);
			}
		}
	}
}
