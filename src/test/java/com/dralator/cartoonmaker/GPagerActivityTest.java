/*
 * Robolectric tests of the home screen GPagerActivity. Before each test, launch writes eleven PNG
 * photos into a temporary folder, has MediaStoreStub serve that folder as the "media" content
 * provider, and starts the activity. Tests walk the window's view tree with find and collect,
 * click views, and read the intents recorded by the shadow activity. Tests that load images first
 * route AsyncTask work to the paused executor loads, so no load runs until settle or runAll drains
 * it. overrideExecutor must therefore be called before the clicks or adapter calls that queue
 * loads.
 */
package com.dralator.cartoonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dralator.imageeditor.ImageEditActivity;
import com.dralator.stubs.MediaStoreStub;
import com.lanrinia.photo.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GPagerActivityTest {

    /**
     * A fresh folder for each test; both the photo files and the MediaStore stub point at it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in launch and shared by every test.
     */
    private GPagerActivity home;
    /** Holds the image loads until a test runs them. */
    private final PausedExecutorService loads = new PausedExecutorService();

    /** Eleven photos, the newest taken today and ten taken two days ago, served by MediaStore. */
    @Before
    public void launch() throws Exception {
        // p0 is stamped now, so it falls on today; p1 to p10 are stamped two days back less i
        // seconds, so they share one earlier day in a fixed order. For i = 3 that is now -
        // 172800000 - 3000. Those two days give the two date lists expected later.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 11; i++) {
            // writePhoto is borrowed from the editor tests, so every photo is the same 60x40
            // striped PNG.
            File f = GPhotoAppActivityTest.writePhoto(folder.getRoot(), "p" + i + ".png");
            f.setLastModified(i == 0 ? now : now - 2 * 86400000L - i * 1000);
        }
        // The folder is set before the provider is registered and the activity is built, so any
        // query made during setup already sees all eleven photos.
        MediaStoreStub.setFolder(folder.getRoot());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        // setup() drives the activity through create, start and resume; the idle then runs the
        // main-thread work those steps posted.
        home = Robolectric.buildActivity(GPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the loads and their results until none is left. */
    private void settle() {
        // The do-while idles at least once, even with nothing queued. runAll returns how many
        // tasks it ran, and results delivered on the main looper may queue further loads, so the
        // loop repeats until a pass runs none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (loads.runAll() > 0);
    }

    /**
     * Ten cells start their loads; the user scrolls on before any finishes, so each cell is
     * recycled for another photo and its load cancelled. The ten new loads take the freed slots,
     * so one round shows every cell's photo.
     */
    private void recycleRunningCells(GridView grid) {
        // Drains the loads left by the first layout so that only the loads queued below are
        // pending. Each cell is then handed to the next position: cells[0] goes from photo 0 to
        // photo 1, and cells[9] from photo 9 to photo 10.
        settle();
        ListAdapter photos = grid.getAdapter();
        ImageView[] cells = new ImageView[10];
        for (int i = 0; i < 10; i++)
            cells[i] = (ImageView) photos.getView(i, null, grid);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10; i++)
            photos.getView(i + 1, cells[i], grid);
        shadowOf(Looper.getMainLooper()).idle();
        // A single runAll rather than settle, because the check is that one round is enough.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (ImageView cell : cells)
            assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    /**
     * Depth-first and pre-order; a matching ViewGroup is added and its children are still
     * searched.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v))
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /**
     * Starts at the decor view, so views added with addContentView are found as well as the
     * layout's.
     */
    private List<View> find(Class<?> type) {
        List<View> out = new ArrayList<View>();
        collect(home.getWindow().getDecorView(), type, out);
        return out;
    }

    @Test
    public void photosShowByDayAndATapOpensTheEditor() {
        // One list per day, from the timestamps set in launch: today (p0) and two days ago (p1 to
        // p10).
        List<View> days = find(GDateFileListView.class);
        assertEquals(2, days.size());
        List<View> photos = new ArrayList<View>();
        // The first ImageView of today's list is p0, the only photo stamped now.
        collect(days.get(0), android.widget.ImageView.class, photos);
        photos.get(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GPhotoAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(folder.getRoot(), "p0.png").getPath(), started.getStringExtra("path"));
    }

    /** Cancelling the date list's running load goes on to the next one queued. */
    @Test
    public void cancellingTheRunningLoadStartsTheNext() {
        // Installed before any task is built, so both loads wait in loads until settle.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        GAsyncImageTaskManager manager = new GAsyncImageTaskManager();
        GAsyncImageTask[] tasks = new GAsyncImageTask[2];
        // Ends as the second task's view; the assertion below reads only that view.
        ImageView next = null;
        for (int i = 0; i < 2; i++) {
            next = new ImageView(home);
            home.addContentView(next, new ViewGroup.LayoutParams(100, 100));
            ImageData photo = new ImageData();
            photo._path = new File(folder.getRoot(), "p" + i + ".png").getPath();
            tasks[i] = new GAsyncImageTask(next, true);
            tasks[i].setImageData(photo);
            manager.put(tasks[i]);
        }
        // The first task is cancelled after execute and before any background work has run. next
        // can only get a bitmap if the manager goes on to run tasks[1].
        manager.execute();
        manager.cancel(tasks[0]);
        settle();
        assertNotNull(((BitmapDrawable) next.getDrawable()).getBitmap());
    }

    @Test
    public void gridModeShowsTheGrid() {
        ShadowPausedAsyncTask.overrideExecutor(loads);
        // The grid is expected to show all eleven photos across both days, not one day's list.
        home.findViewById(R.id.grid_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) home.findViewById(R.id.filelist);
        assertTrue(grid.isShown());
        assertEquals(11, grid.getAdapter().getCount());
        recycleRunningCells(grid);
    }

    @Test
    public void cameraAndGalleryResultsOpenTheEditor() {
        // The camera intent is expected to name an output file temp.jpg. A RESULT_OK with null
        // data must still open the editor on that path, with type "temp".
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.Camerabtn).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp.jpg", out.getLastPathSegment());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(out.getPath(), editor.getStringExtra("path"));
        assertEquals("temp", editor.getStringExtra("type"));

        home.findViewById(R.id.Gallerybtn).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The external images URI with row id 1 appended, standing for the item the gallery
        // returns.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        editor = shadow.getNextStartedActivity();
        assertEquals(GPhotoAppActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(picked, editor.getParcelableExtra("uri"));
        // The editor is given both the picked URI and a path to a file that exists on disk.
        assertTrue(new File(editor.getStringExtra("path")).exists());
    }

    @Test
    public void aFrameTileTakesNinePhotosAtMostToTheCollage() {
        // The frame button and then tile frame3_01 are clicked; the confirm bar must become
        // visible and the local grid must be ready for selection.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        home.findViewById(R.id.CreateFramebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.frame3_01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.m_confirm).getVisibility());
        GridView grid = (GridView) home.findViewById(R.id.localfilelist);
        // Runs the recycling check first, so no loads are pending when items are clicked.
        recycleRunningCells(grid);
        for (int i = 0; i < 10; i++)
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        assertEquals(9, home.mSelectItemList.size());

        home.findViewById(R.id.m_next).performClick();
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, collage.getAction());
        // The tile's layout id is passed on, together with nine URIs, newest photo first.
        assertEquals(R.layout.frame3_01, collage.getIntExtra("layout", 0));
        ArrayList<Uri> sent = collage.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(9, sent.size());
        assertEquals(new File(folder.getRoot(), "p0.png").getPath(), sent.get(0).getPath());
    }
}
