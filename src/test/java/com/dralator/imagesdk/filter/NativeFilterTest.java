/*
 * Exercises NativeFilter across the FilterType values after loading the photolib native library,
 * and supplies two helpers other tests reuse: loadPhotolib, and colourful, a gradient with a dark
 * disc. The tests check in-place filtering, alpha preservation, the tints of two grading types,
 * and that Original copies exactly. They also check that every type outside JAVA_TYPES gives its
 * own distinct output, while each type in it is rejected with IllegalArgumentException.
 */
package com.dralator.imagesdk.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralator.imagesdk.SDKHelper;
import com.dralator.imagesdk.filter.NativeFilter.FilterType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeFilterTest {

    /** The types whose effect is computed in Java, not by photolib. */
    private static final EnumSet<FilterType> JAVA_TYPES = EnumSet.of(FilterType.LightLeak_01,
            FilterType.LightLeak_02, FilterType.LightLeak_03, FilterType.LightLeak_04,
            FilterType.YellowMint, FilterType.Savana, FilterType.BlueMoon, FilterType.Magazine,
            FilterType.DarkArrow, FilterType.French, FilterType.Whiten, FilterType.Smoke,
            FilterType.Contrast, FilterType.HSBAdjust, FilterType.LomoGreenFilter,
            FilterType.Saturation);

    /**
     * Static, so it stays set across test methods and across classes that share this JVM and class
     * loader.
     */
    private static boolean loaded;

    /** Loads photolib and runs its setup as the app does, once per JVM. */
    public static void loadPhotolib() {
        if (!loaded) {
            System.loadLibrary("photolib");
            // Init must return true; otherwise the test that first called loadPhotolib fails here.
            assertTrue(SDKHelper.Init(RuntimeEnvironment.getApplication()));
            loaded = true;
        }
    }

    /** A w x h image of colour gradients with a dark disc in it. */
    public static Bitmap colourful(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels whose distance squared from the integer centre is under w * h / 16 belong
                // to the disc. For 16x16 that means centre (8, 8) and distance squared under 16.
                boolean disc = (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < w * h / 16;
                // Outside the disc, red rises with x, green with y, and blue is fixed at 120.
                // Integer division truncates, so x = 8 of 16 gives 255 * 8 / 16 = 127.
                bmp.setPixel(x, y, disc ? Color.rgb(40, 20, 60) : Color.rgb(255 * x / w, 255 * y / h, 120));
            }
        }
        return bmp;
    }

    private static int[] pixels(Bitmap bmp) {
        int[] p = new int[bmp.getWidth() * bmp.getHeight()];
        // The stride is the width, so the rows are packed one after another.
        bmp.getPixels(p, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return p;
    }

    @Before
    public void setUp() {
        loadPhotolib();
    }

    @Test
    public void filtersInPlace() {
        Bitmap bmp = colourful(16, 16);
        int before = bmp.getPixel(3, 5);
        // src and dst are the same bitmap, and the result must be that bitmap too.
        assertEquals(bmp, new NativeFilter(FilterType.Invert).filter(bmp, bmp));
        // The pixel is read before filtering because the bitmap is overwritten; Invert must give
        // 255 minus each channel.
        assertEquals(Color.rgb(255 - Color.red(before), 255 - Color.green(before), 255 - Color.blue(before)),
                bmp.getPixel(3, 5));
    }

    @Test
    public void keepsEachPixelsAlpha() {
        Bitmap bmp = colourful(16, 16);
        // Two translucent pixels with different alphas; (5, 12) is left opaque as a control.
        bmp.setPixel(2, 2, Color.argb(0x80, 200, 100, 50));
        bmp.setPixel(9, 9, Color.argb(0x30, 20, 100, 250));
        Bitmap out = new NativeFilter(FilterType.ComicColor).filter(bmp,
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        assertEquals(0x80, Color.alpha(out.getPixel(2, 2)));
        assertEquals(0x30, Color.alpha(out.getPixel(9, 9)));
        assertEquals(0xff, Color.alpha(out.getPixel(5, 12)));
    }

    @Test
    public void gradesTintGreyTheWayTheirCurvesSay() {
        Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        // Each grade filters its own copy, so both read the untouched grey and neither sees the
        // other's output.
        int warm = new NativeFilter(FilterType.LordKelvinFilter).filter(grey, grey.copy(grey.getConfig(), true))
                .getPixel(1, 1);
        int cool = new NativeFilter(FilterType.DarkBlue).filter(grey, grey.copy(grey.getConfig(), true))
                .getPixel(1, 1);
        // The warm grade must put red more than 50 above blue; the cool grade must put blue more
        // than 30 above red.
        assertTrue(Color.red(warm) > Color.blue(warm) + 50);
        assertTrue(Color.blue(cool) > Color.red(cool) + 30);
    }

    @Test
    public void everyNativeTypeChangesAColouredImageItsOwnWay() {
        Bitmap src = colourful(40, 30);
        int[] orig = pixels(src);
        // Holds each output as a string. add returns false on a repeat, which catches two types
        // giving the same pixels.
        Set<String> results = new HashSet<>();
        for (FilterType type : FilterType.values()) {
            Bitmap dst = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try {
                new NativeFilter(type).filter(src, dst);
                // Reached only when photolib accepted the type.
                assertFalse(type + " is computed in Java", JAVA_TYPES.contains(type));
            } catch (IllegalArgumentException e) {
                assertTrue(type + " is unknown to photolib", JAVA_TYPES.contains(type));
                // Types computed in Java have no photolib output to check, so the loop moves on.
                continue;
            }
            int[] out = pixels(dst);
            // Only Original may leave the pixels unchanged.
            assertEquals(type.toString(), type == FilterType.Original, Arrays.equals(orig, out));
            assertTrue(type + " looks like another type", results.add(Arrays.toString(out)));
        }
        // Every accepted type must have added exactly one distinct result.
        assertEquals(FilterType.values().length - JAVA_TYPES.size(), results.size());
    }

    @Test
    public void originalCopies() {
        Bitmap src = colourful(12, 10);
        Bitmap dst = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        // Original writing into a fresh bitmap must reproduce the source pixel for pixel.
        assertArrayEquals(pixels(src), pixels(new NativeFilter(FilterType.Original).filter(src, dst)));
    }
}
