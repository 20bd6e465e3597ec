package com.evretra.companyprofile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.evretra.companyprofile.utils.ServerAPI;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared steps of the tests: accounts on the backend stand-in, the stored session, and waiting for
 * the app's background requests while the main looper runs.
 */
public class TestSupport {
    public static final String PASSWORD = "rahasia1";

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
    }

    public static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@contoh.id";
    }

    /** Registers a new account on the stand-in and returns its register answer. */
    public static JSONObject register(String email) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", PASSWORD);
        params.put("pin", "1234");
        params.put("nama", "Budi Santoso");
        params.put("alamat", "Jalan Merdeka 1");
        params.put("telp", "081234567890");
        params.put("package", "com.evretra.caminsel");
        params.put("imei", "test");
        ServerAPI.Result result = ServerAPI.post("register", params);
        return new JSONObject(result.body);
    }

    /** A new account whose session is stored as the app stores it after login; returns the email. */
    public static String loggedIn() throws Exception {
        String email = newEmail();
        prefs().edit().putString("token", register(email).getString("token"))
                .putString("name", "Budi Santoso").putBoolean("isLogin", true).commit();
        return email;
    }

    /** Runs the step while the backend stand-in is stopped, then starts it again on its port. */
    public static void withoutServer(Runnable step) throws Exception {
        int port = URI.create(TestApp.backend.baseUrl()).getPort();
        TestApp.backend.stop();
        try {
            step.run();
        } finally {
            TestApp.backend = BackendServer.start(port);
        }
    }

    /** Runs the main looper, letting real time pass for background requests, until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until a dialog other than a progress dialog shows, and returns its message. */
    public static String dialogMessage() {
        waitFor(() -> message(ShadowDialog.getLatestDialog()) != null);
        return message(ShadowDialog.getLatestDialog()).toString();
    }

    private static CharSequence message(Dialog dialog) {
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText();
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
