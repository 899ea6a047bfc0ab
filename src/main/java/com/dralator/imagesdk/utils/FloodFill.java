package com.dralator.imagesdk.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayDeque;

/**
 * Fills the region of one colour around a point, a row span at a time.
 */
public class FloodFill {

	/** Paints replacement over the pixels of colour target joined to pt by edges; bmp must be mutable. */
	public void floodFill(Bitmap bmp, Point pt, int target, int replacement) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		// Returning here is required: painted pixels would still match target and be queued
		// without end.
		if (target == replacement) {
			return;
		}
		int[] p = new int[w * h];
		bmp.getPixels(p, 0, w, 0, 0, w, h);
		ArrayDeque<Point> queue = new ArrayDeque<Point>();
		queue.add(pt);
		while (!queue.isEmpty()) {
			Point n = queue.poll();
			int y = n.y, row = y * w;
			// A point can be queued twice or lie outside the bitmap. The check on removal skips
			// both, since a painted pixel no longer equals target.
			if (n.x < 0 || n.x >= w || y < 0 || y >= h || p[row + n.x] != target) {
				continue;
			}
			int l = n.x, r = n.x;
			// Widens to the whole run of target on this row before painting.
			while (l > 0 && p[row + l - 1] == target) {
				l--;
			}
			while (r < w - 1 && p[row + r + 1] == target) {
				r++;
			}
			for (int x = l; x <= r; x++) {
				p[row + x] = replacement;
				// Only neighbours that still match target are queued, which keeps the queue to
				// unpainted pixels.
				if (y > 0 && p[row - w + x] == target) {
					queue.add(new Point(x, y - 1));
				}
				if (y < h - 1 && p[row + w + x] == target) {
					queue.add(new Point(x, y + 1));
				}
			}
		}
		// The pixels are written back once, after the whole fill.
		bmp.setPixels(p, 0, w, 0, 0, w, h);
	}
}
