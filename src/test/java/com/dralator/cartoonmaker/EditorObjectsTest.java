/*
 * Robolectric tests that drive the editor's object features the way a user would: clicks on
 * headline buttons, replies to started activities and dialogs, and touches on the canvas. Before
 * each test the editor opens on a photo written into a temporary folder, and the canvas view is
 * fetched once for all assertions. Results are checked in two places: the canvas's object list and
 * selection, and the PNG that the Share button writes, read back pixel by pixel. tap must come
 * before any button that acts on the selected object.
 */
package com.dralator.cartoonmaker;

import static com.dralator.cartoonmaker.GPhotoAppActivityTest.canvas;
import static com.dralator.cartoonmaker.GPhotoAppActivityTest.open;
import static com.dralator.cartoonmaker.GPhotoAppActivityTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dralator.cartoonmaker.object.GObject;
import com.dralator.cartoonmaker.object.GTextObject;
import com.dralator.cartoonmaker.view.PhotoCanvasView;
import com.dralator.cartoonmaker.view.TextPropertyView;
import com.lanrinia.photo.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Stickers, text, light and layers in the editor, opened on GPhotoAppActivityTest's 60x40 photo. */
@RunWith(RobolectricTestRunner.class)
public class EditorObjectsTest {

    /**
     * A fresh folder per test holds the photo, and JUnit deletes it afterwards, so tests never see
     * one another's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GPhotoAppActivity a;
    private PhotoCanvasView view;

    @Before
    public void openEditor() throws Exception {
        // writePhoto puts the test photo in the folder, and get unwraps the activity from open's
        // result.
        a = open(writePhoto(folder.getRoot(), "p.png").getPath()).get();
        view = canvas(a);
    }

    /** Picks a sticker as GStickerActivity answers it. */
    private GObject addSticker(String asset) {
        a.findViewById(R.id.input_sticker).performClick();
        // Clicking the sticker button must have started GStickerActivity for a result. The reply
        // carries the asset path in the extra "value", as the picker would send it.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GStickerActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("value", asset));
        // The new sticker is taken to be the last entry of mObjectList, so the editor is expected
        // to append it.
        return view.mObjectList.get(view.mObjectList.size() - 1);
    }

    private int centreColour(String asset) {
        // This pixel is compared with the saved photo's pixel at (30, 20), where a centred
        // sticker's middle falls.
        return a.decodeAsset(asset).getPixel(32, 32);
    }

    /** Taps the canvas on the object, as a finger does, after a frame has placed it on screen. */
    private void tap(GObject o) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect r = o.getDrawRect();
        // A down and an up at the same point 10 ms apart, with no move between them, form a tap on
        // the object's drawn centre.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /** The PNG that Share writes. */
    private Bitmap saved() {
        a.findViewById(R.id.Share).performClick();
        // Share hands its file on as Intent.EXTRA_STREAM. The URI's path is decoded directly, so
        // it must name a local file.
        Uri uri = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        return BitmapFactory.decodeFile(uri.getPath());
    }

    private static int count(Bitmap b, int colour) {
        // Only exact ARGB matches count, alpha included, so an antialiased edge pixel of a
        // different shade does not count.
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == colour) n++;
        return n;
    }

    @Test
    public void aChosenStickerLandsAtTheImageCentreAndIsSaved() {
        GObject o = addSticker("icons/sticker_01.png");
        // A delta of 1 lets the rect's centre round either way around the 60x40 photo's centre
        // (30, 20).
        assertEquals(30, o.getRect().centerX(), 1);
        assertEquals(20, o.getRect().centerY(), 1);
        assertEquals(centreColour("icons/sticker_01.png"), saved().getPixel(30, 20));
    }

    @Test
    public void textIsSavedAndTakesTheColourPickedInItsProperties() {
        a.findViewById(R.id.input_text).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("W");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs pending work, so the dialog's result reaches the canvas
        // before the list is read. The list was empty, so the text is at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        GTextObject text = (GTextObject) view.mObjectList.get(0);
        assertTrue(count(saved(), text.getTextColor()) > 0);

        tap(text);
        TextPropertyView prop = (TextPropertyView) a.findViewById(R.id.textproperty);
        assertTrue(prop.isShown());
        // Tapping the text selects it and shows its property view, which carries the same text
        // object as its tag.
        assertSame(text, prop.getTag());
        // the yellow preset
        ((ViewGroup) prop.findViewById(R.id.textcolors)).getChildAt(3).performClick();
        assertTrue(count(saved(), Color.YELLOW) > 0);
    }

    @Test
    public void aDraggedStickerStaysUnderTheFinger() {
        GObject o = addSticker("icons/sticker_01.png");
        tap(o);
        // The rect is copied before the drag so the starting position stays fixed for the
        // comparisons below.
        Rect r = new Rect(o.getDrawRect());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // These events follow the tap's (times 20 and 30, after 0 and 10) and move the finger by
        // (20, 10) screen pixels. The drawn rect must shift by exactly the same amount.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, r.centerX() + 20, r.centerY() + 10, 0));
        assertEquals(r.left + 20, o.getDrawRect().left);
        assertEquals(r.top + 10, o.getDrawRect().top);
    }

    @Test
    public void upAndDownMoveTheSelectedObjectInTheDrawingOrder() {
        GObject under = addSticker("icons/sticker_01.png");
        GObject over = addSticker("icons/sticker_02.png");
        // over was added last. Tapping selects it, and layer down moves it to index 0, drawn
        // first, so under's centre colour shows at (30, 20).
        tap(over);
        a.findViewById(R.id.layer_down_btn).performClick();
        assertSame(over, view.mObjectList.get(0));
        assertEquals(centreColour("icons/sticker_01.png"), saved().getPixel(30, 20));
        // Layer up reverses this: under returns to index 0, and over, drawn on top, shows at the
        // centre again.
        a.findViewById(R.id.layer_up_btn).performClick();
        assertSame(under, view.mObjectList.get(0));
        assertEquals(centreColour("icons/sticker_02.png"), saved().getPixel(30, 20));
    }

    @Test
    public void deleteRemovesTheSelectedObject() {
        GObject o = addSticker("icons/sticker_01.png");
        tap(o);
        assertSame(o, view.getSelectedObject());
        a.findViewById(R.id.layer_del_btn).performClick();
        assertTrue(view.mObjectList.isEmpty());
        assertNull(view.getSelectedObject());
        // With the sticker gone, the saved centre shows the photo itself, whose middle is green.
        assertEquals(Color.GREEN, saved().getPixel(30, 20));
    }

    @Test
    public void aLightChangesTheImageAndCancelRemovesIt() {
        // The photo saved before any light is the baseline for both later saves.
        Bitmap photo = saved();
        a.findViewById(R.id.input_light).performClick();
        // The light button adds its object at once, with no picker in between.
        assertEquals(1, view.mObjectList.size());
        assertFalse(saved().sameAs(photo));
        // The cancel button is looked up inside the light menu because other menus use the same
        // id.
        a.findViewById(R.id.light_menu).findViewById(R.id.cancelbtn).performClick();
        assertTrue(view.mObjectList.isEmpty());
        assertTrue(saved().sameAs(photo));
    }
}
