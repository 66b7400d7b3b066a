package com.valsalix.twogbrambooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: memory that the system reports, waiting for the app's worker
 * threads, and reading what a screen shows.
 */
public final class Host {

    public static void setFreeMemory(long kB) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = kB * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Lets worker threads post to the main looper and runs what they posted, until done. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Waits a little for worker threads that post once, then runs what they posted. */
    public static void settle() throws InterruptedException {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text in the centre of a ProgressWheel, as drawn. */
    public static String wheelText(View wheel) throws Exception {
        Field text = wheel.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(wheel);
    }

    /** The first view under root whose text is the given one. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
