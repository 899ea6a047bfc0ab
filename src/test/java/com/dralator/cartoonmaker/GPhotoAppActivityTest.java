/*
 * Robolectric tests of the photo editor GPhotoAppActivity and its filter grid, curves, saturation
 * slider, share button and error popup. Each test writes a 60x40 striped PNG with writePhoto and
 * opens the editor on its path with open. It then drives a control and reads pixels back from the
 * PhotoCanvasView returned by canvas. The filter grid tests use waitFor, which sleeps in real time
 * between looper idles so that preview work off the main thread can finish.
 */
package com.dralator.cartoonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralator.cartoonmaker.view.CustomSeekBar;
import com.dralator.cartoonmaker.view.FilterGridView;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.dralator.imagesdk.filter.NativeFilter.FilterType;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GPhotoAppActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 60x40 photo: red, green and blue thirds. */
    static File writePhoto(File dir, String name) throws Exception {
        // The columns x 0–19 are red, 20–39 green and 40–59 blue in every row. The tests probe (5,
        // 5) for red, (30, 20) for green and (55, 35) for blue.
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                bmp.setPixel(x, y, x < 20 ? Color.RED : x < 40 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality argument, so the decoded pixels are exactly RED,
        // GREEN and BLUE. The stream is closed before the file is returned, so the data is written
        // before anything reads it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The editor opened on a path, as the home screen opens it. */
    static ActivityController<GPhotoAppActivity> open(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("path", path);
        // visible() attaches the window, so views are laid out and sized; the curves test needs a
        // real width and height. The idle runs the work the activity posted while opening.
        ActivityController<GPhotoAppActivity> c = Robolectric.buildActivity(GPhotoAppActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static PhotoCanvasView canvas(Activity a) {
        return (PhotoCanvasView) a.findViewById(R.id.MainImageView);
    }

    @Test
    public void opensThePhotoOnTheCanvas() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        // A width of 60 shows the photo reached the canvas at full size.
        Bitmap shown = canvas(a).getImage();
        assertEquals(60, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.BLUE, shown.getPixel(55, 35));
    }

    @Test
    public void aFilterFromTheDrawerChangesThePhotoAndCancelRestoresIt() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        a.findViewById(R.id.open_filter).performClick();
        GridView grid = (GridView) a.findViewById(R.id.filtergrid);
        // InkWellFilter, black and white, is the 34th of the grid's list
        int pos = 33;
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        int c = canvas(a).getImage().getPixel(30, 20);
        // The pixel from the green stripe must change, and equal red and green channels mean a
        // grey.
        assertTrue(c != Color.GREEN && Color.red(c) == Color.green(c));

        // The search is scoped to the filter drawer, so its own cancel button is clicked.
        // Cancelling must bring back the exact original green.
        a.findViewById(R.id.filterdrawer).findViewById(R.id.cancelbtn).performClick();
        assertEquals(Color.GREEN, canvas(a).getImage().getPixel(30, 20));
    }

    /** Idles the main looper until done holds (5 s at most), so preview jobs can finish. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so 200 waits of 25 ms give at most 5 s. The
        // loop ends silently on timeout, and the assertion that follows then fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Bitmap shown(View cell) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) cell).getDrawable();
        // null means the cell has no drawable yet; the cast assumes any drawable is a
        // BitmapDrawable.
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void filterGridCellsShowTheirOwnPreviewAndKeepTheCachedOnes() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        GridView grid = (GridView) a.findViewById(R.id.filtergrid);
        FilterGridView.FilterAdapter ad = (FilterGridView.FilterAdapter) grid.getAdapter();
        // Two entries, so position 0 is Original and position 1 is InkWellFilter. The test treats
        // getItem(i) as the preview bitmap for position i.
        ad.setFilterList(new FilterType[] { FilterType.Original, FilterType.InkWellFilter });
        ad.getView(0, null, grid);
        waitFor(() -> shown(grid.getChildAt(0)) == ad.getItem(0));
        // a cell handed to position 0 before its preview of position 1 is done
        View cell = ad.getView(1, null, grid);
        // The cell is reused for position 0 while the preview for position 1 is still pending. A
        // late preview for position 1 must not land in it.
        ad.getView(0, cell, grid);
        waitFor(() -> shown(grid.getChildAt(1)) == ad.getItem(1));
        assertSame(ad.getItem(0), shown(cell));
        // a cell handed on leaves its cached preview alive
        Bitmap kept = shown(grid.getChildAt(0));
        ad.getView(1, grid.getChildAt(0), grid);
        // Handing the cell on must not recycle the bitmap it showed, because the adapter still
        // holds that bitmap as a cached preview.
        assertFalse(kept.isRecycled());
        assertSame(ad.getItem(1), shown(grid.getChildAt(0)));
    }

    @Test
    public void aNewPhotoGivesTheGridNewCirclePreviews() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        FilterGridView grid = (FilterGridView) a.findViewById(R.id.filtergrid);
        grid.setDrawCircle(true);
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // Gives the grid a new all-blue source, so every preview has to be rebuilt.
        grid.preView(blue);
        // position 0 is Original
        grid.getAdapter().getView(0, null, grid);
        Bitmap pending = (Bitmap) grid.getAdapter().getItem(0);
        // Waits until the old preview is recycled or replaced; either one shows the new photo has
        // been taken up.
        waitFor(() -> pending.isRecycled() || grid.getAdapter().getItem(0) != pending);
        Bitmap b = (Bitmap) grid.getAdapter().getItem(0);
        assertFalse(b.isRecycled());
        assertEquals(Color.BLUE, b.getPixel(30, 20));
        // A transparent corner shows the preview was drawn as a circle; the blue centre shows it
        // came from the new photo.
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
    }

    @Test
    public void curvesKeepTwoKnotsWhenTheEndsAreDraggedTogether() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        View curves = ((ViewGroup) a.findViewById(R.id.curves)).getChildAt(0);
        // The view must already be laid out for these sizes to be non-zero, which open's visible()
        // provides.
        int w = curves.getWidth(), h = curves.getHeight();
        // the top-right end knot dropped next to the bottom-left one
        curves.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w, 0, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 4, h - 4, 0));
        curves.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 4, h - 4, 0));
        // No assertion: the test passes if drawing the curve with its ends 4 px apart throws
        // nothing.
        curves.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void saturationAtZeroGreysThePhoto() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        ((CustomSeekBar) a.findViewById(R.id.saturationSeek)).setProgress(0);
        int c = canvas(a).getImage().getPixel(5, 5);
        assertEquals(Color.red(c), Color.green(c), 2);
        assertEquals(Color.green(c), Color.blue(c), 2);
    }

    @Test
    public void shareWritesAPngOfThePhotoAndSendsIt() throws Exception {
        GPhotoAppActivity a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        a.findViewById(R.id.Share).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is read as a plain file path and must decode to the full 60x40 photo,
        // green in the middle.
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(30, 20));
        // Sharing is expected to set RESULT_OK on the editor as well.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void anUnreadablePhotoIsToldToTheUser() {
        // The path names a file never written, so the canvas must stay empty and the popup must
        // show the can't-open text.
        GPhotoAppActivity a = open(new File(folder.getRoot(), "missing.jpg").getPath()).get();
        assertNull(canvas(a).getImage());
        View popup = a.findViewById(R.id.popupdlg);
        assertNotNull(popup);
        assertTrue(a.findViewById(R.id.popupdlg_bg).isShown());
        assertEquals(a.getString(R.string.Cannot_open_photo), ((TextView) popup).getText().toString());
    }
}
