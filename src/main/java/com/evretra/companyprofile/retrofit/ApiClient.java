package com.evretra.companyprofile.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.evretra.companyprofile.utils.ServerAPI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client once, on the same base address as ServerAPI. The String converter is
 * registered before Gson so that Call<String> bodies come back as raw text. Callbacks run on the
 * main thread, so they may touch views.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized ApiService getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerAPI.BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit.create(ApiService.class);
    }
}
