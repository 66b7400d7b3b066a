/*
 * Robolectric tests of the settings popup on the Home, Battery and Cache screens: the items it
 * offers, what each item does, and the ad banner. Both the popup and the banner depend on the
 * ad-removed flag in SharDatabase. Each test opens fresh activities, so a flag written between
 * openings takes effect on the next screen that is created. Popup items are found by their text or
 * by their order among the content view's children.
 */
package com.valsalix.twogbrambooster.menu;

import static com.valsalix.twogbrambooster.Host.settle;
import static com.valsalix.twogbrambooster.Host.text;
import static com.valsalix.twogbrambooster.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsalix.twogbrambooster.R;
import com.valsalix.twogbrambooster.database.SharDatabase;
import com.valsalix.twogbrambooster.ui.BatteryActivity;
import com.valsalix.twogbrambooster.ui.CacheActivity;
import com.valsalix.twogbrambooster.ui.HomeActivity;
import com.valsalix.twogbrambooster.utility.GlobalVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
    /**
     * A single key-up event for the menu key, reused to open the popup on the Battery and Cache
     * screens.
     */
    private static final KeyEvent MENU = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);

    @Before
    public void storeTotalMemory() {
        // The database is opened before writing to it. The first-run flag and a total RAM of
        // 1882012 kB are stored before each test, so every screen starts from the same state.
        SharDatabase.openDataBase(RuntimeEnvironment.getApplication());
        SharDatabase.setFirstRun(true);
        SharDatabase.SetTotalMemory("1882012");
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // setup creates, starts and resumes the activity; settle then lets worker threads that
        // post once finish before any assertion runs.
        T activity = Robolectric.buildActivity(screen).setup().get();
        settle();
        return activity;
    }

    /** Opens the popup with the settings image and returns its items. */
    private static ViewGroup popup(Activity activity) {
        activity.findViewById(R.id.imgHomeScreenSettings).performClick();
        // Robolectric records the most recently created popup window, so this is the one the click
        // just opened; the assertion fails if the click did not show it.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return (ViewGroup) window.getContentView();
    }

    /**
     * Collects the item texts in child order, which is the order in which the items were added.
     */
    private static List<String> titles(ViewGroup items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) titles.add(text(items.getChildAt(i)));
        return titles;
    }

    @Test
    public void popupOnEachScreenOffersRemoveAdsUntilAdsAreRemoved() throws Exception {
        List<String> all = Arrays.asList("Remove ads", "More apps", "Rate us", "Exit");
        assertEquals(all, titles(popup(open(HomeActivity.class))));
        for (Class<? extends Activity> screen : Arrays.asList(BatteryActivity.class, CacheActivity.class)) {
            // These two screens are tested through the menu key rather than the settings image.
            open(screen).onKeyUp(KeyEvent.KEYCODE_MENU, MENU);
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals(all, titles((ViewGroup) window.getContentView()));
        }
        SharDatabase.setAdRemoved(true);
        // The flag is read when a screen builds its popup, so a newly opened screen drops the
        // first item and offers only "More apps", "Rate us" and "Exit".
        assertEquals(all.subList(1, 4), titles(popup(open(CacheActivity.class))));
    }

    @Test
    public void removeAdsRunsThePurchaseFlowAndTheAppStaysUnpaid() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        ViewGroup items = popup(home);
        withText(items, "Remove ads").performClick();
        // The click closes the popup, yet no purchase completes here, so the flag stays false, the
        // banner stays visible and a new Home still lists "Remove ads" first.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse(SharDatabase.isAdRemoved());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals("Remove ads", text(popup(open(HomeActivity.class)).getChildAt(0)));
    }

    @Test
    public void moreAppsOpensThePublishersStoreSearch() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        withText(popup(home), "More apps").performClick();
        // getNextStartedActivity returns the intent recorded for the activity this screen started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(GlobalVariables.strMoreAppsURL, intent.getDataString());
    }

    @Test
    public void rateUsOpensTheListingAndStopsTheExitPrompt() throws Exception {
        HomeActivity home = open(HomeActivity.class);
        withText(popup(home), "Rate us").performClick();
        assertEquals(GlobalVariables.strAppURL, shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(SharDatabase.getRateButtonClick());

        // After rating, back finishes the screen at once instead of showing the rate prompt.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitReturnsHomeWithExitWhichFinishes() throws Exception {
        BatteryActivity battery = open(BatteryActivity.class);
        withText(popup(battery), "Exit").performClick();
        assertTrue(battery.isFinishing());
        Intent intent = shadowOf(battery).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The Home intent must carry CLEAR_TOP so it returns to the existing Home instead of
        // stacking a new one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Starting Home with that exit intent must make Home finish itself immediately.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerShowsUntilAdsAreRemoved() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, BatteryActivity.class, CacheActivity.class)) {
            // The flag is set before each opening because the banner's visibility is decided when
            // the screen is created.
            SharDatabase.setAdRemoved(false);
            assertEquals(View.VISIBLE, open(screen).findViewById(R.id.adView).getVisibility());
            SharDatabase.setAdRemoved(true);
            assertEquals(View.GONE, open(screen).findViewById(R.id.adView).getVisibility());
        }
    }
}
