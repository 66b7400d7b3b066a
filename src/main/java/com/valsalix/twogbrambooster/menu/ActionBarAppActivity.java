/*
 * Base activity that adds a popup menu and an in-app purchase for the remove_ads item, and stores
 * the outcome through SharDatabase. onCreate opens the preferences, builds the menu and starts
 * billing setup. When setup succeeds, the inventory is queried, any owned remove_ads purchase is
 * consumed, and a successful consume stores the ad-removed flag. A purchase started from the menu
 * comes back through onActivityResult to the helper, which calls the purchase listener; that
 * listener consumes the item and stores the flag. Subclasses call super.onCreate before using the
 * menu, as BatteryActivity does.
 */
package com.valsalix.twogbrambooster.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.valsalix.twogbrambooster.R;
import com.valsalix.twogbrambooster.database.SharDatabase;
import com.valsalix.twogbrambooster.ui.HomeActivity;
import com.valsalix.twogbrambooster.utility.Utility;

public abstract class ActionBarAppActivity extends Activity {
    // The helper object
    IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // SKU for the remove-ads product
    static final String SKU_PREMIUM = "remove_ads";

    /**
     * Action ids attached to the menu items and compared in onItemClick to pick the handler.
     */
    private static final int ID_REMOVE_ADS = 1;
    private static final int ID_MORE_APPS = 2;
    private static final int ID_RATEUS = 3;
    private static final int ID_EXIT = 4;

    QuickAction quickAction = null;
    boolean isPremium = false;
    TextView lblTitle, lblMessage;
    Dialog dialog;
    Button btnOk;

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // onDestroy sets mHelper to null, so a callback arriving after the activity is gone
            // returns without touching preferences.
            if (mHelper == null) return;
            if (result.isSuccess()) {
                saveData();
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            // An owned remove_ads purchase found at startup is consumed; the flag is stored only
            // once the consume succeeds, in mConsumeFinishedListener.
            Purchase removeAdsPurchase = inventory.getPurchase(SKU_PREMIUM);
            if (removeAdsPurchase != null && verifyDeveloperPayload(removeAdsPurchase)) {
                mHelper.consumeAsync(inventory.getPurchase(SKU_PREMIUM), mConsumeFinishedListener);
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                // The flag is saved right away rather than after the consume, so a failed consume
                // still leaves IS_AD_REMOVED true.
                isPremium = true;
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                saveData();
            }
        }
    };

    private void startInAppProcess() {
        // isPremium is loaded from preferences before the helper exists, so it reflects the stored
        // flag while setup is still running.
        loadData();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // The activity may have been destroyed while setup ran, and querying then would
                // use a null helper.
                if (mHelper == null) return;
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    private void upgradeToPremium() {
        String payload = "";
        // RC_REQUEST comes back in onActivityResult, where the helper receives the result of this
        // flow.
        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    void saveData() {
        SharDatabase.setAdRemoved(true);
    }

    void loadData() {
        isPremium = SharDatabase.isAdRemoved();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;
        // The helper takes results of the purchase flow; anything it does not handle goes to the
        // default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An IllegalArgumentException from dispose is swallowed, so destruction finishes and
        // mHelper is cleared.
        if (mHelper != null) try {
            mHelper.dispose();
        } catch (IllegalArgumentException e) {
            // Just ignore
        }
        mHelper = null;
    }

    /**
     *  First Called.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharDatabase.openDataBase(ActionBarAppActivity.this);

        // All four items are built up front, but the remove-ads item is added only while ads are
        // still shown, so a user who removed ads sees three entries.
        ActionItem itemRemoveAds = new ActionItem(ID_REMOVE_ADS, getString(R.string.home_activity_removeads), getResources().getDrawable(R.drawable.ic_removeads));
        ActionItem itemMoreApps = new ActionItem(ID_MORE_APPS, getString(R.string.home_activity_moreapps), getResources().getDrawable(R.drawable.ic_moreapps));
        ActionItem itemRate = new ActionItem(ID_RATEUS, getString(R.string.home_activity_rateus), getResources().getDrawable(R.drawable.ic_rateus));
        ActionItem itemExit = new ActionItem(ID_EXIT, getString(R.string.home_activity_exit), getResources().getDrawable(R.drawable.ic_exit));

        quickAction = new QuickAction(this, 1);

        //adding action items to pop menu
        if (!SharDatabase.isAdRemoved()) {
            quickAction.addActionItem(itemRemoveAds);
        }

        quickAction.addActionItem(itemMoreApps);
        quickAction.addActionItem(itemRate);
        quickAction.addActionItem(itemExit);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            public void onItemClick(QuickAction source, int pos, int actionId) {

                if (actionId == ID_REMOVE_ADS){
                    removeAds();
                }
                else if(actionId == ID_MORE_APPS) {
                    Utility.moreApps(ActionBarAppActivity.this);
                }
                else if (actionId == ID_RATEUS) {
                    Utility.rateApp(ActionBarAppActivity.this);
                }
                else if(actionId == ID_EXIT){
                    exit();
                }
            }
        });

        // Runs last, after the menu exists, so the async billing callbacks find every listener
        // already set up.
        startInAppProcess();
    }

    private void removeAds() {
        // Re-checks the stored flag because the menu was built in onCreate and may still list this
        // item after a purchase.
        if (!SharDatabase.isAdRemoved()) {
            upgradeToPremium();
        }
        quickAction.dismiss();
    }

    /**
     * Open popup menu
     * @param v
     */
    public void openPopupmenu(View v){
        quickAction.show(v);
    }

    /**
     * User defined method for exiting from activity.
     */
    public void exit(){
        Intent intent = new Intent(ActionBarAppActivity.this, HomeActivity.class);
        // CLEAR_TOP drops any activities above an existing HomeActivity; the EXIT extra is the
        // same flag BatteryActivity checks in its onCreate before finishing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        finish();
    }
}
