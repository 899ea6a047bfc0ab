/*
 * Robolectric tests of PhotoCanvasView, DrawingCanvas and CartoonFrameView. setUp puts a 200x100
 * white bitmap, scaled to fit and centred, in a laid-out 400x300 canvas. map turns image
 * coordinates into view coordinates through the current image matrix, and touch builds events with
 * any number of pointers. Tests feed touches, stickers, fills and crops, then check the matrix or
 * the pixels drawn or saved. The cartoon tests use cartoon to swap the canvas for a
 * CartoonFrameView in the same parent, and drawn to render it.
 */
package com.dralator.cartoonmaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dralator.cartoonmaker.object.GImageObject;
import com.dralator.cartoonmaker.object.GObject;
import com.dralator.cartoonmaker.object.GShapeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoCanvasViewTest {

    private PhotoCanvasView view;
    /**
     * The same object given to setImage; tests compare getImage against it by equality.
     */
    private Bitmap image;

    /** A 200x100 white photo, set and centred in a laid-out 400x300 canvas. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoCanvasView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // Fixed 400x300 layout params, so after the idle the view is that size. Fitting 200x100
        // gives scale min(400/200, 300/100) = 2, an on-screen image of 400x200, and a top margin
        // of (300 - 200) / 2 = 50.
        root.addView(view, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        view.setImage(image);
        view.setScale(PhotoView.ScaleMode.CENTER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float[] map(float x, float y) {
        float[] p = { x, y };
        // The matrix is read on each call, so the result reflects any drag or pinch made since
        // setUp.
        view.getImgMatrix().mapPoints(p);
        return p;
    }

    private static MotionEvent touch(int action, float... xy) {
        // The arguments are read in x, y pairs, one pair per pointer, with pointer ids 0 to n-1.
        // Callers set the pointer index in the action bits for pointer down and up.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The remaining arguments are meta state and button state 0, precision 1 in x and y, and
        // device, edge flags, source and flags 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A 20x20 red sticker, added at the image centre. */
    private GObject addRedSticker() {
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        return view.addImage(sticker);
    }

    @Test
    public void centreShowsTheWholeImage() {
        // Image (0, 0) maps to (0, 50) and (200, 100) to (400, 250), from scale 2 and the 50 px
        // top margin.
        assertEquals(0f, map(0, 0)[0], 0.01f);
        assertEquals(50f, map(0, 0)[1], 0.01f);
        assertEquals(400f, map(200, 100)[0], 0.01f);
        assertEquals(250f, map(200, 100)[1], 0.01f);
        assertEquals(image, view.getImage());

        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(Color.WHITE, screen.getPixel(200, 150));
        assertEquals(Color.WHITE, screen.getPixel(5, 245));
        // Row 20 lies above the image band (y 50 to 250), so it stays transparent.
        assertEquals(0, screen.getPixel(200, 20));
    }

    @Test
    public void dragPansByTheFingerAndRestoreMatrixUndoesIt() {
        // The matrix is saved before the drag so that restoreMatrix has a state to go back to.
        view.backup();
        view.setDraggable(true);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(PhotoView.ImageMode.DRAG, view.getMode());
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));
        assertEquals(PhotoView.ImageMode.NONE, view.getMode());
        // The finger moved by (+30, +20), so image (0, 0) goes from (0, 50) to (30, 70).
        assertEquals(30f, map(0, 0)[0], 0.01f);
        assertEquals(70f, map(0, 0)[1], 0.01f);

        view.restoreMatrix();
        assertEquals(0f, map(0, 0)[0], 0.01f);
        assertEquals(50f, map(0, 0)[1], 0.01f);
    }

    @Test
    public void pinchZoomsAboutTheMidpoint() {
        // The fingers start 100 apart and end 200 apart, doubling the scale from 2 to 4.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150, 300, 150));
        float[] values = new float[9];
        view.getImgMatrix().getValues(values);
        assertEquals(4f, values[Matrix.MSCALE_X], 0.01f);
        // the image point under the midpoint (200, 150) stays there
        assertEquals(200f, map(100, 50)[0], 0.01f);
        assertEquals(150f, map(100, 50)[1], 0.01f);
    }

    @Test
    public void objectsLandAtTheImageCentreAndInTheSavedImage() {
        GObject o = addRedSticker();
        // The 20x20 sticker spans image x 90–110 and y 40–60 around the centre (100, 50).
        assertEquals(100, o.getRect().centerX());
        assertEquals(50, o.getRect().centerY());
        GObject text = view.addText("Hi");
        assertEquals(100, text.getRect().centerX(), 1);

        // The saved image is at image resolution (200 wide), not view resolution, so (95, 45)
        // falls inside the sticker.
        Bitmap saved = view.GetSaveImage();
        assertEquals(200, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(95, 45));
        assertEquals(Color.WHITE, saved.getPixel(10, 10));
    }

    @Test
    public void aStickerGivenItsOwnImageAgainKeepsIt() {
        GObject o = addRedSticker();
        view.setSelectedObject(o);
        // The selected sticker is replaced by the very bitmap it already shows, and it must still
        // draw red.
        view.replaceObj(((GImageObject) o).getImageBitmap());
        assertEquals(Color.RED, view.GetSaveImage().getPixel(o.getRect().centerX(), o.getRect().centerY()));
    }

    @Test
    public void aFillRightOfAndBelowTheSelectedStickerKeepsIt() {
        view.setSelectedObject(addRedSticker());
        // a frame places the sticker on screen
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Image (150, 80) is white, right of and below the sticker's 90–110 by 40–60 box.
        float[] p = map(150, 80);
        view.floodFill((int) p[0], (int) p[1]);
        assertEquals(Color.RED, view.GetSaveImage().getPixel(95, 45));
    }

    @Test
    public void aPenStrokeAfterSmudgingIsDrawnAsOnAFreshCanvas() {
        Bitmap fresh = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap used = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DrawingCanvas smudged = new DrawingCanvas(used);
        smudged.setSmudgeMode(true);
        stroke(smudged);
        smudged.setSmudgeMode(false);
        stroke(smudged);
        stroke(new DrawingCanvas(fresh));
        // sameAs compares size, config and every pixel. The smudge stroke on the empty bitmap,
        // plus the switch back to pen, must leave the result identical to one pen stroke on a
        // fresh canvas.
        assertTrue(fresh.sameAs(used));
    }

    /** A press at one point and a lift at another: drawn without regard to speed. */
    private static void stroke(DrawingCanvas d) {
        // The identity matrix makes touch coordinates equal bitmap coordinates. There is no MOVE,
        // so the stroke runs straight from the down point to the up point.
        d.setMatrix(new Matrix());
        d.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50));
        d.onTouchEvent(touch(MotionEvent.ACTION_UP, 90, 50));
    }

    @Test
    public void rectCropYieldsTheRectsSize() {
        view.setDraggable(true);
        view.setShape(GShapeObject.ShapeType.RECT);
        view.Crop();
        // the 100x100 view square at scale 2 covers 50x50 image pixels
        assertEquals(50, view.getImage().getWidth());
        assertEquals(50, view.getImage().getHeight());
        // The crop must replace the image with a new bitmap rather than keep the original.
        assertNotEquals(image, view.getImage());
    }

    /** A cartoon frame in place of the canvas, at its 400x300, and a 200x100 blue picture. */
    private CartoonFrameView cartoon() {
        FrameLayout root = (FrameLayout) view.getParent();
        CartoonFrameView frame = new CartoonFrameView(root.getContext());
        // The frame takes the canvas's place in the same 400x300 root, and the shared bitmap is
        // repainted blue.
        root.removeView(view);
        root.addView(frame, new FrameLayout.LayoutParams(400, 300));
        image.eraseColor(Color.BLUE);
        return frame;
    }

    private static Bitmap drawn(CartoonFrameView frame) {
        // Idles so the frame is laid out at 400x300 before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void aCartoonFrameDrawsAnAddedLayerAtItsCentre() {
        CartoonFrameView frame = cartoon();
        frame.addLayer(image);
        Bitmap screen = drawn(frame);
        // Centred, the 200x100 picture spans x 100–300 and y 100–200, so (105, 105) is inside it
        // and (95, 95) is outside.
        assertEquals(Color.BLUE, screen.getPixel(105, 105));
        assertEquals(0, screen.getPixel(95, 95));
    }

    @Test
    public void aTurnedLayerStaysAtTheCentre() {
        CartoonFrameView frame = cartoon();
        frame.setBGView(image);
        ((ImageLayer) frame.getCurrentLayer().findLayer(1, 1)).setRotate(90);
        // the 100x200 turned picture over the red ground
        Bitmap screen = drawn(frame);
        // Turned, the picture is 100x200 about (200, 150), spanning x 150–250 and y 50–250. (145,
        // 150) is 5 px left of it.
        assertEquals(Color.BLUE, screen.getPixel(155, 55));
        assertEquals(Color.BLUE, screen.getPixel(245, 245));
        assertEquals(Color.RED, screen.getPixel(145, 150));
    }

    @Test
    public void aPinchGoesOnAsADragWhenOneFingerLifts() {
        CartoonFrameView frame = cartoon();
        frame.setBGView(image);
        frame.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
        frame.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150));
        frame.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150, 300, 150));
        frame.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 300, 150));
        // After the second finger lifts, the remaining finger keeps moving; the scale must stay at
        // the 2 reached by the 100-to-200 spread.
        frame.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 150));
        frame.onTouchEvent(touch(MotionEvent.ACTION_UP, 120, 150));
        assertEquals(2f, frame.getCurrentLayer().getScaleX(), 0.01f);
    }
}
