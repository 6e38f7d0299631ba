/*
 * Shows the web page passed in the "URL" extra in a full-screen WebView, with a banner ad pinned
 * to the bottom when one applies. The banner is built only when ads are not removed and the first
 * configured banner network is AdMob. The pause, resume and destroy overrides forward the
 * lifecycle to that banner, and their null checks cover screens without one. Opening the screen
 * unlocks an achievement.
 */
package com.galdalin.quiz.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdalin.quiz.base.NewBaseActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.constants.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WikiActivity extends NewBaseActivity
{
	private AdView						bannerAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String urlStr = getIntent().getStringExtra("URL");
		if (urlStr != null)
		{
			if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
			{
				urlStr = "http://" + urlStr;
			}
		}
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// A load error only shows the error description as a toast; the screen stays open.
				Toast.makeText(WikiActivity.this, description, Toast.LENGTH_SHORT).show();
			}
		});
		webview.loadUrl(urlStr);
		RelativeLayout rl = new RelativeLayout(this);
		// These params are used only for the banner; ALIGN_PARENT_BOTTOM pins it to the bottom,
		// and because the WebView is added first, the banner draws over it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.addView(webview);
		// Needs SplashScreenActivity.appInfo to be loaded with at least one banner entry, since
		// get(0) is read before any ad is created.
		if (!SplashScreenActivity.isAdsRemoved && Constants.admob.AD_NETWORK_ADMOB.equals(SplashScreenActivity.appInfo.getAdNetworkInfo().getBanners().get(0).getAdNetworkId()))
		{
			bannerAdView = new AdView(this);
			bannerAdView.setAdUnitId(SplashScreenActivity.appInfo.getAdNetworkInfo().getBanners().get(0).getAdId());
			bannerAdView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_EMULATOR, IT37-IEC6-I5GW-Y").build();
			rl.addView(bannerAdView, lp);
			bannerAdView.loadAd(adRequest);
		}
		setContentView(rl);
		unlockAchievement(this, R.string.achievement_want_to_learn);
	}

	@Override
	protected void onPause()
	{
		if (bannerAdView != null)
		{
			// Paused before super.onPause, and resumed only after super.onResume, so the ad is
			// idle whenever the activity is not in the foreground.
			bannerAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (bannerAdView != null)
		{
			bannerAdView.resume();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The banner's own ad work ends with the screen, so it keeps no hold on this activity.
		if (bannerAdView != null)
		{
			bannerAdView.destroy();
		}
		super.onDestroy();
	}
}
