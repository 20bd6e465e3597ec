package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.loggedIn;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evretra.companyprofile.utils.ServerAPI;
import com.evretra.companyprofile.view.LoginActivity;
import com.evretra.companyprofile.view.MainActivity;
import com.evretra.companyprofile.view.SplashActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the splash and lets the permission screen pass with every permission allowed. */
    private SplashActivity start() {
        // Granted before the splash starts, so the permission screen it launches finds nothing
        // left to ask for.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent permission = nextStarted();
        assertEquals(TedPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Runs the permission screen on the intent the splash sent; each test then waits for
        // whatever the splash starts next.
        Robolectric.buildActivity(TedPermissionActivity.class, permission).setup();
        return splash;
    }

    @Test
    public void firstRunShowsTutorialThenLogin() {
        SplashActivity splash = start();
        Intent tutorial = nextStarted();
        assertEquals(3, tutorial.getParcelableArrayListExtra("tutorial_items").size());

        // Answering the tutorial with RESULT_OK moves the splash on to login and stores first as
        // false.
        shadowOf(splash).receiveResult(tutorial, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs().getBoolean("first", true));
    }

    @Test
    public void loggedInRefreshesAdAndAppsThenOpensHome() throws Exception {
        loggedIn();
        // The stale about value lets the test see that the splash replaced it with the backend's
        // answer.
        prefs().edit().putBoolean("first", false).putString("about", "lama").commit();
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).edit().putString("regId", "push-1").commit();
        start();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(prefs().getString("banner_url", "-").endsWith(".png"));
        assertFalse(prefs().getString("about", "lama").equals("lama"));
        assertEquals("-", prefs().getString("twt", null));
    }

    @Test
    public void takenSessionLogsOut() {
        prefs().edit().putBoolean("first", false).putBoolean("isLogin", true).putString("token", "lama").commit();
        SplashActivity splash = start();

        assertEquals("Seseorang masuk dengan akun anda !", dialogMessage());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's work finishes before isLogin and finishing are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("isLogin"));
        assertTrue(splash.isFinishing());
    }
}
