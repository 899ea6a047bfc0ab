package com.dralator.cartoonmaker.object;

/**
 * Plain holder for an image's id, path, image id, orientation and date.
 */
public class ImageData{
	public int _id;
	public String _path;
	public int _imageid;
	public int _orientation;
	public String _date;
}
