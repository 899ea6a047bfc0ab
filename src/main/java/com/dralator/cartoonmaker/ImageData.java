/*
 * Record for one gallery image, filled by GFileListFragment from MediaStore rows.
 */
package com.dralator.cartoonmaker;

import android.view.View;

public class ImageData
{
	public int _id;
	public int _imageid;
	public String _date;
	public String _path;
	public int _orientation;
	View mView;
	public boolean mSelected;
}
