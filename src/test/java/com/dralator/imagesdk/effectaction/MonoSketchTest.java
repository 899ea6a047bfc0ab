/*
 * Runs MonoSketch over NativeFilterTest's gradient image with a dark disc, after loading photolib.
 * It checks that the result is the given destination, that every third sampled pixel is grey, and
 * that the disc's rim is dark on white.
 */
package com.dralator.imagesdk.effectaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralator.imagesdk.filter.NativeFilterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonoSketchTest {

    @Test
    public void sketchesAColouredImageInGrey() {
        NativeFilterTest.loadPhotolib();
        Bitmap src = NativeFilterTest.colourful(32, 24);
        Bitmap dst = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        // assertSame requires the returned bitmap to be dst itself, not a new one.
        assertSame(dst, new MonoSketch().filter(src, dst));
        for (int y = 0; y < 24; y += 3) {
            for (int x = 0; x < 32; x += 3) {
                int c = dst.getPixel(x, y);
                // Equal red, green and blue at every sampled pixel means the output holds no
                // colour.
                assertEquals(Color.red(c), Color.green(c));
                assertEquals(Color.green(c), Color.blue(c));
            }
        }
        // the disc's rim is drawn as a dark stroke on white paper
        assertTrue(Color.red(dst.getPixel(10, 12)) < 128);
        // In the 32x24 image the disc is centred at (16, 12) with radius squared under 48. At (10,
        // 12) the distance squared is 36, just inside the edge, so that pixel is on the rim. At
        // (25, 4) it is 81 + 64 = 145, well outside, so that pixel is paper.
        assertEquals(255, Color.red(dst.getPixel(25, 4)));
    }
}
