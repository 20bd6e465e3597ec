/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken stores the device token in the
 * "ah_firebase" preferences and broadcasts it locally as "registrationComplete". onMessageReceived
 * acts only when the "isLogin" flag in "CPPrefsEVRETRA" is true. For a logged-in user, a data
 * payload's title and body are saved through DBHandler with the arrival time and announced by a
 * local broadcast. A notification payload is shown as a system notification that opens
 * NotifActivity.
 */
package com.evretra.companyprofile.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.DBHandler;
import com.evretra.companyprofile.utils.NotificationUtils;
import com.evretra.companyprofile.view.NotifActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * this is channel id to show notifications
     */
    private static final String CHANNEL_ID = "main_channel";

    /**
     * Log tag
     */
    private static final String TAG = "MyFirebaseMessagingServ";
    SharedPreferences pref;
    DBHandler db;
    String refreshedToken;
    private NotificationUtils notificationUtils;

    public MyFirebaseMessagingService() {

    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        refreshedToken = s;
        // The token is stored before the broadcast, so a receiver that reads the "regId"
        // preference gets the new value.
        storeRegIdInPref(refreshedToken);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Simpan device token ke shared preference
     *
     * @param token
     */
    private void storeRegIdInPref(String token) {
        Log.d(TAG, "storeRegIdInPref");
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.putString("regId", token);
        editor.apply();
    }

    /**
     * Callbacks for receiving messages.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        pref = getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE);
        // The flag defaults to false, so while the user is not logged in, every incoming message
        // is dropped: it is neither saved nor shown.
        boolean login = pref.getBoolean("isLogin", false);
        // Arrival time in epoch milliseconds as a decimal string; 1234 ms gives "1234". When a
        // message has both parts, the saved row and the notification's "id" extra get the same
        // string.
        String atTime = Long.toString(System.currentTimeMillis());
        String message_body;
        String message_title;

        if (login) {
            // The data and notification branches are independent: data only is saved but not
            // shown, notification only is shown but not saved, and a message with both is saved
            // and shown.
            if (remoteMessage.getData().size() > 0) {
                Log.d("DB_", "onMessageReceived: " + remoteMessage.getData().toString());
                // Map.get returns null for a missing key, so a payload without "body" or "title"
                // is saved with null in that field.
                message_body = remoteMessage.getData().get("body");
                message_title = remoteMessage.getData().get("title");
                save(message_title, message_body, atTime);
                Log.d(TAG, "onMessageReceived: data " + message_title + " " + message_body);
            }
            if (remoteMessage.getNotification() != null) {
                message_body = remoteMessage.getNotification().getBody();
                message_title = remoteMessage.getNotification().getTitle();
                showNotification(message_body, message_title, atTime);
                Log.d(TAG, "onMessageReceived: notifikasi " + message_title + " " + message_body);
            }

        }
    }

    /**
     * save notification details to db
     *
     * @param title
     * @param message
     */
    private void save(String title, String message, String at) {
        DBHandler db = new DBHandler(this);
        db.addNotif(title, message, at);
        // The local broadcast lets any open screen listening on this action reload the stored
        // notifications.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("prefs_notification_channel"));
    }

    /**
     * Display the notification
     *
     * @param message body of the notification
     * @param title   title of the notification
     * @param at      time of notification arrive
     */
    private void showNotification(String message, String title, String at) {

        Intent intent = new Intent(getApplicationContext(), NotifActivity.class);
        intent.putExtra("id", at);

        // With a fixed request code and FLAG_CANCEL_CURRENT, each new notification cancels the
        // earlier PendingIntent, so only the newest one carries live extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1234, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The channel is created before notify so it exists on first use; creating a channel that
        // already exists only updates its name and description.
        createNotificationChannel();
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // A fixed id of 1234 makes each notification replace the one before it, so at most one
        // from this method is visible.
        notificationManagerCompat.notify(1234, builder.build());
    }

    /**
     * create notification channel
     * this func run if android version >= 8
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "main_channel";
            String description = "Main channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * manage message notification function
     * this function is a section in root object for show the notification
     *
     * @param message
     */
    private void handleNotification(String message) {
        // Posts the message as a local "pushNotification" broadcast for in-app listeners, then
        // plays the sound through NotificationUtils.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // Play notification sound
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.playNotificationSound();
    }


    /**
     * manage data message function
     * this function is a section in root object for data action
     *
     * @param json push notification json
     */
    private void handleDataMessage(JSONObject json) {

        // The JSON must hold a "data" object with title, message, is_background, image, timestamp
        // and payload. A missing key makes getString, getBoolean or getJSONObject throw
        // JSONException, and then nothing is saved or shown.
        Log.e(TAG, "push json: " + json.toString());

        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);



            // The row is saved before any display, so it is kept even if building the notification
            // later throws.
            db = new DBHandler(this);
            db.addNotif(title, message, timestamp);
            Intent resultIntent = new Intent(getApplicationContext(), NotifActivity.class);
            resultIntent.putExtra("message", message);
            resultIntent.putExtra("title", title);

            // TextUtils.isEmpty is true for both null and "", so an empty "image" value takes the
            // text-only path.
            if (TextUtils.isEmpty(imageUrl)) {
                // The app name is passed as the title and the data title as the message, so the
                // data "message" reaches only the intent extras.
                showNotificationMessage(getApplicationContext(), getResources().getString(R.string.app_name), title, timestamp, resultIntent);
            } else {
                // image is present, show notification with image
                showNotificationMessageWithBigImage(getApplicationContext(), getResources().getString(R.string.app_name), title, timestamp, resultIntent, imageUrl);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK with CLEAR_TASK makes a tap start NotifActivity in a fresh task, clearing any
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Same as the text-only helper but calls the NotificationUtils overload that also takes
        // the image URL.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
