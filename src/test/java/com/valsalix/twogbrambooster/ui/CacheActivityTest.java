/*
 * Tests of the cache screen, reached through Home's "Cache" button, over fake storage and fake
 * packages. Robolectric's StatFs shadow supplies the data partition's blocks, and the package
 * manager shadow supplies packages whose cache sizes add up to the junk found by a scan. A scan
 * runs off the main thread, and the button's label tells its state: "Cancel" while scanning,
 * "Clean …" with junk found, "Scan" otherwise. One shadow makes the platform refuse size queries,
 * to check that a scan still ends.
 */
package com.valsalix.twogbrambooster.ui;

import static com.valsalix.twogbrambooster.Host.text;
import static com.valsalix.twogbrambooster.Host.waitUntil;
import static com.valsalix.twogbrambooster.Host.wheelText;
import static com.valsalix.twogbrambooster.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.valsalix.twogbrambooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

    /** The package manager of Android 8 and later, for an app that targets it: it refuses the size query. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class RefusingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId,
                @ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
            // The exception stands for the platform refusing the query; the test expects the scan
            // to end anyway.
            throw new UnsupportedOperationException("getPackageSizeInfoAsUser");
        }
    }

    /** Registers the storage (in 4 kB blocks) and packages with cache sizes in bytes, the app's own among them. */
    private static CacheActivity openFromHome(int totalBlocks, int freeBlocks, long... cacheSizes) throws Exception {
        // Robolectric's StatFs shadow uses 4096-byte blocks, so 16777216 blocks are 64 GiB and
        // 8388608 are 32 GiB, giving "Free: 32 GB / 64 GB" and 50%. Free and available blocks are
        // given the same value.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), totalBlocks, freeBlocks, freeBlocks);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String own = RuntimeEnvironment.getApplication().getPackageName();
        // The app's own package is registered with empty stats, so it adds no cache to the total.
        shadowOf(pm).addPackage(pm.getPackageInfo(own, 0), new PackageStats(own));
        for (int i = 0; i < cacheSizes.length; i++) {
            PackageInfo info = new PackageInfo();
            // Each extra package gets a distinct name built from its index.
            info.packageName = "com.example.app" + i;
            PackageStats stats = new PackageStats(info.packageName);
            stats.cacheSize = cacheSizes[i];
            shadowOf(pm).addPackage(info, stats);
        }
        HomeActivity home = HomeActivityTest.openHome("1882012");
        withText(home.getWindow().getDecorView(), "Cache").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        final CacheActivity cache = Robolectric.buildActivity(CacheActivity.class, started).setup().get();
        // The storage text is filled in asynchronously, so the test waits for it before returning.
        waitUntil(() -> text(cache.findViewById(R.id.tvRomInfo)).length() > 0);
        return cache;
    }

    private static void scan(final Button button) throws Exception {
        button.performClick();
        assertEquals("Cancel", text(button));
        // The scan is over once the label leaves "Cancel", whatever the outcome.
        waitUntil(() -> !text(button).equals("Cancel"));
    }

    @Test
    public void cacheScreenShowsFreeStorageOf64GbWith32GbFree() throws Exception {
        CacheActivity cache = openFromHome(16777216, 8388608);
        assertEquals("Free: 32 GB / 64 GB", text(cache.findViewById(R.id.tvRomInfo)));
        assertEquals("50%", wheelText(cache.findViewById(R.id.radial_view)));
    }

    @Test
    public void scanCountsTheJunkAndCleanRecoversIt() throws Exception {
        // 300 free of 1000 blocks shows 30%. The caches are 1048576 + 2621440 = 3670016 bytes,
        // that is 1 MB + 2.5 MB = 3.5 MB.
        CacheActivity cache = openFromHome(1000, 300, 1024 * 1024, 5 * 512 * 1024);
        Button button = cache.findViewById(R.id.btn_clean);
        scan(button);
        assertEquals("Junk found: 3.5 MB", text(cache.findViewById(R.id.tvStatus)));
        assertEquals("Clean 3.5 MB", text(button));
        assertEquals("30%", wheelText(cache.findViewById(R.id.radial_view)));

        // A second press, with junk found, cleans instead of scanning and resets both the button
        // and the status.
        button.performClick();
        assertEquals("Space recovered: 3.5 MB", ShadowToast.getTextOfLatestToast());
        assertEquals("Scan", text(button));
        assertEquals("Free", text(cache.findViewById(R.id.tvStatus)));
    }

    @Test
    public void scanWithNoJunkSaysThePhoneIsClean() throws Exception {
        // No extra packages are added, so the only cache counted is the app's own empty one. trim
        // allows padding around the text.
        CacheActivity cache = openFromHome(1000, 300);
        Button button = cache.findViewById(R.id.btn_clean);
        scan(button);
        assertEquals("Your phone is clean", text(cache.findViewById(R.id.tvStatus)).trim());
        assertEquals("Scan", text(button));
    }

    @Test
    @Config(shadows = RefusingPackageManager.class)
    public void scanEndsWhenThePlatformRefusesPackageSizes() throws Exception {
        // A package with a cache is present, but the refusing shadow keeps its size from being
        // read.
        CacheActivity cache = openFromHome(1000, 300, 1024 * 1024);
        Button button = cache.findViewById(R.id.btn_clean);
        scan(button);
        assertEquals("Scan", text(button));
    }

    @Test
    public void pressDuringScanAsksWhetherToStop() throws Exception {
        CacheActivity cache = openFromHome(1000, 300, 1024 * 1024);
        Button button = cache.findViewById(R.id.btn_clean);
        button.performClick();
        // A press while scanning opens a dialog that reuses the rate prompt's layout ids with a
        // stop question.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stop scanning?", text(dialog.findViewById(R.id.lbl_rateus_title)));
        // OK closes the dialog and the scan goes on, so the label stays "Cancel".
        dialog.findViewById(R.id.btn_alertrate_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Cancel", text(button));

        button.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel on this dialog stops the scan; the sleep and idle let the worker notice and post
        // the reset to the main thread.
        dialog.findViewById(R.id.btn_alertrate_cancel).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan", text(button));
        assertEquals("Free", text(cache.findViewById(R.id.tvStatus)));
    }
}
