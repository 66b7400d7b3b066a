/*
 * Keeps a static reference to the running Application, set in onCreate, for code that holds no
 * Context.
 */
package com.valsalix.twogbrambooster.utility;

import android.app.Application;

public final class App extends Application {
    private static App instance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static final App app() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
