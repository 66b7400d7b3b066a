/*
 * Tests of the Home screen: the first run, which stores total RAM read from this machine's
 * /proc/meminfo; the free RAM shown as a percentage and as text; the boost, which closes a
 * background app and reports the gain; the refresh timer following pause and resume; and the rate
 * prompt on back. openHome is shared with the other screen tests as their way in. Free memory
 * comes from ActivityManager's shadow, so a test sets it before opening or during a boost.
 */
package com.valsalix.twogbrambooster.ui;

import static com.valsalix.twogbrambooster.Host.setFreeMemory;
import static com.valsalix.twogbrambooster.Host.text;
import static com.valsalix.twogbrambooster.Host.waitUntil;
import static com.valsalix.twogbrambooster.Host.wheelText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;

import com.valsalix.twogbrambooster.R;
import com.valsalix.twogbrambooster.database.SharDatabase;
import com.valsalix.twogbrambooster.utility.DeviceMemory;
import com.valsalix.twogbrambooster.utility.GlobalVariables;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** Opens Home once the total RAM is stored as totalKb, or on its first run when it is null. */
    static HomeActivity openHome(String totalKb) throws InterruptedException {
        // With null nothing is written beforehand, so the stored total must come from Home itself.
        if (totalKb != null) {
            SharDatabase.openDataBase(RuntimeEnvironment.getApplication());
            SharDatabase.setFirstRun(true);
            SharDatabase.SetTotalMemory(totalKb);
        }
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The RAM text is filled in asynchronously, and an empty text means Home has not finished
        // loading.
        waitUntil(() -> text(home.findViewById(R.id.tvRamInfo)).length() > 0);
        return home;
    }

    @Test
    public void firstRunStoresTotalRamFromProcMeminfoAndShowsFreeRam() throws Exception {
        // The first line of /proc/meminfo holds MemTotal, so field 1 after splitting on whitespace
        // is the total in kB.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        // The extra 1000 kB puts the free share just above 30%, and the test expects it shown as
        // 31%.
        long free = Long.parseLong(memTotal) * 3 / 10 + 1000;
        setFreeMemory(free);

        HomeActivity home = openHome(null);

        assertEquals(memTotal, SharDatabase.GetTotalMemory());
        assertTrue(SharDatabase.getFirstRun());
        assertFalse(SharDatabase.isAdRemoved());
        assertFalse(SharDatabase.getRateButtonClick());
        assertEquals("31%", wheelText(home.findViewById(R.id.radial_view)));
        assertEquals("Free: " + DeviceMemory.formatSize(free, false) + " / " + DeviceMemory.formatSize(Long.parseLong(memTotal), false),
                text(home.findViewById(R.id.tvRamInfo)));
    }

    @Test
    public void boostClosesBackgroundAppsThenToastsTheGainOrThatMemoryIsGood() throws Exception {
        // /data is removed at the end only if this test created it.
        File root = new File("/data");
        boolean hadRoot = root.exists();
        File appData = new File("/data/data/com.example.victim");
        assertTrue(appData.mkdirs() || appData.isDirectory());
        // exec -a gives the waiting cat process the package name as its process name; together
        // with the data directory above, this gives the boost a background app to close.
        Process victim = new ProcessBuilder("bash", "-c", "exec -a com.example.victim cat").start();
        try {
            setFreeMemory(10000000);
            HomeActivity home = openHome("33554432");
            // 10000000 / 33554432 is 29.8% free, shown as 30%.
            assertEquals("30%", wheelText(home.findViewById(R.id.radial_view)));

            Button boost = home.findViewById(R.id.btn_boost);
            boost.performClick();
            assertFalse(boost.isEnabled());
            assertEquals("Boosting", text(home.findViewById(R.id.tvStatus)));
            // Free memory rises while the boost runs: 22000000 / 33554432 is 65.6%, shown as 66%,
            // and the gain of 66 - 30 = 36 is what the toast reports.
            setFreeMemory(22000000);
            waitUntil(boost::isEnabled);

            ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
            // The shadow records the package passed to killBackgroundProcesses.
            assertEquals("com.example.victim", shadowOf(am).getBackgroundPackage());
            assertEquals("Memory boosted: 36%", ShadowToast.getTextOfLatestToast());
            assertEquals("66%", wheelText(home.findViewById(R.id.radial_view)));
            assertEquals("Free", text(home.findViewById(R.id.tvStatus)));
            assertEquals(100, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

            // This boost frees nothing more, so it must end with the "already good" toast; pausing
            // meanwhile checks that the timer stops.
            boost.performClick();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            waitUntil(boost::isEnabled);
            assertEquals("Memory is already good", ShadowToast.getTextOfLatestToast());
            // myTimer is private, so it is read through reflection: null while paused and set
            // again on resume.
            Field refresh = HomeActivity.class.getDeclaredField("myTimer");
            refresh.setAccessible(true);
            assertNull("no refresh timer while paused", refresh.get(home));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            assertNotNull(refresh.get(home));
        } finally {
            // The cleanup runs even when an assertion fails, so the process and directories never
            // outlive the test.
            victim.destroy();
            appData.delete();
            if (!hadRoot) {
                appData.getParentFile().delete();
                root.delete();
            }
        }
    }

    @Test
    public void backShowsRatePromptWhoseCancelFinishesAndWhoseOkRates() throws Exception {
        HomeActivity home = openHome("1882012");
        // Back on Home shows the rate prompt, and its cancel button finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Rate us", text(prompt.findViewById(R.id.lbl_rateus_title)));
        prompt.findViewById(R.id.btn_alertrate_cancel).performClick();
        assertTrue(home.isFinishing());

        // A fresh Home is needed because the first one is finishing; the same stored total is
        // written again.
        home = openHome("1882012");
        home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        prompt = ShadowDialog.getLatestDialog();
        // OK closes the prompt without finishing Home, records the rating click and opens the
        // app's listing.
        prompt.findViewById(R.id.btn_alertrate_ok).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(SharDatabase.getRateButtonClick());
        assertEquals(GlobalVariables.strAppURL, shadowOf(home).getNextStartedActivity().getDataString());
    }
}
