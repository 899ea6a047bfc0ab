/*
 * Hosts image layer groups stacked full-size in a relative layout and scales the current group
 * with a two-finger pinch. Each touch first goes to a static gesture tracker, which records drag
 * or zoom mode and the ratio of the current finger spacing to the spacing when the pinch began.
 * The view then reads that shared state and applies the ratio as the current group's X and Y
 * scale. The first bitmap passed to setBGView creates the current group, and later bitmaps from
 * addLayer get their own groups drawn above it.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CartoonFrameView extends RelativeLayout {

	/**
	 * All gesture state is static, so every instance of the frame view shares one tracker.
	 */
	static class TouchGestureHandler {
		enum Mode {
			DRAG, ZOOM
		}

		/**
		 * Stays null until the first ACTION_DOWN arrives.
		 */
		public static Mode mMode;
		private static boolean mTouchMoved = false;
		static PointF mStart = new PointF(0, 0);
		static PointF mEnd = new PointF(0, 0);
		static PointF mMid = new PointF(0, 0);
		/**
		 * Finger spacing when the second finger went down; it is the divisor for mZoomScale.
		 */
		public static float mOldDist = 0;
		/**
		 * Relative to the start of the current pinch, not cumulative. A new pinch measures again
		 * from its own starting spacing.
		 */
		public static float mZoomScale = 1.0f;

		/**
		 * Euclidean distance between pointers 0 and 1, so the event must carry two pointers. For
		 * example, (0,0) and (30,40) give 50.
		 */
		public static float spacing (MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Averages the two pointer positions into the caller's point instead of allocating a new
		 * one.
		 */
		public static void midPoint (PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		public static void onTouchEvent (MotionEvent event) {
			// Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
			// whichever finger caused them.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mTouchMoved = false;
				mStart.set(event.getX(), event.getY());
				mEnd.set(event.getX(), event.getY());
				mMode = Mode.DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOldDist = spacing(event);
				midPoint(mMid, event);
				// Fingers 10px apart or less stay in DRAG, which keeps a near-zero divisor out of
				// the scale.
				if (mOldDist > 10f) {
					mMode = Mode.ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either pinch finger ends zooming and freezes mZoomScale at its last
				// value.
				mMode = Mode.DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchMoved = true;
				mEnd.set(event.getX(), event.getY());
				if (mMode != Mode.DRAG) {
					if (mMode == Mode.ZOOM) {
						float newDist = spacing(event);
						// Spacing of 10px or less leaves the previous scale in place.
						if (newDist > 10f) {
							// A pinch that starts 100px apart and spreads to 250px gives 2.5.
							mZoomScale = newDist / mOldDist;
						}
					}
				}
				break;
			}
		}
	};

	public class ImageMatrix extends Matrix {

	}

	;
	private ImageLayerGroup mCurrentLayer;

	public CartoonFrameView (Context context) {
		super(context);

	}

	/**
	 * While zooming, this replaces the group's scale on every event rather than multiplying it.
	 * Returning true claims the whole gesture, so later MOVE and UP events keep arriving here.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		TouchGestureHandler.onTouchEvent(event);
		if (TouchGestureHandler.mMode == TouchGestureHandler.Mode.ZOOM) {
			mCurrentLayer.setScaleX(TouchGestureHandler.mZoomScale);
			mCurrentLayer.setScaleY(TouchGestureHandler.mZoomScale);
		}

		return true;
	}

	public CartoonFrameView (Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CartoonFrameView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ImageLayerGroup getCurrentLayer () {
		return mCurrentLayer;
	}

	/**
	 * Acts only while no current group exists, so later calls are ignored. The red background
	 * shows wherever the bitmap does not cover the group.
	 */
	public void setBGView (Bitmap bm) {
		if (mCurrentLayer == null) {
			ImageLayerGroup group = new ImageLayerGroup(getContext());
			ImageLayer image = new ImageLayer(getContext());
			image.setImageBitmap(bm);

			group.addLayer(image);
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(group, param);
			group.setBackgroundColor(Color.RED);
			mCurrentLayer = group;
		}
	}

	public void addLayerGroup () {

	}

	/**
	 * Leaves mCurrentLayer unchanged, so pinching still scales the first group.
	 */
	public void addLayer (Bitmap bm) {
		ImageLayerGroup group = new ImageLayerGroup(getContext());
		ImageLayer image = new ImageLayer(getContext());
		image.setImageBitmap(bm);
		group.addLayer(image);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(group, param);
	}
}
