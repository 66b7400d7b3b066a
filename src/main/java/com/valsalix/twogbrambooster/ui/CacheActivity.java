/*
 * Scans installed packages for their cache size, shows a running total and offers to clear it,
 * while a progress wheel shows free internal storage. The clean button has three states, held in
 * isScanning and isJunkFound: when idle it starts a scan, while scanning it opens a stop dialog,
 * and when junk is found it clears caches and returns to idle. The scan asks PackageManager,
 * through reflection, for each package's stats. Each callback adds to lngTotalCacheMemory and
 * sends the running total to hanUpdatelist, and the callback for the last package posts
 * handlerForEndOfSearching. Cancelling sets isCancel, which the loop, each callback and
 * hanUpdatelist check before posting handlerForInterruptScanning.
 */
package com.valsalix.twogbrambooster.ui;

import android.app.Dialog;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valsalix.twogbrambooster.R;
import com.valsalix.twogbrambooster.database.SharDatabase;
import com.valsalix.twogbrambooster.menu.ActionBarAppActivity;
import com.valsalix.twogbrambooster.utility.CacheHoldingObject;
import com.valsalix.twogbrambooster.utility.CommonKill;
import com.valsalix.twogbrambooster.utility.DeviceMemory;
import com.valsalix.twogbrambooster.utility.StrUtil;
import com.valsalix.twogbrambooster.wheel.ProgressWheel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;
import java.util.List;

public class CacheActivity extends ActionBarAppActivity{
	
	private InterstitialAd mInterstitialAd;
	private AdView adView;
	/**
	 * Flipped on each showAd call, so the interstitial is offered only on every other finished
	 * scan.
	 */
	boolean isAdDisplayed = false;
		
	private ProgressWheel prgWheel;
	private TextView tvRomInfo, tvStatus;
	private Button btn_Clean;
	private Dialog altDialogRate;
	private Button btnContinue, btnStop;
	
	// Initialize Fields
	private Handler handler = null;
    private List<PackageInfo> packs;
    private long lngTotalCacheMemory = 0;
    /**
     * Name of the final entry in packs; the stats callback carrying this name is what ends the
     * scan.
     */
    private String strLastPackagte = ""; // to find last package
    /**
     * Set only when a finished scan found a non-zero total; while true, the next button press
     * cleans instead of scanning.
     */
    private boolean isJunkFound = false;
    /**
     * Raised by the stop button and read by the scan loop, each stats callback and hanUpdatelist.
     */
    private boolean isCancel = false;
    private boolean isScanning = false;
    /**
     * Created in updateUiFromThread, so it exists only after handlerForLoadingData has run; stats
     * callbacks send their running totals to it.
     */
    private Handler hanUpdatelist;
    /**
     * Its run only posts handlerForGetProcesses, so the scan runs through handler; interrupting
     * this thread does not stop the loop, isCancel does.
     */
    private Thread tClean = null; // For background cleanning thread
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache);
        
     // Closing the activity if EXIT set true
     		if (getIntent().getBooleanExtra("EXIT", false)) {
     			// finish() only schedules the close, so the rest of onCreate still runs and the
     			// views are still set up.
     			finish();
     		}
     		
        // Open DataBase
        SharDatabase.openDataBase(this);
        // Cache Memory Initialization
        isJunkFound = false;
        // Initialize UI
        handler = new Handler();
        prgWheel = (ProgressWheel)findViewById(R.id.radial_view);
        tvRomInfo = (TextView)findViewById(R.id.tvRomInfo);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        btn_Clean = (Button)findViewById(R.id.btn_clean);
        
        // Attaching listener
        btn_Clean.setOnClickListener(btnCleanListener);
        
        // Load initial data (ROM space and ads)
        loadInitialData();
	}
	
	// loading initial data
	public void loadInitialData() {
    	try {
		    // The worker thread only posts handlerForLoadingData back to handler, so UI setup, the
		    // storage figures and ad loading run on the onCreate thread once its queue reaches
		    // them.
		    Thread t = new Thread( new Runnable()
		        {
		            public void run()
		            {
		            	handler.post( handlerForLoadingData );
		            }
		        });

		    t.start();
    	}
    	catch (Exception ex) {}
    }
	
	private Runnable handlerForLoadingData = new Runnable ()
	{
		// Must run before any scan, so that hanUpdatelist exists when stats callbacks send to it.
		public void run() { 
			// Update UI
			updateUiFromThread();
			// Calculation of ROM Space
	        calculateROM();
	        // Set Ads on screen
	        if (!SharDatabase.isAdRemoved())
	        	processADMOB();
		}
	};
		
	// Clean Button pressed
	private View.OnClickListener btnCleanListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Cleaning the cache memory
			if(isJunkFound) {
				// Clearing is left to CommonKill; the toast then reports the total from the last
				// scan, since calculateROM does not change lngTotalCacheMemory.
				isJunkFound = false;
				isScanning = false;
				
				CommonKill.ClearAllCache();
				
				calculateROM();
				
				String strFreedMemory = DeviceMemory.formatSize(lngTotalCacheMemory, true);	
				Toast.makeText(CacheActivity.this, getString(R.string.cache_activity_spacerecovered) + strFreedMemory , Toast.LENGTH_LONG).show();
				tvStatus.setTextColor(Color.parseColor("#8b8e8e"));
				tvStatus.setText(getString(R.string.home_activity_free));
				btn_Clean.setTextColor(Color.parseColor("#8b8e8e"));
				btn_Clean.setText(getString(R.string.cache_activity_scan));
			}
			else if(!isScanning) {
				// isCancel is cleared here so that a stop from an earlier scan does not abort this
				// one.
				isScanning = true;
				isCancel = false;
				btn_Clean.setText(getString(R.string.cache_activity_scan_cancel));
				prgWheel.spin();
				// Starting the Cleaning Thread
				try {
					tClean = new Thread( new Runnable()
			        {
			            public void run()
			            {
			            	handler.post( handlerForGetProcesses );
			            }
			        });
					tClean.start();
		    	}
		    	catch (Exception ex) {}
			}
			else {
				// A press during a scan only asks for confirmation; the scan goes on unless the
				// stop button is chosen.
				stopScanningAlert();
			}
		}
	};
	
	// Thread Handler
	private Runnable handlerForGetProcesses = new Runnable ()
	{
		public void run() {
			// Scan installed packages
			getRunningProcess();
		}
	};
	
	// End of Cleanning
	private Runnable handlerForEndOfSearching = new Runnable ()
	{
		// Runs when the last package's stats arrive, or when the lookup for the last package or
		// the whole loop throws. It uses the total to decide whether the next press cleans, resets
		// the scanning state, closes the stop dialog if one was built and may show an
		// interstitial.
		public void run() { 
			// End Of Checking
			if (lngTotalCacheMemory > 0 || lngTotalCacheMemory > 0.0) {
				isJunkFound = true;
				String strCacheMemory = DeviceMemory.formatSize(lngTotalCacheMemory, true);
				String strButtonText = getString(R.string.cache_activity_clean) + strCacheMemory;
				btn_Clean.setTextColor(Color.parseColor("#33B5E5"));
				btn_Clean.setText(strButtonText);
			}
			else {
				isJunkFound = false;
				String strPhoneIsClean = " <font color='" + 
			            getResources().getColor(R.color.skyblue_color) + "'>" + 
			            getString(R.string.cache_activity_phoneisclean) + "</font>";
			    tvStatus.setText(Html.fromHtml(strPhoneIsClean), TextView.BufferType.SPANNABLE);
			    btn_Clean.setText(getString(R.string.cache_activity_scan));
			}
			isScanning = false;
			// Stopping the scanning screen
			prgWheel.stopSpinning();
			// Close the stop-scanning dialog box if shown
			if(altDialogRate != null)
				altDialogRate.dismiss();
			// Update ROM space
			calculateROM();
			// Show ADMOB Ad
			showAd();
		}
	};
	
	// Interrupt Scanning
	private Runnable handlerForInterruptScanning = new Runnable ()
	{
		// Posted on every cancel path; it resets the wheel and labels but leaves
		// lngTotalCacheMemory holding the partial total.
		public void run() { 
			// Reset the scanning UI
			prgWheel.stopSpinning();
			btn_Clean.setText(getString(R.string.cache_activity_scan));
			tvStatus.setText(getString(R.string.home_activity_free));
			// Update ROM space
			calculateROM();
		}
	};
	
	// Update UI
	private void updateUiFromThread() {
    	// Receives one message per stats callback, carrying the running total under "dpObject". A
    	// zero total shows the searching text, and any other total is shown formatted in the
    	// junk-found line.
    	hanUpdatelist = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isCancel) {
					// Interrupt
					handler.post(handlerForInterruptScanning);
				}
				else {
					Bundle bundle = msg.getData();
					CacheHoldingObject itemObj = (CacheHoldingObject) bundle.getSerializable("dpObject");
					float fltCacheMemory = itemObj.getCacheSize();
					if(fltCacheMemory != 0) {
						String cacheMemory = DeviceMemory.formatSize(fltCacheMemory,true);
						cacheMemory = getString(R.string.cache_activity_junkfound) + " <font color='" + 
					            getResources().getColor(R.color.skyblue_color) + "'>" + cacheMemory +"</font>";
					    tvStatus.setText(Html.fromHtml(cacheMemory), TextView.BufferType.SPANNABLE);
					}
					else {
						tvStatus.setText(getString(R.string.cache_activity_searchingjunk));
					}
				}
			}
		};
	}
	
	// Process Cache Memory Processes
	public void getRunningProcess() {
		// Both are reset so each scan counts from zero; the button keeps its cancel text until the
		// end or interrupt runnable replaces it.
		lngTotalCacheMemory = 0;
        isJunkFound = false;
		PackageManager packageManager = getApplicationContext().getPackageManager();
    	packs = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
    	// To determine last package
    	PackageInfo lastPackage = packs.get(packs.size() - 1);
    	strLastPackagte = lastPackage.packageName;
    	try {
			for (int i = 0; i < packs.size(); i++) {
				if (isCancel) {
					// Interrupting the scanning process
					handler.post(handlerForInterruptScanning);
					return;
				}
	            PackageInfo packageInfo = packs.get(i);
	            
	            try {
	                // If looking up or invoking the method throws, that package is skipped and
	                // gives no callback; for the last package the catch ends the scan instead.
	                Method getPackageSizeInfo = packageManager.getClass().getMethod(
	                            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
	                       getPackageSizeInfo.invoke(packageManager, packageInfo.packageName,
	                      new IPackageStatsObserver.Stub() {
	                           @Override
	                           public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	                                   throws RemoteException {
	                        	   try {
	                        		   if (isCancel) {
	           							// Interrupting the scanning process
	           							handler.post(handlerForInterruptScanning);
	           							return;
	           						}
	                        		   else {
		   	                        	   // Sizes are divided by 1024 and the total is cast to
		   	                        	   // long after each addition, so two packages of 5000
		   	                        	   // bytes give 0 + 4.88 → 4, then 4 + 4.88 → 8, not 9.
		   	                        	   float fltKb = 1024.0F;
			                               // Cache Memory
			                               float cacheKbSize = pStats.cacheSize/fltKb;
			                               
			                               // Total Cache Memory after each process
			                               lngTotalCacheMemory = (long) (lngTotalCacheMemory + cacheKbSize);
			                               
			                               // Pass to the UI update
			                               CacheHoldingObject obj = new CacheHoldingObject(lngTotalCacheMemory);
			                               // Bundled as a serializable object so that
			                               // hanUpdatelist, not this callback, updates the status
			                               // text.
			                               Message msg = Message.obtain();
			                               Bundle dataBundle = new Bundle();
			                               dataBundle.putSerializable("dpObject", obj);
			                               msg.setData(dataBundle);
			                               hanUpdatelist.sendMessage(msg);
		                           		}   	
	                        	   } catch (Exception e) {
	                        		   
	                        	   }
	                               // To find that we have reached to end of processing
	                               if (strLastPackagte.equals(pStats.packageName)) {
	                            	   // Reached after a normal update or a swallowed exception,
	                            	   // but not after a cancel, whose return skips this check.
	                            	   handler.post(handlerForEndOfSearching);
	                               }
	                           }
	                       });
	            } catch (Exception e) {
	            	if (strLastPackagte.equals(packageInfo.packageName))
	            		handler.post(handlerForEndOfSearching);
	            }
	       }
    	} catch (Exception e) {
    		// An exception outside the per-package try ends the scan with whatever total has been
    		// gathered so far.
    		handler.post(handlerForEndOfSearching);
    	}
	}
	
	// Show ADMOB Ad
	private void showAd() {
		// The first call shows the ad if it is loaded and sets the flag, the second only clears
		// it, and the third shows again; the flag flips whether or not an ad was ready.
		if (!SharDatabase.isAdRemoved()){
			if (isAdDisplayed == false) {
				if (mInterstitialAd.isLoaded()) {
				    mInterstitialAd.show();
				}
				isAdDisplayed = true;
			}
			else {
				isAdDisplayed = false;
			}
		}
	}
	
	// Calculation of ROM Space
	private void calculateROM() {
		try {
			float romFreeSpaceFloat = DeviceMemory.getAvailableInternalMemorySize();
			float romTotalSpaceFloat = DeviceMemory.getTotalInternalMemorySize();
			
			// This uses integer division of a long product, so 12 free of 32 total gives 1200 / 32 = 37.
			// A total of zero throws, and the catch leaves the display unchanged.
			int intRomPercentage = (int) ((StrUtil.parseInt(romFreeSpaceFloat) * 100L) / StrUtil.parseInt(romTotalSpaceFloat));
			
			String romFreeSpaceString = DeviceMemory.formatSize(romFreeSpaceFloat, true);
			String romTotalSpaceString = DeviceMemory.formatSize(romTotalSpaceFloat, true);
			
			String strRAMInfoText = getString(R.string.home_activity_free) + ": " + romFreeSpaceString + " / " + romTotalSpaceString;
			tvRomInfo.setText(strRAMInfoText);
    		// Scales the percentage by 361/100 for the wheel; for example, 37 gives 13357 / 100 =
    		// 133.
    		int progressRomValue = (intRomPercentage * 361) / 100;
    		prgWheel.setProgress(progressRomValue);
    		prgWheel.setText(intRomPercentage + "%");
    	} catch (Exception ee) {
    		
    	}
	}
	
	// stop the scanning alert dialog box
	public void stopScanningAlert() {

	    // The dialog reuses the rate-us layout with its texts replaced, and is kept in
	    // altDialogRate so that handlerForEndOfSearching can dismiss it if the scan finishes
	    // first.
	    altDialogRate = new Dialog(CacheActivity.this, R.style.FullHeightDialog);
	    altDialogRate.setContentView(R.layout.ui_rateus);
	    altDialogRate.setCancelable(true);

        TextView tvDialogTitle = (TextView) altDialogRate.findViewById(R.id.lbl_rateus_title);
        tvDialogTitle.setText(getString(R.string.cache_cancel_scanning_title));
        
        TextView tvDialogMessage = (TextView) altDialogRate.findViewById(R.id.alert_txtdialog_t2);
        tvDialogMessage.setText(getString(R.string.cache_cancel_scanning_message));
        
        btnContinue = (Button) altDialogRate.findViewById(R.id.btn_alertrate_ok);
        btnContinue.setText(getString(R.string.alert_dialog_box_message_continue));
        
        btnStop = (Button) altDialogRate.findViewById(R.id.btn_alertrate_cancel);
        btnStop.setText(getString(R.string.alert_dialog_box_message_stop));

        //if button is clicked, close the custom dialog
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	altDialogRate.dismiss();
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Setting isCancel is what stops the loop and makes later callbacks and
            	// hanUpdatelist post the interrupt runnable; interrupting tClean does not affect
            	// work already posted to handler.
            	isScanning = false;
            	isCancel = true;
            	// Stop the thread
            	try {
            		tClean.interrupt();
            		tClean = null;
            	} catch (Exception ee) {
            		
            	}
            	handler.post(handlerForInterruptScanning);
            	altDialogRate.dismiss();
            }
        });

        altDialogRate.show();
	}
	
	
	/* when the activity resumes */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// if ADs are removed by purchase
		if (SharDatabase.isAdRemoved()){
			// Hides the banner when ads are removed by purchase, including a purchase made after
			// processADMOB already loaded it.
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		}
	}
	
	
	/* on pausing the activity */
	@Override
	public void onPause()
	{
		// Clears both flags so the button starts a fresh scan on return; if a cancel is pending,
		// its interrupt runnable is posted first.
		super.onPause();
		// Interrupting the scanning process
		if(isCancel)
			handler.post(handlerForInterruptScanning);
		isCancel = false;
		isScanning = false;
		try {
			if(tClean!=null) {
				tClean.interrupt();
				tClean = null;
			}
    	} catch (Exception ee) {
    		
    	}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key opens the inherited popup menu anchored on the settings image and consumes
		// the event; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			View myView = findViewById(R.id.imgHomeScreenSettings);
			openPopupmenu(myView);
			handled = true;
		}
		else
		  handled = super.onKeyUp(keyCode, event);
		return handled;
	}
	
	private void processADMOB() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.cacheactivity_interstitial_ad_unit_id));
		// Reloading after each close keeps an interstitial ready for the next showAd call.
		mInterstitialAd.setAdListener(new AdListener() {
		    public void onAdClosed() {
		    	requestNewInterstitial();
		    }
		});
		requestNewInterstitial();
		// Banner Ad
		adView = new AdView(this);
		// The banner used is the one declared in the layout; it is loaded with a fresh request.
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	}
}
