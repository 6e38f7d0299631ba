/*
 * Sets up the in-app billing helper, reads store prices and ownership, and grants what a finished
 * purchase bought. initializeBilling must run first. mHelper is published only when setup
 * succeeds, and the inventory callback then fills the price strings and marks ads removed if the
 * subscription is owned. startPurchaseIntent and onActivityResult do nothing while mHelper is
 * null. A paid purchase reaches awardPurchase, which persists the remove-ads flag or adds the
 * pack's coins.
 */
package com.galdalin.quiz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.galdalin.quiz.activity.SplashScreenActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases: four coin packs and the remove-ads subscription. mHelper stays null until
 * initializeBilling() has set up the billing helper.
 */
public class IapBilling {

	public static final String REMOVE_ADS_SKU = "remove_ads_subscription";

	/**
	 * Passed to the purchase flow so its activity result can be told apart; onActivityResult hands
	 * every result to the helper to check.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;

	/**
	 * Coins of each pack; the buy_item1..buy_item4 strings state the same numbers.
	 */
	private static final Map<String, Integer> COINS_BY_SKU = new HashMap<String, Integer>();

	static {
		COINS_BY_SKU.put("item1", 1000);
		COINS_BY_SKU.put("item2", 3000);
		COINS_BY_SKU.put("item3", 7500);
		COINS_BY_SKU.put("item4", 20000);
	}

	public static IabHelper mHelper = null;

	/**
	 * The store's prices, empty until the store gives them.
	 */
	public static String item1Price = "";
	public static String item2Price = "";
	public static String item3Price = "";
	public static String item4Price = "";
	public static String removeAdsPrice = "";

	public static void initializeBilling() {
		final IabHelper helper = new IabHelper();
		helper.startSetup(new IabHelper.OnSetupFinishedListener() {
			@Override
			public void onSetupFinished(boolean success) {
				if (!success) {
					return;
				}
				// Published only after a successful setup, so a failed setup leaves every billing
				// entry point inert.
				mHelper = helper;
				List<String> skus = Arrays.asList("item1", "item2", "item3", "item4", REMOVE_ADS_SKU);
				helper.queryInventory(skus, new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(Map<String, String> prices, List<String> ownedSkus) {
						item1Price = priceOf(prices, "item1");
						item2Price = priceOf(prices, "item2");
						item3Price = priceOf(prices, "item3");
						item4Price = priceOf(prices, "item4");
						removeAdsPrice = priceOf(prices, REMOVE_ADS_SKU);
						// Ownership found here sets only the in-memory flag; awardPurchase also
						// writes ADS_REMOVED to preferences.
						if (ownedSkus.contains(REMOVE_ADS_SKU)) {
							SplashScreenActivity.isAdsRemoved = true;
						}
					}
				});
			}
		});
	}

	private static String priceOf(Map<String, String> prices, String sku) {
		// A SKU the store did not price keeps an empty string.
		return prices.containsKey(sku) ? prices.get(sku) : "";
	}

	public static void startPurchaseIntent(final Activity activity, String sku, String payload) {
		if (mHelper == null) {
			return;
		}
		mHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE, new IabHelper.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(String purchasedSku, boolean paid) {
				if (paid) {
					awardPurchase(activity, purchasedSku);
				}
			}
		}, payload);
	}

	private static void awardPurchase(Context context, String sku) {
		if (REMOVE_ADS_SKU.equals(sku)) {
			PreferencesHelper.setBooleanPreferences(context, "ADS_REMOVED", true);
			SplashScreenActivity.isAdsRemoved = true;
		} else if (COINS_BY_SKU.containsKey(sku)) {
			Stats.addPurchasedAndAwardCoins(context, COINS_BY_SKU.get(sku));
			PreferencesHelper.setBooleanPreferences(context, "BOUGHT_IN_APP_PRODUCT", true);
		}
	}

	/**
	 * True when the billing helper handled the result.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
