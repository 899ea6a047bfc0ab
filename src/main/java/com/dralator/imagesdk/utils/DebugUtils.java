/*
 * Writes one debug-level memory snapshot under the PHOTO log tag. It logs native heap allocated,
 * total and free, then Java runtime total, max and free, all in megabytes with two decimals.
 */
package com.dralator.imagesdk.utils;

import android.os.Debug;

import java.text.DecimalFormat;

public class DebugUtils {

	public static void logHeap() {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())
				/ new Double((1024 * 1024));
		Double available = new Double(Debug.getNativeHeapSize())
				/ 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		android.util.Log.d("PHOTO", "debug. =================================");
		android.util.Log.d("PHOTO", "debug.heap native: allocated "
				+ df.format(allocated) + "MB of " + df.format(available)
				+ "MB (" + df.format(free) + "MB free)");
		// The runtime figures are divided as long values before being wrapped, so they are
		// truncated to whole megabytes and print with .00, while the native figures keep their
		// fractions.
		android.util.Log.d(
				"PHOTO",
				"debug.memory: allocated: "
						+ df.format(new Double(Runtime.getRuntime()
								.totalMemory() / 1048576))
						+ "MB of "
						+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
						+ "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
	}
	
}
