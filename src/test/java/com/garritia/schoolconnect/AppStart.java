/*
 * Runs one cold start of the app under Robolectric with native graphics and saves the screen it
 * ends on as a PNG. It starts the SchoolServer first, then builds the launcher activity from the
 * package manager's launch intent. It then keeps building whichever activity the current one
 * starts, until one starts nothing within the wait window. That last activity's decor view is
 * drawn into a bitmap and written under target.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the school server stand-in, then the manifest's launcher activity as Android starts it; each
 * activity it hands on to is started in turn until the app settles, and that screen is saved to target/app-start.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before any activity is set up, so requests made during the first
        // screen's setup find it running.
        SchoolServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop stops when a screen starts no activity in time; intent is then null and
        // activity holds the screen the app settled on.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            activity = controller.get();
            // Each screen gets up to 50 rounds of 100 ms of looper time plus a 20 ms real sleep,
            // about 5 s of simulated time. This lets delayed handlers and background threads start
            // the next screen. The assignment in the condition ends the wait as soon as one does.
            for (int i = 0; i < 50 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        // The decor view has a size only because visible() attached the window and laid it out. A
        // zero width or height would make createBitmap throw.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App settled on " + activity.getClass().getName() + "; screen saved to " + png.getPath());
    }
}
