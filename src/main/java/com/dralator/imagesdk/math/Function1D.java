/*
 * Single-method contract mapping one float input to a float result.
 */
package com.dralator.imagesdk.math;

public interface Function1D {

	 public float evaluate(float x);
}
