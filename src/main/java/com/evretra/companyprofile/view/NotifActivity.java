/*
 * Shows the notifications that DBHandler has stored as a list, and opens one in a dialog on a row
 * tap or when the launching intent names its time stamp. The activity owns one list that the
 * adapter also holds. load refills that list in place and redraws it, both at creation and
 * whenever a local broadcast on "prefs_notification_channel" arrives. The receiver is registered
 * in onStart and removed in onStop, and onStart does not reload, so a broadcast sent while the
 * screen is stopped is missed.
 */
package com.evretra.companyprofile.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.adapter.NotifikasiAdapter;
import com.evretra.companyprofile.retrofit.model.Notifikasi;
import com.evretra.companyprofile.utils.DBHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored notifications. Started from a system notification with the extra "id" (its
 * time stamp), it also shows that notification. While started, it reloads when the messaging
 * service stores a new one.
 */
public class NotifActivity extends AppCompatActivity {
    /**
     * The row-tap callback reads this field by position, so tap positions match the adapter's rows
     * only while both share this one list instance.
     */
    List<Notifikasi> list = new ArrayList<>();
    NotifikasiAdapter adapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifikasi");
        }

        RecyclerView listRV = findViewById(R.id.listRV);
        listRV.setLayoutManager(new LinearLayoutManager(this));
        // The list entry is looked up when the tap happens, so after a reload a tap shows whatever
        // entry now sits at that position.
        adapter = new NotifikasiAdapter(this, list, pos -> showNotif(list.get(pos)));
        listRV.setAdapter(adapter);
        // This must run before the id lookup below, because until it runs the list is empty and no
        // dialog could match.
        load();

        // A missing extra gives null and skips the lookup. Each matching time stamp opens its own
        // dialog, so two stored notifications with the same stamp open two stacked dialogs.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            for (Notifikasi notif : list) {
                if (id.equals(notif.getTimeStamp())) {
                    showNotif(notif);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This pairs with the unregister in onStop, so the receiver is active only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("prefs_notification_channel"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Refills the list the adapter holds, so its deletes keep working on the same list.
     */
    private void load() {
        list.clear();
        // All stored rows replace the old content, so five shown rows followed by three stored
        // rows leave three.
        list.addAll(new DBHandler(this).getAllNotif());
        adapter.notifyDataSetChanged();
    }

    private void showNotif(Notifikasi notif) {
        new AlertDialog.Builder(this)
                .setTitle(notif.getTitle())
                .setMessage(notif.getMessage())
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
