package com.selmetra.pdcalibrate.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps the application context for classes that have none of their own.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
