/*
 * Checks Mathematics' helpers for point rotation, rotated bounds and signed angles, using
 * right-angle and 45-degree cases whose answers can be traced by hand, including the truncation of
 * rotated coordinates to ints.
 */
package com.dralator.imagesdk.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathematicsTest {

    @Test
    public void rotatesPointsAboutTheCentre() {
        // The offset (10, 0) from the centre turns 90 degrees to (0, 10), giving (10, 20).
        // Positive degrees turn +x toward +y, which is clockwise on screen where y points down.
        Point p = Mathematics.getRotatedPoint(new Point(20, 10), new Point(10, 10), 90);
        assertEquals(new Point(10, 20), p);
        Point[] corners = Mathematics.getRotatedPoints(new Rect(0, 0, 100, 50), 0, 0, 90);
        // Rotating about the origin, (100, 0) goes to (0, 100), so index 1 is the top-right
        // corner; (0, 50) goes to (-50, 0), so index 3 is the bottom-left.
        assertEquals(new Point(0, 100), corners[1]);
        assertEquals(new Point(-50, 0), corners[3]);
        // each coordinate is truncated toward zero: 180 degrees about the centre lands a hair short
        assertEquals(new Point(100, 49), Mathematics.getRotatedPoint(0, 0, 50, 25, 180));
        Point[] eight = Mathematics.getRotated8Points(new Rect(0, 0, 100, 50), 0, 0, 0);
        // With no rotation, index 4 is the midpoint of the top edge and index 7 the midpoint of
        // the left edge, after the four corners.
        assertEquals(new Point(50, 0), eight[4]);
        assertEquals(new Point(0, 25), eight[7]);
    }

    @Test
    public void rotatedBoundsSwapSidesAtRightAngles() {
        Rect r = new Rect(0, 0, 100, 50);
        assertEquals(50, Mathematics.getRotatedWidth(r, 90));
        assertEquals(100, Mathematics.getRotatedHeight(r, 90));
        // At 45 degrees the width is (100 + 50) * 0.7071, about 106.07, which truncates to 106.
        assertEquals(106, Mathematics.getRotatedWidth(r, 45));
    }

    @Test
    public void degreeIsTheSignedAngleFromFirstToSecondPoint() {
        Point c = new Point(0, 0);
        // Turning from (10, 0) to (0, 10) about the origin is +90 degrees; the reverse turn is
        // -90.
        assertEquals(90.0, Mathematics.getDegree(new Point(10, 0), new Point(0, 10), c), 1e-9);
        assertEquals(-90.0, Mathematics.getDegree(new Point(0, 10), new Point(10, 0), c), 1e-9);
    }
}
