/*
 * Base for replayable commands: holds a target canvas, set before exec, which subclasses
 * implement.
 */
package com.dralator.imagesdk.history;

import com.dralator.cartoonmaker.view.PhotoCanvasView;

public abstract class Action {
	PhotoCanvasView mCanvas = null;
	
	public void setCanvas(PhotoCanvasView canvas) {
		mCanvas = canvas;
	}

	public PhotoCanvasView getCanvas()
	{
		return mCanvas;
	}
	public abstract void exec();
}
