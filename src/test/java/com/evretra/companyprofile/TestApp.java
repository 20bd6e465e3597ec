package com.evretra.companyprofile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * The host's part that a device would do and Robolectric does not: the backend stand-in runs on
 * 127.0.0.1 and the app's server setting points at it, and the manifest's content providers are
 * created before the app starts.
 */
public class TestApp extends App {
    public static BackendServer backend;

    @Override
    public void onCreate() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("companyprofile.server", backend.baseUrl());
        }
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * The test ends here: the app's background tasks finish first, so that none of them answers
     * into the next test.
     */
    @Override
    public void onTerminate() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestSupport.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(getMainLooper()).isIdle());
        super.onTerminate();
    }
}
