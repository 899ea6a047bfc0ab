/*
 * Holds one package-visible Brush reference next to a package-visible load method.
 */
package com.dralator.imagesdk.brushes;

public class BrushSet {
	Brush mBrush;

	void load()
	{
		
	}
}
