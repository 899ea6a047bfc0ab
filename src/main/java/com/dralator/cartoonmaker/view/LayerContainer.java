/*
 * Contract for a view that keeps one selected GObject, plus a selection listener type.
 */
package com.dralator.cartoonmaker.view;

import com.dralator.cartoonmaker.object.GObject;

public interface LayerContainer {
	public interface OnSelectObjectListener{
		void OnSelect(GObject selectedObject);
	}
	public void setSelectedObject(GObject object);
	public GObject getSelectedObject();
}
