/*
 * Single-method contract mapping two float inputs to one float result.
 */
package com.dralator.imagesdk.math;

public interface Function2D {

	 public float evaluate(float x, float y);
}
