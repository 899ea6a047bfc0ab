package com.dralator.cartoonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralator.cartoonmaker.view.CustomSeekBar;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.io.FileOutputStream;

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
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                bmp.setPixel(x, y, x < 20 ? Color.RED : x < 40 ? Color.GREEN : Color.BLUE);
            }
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The editor opened on a path, as the home screen opens it. */
    static ActivityController<GPhotoAppActivity> open(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("path", path);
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
        assertTrue(c != Color.GREEN && Color.red(c) == Color.green(c));

        a.findViewById(R.id.filterdrawer).findViewById(R.id.cancelbtn).performClick();
        assertEquals(Color.GREEN, canvas(a).getImage().getPixel(30, 20));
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
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(30, 20));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void anUnreadablePhotoIsToldToTheUser() {
        GPhotoAppActivity a = open(new File(folder.getRoot(), "missing.jpg").getPath()).get();
        assertNull(canvas(a).getImage());
        View popup = a.findViewById(R.id.popupdlg);
        assertNotNull(popup);
        assertTrue(a.findViewById(R.id.popupdlg_bg).isShown());
        assertEquals(a.getString(R.string.Cannot_open_photo), ((TextView) popup).getText().toString());
    }
}
