package com.valsalix.twogbrambooster.utility;

import android.app.Application;

public final class A extends Application {
    private static A instance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static final A app() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
