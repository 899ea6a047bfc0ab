/*
 * Robolectric tests that start the image editor activity with intents and read back its frame.
 * Each test draws the frame view into a bitmap and samples the centre pixel of each cell. photo
 * writes a one-colour PNG to a temporary file and returns its file uri. open builds the launch
 * intent from a layout and photos, and start brings the activity up and idles the main looper.
 * cells finds the view group that holds the cells. The last tests use a bare Activity to check
 * GFrameView's background scaling and GCellView on its own.
 */
package com.dralator.imageeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dralator.cartoonmaker.view.GCellView;
import com.dralator.cartoonmaker.view.GFrameView;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /**
     * Gives each test a fresh directory for the photo files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three distinct colours, so a cell's centre sample shows which photo landed there; the order
     * matters because assertCells compares by child index.
     */
    static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    /** A 60x30 photo of one colour. */
    Uri photo(int color) throws Exception {
        // 60x30 is the size aTappedCellTakesThePickedPhoto checks for, to show the picked photo
        // was loaded at full width.
        Bitmap bmp = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the decoded pixels equal the erased colour exactly and the int
        // comparisons in assertCells can be exact.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    static ImageEditActivity start(Intent intent) {
        // setup runs create, start and resume, and visible attaches the window so the views are
        // laid out with real sizes.
        ImageEditActivity a = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().visible().get();
        // Runs the work posted to the main looper during startup, so the views are read only after
        // it has finished.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The editor as the home screen starts it: the frame's layout and the photos' file uris. */
    ImageEditActivity open(int layout, int... colors) throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int c : colors) {
            uris.add(photo(c));
        }
        // The extras copy the home screen's launch: an "INTERNAL" flag, the frame's layout id
        // under "layout", and the photo uris under EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putExtra("INTERNAL", true)
                .putExtra("layout", layout).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return start(intent);
    }

    static ViewGroup cells(Activity a) {
        View merge = a.findViewById(R.id.frame_content);
        // Merge layouts hold their cells in frame_content and the other layouts hold them directly
        // in frameview, so child i of the result is cell i in either case.
        return (ViewGroup) (merge != null ? merge : a.findViewById(R.id.frameview));
    }

    /** The frame as drawn on screen. */
    static Bitmap frame(Activity a) {
        View frame = a.findViewById(R.id.frameview);
        // The frame must already be laid out, because createBitmap rejects a width or height of
        // zero; start's visible() and idle make sure of that.
        Bitmap b = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(b));
        return b;
    }

    /** The colour at the centre of each cell of the frame picture b. */
    static void assertCells(Activity a, Bitmap b, int... colors) {
        ViewGroup cells = cells(a);
        // The count check makes an extra or a missing cell fail, not only a wrong colour.
        assertEquals(colors.length, cells.getChildCount());
        // a merge frame's cells sit in frame_content, at the frame's corner
        for (int i = 0; i < colors.length; i++) {
            View c = cells.getChildAt(i);
            // getLeft and getTop are relative to the parent, and the parent's origin matches the
            // frame bitmap's origin. For example, a cell at (0, 0) of size 60x30 is sampled at
            // (30, 15).
            assertEquals("cell " + i, colors[i], b.getPixel(c.getLeft() + c.getWidth() / 2, c.getTop() + c.getHeight() / 2));
        }
    }

    @Test
    public void threePhotosShowInTheThreeCellsOfTheFrame() throws Exception {
        // frame3_01 is the three-cell layout; the photos go to cells 0, 1 and 2 in order.
        ImageEditActivity a = open(R.layout.frame3_01, COLORS);
        assertCells(a, frame(a), COLORS);
    }

    @Test
    public void aTappedCellTakesThePickedPhoto() throws Exception {
        ImageEditActivity a = open(R.layout.frame3_01, COLORS);
        // tapped through the drawing layer
        View cell = cells(a).getChildAt(2);
        int[] at = new int[2];
        // Window coordinates are used because the events are sent to the decor view, which spans
        // the window.
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2, y = at[1] + cell.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // A down and an up at the same point 50 ms apart make a tap. Sending it from the root lets
        // the views stacked above the cells see it first.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must have started an activity for a result; if nothing was started, the call
        // gives null and the next line throws.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // Answers the picker as if it returned a yellow photo, then idles so the photo finishes
        // loading before the frame is drawn.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(Color.YELLOW)));
        shadowOf(Looper.getMainLooper()).idle();
        assertCells(a, frame(a), Color.RED, Color.GREEN, Color.YELLOW);
        // A width of 60, the same as the source file, shows the picked photo was not scaled down
        // on load.
        assertEquals(60, ((GCellView) cell).getImage().getWidth());
    }

    @Test
    public void aPhotoSentByAnotherAppFillsTheOneCellFrame() throws Exception {
        // A single ACTION_SEND with one stream uri and no layout extra; the asserts expect a frame
        // with one cell.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo(Color.BLUE));
        ImageEditActivity a = start(intent);
        assertEquals(1, cells(a).getChildCount());
        assertCells(a, frame(a), Color.BLUE);
    }

    @Test
    public void theMergeFrameStacksThePhotos() throws Exception {
        ImageEditActivity a = open(R.layout.frame_merge, Color.RED, Color.BLUE);
        ViewGroup cells = cells(a);
        // Equal edges mean the second photo starts exactly where the first ends, with no gap or
        // overlap.
        assertEquals(cells.getChildAt(0).getBottom(), cells.getChildAt(1).getTop());
        assertCells(a, frame(a), Color.RED, Color.BLUE);
    }

    @Test
    public void theMergeFrameOpenedWithoutPhotosKeepsACellToTap() throws Exception {
        // No colours gives an empty uri list, and the frame must still offer one cell.
        ImageEditActivity a = open(R.layout.frame_merge_h);
        assertEquals(1, cells(a).getChildCount());
        // The drawing layer's bitmap must be as tall as the frame, even when no photo has been
        // loaded.
        assertEquals(a.findViewById(R.id.frameview).getHeight(), ((PhotoCanvasView) a.findViewById(R.id.drawing)).getImage().getHeight());
    }

    @Test
    public void shareSendsAPngOfTheCellsUnderTheDrawingLayer() throws Exception {
        ImageEditActivity a = open(R.layout.frame3_01, COLORS);
        PhotoCanvasView drawing = (PhotoCanvasView) a.findViewById(R.id.drawing);
        // A white mark on the drawing layer; finding it at (5, 5) in the shared PNG shows that the
        // layer is drawn over the cells.
        drawing.getImage().setPixel(5, 5, Color.WHITE);
        // External storage is reported as mounted so the share path can write its PNG file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.Share).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream extra is a file uri, so its path can be decoded straight back into a bitmap.
        Bitmap png = BitmapFactory.decodeFile(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The same centre samples that passed on screen must pass in the PNG, so the export keeps
        // the on-screen geometry.
        assertCells(a, png, COLORS);
        assertEquals(Color.WHITE, png.getPixel(5, 5));
    }

    @Test
    public void settingTheSameBackgroundPictureAgainKeepsShowingIt() throws Exception {
        // The one-cell frame, opened with no photos, so the background is what shows at (5, 5).
        ImageEditActivity a = open(R.layout.frame1_01);
        GFrameView frame = (GFrameView) a.findViewById(R.id.frameview);
        Bitmap bg = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.GREEN);
        // The same bitmap is set twice; the second call must neither recycle it nor stop drawing
        // it.
        frame.setBgBitmap(bg);
        frame.setBgBitmap(bg);
        assertFalse(bg.isRecycled());
        assertEquals(Color.GREEN, frame(a).getPixel(5, 5));
    }

    /**
     * A w by h frame without a background drawable, showing a bw by bh background picture of
     * a colour per pixel, draws as that picture drawn into the rect at.
     */
    static void assertBackground(int w, int h, int bw, int bh, Rect at) {
        // A bare activity, so no editor layout sits around the frame.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bg = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bw; x++) {
            for (int y = 0; y < bh; y++) {
                // Each pixel gets its own colour. With sides of at most 40, 6 * 39 = 234 stays
                // under 255, so every pixel is distinct and in range, and any shift or stretch
                // changes the array.
                bg.setPixel(x, y, Color.rgb(6 * x, 6 * y, 255));
            }
        }
        Bitmap expected = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole picture scaled into at, and a null paint means no
        // filtering; the frame must match this pixel for pixel.
        new Canvas(expected).drawBitmap(bg, null, at, null);

        // No attribute set, so the frame has no background drawable and only the picture is drawn.
        GFrameView frame = new GFrameView(a, null);
        frame.setBgBitmap(bg);
        a.setContentView(frame, new ViewGroup.LayoutParams(w, h));
        shadowOf(Looper.getMainLooper()).idle();
        int[] want = new int[w * h], got = new int[w * h];
        expected.getPixels(want, 0, w, 0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ((View) frame.getParent()).draw(new Canvas(b));
        b.getPixels(got, 0, w, 0, 0, w, h);
        assertArrayEquals(want, got);
    }

    @Test
    public void theBackgroundPictureKeepsItsShapeAndIsCentredInTheFrame() {
        // a wide picture takes a wide frame's height, a tall frame's width
        assertBackground(300, 100, 40, 20, new Rect(50, 0, 250, 100));
        // Above, 40x20 into 300x100 scales by 5 to 200x100, with left (300 - 200) / 2 = 50. Here
        // it scales by 2.5 to 100x50, with top (300 - 50) / 2 = 125.
        assertBackground(100, 300, 40, 20, new Rect(0, 125, 100, 175));
        // a tall picture takes a wide frame's width, a tall frame's height
        assertBackground(300, 100, 20, 40, new Rect(0, -250, 300, 350));
        // A scale of 7.5 gives 150x300 and left (100 - 150) / 2 = -25.
        assertBackground(100, 300, 20, 40, new Rect(-25, 0, 125, 300));
    }

    @Test
    public void aCellOutsideAnyFrameDrawsItsPhoto() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A cell with no GFrameView around it must still draw its own image.
        GCellView cell = new GCellView(a);
        a.setContentView(cell, new ViewGroup.LayoutParams(60, 30));
        cell.setImage(BitmapFactory.decodeFile(photo(Color.BLUE).getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(b));
        // (30, 15) is the centre of the 60x30 view, which is the same size as the photo.
        assertEquals(Color.BLUE, b.getPixel(30, 15));
    }
}
