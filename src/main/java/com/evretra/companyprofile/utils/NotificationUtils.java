package com.evretra.companyprofile.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evretra.companyprofile.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts system notifications that open a given intent, and plays the default notification sound.
 */
public class NotificationUtils {
    /**
     * The same channel that MyFirebaseMessagingService posts on.
     */
    private static final String CHANNEL_ID = "main_channel";
    /**
     * A fixed id, so a new notification replaces the one already shown.
     */
    private static final int NOTIFICATION_ID = 100;

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Shows the image as a big picture when it downloads; otherwise a text-only notification. The
     * download runs on the calling thread, so call it off the main thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        // The time stamp is shown only when it is milliseconds since the epoch.
        try {
            builder.setWhen(Long.parseLong(timeStamp));
        } catch (NumberFormatException e) {
            // keep the posting time
        }

        Bitmap bitmap = imageUrl == null ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(message)
                    .bigPicture(bitmap));
        }

        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_ID, builder.build());
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when the sound can't be opened.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Channels exist only from Android 8 on; creating an existing channel again does nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "main_channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Main channel");
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Downloads the image, or returns null when it can't be loaded.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
