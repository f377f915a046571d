package com.LorlaRel.ReverseCameraReverseVideo.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the ads server. The base URL is a setting: the System property
 * "ads.base.url", else the ads server stand-in on this machine.
 */
public class ApiClientFactory {

    public static String baseUrl = System.getProperty("ads.base.url", "http://127.0.0.1:8089/");

    /**
     * Callbacks run on the main thread, as Retrofit does on a device, so they may touch views.
     */
    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
