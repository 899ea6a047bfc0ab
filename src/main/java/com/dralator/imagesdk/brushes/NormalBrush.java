/*
 * Brush subclass that adds nothing, so its stamp bitmap stays unset.
 */
package com.dralator.imagesdk.brushes;

/**
 * 基本笔刷
 * 
 */
public class NormalBrush extends Brush {
	public NormalBrush() {

	}

}
