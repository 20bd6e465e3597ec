package com.evretra.companyprofile.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evretra.companyprofile.view.LoginActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialogs and the ad banner shared by the screens.
 */
public class DialogUtil {
    /**
     * One progress dialog per activity; hideProgress removes the entry.
     */
    private static final Map<Activity, ProgressDialog> progressDialogs = new HashMap<>();

    public static void showProgress(Activity activity) {
        ProgressDialog dialog = progressDialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait..");
            progressDialogs.put(activity, dialog);
        }
        dialog.show();
    }

    public static void hideProgress(Activity activity) {
        ProgressDialog dialog = progressDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void msgAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The session was taken over: the button wipes the stored session, as SplashActivity's
     * logout alert does, and opens the login screen as a new task.
     */
    public static void authAlert(Activity activity, String message) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    activity.getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE).edit().clear().commit();

                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }).show();
    }

    /**
     * Loads the stored "banner_url" into the view; a tap opens "banner_link" when an app can
     * handle it.
     */
    public static void showBanner(Activity activity, ImageView imageView) {
        SharedPreferences pref = activity.getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
        String bannerUrl = pref.getString("banner_url", "-");
        String bannerLink = pref.getString("banner_link", "-");

        Picasso.get().load(bannerUrl).into(imageView);

        imageView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLink));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        });
    }
}
