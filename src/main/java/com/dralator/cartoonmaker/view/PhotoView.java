/*
 * Holds one bitmap and one Matrix that maps it onto the view, and turns touches into changes of
 * that matrix. A single finger translates it when the view is draggable, and two fingers scale it
 * about their midpoint; otherwise the mode is EDIT and the matrix is left alone. mCanvasObj keeps
 * the image's bounds and is handed the matrix on each setImage and draw, so its draw rect stays in
 * screen coordinates. setScale fits either the image or the canvas rect to the view and defers to
 * onLayout while the size is unknown. backup and restoreMatrix keep one restore point of matrix
 * and image.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dralator.cartoonmaker.object.GCanvasObject;

/**
 * Shows an image through a live matrix (scale and translate) that one finger pans, when the view
 * is draggable, and two fingers zoom. The image is drawn by onDraw itself, so callers may change
 * it in place and invalidate.
 */
public class PhotoView extends ImageView {

	public enum ImageMode { NONE, DRAG, ZOOM, EDIT }

	public enum ScaleMode { CENTER, FIT_RECT }

	/** The canvas rect in image pixels; its draw rect follows the matrix. */
	protected GCanvasObject mCanvasObj;

	private Bitmap mImage;
	private final Matrix mMatrix = new Matrix();
	/**
	 * The matrix at gesture start; each move rebuilds mMatrix from it, so the moves do not add up.
	 */
	private final Matrix mSavedMatrix = new Matrix();
	/**
	 * The restore point set by backup(); null until then and after clearBackup.
	 */
	private Matrix mBackup;
	private Bitmap mBackupImage;
	private ImageMode mMode = ImageMode.NONE;
	private ScaleMode mScaleMode = ScaleMode.CENTER;
	/**
	 * Set when setScale could not run yet; onLayout retries it.
	 */
	private boolean mScalePending;
	private boolean mDraggable;
	private boolean mRotatable;
	private boolean mShowGuide;
	/**
	 * The touch start, the latest point and the two-finger midpoint, in view pixels; getStartP and
	 * getEndP hand out these same objects.
	 */
	private final PointF mStart = new PointF();
	private final PointF mEnd = new PointF();
	private final PointF mMid = new PointF();
	/**
	 * The finger distance when the second finger went down; the zoom scale is the current distance
	 * divided by this one.
	 */
	private float mOldDist = 1f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mImage = bitmap;
		if (bitmap != null) {
			if (mCanvasObj == null)
				mCanvasObj = new GCanvasObject();
			// The canvas rect covers the whole new image and replaces any earlier rect.
			mCanvasObj.setRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			mCanvasObj.setMatrix(mMatrix);
		}
		invalidate();
	}

	public Bitmap getImage() {
		return mImage;
	}

	public Matrix getImgMatrix() {
		return mMatrix;
	}

	public void setMode(ImageMode mode) {
		mMode = mode;
	}

	public ImageMode getMode() {
		return mMode;
	}

	public void setDraggable(boolean draggable) {
		mDraggable = draggable;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public void setRotatable(boolean rotatable) {
		mRotatable = rotatable;
	}

	public void showCanvasGuide(boolean show) {
		mShowGuide = show;
		invalidate();
	}

	public PointF getStartP() {
		return mStart;
	}

	public PointF getEndP() {
		return mEnd;
	}

	/** Keeps a restore point: the matrix and the image, which rotate and transform replace. */
	public void backup() {
		mBackup = new Matrix(mMatrix);
		// Only the reference is kept: restoreMatrix brings back this bitmap object if setImage has
		// since received another, but it does not undo pixels changed in place.
		mBackupImage = mImage;
	}

	public void restoreMatrix() {
		// Going through setImage also resets the canvas rect to the restored image's bounds.
		if (mBackupImage != null && mBackupImage != mImage)
			setImage(mBackupImage);
		if (mBackup != null)
			mMatrix.set(mBackup);
		invalidate();
	}

	public void clearBackup() {
		mBackup = null;
		mBackupImage = null;
	}

	/**
	 * CENTER fits the whole image centred in the view, FIT_RECT fits the canvas rect. Without a
	 * size or an image yet, it is applied at the next layout.
	 */
	public void setScale(ScaleMode mode) {
		mScaleMode = mode;
		mScalePending = mImage == null || getWidth() == 0 || getHeight() == 0;
		if (mScalePending)
			return;
		Rect r = mode == ScaleMode.FIT_RECT ? mCanvasObj.getRect()
				: new Rect(0, 0, mImage.getWidth(), mImage.getHeight());
		// The smaller ratio fits the whole rect; a 2000x1000 image in a 1000x1000 view gives
		// min(0.5, 1) = 0.5.
		float s = Math.min((float) getWidth() / r.width(), (float) getHeight() / r.height());
		mMatrix.setScale(s, s);
		// Centres the scaled rect and cancels its scaled origin; in that example the image shows
		// at 1000x500 and moves down (1000 - 500) / 2 = 250.
		mMatrix.postTranslate((getWidth() - r.width() * s) / 2 - r.left * s,
				(getHeight() - r.height() * s) / 2 - r.top * s);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Retried on every layout until both a size and an image are present.
		if (mScalePending)
			setScale(mScaleMode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The matrix and the start point are taken at touch-down, so a drag is a single offset
			// from them.
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mEnd.set(mStart);
			mMode = mDraggable ? ImageMode.DRAG : ImageMode.EDIT;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Fingers 10px apart or closer would give a huge or zero scale.
			if (mOldDist > 10f) {
				// Only a second finger far enough away starts a zoom; a closer one leaves the
				// earlier mode.
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ImageMode.ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mEnd.set(event.getX(), event.getY());
			if (mMode == ImageMode.DRAG) {
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(mEnd.x - mStart.x, mEnd.y - mStart.y);
			} else if (mMode == ImageMode.ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				if (dist > 10f) {
					mMatrix.set(mSavedMatrix);
					// Fingers that start 200 px apart and spread to 300 scale the image by 1.5
					// about their starting midpoint.
					mMatrix.postScale(dist / mOldDist, dist / mOldDist, mMid.x, mMid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Any finger lift ends the gesture, and the remaining finger does not drag again until
			// a new touch-down.
			mMode = ImageMode.NONE;
			break;
		}
		// Redraws on every event, even one that changed nothing.
		invalidate();
		// Returning true claims the whole gesture, so the later moves and lifts are delivered
		// here.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage == null || mImage.isRecycled())
			return;
		canvas.drawBitmap(mImage, mMatrix, mPaint);
		// The matrix is passed on each draw, so the canvas object's draw rect follows pans and
		// zooms.
		mCanvasObj.setMatrix(mMatrix);
		if (mShowGuide) {
			Paint guide = new Paint(Paint.ANTI_ALIAS_FLAG);
			guide.setStyle(Paint.Style.STROKE);
			guide.setColor(Color.WHITE);
			guide.setStrokeWidth(2);
			guide.setPathEffect(new DashPathEffect(new float[] { 12, 12 }, 0));
			Rect r = mCanvasObj.getDrawRect();
			canvas.drawRect(r, guide);
			// thirds, as a guide for straightening
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, guide);
				canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, guide);
			}
		}
	}
}
