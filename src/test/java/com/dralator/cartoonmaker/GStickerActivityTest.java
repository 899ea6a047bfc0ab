/*
 * Robolectric tests of the sticker picker GStickerActivity and of GAssetIconArrayAdapter. One test
 * expects the grid's items to be the names in the "icons" asset folder, and a tap to return
 * "icons/" + name and finish. The other hands a cell showing a real icon to an asset that cannot
 * be read, and expects the cell to be left empty.
 */
package com.dralator.cartoonmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.lanrinia.photo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GStickerActivityTest {

    @Test
    public void listsTheIconsAndReturnsTheTappedOne() throws Exception {
        GStickerActivity a = Robolectric.setupActivity(GStickerActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.stickerlist);
        ListAdapter icons = grid.getAdapter();
        String[] files = new String[icons.getCount()];
        for (int i = 0; i < files.length; i++) files[i] = (String) icons.getItem(i);
        // assertArrayEquals checks both the count and the order of the names.
        assertArrayEquals(a.getAssets().list("icons"), files);

        // Position 2 must return the third name, with the "icons/" prefix added.
        grid.performItemClick(icons.getView(2, null, grid), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("icons/" + files[2], shadowOf(a).getResultIntent().getStringExtra("value"));
        assertTrue(a.isFinishing());
    }

    /** A reused cell whose next icon cannot be read is left empty, not showing the freed icon. */
    @Test
    public void aCellWhoseIconFailsIsLeftEmpty() {
        GStickerActivity a = Robolectric.setupActivity(GStickerActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.stickerlist);
        GAssetIconArrayAdapter icons = new GAssetIconArrayAdapter(a, 0);
        // The first item is a real asset name taken from the activity's grid; "missing.png" names
        // no asset.
        icons.add(grid.getAdapter().getItem(0));
        icons.add("missing.png");
        ImageView cell = (ImageView) icons.getView(0, null, grid);
        assertNotNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
        icons.getView(1, cell, grid);
        // The cell is expected to keep a BitmapDrawable whose bitmap is null, rather than lose its
        // drawable, so the cast still holds.
        assertNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
    }
}
