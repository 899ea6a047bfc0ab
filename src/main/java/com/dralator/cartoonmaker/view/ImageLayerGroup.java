/*
 * Holds layers in insertion order and paints them itself, so later layers cover earlier ones,
 * while findLayer returns the earliest hit.
 */
package com.dralator.cartoonmaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ImageLayerGroup extends RelativeLayout {
	private ArrayList<Layer> mViewStack = new ArrayList<Layer>();
	private String mName;

	public ImageLayerGroup(Context context) {
		super(context);
		// Needed because a ViewGroup skips onDraw by default.
		setWillNotDraw(false);
	}

	public void addLayer(Layer layer) {
		mViewStack.add(layer);
	}

	/**
	 * Starts from (0,0,0,0), so the origin is always included: one layer at (10,20,110,220) gives
	 * (0,0,110,220).
	 */
	public RectF getCanvasRect() {
		RectF rect = new RectF();
		for (Layer l : mViewStack) {
			rect.left = Math.min(rect.left, l.getLeft());
			rect.top = Math.min(rect.top, l.getTop());
			rect.right = Math.max(rect.right, l.getRight());
			rect.bottom = Math.max(rect.bottom, l.getBottom());
		}
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Layer l : mViewStack) {
			l.onDraw(canvas);
		}
	}

	/**
	 * Each layer needs a draw rect before hit testing.
	 */
	public Layer findLayer(int x, int y) {
		for (Layer l : mViewStack) {
			if (l.getDrawRect().contains(x, y)) {
				return l;
			}
		}
		return null;
	}
}
