/*
 * Shows the battery level, temperature, voltage, health and technology, and animates a boost
 * action on top of the inherited popup menu and billing base. A receiver for the sticky
 * ACTION_BATTERY_CHANGED broadcast is registered in onResume and removed in onPause; it fills the
 * text views and stores the level. onCreate posts a runnable to the main thread that creates the
 * progress Handler and loads ads. Pressing boost starts a worker thread that calls CommonKill and
 * then sends levels from 0 up to the stored level to that Handler. Finally the worker posts a
 * runnable that re-enables the button and may show an interstitial.
 */
package com.valsalix.twogbrambooster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalix.twogbrambooster.R;
import com.valsalix.twogbrambooster.database.SharDatabase;
import com.valsalix.twogbrambooster.menu.ActionBarAppActivity;
import com.valsalix.twogbrambooster.utility.CommonKill;
import com.valsalix.twogbrambooster.utility.Utility;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.text.DecimalFormat;

public class BatteryActivity extends ActionBarAppActivity {
    private Button btnBoost;
    private Handler handler, hanUpdatelist;
    private CircleProgress circleProgress;
    private TextView tvTemperature, tvVoltage, tvHealth, tvType;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    /**
     * Toggled by showAds so the interstitial is offered on alternate boost completions.
     */
    boolean isAdDisplayed = false;
    /**
     * Target of the boost animation; the receiver writes it only while no boost runs, so a level
     * change mid-animation does not move the target.
     */
    private int intBatteryLevel;
    private boolean isBoosting = false;

    /**
     * First Called.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);

        boolean isExit = getIntent().getBooleanExtra("EXIT", false);
        if (isExit) {
            finish();
        }

        SharDatabase.openDataBase(BatteryActivity.this);
        // Created on the main thread, so runnables posted to it from worker threads run on the UI
        // thread.
        handler = new Handler();

        //Assigning Local Variables to controls
        tvVoltage = (TextView) findViewById(R.id.layout_first_1_t2);
        tvTemperature = (TextView) findViewById(R.id.layout_first_2_t2);
        tvHealth = (TextView) findViewById(R.id.layout_second_1_t2);
        tvType = (TextView) findViewById(R.id.layout_second_2_t2);
        circleProgress = (CircleProgress) findViewById(R.id.radial_view);
        btnBoost = (Button) findViewById(R.id.btn_battery_boost);
        btnBoost.setOnClickListener(btnBoostListener);

        loadInitialData();
    }

    /**
     * Posts handlerForLoadingData to the main thread for loading data
     * of battery activity.
     */
    public void loadInitialData() {
        try {
            // The worker only posts handlerForLoadingData, so that UI work runs on the main thread
            // after onCreate returns rather than inside it.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    handler.post(handlerForLoadingData);
                }
            });
            t.start();
        } catch (Exception ex) {
            //
        }
    }

    /**
     * In this runnable, set up the progress handler and load google ads.
     */
    private Runnable handlerForLoadingData = new Runnable() {
        public void run() {
            // Must run before the first boost press, because the boost thread sends every progress
            // message to hanUpdatelist.
            updateUiFromThread();
            if (!SharDatabase.isAdRemoved()) {
                processADMOB();
            }
        }
    };

    private View.OnClickListener btnBoostListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isBoosting = true;
            buttonState(false);
            try {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        //Progress is set from 0 up to the battery level, every 30 ms.
                        CommonKill.GetRunningProcessesAndKill(true);
                        // Sends one message per value from 0 through the level inclusive, 30 ms
                        // apart: at level 80 that is 81 messages and about 2.4 seconds.
                        for (int i = 0; i <= intBatteryLevel; i++) {
                            Message msg = Message.obtain();
                            Bundle b = new Bundle();
                            // The int is boxed into an Integer and stored as a Serializable under
                            // dpObject, which handleMessage reads back.
                            b.putSerializable("dpObject", i);
                            msg.setData(b);
                            hanUpdatelist.sendMessage(msg);
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException ex) {
                                //
                            }
                        }
                        // Posted only after the loop, so the button stays disabled until the
                        // animation reaches the battery level.
                        handler.post(handlerForEndBoosting);
                    }
                });
                t.start();
            } catch (Exception ex) {
                //
            }
        }
    };

    private Runnable handlerForEndBoosting = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(BatteryActivity.this, getString(R.string.battery_activity_battery_optimized), Toast.LENGTH_LONG).show();
            Utility.vibratePhone();
            buttonState(true);
            isBoosting = false;
            showAds();
        }
    };

    private void showAds() {
        if (!SharDatabase.isAdRemoved()) {
            // The first completion shows the ad if one is loaded and sets the flag; the next
            // completion only clears it, so ads appear on every other boost. The flag turns true
            // even when no ad was ready.
            if (isAdDisplayed == false) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                isAdDisplayed = true;
            } else {
                isAdDisplayed = false;
            }
        }
    }

    private void updateUiFromThread() {
        // Created here on the main thread, so handleMessage runs on the UI thread and may set the
        // progress view directly.
        hanUpdatelist = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int intBatteryPercentage;
                Serializable obj = msg.getData().getSerializable(
                        "dpObject");
                // Parses the value back from its string form, so Integer 42 becomes 42, and sets
                // the circle to it.
                intBatteryPercentage = Integer.parseInt(obj.toString());
                circleProgress.setProgress(intBatteryPercentage);
            }
        };
    }

    private void buttonState(boolean state){
        btnBoost.setEnabled(state);
        if (state) {
            btnBoost.setText(getString(R.string.home_activity_boost));
            btnBoost.setTextColor(Color.parseColor("#8b8e8e"));
        }
        else {
            btnBoost.setText(getString(R.string.home_activity_boosting));
            btnBoost.setTextColor(Color.parseColor("#33B5E5"));
        }
    }

    /**
     * Codes not listed, such as BATTERY_HEALTH_COLD or the default 0 from a missing extra, yield
     * Unknown.
     */
    private String getHealthString(int health){
        String healthString = "Unknown";

        switch(health){
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = "Failure";
                break;
        }

        return healthString;
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra defaults to 0 when absent, so a missing voltage shows 0 V and a missing
            // health shows Unknown.
            int level = intent.getIntExtra("level", 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            String technology = intent.getExtras().getString(
                    BatteryManager.EXTRA_TECHNOLOGY);

            //Clamping the battery level in case it is greater than 100 or less than 0.
            if (level > 100) level = 100;
            if (level < 0) level = 0;

            // Only the stored target is frozen; the circle below is still set to the live level on
            // each broadcast, even during a boost.
            if (isBoosting == false){
                intBatteryLevel = level;
            }

            int fahrenheitDegree, celsiusDegree;
            // EXTRA_TEMPERATURE is reported in tenths of a degree Celsius, so values above 100 are
            // divided by 10: 312 gives 31 °C, and 31 × 1.8 + 32 = 87.8 truncates to 87 °F. Values
            // up to 100 are used as whole degrees.
            if (temperature > 100) {
                celsiusDegree = temperature/10;
            }
            else {
                celsiusDegree = temperature;
            }
            circleProgress.setProgress(level);
            fahrenheitDegree = (int) ((celsiusDegree * 1.8) + 32);
            String strC= String.valueOf(celsiusDegree);
            String strF=String.valueOf(fahrenheitDegree);
            tvTemperature.setText(strC + "°C / " + strF + "°F");

            DecimalFormat scale = new DecimalFormat("#.#");
            // Voltage arrives in millivolts; 4123 / 1000 = 4.123, which is formatted with one
            // optional decimal as 4.1 V.
            String strVoltage = scale.format(voltage/1000.0F) + " V";
            tvVoltage.setText(strVoltage);
            tvHealth.setText(getHealthString(health));
            tvType.setText(technology);
        }
    };

    /**
     * @param keyCode
     * @param event
     * @return <code>true</code> if the event was handled; <code>false</code> otherwise.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean found = false;
        // The hardware menu key opens the inherited popup anchored on the settings image; other
        // keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View myView = findViewById(R.id.imgHomeScreenSettings);
            openPopupmenu(myView);
            found = true;
        } else {
            found = super.onKeyUp(keyCode, event);
        }

        return found;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the views fill without waiting for a change.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (SharDatabase.isAdRemoved()) {
            // Hides the banner on every resume once the stored flag is true.
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch lets onPause
            // carry on.
            if (batteryInfoReceiver != null) {
                unregisterReceiver(batteryInfoReceiver);
            }
        } catch (Exception ex) {
            //
        }
    }

    private void processADMOB() {
        //admob
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.batteryactivity_interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later showAds finds a fresh ad loaded.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        adView = new AdView(this);
        // The new AdView is replaced by the layout's banner, which is the one that loads and shows
        // the request.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
