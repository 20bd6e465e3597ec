/*
 * Application entry point that adds multidex support; onCreate only runs the superclass setup.
 */
package com.evretra.companyprofile;

import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
