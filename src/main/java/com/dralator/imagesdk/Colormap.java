/*
 * Turns one float value into a packed int color for callers that colour data.
 */
package com.dralator.imagesdk;

public interface Colormap {
	int getColor(float value);
}
