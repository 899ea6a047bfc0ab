/*
 * Checks PhotoUtils' size-limited decoding, bounding, rotation and circle masking,
 * GImageProcessor.blend's clamping, and FloodFill's fill. Most checks use a 200x100 blue picture
 * with a red top-left pixel, so the picture's orientation shows after each transform.
 */
package com.dralator.imagesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest {

    /** 200 x 100, red in the top-left pixel, blue elsewhere. */
    static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The red corner pixel shows orientation: after a 90-degree rotation it must appear at
        // (99, 0).
        b.setPixel(0, 0, Color.RED);
        return b;
    }

    @Test
    public void decodesDownByPowersOfTwoOrGivesNull() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        // The file is removed when the JVM exits.
        File f = File.createTempFile("photo", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png.toByteArray());
        }
        // All three limits fit a rule of halving the width while the halved width stays at or
        // above the limit. 50 gives 200, 100, 50 and a 50x25 result; 120 stops at 200 because 100
        // is below it; 99 stops at 100.
        Bitmap b = PhotoUtils.SafeDecodeBitmapFile(f.getPath(), 50);
        assertEquals(50, b.getWidth());
        assertEquals(25, b.getHeight());
        b = PhotoUtils.SafeDecodeBitmapFile(new ByteArrayInputStream(png.toByteArray()), 120);
        assertEquals(200, b.getWidth());
        b = PhotoUtils.SafeDecodeBitmapUri(RuntimeEnvironment.getApplication(), Uri.fromFile(f), 99);
        assertEquals(100, b.getWidth());
        // Bytes that cannot be decoded, and a missing file, must give null rather than throw.
        assertNull(PhotoUtils.SafeDecodeBitmapFile(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 10));
        assertNull(PhotoUtils.SafeDecodeBitmapFile(f.getPath() + ".missing", 10));
        // A content uri with no provider behind it must give a null path.
        assertNull(PhotoUtils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("content://nobody/1")));
    }

    @Test
    public void boundsRotatesAndMasksIntoNewBitmaps() {
        Bitmap src = picture();
        // 200x100 bounded by 50x50 keeps its shape, giving 50x25, in a new bitmap rather than the
        // source.
        Bitmap b = PhotoUtils.getBoundBitmap(src, 50, 50);
        assertNotSame(src, b);
        assertEquals(50, b.getWidth());
        assertEquals(25, b.getHeight());
        // Rotating by 90 swaps the sides to 100x200 and carries the top-left pixel to the
        // top-right, (99, 0).
        b = PhotoUtils.GetRotatedBitmap(src, 90);
        assertEquals(100, b.getWidth());
        assertEquals(Color.RED, b.getPixel(99, 0));
        // Pixels outside the circle, such as the corner, become fully transparent; the centre
        // (100, 50) keeps its blue.
        b = PhotoUtils.getCircleMaskImage(src);
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        assertEquals(Color.BLUE, b.getPixel(100, 50));
    }

    @Test
    public void blendLightensOnlyUpToWhite() {
        Bitmap base = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.rgb(100, 100, 100));
        Bitmap light = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        light.eraseColor(Color.rgb(250, 250, 250));
        // 250 lightened by 20 is white, which dodges to white
        assertEquals(Color.WHITE, GImageProcessor.blend(base, light, null, 20, 0, 255).getPixel(0, 0));
    }

    @Test
    public void floodFillStopsAtOtherColours() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < 10; y++) {
            // A black column at x = 5 walls the left part off from the right.
            b.setPixel(5, y, Color.BLACK);
        }
        // a white pocket only joined diagonally
        b.setPixel(1, 8, Color.BLACK);
        b.setPixel(0, 8, Color.BLACK);
        b.setPixel(1, 9, Color.BLACK);
        // The fill starts on white at (2, 2). It must spread up to the column and down to (4, 9).
        // It must not cross the column to (6, 4), and it must not reach (0, 9), whose upper and
        // right neighbours are black.
        new FloodFill().floodFill(b, new Point(2, 2), Color.WHITE, Color.RED);
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(Color.RED, b.getPixel(4, 9));
        assertEquals(Color.BLACK, b.getPixel(5, 4));
        assertEquals(Color.WHITE, b.getPixel(6, 4));
        assertEquals(Color.WHITE, b.getPixel(0, 9));
    }
}
