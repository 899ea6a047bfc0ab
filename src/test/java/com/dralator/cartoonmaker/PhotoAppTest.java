/*
 * Checks that Robolectric builds the manifest's Application as PhotoApp under package
 * com.lanrinia.photo.app. It also checks that a string, a dimension and an animation from that
 * package's R resolve to usable values.
 */
package com.dralator.cartoonmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.AnimationUtils;

import com.lanrinia.photo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoAppTest {

    @Test
    public void manifestStartsPhotoAppWithItsResources() {
        PhotoApp app = (PhotoApp) RuntimeEnvironment.getApplication();
        assertEquals("com.lanrinia.photo.app", app.getPackageName());
        assertEquals("OK", app.getString(R.string.OK));
        assertTrue(app.getResources().getDimensionPixelSize(R.dimen.transform_ctrl) > 0);
        assertTrue(AnimationUtils.loadAnimation(app, R.anim.scale_bounce).getDuration() > 0);
    }
}
