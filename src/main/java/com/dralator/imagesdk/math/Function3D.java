package com.dralator.imagesdk.math;

/**
 * A scalar function of three float arguments.
 */
public abstract interface Function3D {
	 public abstract float evaluate(float x, float y, float z);
}
