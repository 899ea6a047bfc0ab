package com.dralator.imagesdk.math;

/**
 * A scalar function of two float arguments.
 */
public abstract interface Function2D {

	 public abstract float evaluate(float x, float y);
}
