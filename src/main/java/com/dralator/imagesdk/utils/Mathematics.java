/*
 * Provides integer-geometry helpers for rotating rectangles and points by whole degrees.
 * getRotatedPoint applies the 2D rotation matrix to a point's offset from a center, and
 * getRotatedPoints and getRotated8Points run it on a rectangle's corners and edge midpoints.
 * getRotatedWidth and getRotatedHeight give the size of the rotated rectangle's axis-aligned
 * bounding box, and getDegree measures the angle between two points around a center.
 */
package com.dralator.imagesdk.utils;

import android.graphics.Point;
import android.graphics.Rect;

public class Mathematics {

	/**
	 * 회전된 사각형의 너비를 계산한다.
	 * @param rect
	 * @param degree
	 */
    static int getRotatedWidth(Rect rect, int degree)
    {
        double radians = Math.toRadians(degree);
        double s = Math.abs(Math.sin(radians));
        double c = Math.abs(Math.cos(radians));
        // The box width is w·|cos| + h·|sin|, truncated; for example a 100×50 rectangle at 45
        // degrees gives 150·0.7071 = 106.
        return (int)(rect.width()*c + rect.height()*s);
    }
    
    //rotated height
    
    static int getRotatedHeight(Rect rect, int degree)
    {
        double radians = Math.toRadians(degree);
        double s = Math.abs(Math.sin(radians));
        double c = Math.abs(Math.cos(radians));
        // Same box with the terms swapped, so a 100×50 rectangle at 90 degrees gives a height of
        // 100.
        return (int)(rect.width()*s + rect.height()*c);
    }
    
    static public double getDegree(Point p1, Point p2, Point center)
    {
        // angle of p1 -> p2 around center, in degrees
        float dx1=p2.x-center.x;
        float dy1=p2.y-center.y;
        double angle1=Math.atan2(dy1, dx1);
        float dx2=p1.x-center.x;
        float dy2=p1.y-center.y;
        double angle2=Math.atan2(dy2, dx2);
        // The difference is not normalized and lies in (-360, 360) degrees; with center (0,0), p1
        // (1,0) and p2 (0,1) it returns 90, which turns clockwise on screen since y grows
        // downward.
        double diffAngle = (angle1-angle2);
        double degree = Math.toDegrees(diffAngle);
        return degree;

    }
    static Rect getRotatedRect(Rect rect, Point center, int degree)
    {
        return null;
    }
    
    /**
     * 좌표를 중심점 기준으로 회전시킨다.
     */
    static public Point getRotatedPoint(Point org, Point center, int degree)
	{
		return getRotatedPoint(org.x, org.y, center.x, center.y, degree);
	}

	/**
	 * 좌표를 중심점 기준으로 회전시킨다.
	 */
	static public Point getRotatedPoint(int orgx, int orgy, int cx, int cy, int degree) {
		Point p = new Point();
		double radians = Math.toRadians(degree);
        // Each rotated offset is truncated toward zero before the center is added, so small
        // offsets can lose up to one pixel.
        p.x = (int)((orgx-cx)*Math.cos(radians)-(orgy-cy)*Math.sin(radians))+cx;
        p.y = (int)((orgx-cx)*Math.sin(radians)+(orgy-cy)*Math.cos(radians))+cy;
        
        return p;
	}

	/**
	 * 사각형을 회전시킨 좌표를 구합니다.
	 */
	static public Point[] getRotatedPoints(Rect rect, int cx, int cy, int degree) {
		// Corners come back in top-left, top-right, bottom-right, bottom-left order, each rotated
		// about (cx, cy).
		Point[] points = new Point[4];
        points[0] = Mathematics.getRotatedPoint(rect.left, rect.top, cx, cy, degree);
        points[1] = Mathematics.getRotatedPoint(rect.right, rect.top, cx, cy, degree);
        points[2] = Mathematics.getRotatedPoint(rect.right, rect.bottom, cx, cy, degree);
        points[3] = Mathematics.getRotatedPoint(rect.left,  rect.bottom, cx, cy, degree);
        return points;
	}
	
	static public Point[] getRotated8Points(Rect rect, int cx, int cy, int degree) {
		Point[] points = new Point[8];
        points[0] = Mathematics.getRotatedPoint(rect.left, rect.top, cx, cy, degree);
        points[1] = Mathematics.getRotatedPoint(rect.right, rect.top, cx, cy, degree);
        points[2] = Mathematics.getRotatedPoint(rect.right, rect.bottom, cx, cy, degree);
        points[3] = Mathematics.getRotatedPoint(rect.left,  rect.bottom, cx, cy, degree);
        
        // Indices 4–7 hold the top, right, bottom and left edge midpoints, using Rect's integer
        // centers.
        points[4] = Mathematics.getRotatedPoint(rect.centerX(), rect.top, cx, cy, degree);
        points[5] = Mathematics.getRotatedPoint(rect.right, rect.centerY(), cx, cy, degree);
        points[6] = Mathematics.getRotatedPoint(rect.centerX(), rect.bottom, cx, cy, degree);
        points[7] = Mathematics.getRotatedPoint(rect.left,  rect.centerY(), cx, cy, degree);
        return points;
	}
}
