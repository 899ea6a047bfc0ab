package com.dralator.imagesdk.math;

/**
 * A scalar function of one float argument.
 */
public abstract interface Function1D {

	 public abstract float evaluate(float x);
}
