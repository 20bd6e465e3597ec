/*
 * Robolectric test of NotifActivity's list of notifications kept through DBHandler. The test
 * stores rows with timestamps and opens the screen from the home button. It then compares the
 * titles shown top down, read through titles, with the timestamps left in the database, read
 * through stored. delete taps a row's delete icon and answers the confirmation dialog, and local
 * broadcasts on prefs_notification_channel are checked to reload the list only while the screen is
 * started.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.app;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.retrofit.model.Notifikasi;
import com.evretra.companyprofile.utils.DBHandler;
import com.evretra.companyprofile.view.MainActivity;
import com.evretra.companyprofile.view.NotifActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The stored notifications list. */
@RunWith(RobolectricTestRunner.class)
public class NotifTest {
    /**
     * Built on the application context, so rows added here show up in the screen's list.
     */
    private final DBHandler db = new DBHandler(app());
    private RecyclerView list;

    /** The titles shown, top down, after the main looper settles. */
    private String titles() {
        // Idling first lets pending adapter updates lay out before the children are read. Only
        // laid-out children are seen, which covers these few rows.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.titleTV)).getText()).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Timestamps are listed in the order getAllNotif returns them.
     */
    private String stored() {
        StringBuilder s = new StringBuilder();
        for (Notifikasi n : db.getAllNotif()) {
            s.append(n.getTimeStamp()).append(' ');
        }
        return s.toString().trim();
    }

    /** Taps the delete icon of a row and answers the confirmation. */
    private void delete(int row, int button) {
        list.getChildAt(row).findViewById(R.id.deleteIVS1).performClick();
        // The cast requires the confirmation to be the androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hapus notifikasi?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void listsNewestFirstDeletesAfterConfirmationAndReloadsWhileStarted() {
        // The rows are inserted out of time order. Timestamps 1000, 3000 and 2000 must show as
        // Baru, Tengah, Lama, newest first.
        db.addNotif("Lama", "a", "1000");
        db.addNotif("Baru", "b", "3000");
        db.addNotif("Tengah", "c", "2000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.notifTV).performClick();
        Intent open = nextStarted();
        ActivityController<NotifActivity> notif = Robolectric.buildActivity(NotifActivity.class, open).setup();
        list = notif.get().findViewById(R.id.listRV);
        assertEquals("Baru Tengah Lama", titles());

        // Row 1 is Tengah. The negative button keeps it, while the positive one removes it from
        // both the list and the database.
        delete(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Baru Tengah Lama", titles());
        delete(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Baru Lama", titles());
        assertEquals("3000 1000", stored());

        db.addNotif("Kabar", "d", "4000");
        // While the screen is started, the broadcast reloads the list, so Kabar at 4000 comes
        // first.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("prefs_notification_channel"));
        assertEquals("Kabar Baru Lama", titles());

        // After pause and stop, the added Info row and its broadcast leave the adapter at 3 items,
        // not 4.
        notif.pause().stop();
        db.addNotif("Info", "e", "5000");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("prefs_notification_channel"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
