/*
 * Runs three effect chains on 64x64 bitmaps and judges them by summed channel brightness. BlueMoon
 * must brighten grey toward blue evenly, LomoGreen must darken corners and glow only around
 * central bright spots, and LightLeak_02 must lighten where its leak image is bright.
 */
package com.dralator.imagesdk.effectaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The effect chains made only of Java filters, end to end. */
@RunWith(RobolectricTestRunner.class)
public class PipelinesTest {

    static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * The plain sum of the channels, from 0 to 765, is used as a rough brightness, not a weighted
     * luma.
     */
    static int luma(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void blueMoonLiftsGreyTowardBlue() {
        Bitmap src = filled(Color.rgb(128, 128, 128));
        // The destination starts as transparent black, so every output pixel comes from the
        // filter.
        Bitmap dst = new BlueMoon().filter(src, filled(0));
        int p = dst.getPixel(10, 10);
        assertTrue(luma(p) > luma(src.getPixel(10, 10)));
        assertTrue(Color.blue(p) > Color.red(p));
        // The result must be the same at (10, 10) and (60, 3), so on a flat input the effect does
        // not depend on position.
        assertEquals(p, dst.getPixel(60, 3));
    }

    @Test
    public void lomoGreenDarkensTheCornersMoreThanTheCentre() {
        Bitmap b = filled(Color.rgb(180, 180, 180));
        // The source is a separate immutable copy, so the filter reads unchanged pixels while it
        // writes into b.
        new LomoGreen().filter(b.copy(b.getConfig(), false), b);
        // The corner must come out at least 60 summed levels darker than the centre, and still
        // opaque.
        assertTrue(luma(b.getPixel(0, 0)) + 60 < luma(b.getPixel(32, 32)));
        assertEquals(255, Color.alpha(b.getPixel(0, 0)));
        // its blur glows around a bright spot in the centre, not around one in the corner
        b = filled(Color.rgb(60, 60, 60));
        // Two 8x8 white squares: one at the corner (0..7) and one around the centre (28..35).
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                b.setPixel(x, y, Color.WHITE);
                b.setPixel(28 + x, 28 + y, Color.WHITE);
            }
        }
        new LomoGreen().filter(b.copy(b.getConfig(), false), b);
        // (36, 32) and (8, 4) each lie one pixel outside the right edge of their square. The glow
        // next to the centre square must be brighter by more than 60.
        assertTrue(luma(b.getPixel(36, 32)) > luma(b.getPixel(8, 4)) + 60);
    }

    @Test
    public void lightLeakLightensWhereItsImageIsBright() {
        Bitmap b = filled(Color.rgb(90, 90, 90));
        // Filters in place. The context lets the filter load the leak picture it blends.
        new LightLeak_02(RuntimeEnvironment.getApplication()).filter(b, b);
        // leak_34 is a yellow disc at (48, 20) on black
        int lit = b.getPixel(48, 20), dark = b.getPixel(10, 50);
        // Red and green must each be more than 40 higher where the leak is lit, and blue must stay
        // below red, giving a yellow cast.
        assertTrue(Color.red(lit) > Color.red(dark) + 40 && Color.green(lit) > Color.green(dark) + 40);
        assertTrue(Color.blue(lit) < Color.red(lit));
    }
}
