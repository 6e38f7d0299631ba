/*
 * Runs the store screen, where the player buys coin packs or ad removal and earns one-time coin
 * rewards by opening social pages or the app's market listing. init binds every button to this
 * activity as its click listener and labels the purchase buttons with prices read from
 * IapBilling's static fields, so those must be filled before the screen opens. onClick dispatches
 * on the view id. Each reward branch reads a boolean preference and pays 500 coins through Stats
 * only while that flag is false, then sets it so the reward is paid once. Purchase results come
 * back through onActivityResult, where IapBilling gets the first chance to handle them.
 */
package com.galdalin.quiz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.util.Analytics;
import com.galdalin.quiz.util.IapBilling;
import com.galdalin.quiz.util.PreferencesHelper;
import com.galdalin.quiz.util.SoundHandler;
import com.galdalin.quiz.util.Stats;
import com.galdalin.quiz.util.Util;

public class StoreActivity extends NewBaseActivity implements View.OnClickListener
{

	private Button BTN_facebook;
	private Button BTN_facebook_cds;
	private Button BTN_twitter;
	private Button BTN_rate;
	private Button BTN_moreApps;
	private Button BTN_removeAds;
	private Button BTN_buyItem1;
	private Button BTN_buyItem2;
	private Button BTN_buyItem3;
	private Button BTN_buyItem4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_layout_store);
		init();
	}

	public static Intent getMarket(Context context, String packageName)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

	public static Intent getOpenFacebookIntent(Context context, String id)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			if (info != null)
			{
				return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id));
			}
		} catch (Exception e)
		{
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001"));
		}
		// Reached only if the lookup returns null without throwing, and gives the same web
		// fallback as the catch.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001"));
	}

	/**
	 * Same pattern as getOpenFacebookIntent: the app scheme is used when the Twitter package is
	 * found, the mobile web profile when the lookup throws or returns null.
	 */
	private static Intent getTwitter(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo("com.twitter.android", 0);
			if (info != null)
			{
				return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + "examplestudio"));

			}
		} catch (Exception e)
		{
			return new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/examplestudio"));
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/examplestudio"));
	}

	/**
	 * Must run after setContentView, since every findViewById here searches that layout.
	 * initHeader receives this activity as listener, which is how the BTN_back case in onClick is
	 * reached.
	 */
	private void init()
	{
		initHeader(R.string.head_credits, R.drawable.icon_coins_header, this);
		this.BTN_facebook = (Button) findViewById(R.id.BTN_facebook);
		this.BTN_facebook_cds = (Button) findViewById(R.id.BTN_facebook_cds);
		this.BTN_twitter = (Button) findViewById(R.id.BTN_twitter);
		this.BTN_rate = (Button) findViewById(R.id.BTN_rate);
		this.BTN_moreApps = (Button) findViewById(R.id.BTN_moreApps);
		this.BTN_removeAds = (Button) findViewById(R.id.BTN_removeAds);
		this.BTN_buyItem1 = (Button) findViewById(R.id.BTN_buy_item1);
		this.BTN_buyItem2 = (Button) findViewById(R.id.BTN_buy_item2);
		this.BTN_buyItem3 = (Button) findViewById(R.id.BTN_buy_item3);
		this.BTN_buyItem4 = (Button) findViewById(R.id.BTN_buy_item4);

		// All ten buttons share one listener; onClick tells them apart by view id.
		BTN_buyItem1.setOnClickListener(this);
		BTN_buyItem2.setOnClickListener(this);
		BTN_buyItem3.setOnClickListener(this);
		BTN_buyItem4.setOnClickListener(this);
		BTN_removeAds.setOnClickListener(this);
		BTN_moreApps.setOnClickListener(this);
		BTN_facebook.setOnClickListener(this);
		BTN_facebook_cds.setOnClickListener(this);
		BTN_twitter.setOnClickListener(this);
		BTN_rate.setOnClickListener(this);

		// The label and price are joined with a newline, so the button shows the item name on one
		// line and the price on the next.
		BTN_buyItem1.setText(getResources().getString(R.string.buy_item1) + "\n" + IapBilling.item1Price);
		BTN_buyItem2.setText(getResources().getString(R.string.buy_item2) + "\n" + IapBilling.item2Price);
		BTN_buyItem3.setText(getResources().getString(R.string.buy_item3) + "\n" + IapBilling.item3Price);
		BTN_buyItem4.setText(getResources().getString(R.string.buy_item4) + "\n" + IapBilling.item4Price);
		BTN_removeAds.setText(getResources().getString(R.string.remove_ads) + "\n" + IapBilling.removeAdsPrice);

		if ("100000000000001" == null)
		{
			this.BTN_facebook.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * IapBilling returns true when it consumed the result; only otherwise does the base activity
	 * see it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!IapBilling.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.BTN_back)
		{
			SoundHandler.getInstance().playSound(context, SoundHandler.SoundType.CLICK);
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "BACK");
			finish();
		} else if (v.getId() == R.id.BTN_facebook)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "FACEBOOK");
			// Being offline only raises a toast here; the page is still started and the reward
			// check below still runs.
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			startActivity(getOpenFacebookIntent(this, "100000000000001"));
			// The flag makes the reward one-time: the first click adds 500 coins and sets it true,
			// and later clicks skip the grant.
			boolean fbLike = PreferencesHelper.getBooleanPreferences(context, "SETTINGS_FB_LIKE");
			if (!fbLike)
			{
				Stats.addRemoveCoins(this, 500);
				PreferencesHelper.setBooleanPreferences(context, "SETTINGS_FB_LIKE", true);
			}
		} else if (v.getId() == R.id.BTN_facebook_cds)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "FACEBOOK_CDS");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			startActivity(getOpenFacebookIntent(this, "100000000000002"));
			boolean fbLike = PreferencesHelper.getBooleanPreferences(context, "SETTINGS_FB_CDS_LIKE");
			if (!fbLike)
			{
				// This reward goes through addRemoveCoinsDelayed, where the other rewards use
				// addRemoveCoins; the flag is set at once either way.
				Stats.addRemoveCoinsDelayed(this, 500);
				PreferencesHelper.setBooleanPreferences(context, "SETTINGS_FB_CDS_LIKE", true);
			}
		} else if (v.getId() == R.id.BTN_twitter)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "TWITTER");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			startActivity(getTwitter(this));
			boolean twitterFollow = PreferencesHelper.getBooleanPreferences(context, "SETTINGS_TWITTER_FOLLOW");
			if (!twitterFollow)
			{
				Stats.addRemoveCoins(this, 500);
				PreferencesHelper.setBooleanPreferences(context, "SETTINGS_TWITTER_FOLLOW", true);
			}
		} else if (v.getId() == R.id.BTN_rate)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "RATE");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			// getPackageName points the market at this app's own listing.
			startActivity(getMarket(this, getPackageName()));
			boolean ratedApp = PreferencesHelper.getBooleanPreferences(context, "HAS_RATED_APP");
			if (!ratedApp)
			{
				Stats.addRemoveCoins(this, 500);
				PreferencesHelper.setBooleanPreferences(context, "HAS_RATED_APP", true);
			}
		} else if (v.getId() == R.id.BTN_moreApps)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "CROSS_PROMOTION");
			// The only branch in which being offline blocks the action itself rather than just
			// showing a toast.
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			else
				Util.moreFreeApps(this);
		} else if (v.getId() == R.id.BTN_buy_item1)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "item1");
			// Offline, this purchase is not started and no toast is shown.
			if (isOnline())
				IapBilling.startPurchaseIntent(this, "item1", "fmu0001");
		} else if (v.getId() == R.id.BTN_buy_item2)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "item2");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			// The first string names the product for IapBilling; the second is passed alongside it
			// unchanged.
			IapBilling.startPurchaseIntent(this, "item2", "fmu0002");
		} else if (v.getId() == R.id.BTN_buy_item3)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "item3");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			IapBilling.startPurchaseIntent(this, "item3", "fmu0003");
		} else if (v.getId() == R.id.BTN_buy_item4)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "item4");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			IapBilling.startPurchaseIntent(this, "item4", "fmu0004");
		} else if (v.getId() == R.id.BTN_removeAds)
		{
			Analytics.getInstance(this).trackEvent(getClass().getSimpleName(), "BUTTON_CLICK", "remove_ads_subscription");
			if (!isOnline())
				Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
			IapBilling.startPurchaseIntent(this, "remove_ads_subscription", "fmu0000");
		}
	}

}
