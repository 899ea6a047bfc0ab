/*
 * Gives access to the native Init entry point, which takes an Android Context.
 */
package com.dralator.imagesdk;

import android.content.Context;

public class SDKHelper {
    public static native boolean Init(Context context);
}
