/*
 * Robolectric tests of MyFirebaseMessagingService, whose callbacks are called directly. A new
 * token is checked both in the ah_firebase preferences and in the registrationComplete broadcast
 * caught by listen. receive hands the service a RemoteMessage carrying a data payload and a
 * notification payload. When logged in, that message must be stored, broadcast and shown as a
 * system notification that opens NotifActivity; when logged out, nothing is kept or shown.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.app;
import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evretra.companyprofile.retrofit.model.Notifikasi;
import com.evretra.companyprofile.service.MyFirebaseMessagingService;
import com.evretra.companyprofile.utils.DBHandler;
import com.evretra.companyprofile.view.NotifActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Push tokens and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /** Collects the local broadcasts of one action. */
    private static List<Intent> listen(String action) {
        // The receiver adds each matching intent to the returned list, so the caller sees only
        // broadcasts sent after registering.
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /** A message with a data payload and a notification payload. */
    private void receive() {
        Bundle b = new Bundle();
        b.putString("title", "Promo");
        b.putString("body", "Diskon 50%");
        // The plain title and body keys are the data part, which the test expects stored in the
        // database. The gcm.n keys carry the notification part, whose title and text the test
        // expects on the system notification.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Kabar");
        b.putString("gcm.n.body", "Ada promo");
        service.onMessageReceived(new RemoteMessage(b));
        // Idling runs the work that the service posts to the main looper before the checks read
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        List<Intent> got = listen("registrationComplete");
        service.onNewToken("push-9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("push-9", app().getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertEquals("push-9", got.get(0).getStringExtra("token"));
    }

    @Test
    public void loggedInMessageIsStoredBroadcastAndShownOpeningIt() {
        // The message is handled only when isLogin is set, as the logged-out test shows.
        prefs().edit().putBoolean("isLogin", true).commit();
        List<Intent> got = listen("prefs_notification_channel");
        receive();

        List<Notifikasi> rows = new DBHandler(app()).getAllNotif();
        assertEquals(1, rows.size());
        assertEquals("Promo", rows.get(0).getTitle());
        assertEquals("Diskon 50%", rows.get(0).getMessage());
        assertEquals(1, got.size());

        Notification n = shown().get(0);
        assertEquals("Kabar", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ada promo", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent carries the stored row's timestamp as id. Opening
        // NotifActivity with that intent must show the row's message in a dialog.
        assertEquals(rows.get(0).getTimeStamp(), open.getStringExtra("id"));
        Robolectric.buildActivity(NotifActivity.class, open).setup();
        assertEquals("Diskon 50%", dialogMessage());
    }

    @Test
    public void loggedOutMessageIsIgnored() {
        // With isLogin unset, the same message leaves both the database and the notification list
        // empty.
        receive();
        assertTrue(new DBHandler(app()).getAllNotif().isEmpty());
        assertTrue(shown().isEmpty());
    }
}
