/*
 * Drives the app under Robolectric from its launch intent and reports the screen where it comes to
 * rest. start grants every requested permission and then loops. In each round, an intent the app
 * has started is built and set up as the new top activity, and the quiet counter is reset; after
 * that, 100 ms of real sleep and 100 ms of main-looper time pass. Once the rounds run out with no
 * new activity, the top activity's action bar title, its visible texts and a PNG of its window are
 * written. main runs this test through JUnit and exits with 0 on success and 1 otherwise.
 */
package com.evretra.companyprofile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a new user would: TestApp runs the backend stand-in
 * and creates the providers, the permissions that the manifest asks for are allowed, and the
 * launcher activity starts. Every activity that the app starts is started in turn until the app
 * settles; then the screen on top is printed and saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // A new activity sets quiet to 0 and the loop's increment then makes it 1, so 29 further
        // rounds with no new activity (about 2.9 s of sleep and looper time) must pass before the
        // loop ends.
        for (int quiet = 0; quiet < 30; quiet++) {
            if (intent != null) {
                // Each started intent must name an explicit component; its class is loaded by name
                // and has to be an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs create, start, post-create, resume and visible, so the activity is
                // fully shown before the next round.
                top = Robolectric.buildActivity(type, intent).setup().get();
                quiet = 0;
            }
            // The real sleep gives background threads time to deliver; idling the looper then runs
            // main-thread work posted within the next 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes one started intent, so several activities started together are set
            // up one per round, in order.
            intent = shadowOf(app).getNextStartedActivity();
        }

        System.out.println("Screen: " + top.getClass().getSimpleName());
        if (top instanceof AppCompatActivity && ((AppCompatActivity) top).getSupportActionBar() != null
                && ((AppCompatActivity) top).getSupportActionBar().isShowing()) {
            System.out.println("Title: " + ((AppCompatActivity) top).getSupportActionBar().getTitle());
        }
        View root = top.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the laid-out size of the decor view; the NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A view that is hidden or gone skips its whole subtree, so texts inside invisible
        // containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are printed depth-first in child order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
