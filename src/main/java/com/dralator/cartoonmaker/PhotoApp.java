/*
 * Application class that takes its multidex setup from MultiDexApplication unchanged.
 */
package com.dralator.cartoonmaker;

import android.support.multidex.MultiDexApplication;

public class PhotoApp extends MultiDexApplication {
}
