/*
 * Static helpers used across screens. rateApp and moreApps open market links as new-task
 * activities, and rateApp first records the click in SharDatabase, which HomeActivity's back key
 * checks. GetMemory returns available RAM in kB, vibratePhone buzzes for 100 ms, and
 * isThirdPartyPackage tests the system flag.
 */
package com.valsalix.twogbrambooster.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.valsalix.twogbrambooster.database.SharDatabase;

public class Utility {
    public static void moreApps(Context ctx) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GlobalVariables.strMoreAppsURL));
        // NEW_TASK is required when ctx is not an Activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void rateApp(Context ctx) {
        SharDatabase.openDataBase(ctx);
        SharDatabase.setRateButtonClick(true);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GlobalVariables.strAppURL));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static float GetMemory() {
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) App.app().getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(outInfo);

        final float fltKb = 1024;
        // availMem is in bytes, so dividing by 1024 gives kB, the same unit as the stored
        // MemTotal; for example 614400000 bytes gives 600000 kB.
        return outInfo.availMem / fltKb;
    }

    @SuppressWarnings("deprecation")
    public static void vibratePhone() {

        long milliseconds = 100;

        Vibrator vibrator = (Vibrator) App.app().getSystemService(
                Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);

    }

    public static boolean isThirdPartyPackage(ApplicationInfo pkgInfo) {
        // True only when the FLAG_SYSTEM bit is clear, so updated system apps, which keep that
        // flag, count as system packages.
        return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }
}
