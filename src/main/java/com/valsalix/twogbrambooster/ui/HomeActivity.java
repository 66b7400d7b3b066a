/*
 * Shows the device's free RAM on a progress wheel and a text line, and frees memory when the boost
 * button is pressed. On first run it reads total memory from /proc/meminfo into SharDatabase, and
 * every later reading divides the currently available memory by that stored total. While the
 * screen is between onResume and onPause, a Timer task posts calculateRAM to the main-thread
 * handler once a second. A boost stops that timer and kills background processes on a worker
 * thread. It then animates the wheel through hanUpdatelist messages and posts
 * handlerForEndBoosting, which reports the gain, restarts the timer and may show an interstitial
 * ad.
 */
package com.valsalix.twogbrambooster.ui;

import android.app.Dialog;
import android.content.Intent;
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
import com.valsalix.twogbrambooster.utility.DeviceMemory;
import com.valsalix.twogbrambooster.utility.RunScript;
import com.valsalix.twogbrambooster.utility.StrUtil;
import com.valsalix.twogbrambooster.utility.Utility;
import com.valsalix.twogbrambooster.wheel.ProgressWheel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends ActionBarAppActivity {

    private ProgressWheel prgWheel;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    /**
     * Toggled by showAds so an interstitial is attempted on every other finished boost: the first
     * call shows one if it is loaded and sets true, and the next call only resets it to false.
     */
    boolean isAdDisplayed = false;
    private TextView tvRamInfo;
    private TextView tvStatus;
    private Button btnBoost;
    /**
     * Free-memory percentage from getRAMPercentage, read on the main thread just before a boost;
     * intAfterMemory minus this gives the figure shown in the toast.
     */
    private int intPreviousMemory = 0;
    private int intAfterMemory = 0;
    private Timer myTimer = null;
    private MyTimerTask myTask = null;
    /**
     * Set by onPause and cleared by onResume; handlerForEndBoosting reads it so a boost that ends
     * while the screen is hidden does not start the timer.
     */
    private boolean isPaused = false;

    /**
     * Created on the main thread, so runnables posted to it from the worker threads and the Timer
     * thread run on the main thread, where views may be touched.
     */
    private Handler handler;
    /**
     * Assigned only when handlerForLoadingData runs updateUiFromThread; boostNow's worker thread
     * sends its wheel-animation messages here.
     */
    private Handler hanUpdatelist;

    private Button btnRateOk;
    private Button btnRateCancel;
    private Dialog altDialogRate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // finish() only schedules the close, so the rest of onCreate still runs after it.
            boolean isExit = getIntent().getBooleanExtra("EXIT", false);
            if (isExit) {
                finish();
            }
        }
        SharDatabase.openDataBase(this);
        handler = new Handler();
        prgWheel = (ProgressWheel) findViewById(R.id.radial_view);
        tvRamInfo = (TextView) findViewById(R.id.tvRamInfo);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        // Until the first-run flag is stored, the total is read from the first /proc/meminfo line,
        // "MemTotal:" followed by a kB count. Splitting on whitespace puts that count in field 1,
        // so "MemTotal:   1882012 kB" stores "1882012". The flag is set only after the total is
        // saved.
        if (!SharDatabase.getFirstRun()) {
            SharDatabase.createDataBase();
            String rst = RunScript.runIt("cat /proc/meminfo");
            String[] lines = rst.split("\n");
            String[] memTotalFields = lines[0].split("[\\s]+");
            int total = StrUtil.parseInt(memTotalFields[1]);
            SharDatabase.SetTotalMemory(String.valueOf(total));
            SharDatabase.setFirstRun(true);
        }

        btnBoost = (Button) findViewById(R.id.btn_boost);
        btnBoost.setOnClickListener(btnBoostListener);

        loadInitialData();
    }

    /**
     * The thread does nothing but post handlerForLoadingData, so the loading work still runs on
     * the main thread, in a later turn of its message loop after onCreate returns.
     */
    public void loadInitialData() {
        try {
            final Thread t = new Thread(new Runnable() {
                public void run() {
                    handler.post(handlerForLoadingData);
                }
            });
            t.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Order matters: hanUpdatelist must exist before any boost sends to it, and processADMOB
     * creates the mInterstitialAd that showAds later uses.
     */
    private Runnable handlerForLoadingData = new Runnable() {
        @Override
        public void run() {
            updateUiFromThread();
            calculateRAM();
            if (!SharDatabase.isAdRemoved()) {
                processADMOB();
            }
        }
    };

    private Runnable handlerForEndBoosting = new Runnable() {
        @Override
        public void run() {
            calculateRAM(); //getting Updated Memory % of the Device
            intAfterMemory = getRAMPercentage();
            // Percentage points gained, for example 25 before and 31 after gives ": 6%"; zero or a
            // loss shows the "already good" message instead.
            int intMemoryDifference = intAfterMemory - intPreviousMemory;
            if (intMemoryDifference > 0) {
                Toast.makeText(HomeActivity.this, getString(R.string.home_activity_memoryboost)+": "+String.valueOf(intMemoryDifference)+"%", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(HomeActivity.this, getString(R.string.home_activity_memoryisalreadygood), Toast.LENGTH_SHORT).show();
            }
            Utility.vibratePhone();
            // Restarts the periodic refresh that boostNow stopped, unless the screen is paused;
            // onResume starts it then.
            if (!isPaused) startTimer();
            btnBoost.setEnabled(true);
            tvStatus.setText(R.string.home_activity_free);
            prgWheel.invalidate();
            showAds();
        }
    };

    /**
     * Does nothing when ads are removed, which is also the case in which processADMOB never
     * created mInterstitialAd.
     */
    private void showAds() {
        if (!SharDatabase.isAdRemoved()) {
            if (!isAdDisplayed) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                isAdDisplayed = true;
            } else {
                isAdDisplayed = false;
            }
        }
    }

    private View.OnClickListener btnBoostListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boostNow();
        }
    };

    private void updateUiFromThread() {
        // Built on the main thread, so handleMessage runs there. Each message carries an Integer
        // under "dpObject", read back through toString, and used directly as wheel progress on the
        // 0–360 scale rather than as a percent.
        hanUpdatelist = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Serializable obj = msg.getData().getSerializable("dpObject");
                int intRamPercentage = Integer.parseInt(obj.toString());
                prgWheel.setProgress(intRamPercentage);
                prgWheel.invalidate();
            }
        };
    }

    /**
     * Stops the timer so periodic calculateRAM calls don't overwrite the animation, and disables
     * the button until handlerForEndBoosting re-enables it, so boosts don't overlap.
     */
    private void boostNow() {
        stopTimer();
        btnBoost.setEnabled(false);
        tvStatus.setText(getString(R.string.home_activity_boosting));
        intPreviousMemory = getRAMPercentage();
        try {
            final Thread t = new Thread(new Runnable() {
                public void run() {
                    //---Start Booster Codes
                    CommonKill.GetRunningProcessesAndKill(true);
                    System.gc();
                    //---End Booster Codes

                    int afterMemory = getRAMPercentage();
                    // Percent scaled to wheel units with 361/100, for example 40% gives 14440/100
                    // = 144. The loop then sends 0 through 144, which is 145 messages 10 ms apart,
                    // about 1.5 seconds of animation.
                    int progressRamValue = (afterMemory * 361) / 100;

                    for (int counter = 0; counter <= progressRamValue; counter++) {
                        Message msg = Message.obtain();
                        Bundle b = new Bundle();
                        b.putSerializable("dpObject", counter);
                        msg.setData(b);
                        hanUpdatelist.sendMessage(msg);

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    // Both handlers use the main looper, so this post queues behind every
                    // animation message already sent and runs after the wheel reaches its final
                    // value.
                    handler.post(handlerForEndBoosting);
                }
            });
            t.start();
        } catch (Exception ignored) {
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs on the Timer's own thread, so it only posts calculateRAM to handler rather than
     * touching views itself.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    calculateRAM();
                }
            });
        }
    }

    private void calculateRAM() {
        try {
            float ramFreeSpaceFloat = Utility.GetMemory();
            float ramTotalSpaceFloat = StrUtil.parseInt(SharDatabase.GetTotalMemory());
            // 100 * free is truncated to long before the division, and the result truncated again.
            // For example, free 600000 kB and total 1882012 kB give 31.88, so 31. The ++ makes it
            // 32%, one more than getRAMPercentage reports for the same state.
            int intRamPercentage = (int) ((long) (100 * ramFreeSpaceFloat) / ramTotalSpaceFloat);
            intRamPercentage++;

            String ramFreeSpaceString = DeviceMemory.formatSize(ramFreeSpaceFloat, false);
            String ramTotalSpaceString = DeviceMemory.formatSize(ramTotalSpaceFloat, false);

            tvRamInfo.setText(getString(R.string.home_activity_free) + ": " + ramFreeSpaceString + " / " + ramTotalSpaceString);

            // Same 361/100 wheel scaling as the boost animation; the label shows the incremented
            // percent.
            int progressRamValue = (intRamPercentage * 361) / 100;
            prgWheel.setProgress(progressRamValue);
            prgWheel.setText(intRamPercentage + "%");
        } catch (Exception ignored) {
        }
    }

    /**
     * Same formula as calculateRAM but without the increment and without catching exceptions; it
     * is called on the main thread and from boostNow's worker thread.
     */
    private int getRAMPercentage() {
        float ramFreeSpaceFloat = Utility.GetMemory();
        float ramTotalSpaceFloat = StrUtil.parseInt(SharDatabase.GetTotalMemory());
        int intRamPercentage = (int) ((long) (100 * ramFreeSpaceFloat) / ramTotalSpaceFloat);
        return intRamPercentage;
    }

    public void launchBatteryBooster(View view) {
        startActivity(new Intent(this, BatteryActivity.class));
    }

    public void startClean(View view) {
        startActivity(new Intent(this, CacheActivity.class));
    }

    private void startTimer() {
        // Replaces handler, so this must be called on the main thread. onResume and
        // handlerForEndBoosting both call it there. A running timer is cancelled first.
        stopTimer();
        handler = new Handler();
        myTask = new MyTimerTask();
        myTimer = new Timer();
        // The first refresh comes 10000 ms after scheduling, then one every 1000 ms.
        myTimer.schedule(myTask, 10000, 1000);
    }

    /**
     * Both fields are nulled, so a second call is a no-op; Timer.cancel lets a task that is
     * already running finish but schedules no more.
     */
    private void stopTimer() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            if (myTask != null) {
                myTask.cancel();
                myTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        startTimer();

        // processADMOB never runs when ads are removed, so the banner from the layout is hidden
        // here instead.
        if (SharDatabase.isAdRemoved()) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        stopTimer();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            View myView = findViewById(R.id.imgHomeScreenSettings);
            openPopupmenu(myView);
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Rate prompt shown on back. OK calls rateApp, which records the click so later back presses
     * finish directly, and only dismisses the dialog. Cancel stops the timer and closes the
     * activity.
     */
    public void AlertOnExit() {
        altDialogRate = new Dialog(HomeActivity.this, R.style.FullHeightDialog);
        altDialogRate.setContentView(R.layout.ui_rateus);
        altDialogRate.setCancelable(true);

        btnRateOk = (Button) altDialogRate.findViewById(R.id.btn_alertrate_ok);
        btnRateCancel = (Button) altDialogRate.findViewById(R.id.btn_alertrate_cancel);

        btnRateOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.rateApp(HomeActivity.this);
                altDialogRate.dismiss();
            }
        });

        btnRateCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                altDialogRate.dismiss();
                stopTimer();
                finish();
            }
        });
        altDialogRate.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!SharDatabase.getRateButtonClick()) {
                AlertOnExit();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The interstitial is reloaded after each close, so showAds can find a loaded ad on a later
     * boost. The banner is the adView from the layout, which receives its own request.
     */
    private void processADMOB() {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.homeactivity_interstitial_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        adView = new AdView(this);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
