/*
 * Single-method contract mapping three float inputs to one float result.
 */
package com.dralator.imagesdk.math;

public interface Function3D {
	 public float evaluate(float x, float y, float z);
}
