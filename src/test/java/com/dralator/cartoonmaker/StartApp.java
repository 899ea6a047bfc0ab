package com.dralator.cartoonmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralator.stubs.MediaStoreStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command, not a test (README, "Start"): starts the app under Robolectric as a phone
 * would, with MediaStoreStub serving the folder -Dphotos, on a 1080x1920 screen; writes the screen
 * to target/screen.png and prints what is on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The folder comes from -Dphotos, else "photos", relative to the working directory.
        File photos = new File(System.getProperty("photos", "photos")).getAbsoluteFile();
        MediaStoreStub.setFolder(photos);
        // The provider is registered before the activity starts, so its first query sees the
        // folder.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");

        // Robolectric has already created the manifest's Application, as the phone does first.
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first launcher activity of the package is used. get(0) throws if the manifest
        // declares none.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("Started " + app.getClass().getName() + ", then " + name + " on photos in " + photos);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(app, name)).setup().get();

        // Lets the delayed loads and background decodes finish, up to 10 s.
        View decor = activity.getWindow().getDecorView();
        // At least 5 rounds run. After that the loop goes on while any shown ImageView is still
        // empty, 100 rounds at most. Each round advances the looper 100 ms and sleeps 100 ms of
        // real time for background threads.
        for (int i = 0; i < 100 && (i < 5 || walk(decor, false)[1] > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The decor view's size is set by the qualifiers: 360x640 dp at xxhdpi's factor of 3 gives
        // 1080x1920.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/screen.png").getAbsoluteFile();
        // FileOutputStream throws if target does not exist under the working directory.
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + decor.getWidth() + "x" + decor.getHeight() + " written to " + png);
        System.out.println("On screen:");
        int[] images = walk(decor, true);
        System.out.println("  " + images[0] + " images showing a picture, " + images[1] + " empty");
    }

    /** Counts the on-screen ImageViews with and without a picture; prints the texts if asked. */
    private static int[] walk(View v, boolean print) {
        int[] images = new int[2];
        // A view that is hidden or off screen counts nothing, and neither do its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
            return images;
        if (print && v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        if (v instanceof ImageView)
            images[((ImageView) v).getDrawable() != null ? 0 : 1]++;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                int[] child = walk(((ViewGroup) v).getChildAt(i), print);
                images[0] += child[0];
                images[1] += child[1];
            }
        return images;
    }
}
