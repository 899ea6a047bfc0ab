/*
 * Checks the Java colour adjustment filters on tiny bitmaps whose output can be worked out by
 * hand: curves and .acv curve files, contrast and saturation, levels, gamma, hue turns, vignette
 * and gaussian blur. Most tests build a one-row bitmap with row, filter it in place and compare
 * exact colours. Where rounding would make exact values fragile, the asserts use ranges or
 * ordering.
 */
package com.dralator.imagesdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AdjustFiltersTest {

    /** A w x 1 opaque bitmap of the given colours. */
    static Bitmap row(int... colors) {
        // Width equals the number of colours and the row stride equals that width, so colour i
        // lands at (i, 0).
        Bitmap b = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return b;
    }

    static int grey(int v) {
        return Color.rgb(v, v, v);
    }

    @Test
    public void curvesPassThroughTheirKnotsRisingBetweenThem() {
        // The asserts expect knots to be kept sorted by x between the new curve's two end knots:
        // after both adds, x is 0, 0.2, 0.8, 1. Removing index 2 drops 0.8 and leaves 0.2 at index
        // 1.
        Curve c = new Curve();
        c.addKnot(0.8f, 0.4f);
        c.addKnot(0.2f, 0.6f);
        c.removeKnot(2);
        assertEquals(0.2f, c.x[1], 0);
        c.removeKnot(1);
        // Removing index 1 leaves only the end knots; the new knot maps 51 to 102.
        c.addKnot(51 / 255f, 102 / 255f);
        CurvesFilter f = new CurvesFilter();
        f.getCurves()[0] = c;
        Bitmap b = row(grey(51), grey(30), grey(80), grey(255));
        f.filter(b, b);
        // A pixel exactly on the knot must map exactly to the knot's output.
        assertEquals(grey(102), b.getPixel(0, 0));
        int low = Color.red(b.getPixel(1, 0)), high = Color.red(b.getPixel(2, 0));
        // 30 lies between knots 0 and 51, and 80 lies between 51 and 255. Each output must fall
        // strictly inside the range set by its neighbouring knots, so the curve rises smoothly
        // through them.
        assertTrue(low > 30 && low < 102 && high > 102 && high < 255);
        assertEquals(grey(255), b.getPixel(3, 0));
        // three curves are red, green, blue
        Curve invert = new Curve();
        invert.clear();
        invert.addKnot(0, 1);
        invert.addKnot(1, 0);
        f.setCurves(new Curve[] { invert, new Curve(), new Curve() });
        b = row(grey(40));
        // Only red is inverted: 255 - 40 = 215. Green and blue keep identity curves and stay 40.
        assertEquals(Color.rgb(215, 40, 40), f.filter(b, b).getPixel(0, 0));
    }

    @Test
    public void acvFileGivesMasterThenChannelCurves() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // version, count; master (0,0) (128->64) (255,255); red inverted; pairs are (output, input)
        for (int v : new int[] { 4, 2, 3, 0, 0, 64, 128, 255, 255, 2, 255, 0, 0, 255 }) {
            out.writeShort(v);
        }
        CurvesFilter f = new CurvesFilter();
        f.setFromCurveFileInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Bitmap b = row(Color.rgb(255, 128, 0));
        // Red 255 goes through the inverted red curve to 0 and stays 0 under the master. Green 128
        // goes through the master to 64. Blue 0 stays 0.
        assertEquals(Color.rgb(0, 64, 0), f.filter(b, b).getPixel(0, 0));
    }

    @Test
    public void contrastAndSaturationChangeNothingAtOneAndSaturationZeroGreys() {
        // The middle colour is half transparent, which shows that alpha is carried through.
        int[] colors = { Color.rgb(200, 40, 96), Color.argb(128, 10, 220, 130), grey(77) };
        Bitmap b = row(colors);
        Bitmap dst = row(0, 0, 0);
        // Default contrast and saturation must be identities. Contrast writes into dst, then
        // saturation filters dst in place.
        new ContrastFilter().filter(b, dst);
        new SaturationFilter().filter(dst, dst);
        for (int i = 0; i < colors.length; i++) {
            assertEquals(b.getPixel(i, 0), dst.getPixel(i, 0));
        }
        SaturationFilter s = new SaturationFilter();
        // An amount of 0 must remove all colour while keeping alpha at 128.
        s.setAmount(0);
        s.filter(b, dst);
        int p = dst.getPixel(1, 0);
        assertEquals(128, Color.alpha(p));
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        ContrastFilter c = new ContrastFilter();
        c.setContrast(2);
        c.setBrightness(1.2f);
        c.filter(b, dst);
        assertEquals(Color.rgb(255, 0, 103), dst.getPixel(0, 0));
    }

    @Test
    public void levelsSqueezeTheRangeAndGammaBendsIt() {
        LevelsFilter l = new LevelsFilter();
        // Index 0 squeezes every channel's output into 0.2..0.6, so black gives 0.2 * 255 = 51 and
        // white 0.6 * 255 = 153. The test expects index 3's high output of 1 to keep white's blue
        // at 255.
        l.setLowOutputLevel(0, 0.2f);
        l.setHighOutputLevel(0, 0.6f);
        l.setHighOutputLevel(3, 1);
        Bitmap b = row(Color.BLACK, Color.WHITE);
        l.filter(b, b);
        assertEquals(grey(51), b.getPixel(0, 0));
        assertEquals(Color.rgb(153, 153, 255), b.getPixel(1, 0));
        GammaFilter g = new GammaFilter();
        // 64 / 255 is about 0.251; its square root is about 0.501, and 0.501 * 255 gives 128. So
        // gamma 2 raises levels to the power 1/2, and 255 stays 255.
        g.setGamma(2);
        b = row(grey(64), grey(255));
        g.filter(b, b);
        assertEquals(grey(128), b.getPixel(0, 0));
        assertEquals(grey(255), b.getPixel(1, 0));
    }

    @Test
    public void aThirdOfAHueTurnTakesRedToGreenAndGreenToBlue() {
        HSBAdjustFilter h = new HSBAdjustFilter();
        // A third of a turn is 120 degrees, taking red's hue to green's and green's to blue's.
        // Grey has no saturation, so it does not change.
        h.setHFactor(1 / 3f);
        Bitmap b = row(Color.RED, Color.GREEN, grey(90));
        h.filter(b, b);
        assertEquals(Color.GREEN, b.getPixel(0, 0));
        assertEquals(Color.BLUE, b.getPixel(1, 0));
        assertEquals(grey(90), b.getPixel(2, 0));
    }

    @Test
    public void vignetteTintsTheCornersTowardItsColourButNotTheCentre() {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        GVignetteFilter v = new GVignetteFilter();
        // A half-alpha blue tint with radius 0.5; the centre pixel must stay untouched.
        v.setColor(Color.argb(128, 0, 0, 255));
        v.setRadius(0.5f);
        v.filter(b, b);
        assertEquals(Color.WHITE, b.getPixel(32, 32));
        int corner = b.getPixel(0, 0);
        // At the corner the tint is at full strength: red 255 is mixed half toward 0, giving about
        // 127. Blue is 255 in both colours and stays 255.
        assertEquals(127, Color.red(corner), 1);
        assertEquals(255, Color.blue(corner));
        // The middle of the left edge must be tinted, but less than the corner.
        assertTrue(Color.red(b.getPixel(0, 32)) < 255 && Color.red(b.getPixel(0, 32)) > Color.red(corner));
    }

    @Test
    public void gaussianSmoothsAnEdgeAndLeavesFlatAreas() {
        // 20 black pixels then 20 white ones, with the edge between x = 19 and x = 20.
        int[] colors = new int[40];
        for (int i = 0; i < 40; i++) {
            colors[i] = i < 20 ? Color.BLACK : Color.WHITE;
        }
        Bitmap b = row(colors);
        GaussianFilter g = new GaussianFilter();
        g.setRadius(6);
        g.filter(b, b);
        // The ends lie 19 and 20 pixels from the edge and must stay pure black and white.
        assertEquals(Color.BLACK, b.getPixel(0, 0));
        assertEquals(Color.WHITE, b.getPixel(39, 0));
        int prev = -1;
        // Levels must rise strictly from x = 13 to 26, so the blur spreads the edge at least 6
        // pixels to each side.
        for (int x = 13; x < 27; x++) {
            int v = Color.red(b.getPixel(x, 0));
            assertTrue(v > prev);
            prev = v;
        }
        // The two pixels beside the edge must both be mixed well away from pure black and white.
        assertTrue(Color.red(b.getPixel(19, 0)) > 60 && Color.red(b.getPixel(20, 0)) < 195);
    }
}
