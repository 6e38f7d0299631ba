package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper that talks to Google Play's billing service, which is not
 * here. Setup succeeds, the store gives no prices and reports nothing owned, and every purchase
 * flow ends unpaid. Only a test's own call to answerNextPurchasePaid() makes the next purchase
 * answer paid.
 */
public class IabHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(boolean success);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(Map<String, String> prices, List<String> ownedSkus);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static boolean nextPurchasePaid = false;

    /**
     * For tests only: the next purchase flow ends paid, the ones after it unpaid again.
     */
    public static void answerNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(true);
    }

    public void queryInventory(List<String> skus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(Collections.<String, String>emptyMap(), Collections.<String>emptyList());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String payload) {
        // The static flag is shared by all helpers and is cleared here whatever the outcome; the
        // library instead starts Google Play's purchase screen and reports later through
        // handleActivityResult.
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        listener.onPurchaseFinished(sku, paid);
    }

    /**
     * No purchase screen is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
