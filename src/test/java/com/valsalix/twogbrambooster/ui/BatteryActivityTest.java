/*
 * Tests of the battery screen, which is reached the way a user reaches it: through Home's
 * "Battery" button. Synthetic ACTION_BATTERY_CHANGED broadcasts feed it values, and the tests
 * check the gauge, the temperature, voltage, health and technology texts, and the boost animation.
 * Each broadcast is delivered by idling the main looper, so every assertion sees the screen after
 * the receiver has run.
 */
package com.valsalix.twogbrambooster.ui;

import static com.valsalix.twogbrambooster.Host.settle;
import static com.valsalix.twogbrambooster.Host.text;
import static com.valsalix.twogbrambooster.Host.waitUntil;
import static com.valsalix.twogbrambooster.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.valsalix.twogbrambooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {

    private static BatteryActivity openFromHome() throws InterruptedException {
        // Home is opened with 1882012 kB stored as total RAM, and Battery is built from the intent
        // Home actually started, so it receives whatever extras Home put on that intent.
        HomeActivity home = HomeActivityTest.openHome("1882012");
        withText(home.getWindow().getDecorView(), "Battery").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class, started).setup().get();
        settle();
        return battery;
    }

    private static void broadcast(BatteryActivity battery, int level, int temperature, int health) {
        // Voltage and technology are fixed here; the expected "4.1 V" comes from 4123 mV.
        battery.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        // The broadcast is queued on the main looper, and idling runs the screen's receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryScreenShowsTheBatteryBroadcast() throws Exception {
        BatteryActivity battery = openFromHome();
        broadcast(battery, 57, 315, BatteryManager.BATTERY_HEALTH_GOOD);

        assertEquals(57, ((CircleProgress) battery.findViewById(R.id.radial_view)).getProgress());
        // 315 is above 100, so it is read as tenths: 31.5 shown as 31. The expected 87 equals 31 ×
        // 9 / 5 + 32 = 87.8 with the fraction dropped.
        assertEquals("31°C / 87°F", text(battery.findViewById(R.id.layout_first_2_t2)));
        assertEquals("4.1 V", text(battery.findViewById(R.id.layout_first_1_t2)));
        assertEquals("Good", text(battery.findViewById(R.id.layout_second_1_t2)));
        assertEquals("Li-ion", text(battery.findViewById(R.id.layout_second_2_t2)));
    }

    @Test
    public void levelIsClampedTemperatureInTenthsOnlyAboveHundredAndHealthHasWords() throws Exception {
        BatteryActivity battery = openFromHome();
        CircleProgress gauge = battery.findViewById(R.id.radial_view);
        // A level of 150 must clamp to 100. A temperature of 36 is not above 100, so it counts as
        // whole degrees: 36 × 9 / 5 + 32 = 96.8, shown as 96.
        broadcast(battery, 150, 36, BatteryManager.BATTERY_HEALTH_DEAD);
        assertEquals(100, gauge.getProgress());
        assertEquals("36°C / 96°F", text(battery.findViewById(R.id.layout_first_2_t2)));
        assertEquals("Dead", text(battery.findViewById(R.id.layout_second_1_t2)));
        // A negative level must clamp to 0.
        broadcast(battery, -5, 36, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals(0, gauge.getProgress());
        assertEquals("Over Heat", text(battery.findViewById(R.id.layout_second_1_t2)));
        broadcast(battery, 50, 36, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE);
        assertEquals("Over Voltage", text(battery.findViewById(R.id.layout_second_1_t2)));
        broadcast(battery, 50, 36, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE);
        assertEquals("Failure", text(battery.findViewById(R.id.layout_second_1_t2)));
        // Cold has no word of its own on this screen, so it falls into "Unknown".
        broadcast(battery, 50, 36, BatteryManager.BATTERY_HEALTH_COLD);
        assertEquals("Unknown", text(battery.findViewById(R.id.layout_second_1_t2)));
    }

    @Test
    public void boostRunsTheGaugeUpToTheLevelThenToasts() throws Exception {
        BatteryActivity battery = openFromHome();
        broadcast(battery, 20, 315, BatteryManager.BATTERY_HEALTH_GOOD);
        final CircleProgress gauge = battery.findViewById(R.id.radial_view);
        final Button boost = battery.findViewById(R.id.btn_battery_boost);

        // Boosting relabels the button and disables it until the animation ends.
        boost.performClick();
        assertEquals("Boosting", text(boost));
        assertFalse(boost.isEnabled());
        // The first wait proves that the gauge left the level and was animated; the second waits
        // for the end. Without the first wait, a gauge still at 20 before the animation started
        // would pass the checks below.
        waitUntil(() -> gauge.getProgress() < 20);
        waitUntil(boost::isEnabled);

        assertEquals(20, gauge.getProgress());
        assertEquals("Boost", text(boost));
        assertEquals("Battery optimized", ShadowToast.getTextOfLatestToast());
    }
}
