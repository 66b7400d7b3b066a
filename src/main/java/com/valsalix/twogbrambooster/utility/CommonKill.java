/*
 * Counts, and optionally kills, running app processes other than this app and a fixed set of
 * system and phone packages. On API 21 and above it lists processes through the AndroidProcesses
 * library and matches package names. Earlier releases use ActivityManager.getRunningAppProcesses
 * and match process names. ClearAllCache asks the package manager to free storage through a method
 * found by name with reflection.
 */
package com.valsalix.twogbrambooster.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.lang.reflect.Method;
import java.util.List;

public class CommonKill {

    static int intTotalAppsKilled = 0;
    static float floatMemoryRecovered = 0;
    static float fltPrevious = 0;
    static float fltAfter = 0;

    /**
     * With isKill false it only counts. The count is taken before the kill attempt, so a process
     * whose killBackgroundProcesses call throws or has no effect is still counted; the static
     * counter is reset at the start of each call.
     */
    public static int GetRunningProcessesAndKill(boolean isKill) {
        intTotalAppsKilled = 0;
        ActivityManager am = (ActivityManager) App.app().getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                //---avoid killing our own or important processes---
                if (!process.getPackageName().equals(App.app().getPackageName()) && !process.getPackageName().equals("system") && !process.getPackageName().equals("com.android.phone") && !process.getPackageName().equals("com.android.mms") && !process.getPackageName().equals("com.android.settings")) {
                    try {
                        intTotalAppsKilled++;
                    } catch (Exception ignored) {
                    }
                    if (isKill) {
                        try {
                            am.killBackgroundProcesses(process.getPackageName());
                        } catch (Exception ignored) {
                        }

                    }
                }
            }
        } else {
            try {
                // Any exception while listing or looping lands in the outer catch, and the method
                // returns whatever was counted up to that point.
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                    //---avoid killing our own or important processes---
                    if (!runningAppProcessInfo.processName.equals(App.app().getPackageName()) && !runningAppProcessInfo.processName.equals("system") && !runningAppProcessInfo.processName.equals("com.android.phone") && !runningAppProcessInfo.processName.equals("com.android.mms") && !runningAppProcessInfo.processName.equals("com.android.settings")) {
                        try {
                            intTotalAppsKilled++;
                        } catch (Exception ignored) {
                        }
                        try {
                            // Counting has already happened, so skipping here leaves counting-only
                            // calls with the same result as killing calls.
                            if (!isKill)
                                continue;
                        } catch (Exception e) {
                            break;
                        }
                        try {
                            am.killBackgroundProcesses(runningAppProcessInfo.processName);
                        } catch (Exception ignored) {
                        }

                    }

                }
            } catch (Exception ignored) {
            }
        }
        return intTotalAppsKilled;
    }

    /**
     * Scans the declared methods of the runtime PackageManager class and stops at the first
     * freeStorageAndNotify. It passes Long.MAX_VALUE as the requested free space and a null
     * observer. Any failure is ignored and nothing is returned.
     */
    public static void ClearAllCache() {
        PackageManager pm = App.app().getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();
        for (Method m : methods) {
            if (m.getName().equals("freeStorageAndNotify")) {
                // Found the method I want to use
                try {
                    long desiredFreeStorage = Long.MAX_VALUE;
                    m.invoke(pm, desiredFreeStorage, null);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
