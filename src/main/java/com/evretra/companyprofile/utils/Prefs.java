package com.evretra.companyprofile.utils;

import android.content.Context;

/**
 * Reads values stored in the "CPPrefsEVRETRA" preferences.
 */
public class Prefs {

    /**
     * The session token, or "-" when none is stored.
     */
    public static String getToken(Context context) {
        return context.getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE).getString("token", "-");
    }
}
