/*
 * Robolectric tests of the editor's draw, scratch, cut, rotate, skew and vignette tools. Each test
 * opens the editor on a fresh photo and presses a tool's button. It then drives the tool with
 * clicks and with touch events built by drag, and reads pixels straight from the canvas's current
 * image or its original bitmap. drag takes photo coordinates and converts them through the
 * canvas's image matrix, so strokes and assertions share one pixel grid.
 */
package com.dralator.cartoonmaker;

import static com.dralator.cartoonmaker.GPhotoAppActivityTest.canvas;
import static com.dralator.cartoonmaker.GPhotoAppActivityTest.open;
import static com.dralator.cartoonmaker.GPhotoAppActivityTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;

import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.lanrinia.photo.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor's tool menus, each opened from its headline button on the 60x40 red, green and blue photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GPhotoAppActivity a;
    private PhotoCanvasView c;

    @Before
    public void setUp() throws Exception {
        a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        c = canvas(a);
    }

    /**
     * The button is looked up inside its menu because ids such as cancelbtn and applybtn recur in
     * several menus, as the tests below show.
     */
    private void click(int menu, int id) {
        a.findViewById(menu).findViewById(id).performClick();
    }

    /** A finger drawn across the canvas between two image points, slowly enough for a full pen. */
    private void drag(float x0, float y0, float x1, float y1) throws InterruptedException {
        // Eleven events fall at tenths of the way: i = 0 is the down, i = 10 the up, and the rest
        // are moves. For example, drag(10, 20, 50, 20) steps x by 4 from 10 to 50.
        for (int i = 0; i <= 10; i++) {
            float[] p = { x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10 };
            // Photo points are mapped to screen through the canvas's image matrix, so callers work
            // in photo pixels.
            c.getImgMatrix().mapPoints(p);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long t = SystemClock.uptimeMillis();
            c.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
            // The 20 ms pause keeps each event's uptime distinct and the finger's speed low.
            Thread.sleep(20);
        }
    }

    @Test
    public void aStrokeMarksItsPathAndCancelDropsIt() throws Exception {
        a.findViewById(R.id.menu_draw).performClick();
        drag(10, 20, 50, 20);
        for (int x = 15; x <= 45; x += 10) {
            // Pixels along the stroke's line turn black, while (30, 2), far above it, stays green.
            assertEquals(Color.BLACK, c.getImage().getPixel(x, 20));
        }
        assertEquals(Color.GREEN, c.getImage().getPixel(30, 2));

        click(R.id.draw_menu, R.id.cancelbtn);
        // Cancel drops the stroke and leaves the green photo underneath.
        assertEquals(Color.GREEN, c.getImage().getPixel(30, 20));
    }

    @Test
    public void aFingerHeldStillForAMillisecondLeavesLaterStrokesWide() throws Exception {
        a.findViewById(R.id.menu_draw).performClick();
        float[] p = { 30, 5 };
        c.getImgMatrix().mapPoints(p);
        // taps with a move at one point, until press and move fall in the same millisecond
        for (long t = -1; t != System.currentTimeMillis(); ) {
            t = System.currentTimeMillis();
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
                c.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
            }
        }
        drag(10, 28, 50, 28);
        // The stroke runs along y = 28, yet y = 32, four pixels off, is black, so the pen stayed
        // wide.
        assertEquals(Color.BLACK, c.getImage().getPixel(30, 32));
    }

    @Test
    public void aMonoSketchScratchGreysOnlyTheRubbedArea() throws Exception {
        a.findViewById(R.id.menu_draw).performClick();
        a.findViewById(R.id.scratch).performClick();
        GridView grid = (GridView) a.findViewById(R.id.penstylegrid);
        // MonoSketch is the strip's first filter; it runs on a thread behind a progress dialog
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The main looper is idled between sleeps so pending main-thread work, the dialog's
        // dismissal included, can run. The loop ends once the dialog has closed.
        while (ShadowDialog.getLatestDialog().isShowing()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        drag(5, 5, 15, 5);
        int rubbed = c.getImage().getPixel(10, 5);
        // The rubbed point in the red third is no longer red but grey, with all three channels
        // equal. (55, 35), in the blue third and never rubbed, keeps its colour.
        assertNotEquals(Color.RED, rubbed);
        assertEquals(Color.red(rubbed), Color.green(rubbed));
        assertEquals(Color.green(rubbed), Color.blue(rubbed));
        assertEquals(Color.BLUE, c.getImage().getPixel(55, 35));
    }

    @Test
    public void aRectCutCropsToTheRect() {
        a.findViewById(R.id.menu_cut).performClick();
        // The cut shape's rect is in screen coordinates. The inverted image matrix maps it back to
        // photo pixels to compare with the cropped size.
        RectF r = new RectF(c.getShape().getDrawRect());
        Matrix toImage = new Matrix();
        c.getImgMatrix().invert(toImage);
        toImage.mapRect(r);
        click(R.id.cut_menu, R.id.applybtn);
        // Sizes may differ by a pixel from rounding. A green (0, 0) means the default rect starts
        // inside the photo's green middle third.
        assertEquals(r.width(), c.getImage().getWidth(), 1);
        assertEquals(r.height(), c.getImage().getHeight(), 1);
        assertEquals(Color.GREEN, c.getImage().getPixel(0, 0));
    }

    @Test
    public void rotateRightSwapsWidthAndHeight() {
        a.findViewById(R.id.menu_rotate).performClick();
        click(R.id.rotate_menu, R.id.rotate_r);
        // Rotating right turns 60x40 into 40x60.
        assertEquals(40, c.getImage().getWidth());
        assertEquals(60, c.getImage().getHeight());
        // the red left third is now on top
        assertEquals(Color.RED, c.getImage().getPixel(20, 5));
        // The blue right third ends up at the bottom.
        assertEquals(Color.BLUE, c.getImage().getPixel(20, 55));
    }

    @Test
    public void skewSlantsThePhotoAndCancelRestoresIt() {
        a.findViewById(R.id.menu_transform).performClick();
        click(R.id.transform_menu, R.id.skew);
        // Skewing widens the image. Its bottom-left corner, outside the slanted photo, is
        // transparent.
        assertTrue(c.getImage().getWidth() > 60);
        assertEquals(Color.TRANSPARENT, c.getImage().getPixel(0, 39));

        click(R.id.transform_menu, R.id.cancelbtn);
        // Cancel restores the 60-pixel width and the red corner.
        assertEquals(60, c.getImage().getWidth());
        assertEquals(Color.RED, c.getImage().getPixel(0, 39));
    }

    @Test
    public void aVignetteDarkensTheCornersButNotTheCentre() {
        a.findViewById(R.id.menu_vinette).performClick();
        ((SeekBar) a.findViewById(R.id.vinette_size)).setProgress(300);
        click(R.id.vinette_menu, R.id.applybtn);
        // The corners, red at (0, 0) and blue at (59, 39), lose most of their own channel. The
        // centre's green stays within 2 of 255 and equals the original bitmap's exactly.
        assertTrue(Color.red(c.getImage().getPixel(0, 0)) < 50);
        assertTrue(Color.blue(c.getImage().getPixel(59, 39)) < 50);
        assertEquals(255, Color.green(c.getImage().getPixel(30, 20)), 2);
        assertEquals(Color.green(c.getOrgBitmap().getPixel(30, 20)), Color.green(c.getImage().getPixel(30, 20)));
    }
}
