/*
 * Builds diagnostic reports and turns the app-info server's JSON into an AppInfoResponse.
 * reportException and reportMessage both go through report, which fills Util.REPORT_FORMAT with
 * the transaction id, an order number that grows with each report, the message, the app and
 * database versions, device info, the screens created so far and the details. The result is logged
 * at error or info level. toAppInfo is independent of the reports and feeds the parsed values into
 * AppInfoResponse and AdNetworkInfo builders.
 */
package com.galdalin.quiz.util;

import android.content.Context;
import android.util.Log;

import com.galdalin.quiz.data.info.AdInfo;
import com.galdalin.quiz.data.info.AdNetworkInfo;
import com.galdalin.quiz.data.info.AppInfoResponse;
import com.galdalin.quiz.db.SQLiteHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports and app info. The code names no report server, so each report is one line in the log,
 * built with Util.REPORT_FORMAT. toAppInfo reads the app-info server's answer.
 */
public class AppServiceUtil {

	private static final String TAG = "AppServiceUtil";

	/**
	 * Simple names of the screens created in this process, in order.
	 */
	public static final List<String> activityList = new CopyOnWriteArrayList<String>();

	public static void reportException(Context context, Throwable e) {
		reportException(context, e.toString(), e);
	}

	public static void reportException(Context context, String message, Throwable e) {
		// The full stack trace, causes included, becomes the report's details through a
		// StringWriter.
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		Log.e(TAG, report(context, message, stackTrace.toString()));
	}

	public static void reportMessage(Context context, String message) {
		Log.i(TAG, report(context, message, ""));
	}

	private static String report(Context context, String message, String details) {
		// A null context yields -1 for the app version instead of failing, so a report can be made
		// before a context exists.
		int appVersion = context != null ? Util.getAppVersion(context) : -1;
		return String.format(Util.REPORT_FORMAT, Util.TX_ID, Util.txOrderId.incrementAndGet(), message, appVersion,
				SQLiteHelper.DATABASE_VERSION, Util.DEVICE_INFO, activityList, details);
	}

	/**
	 * Reads {"name", "version", "analyticsId", "campaignExpired", "adNetworkInfo": {"banners": [...],
	 * "interstitials": [...]}}, each ad unit as {"adNetworkName", "adNetworkId", "adId"}. A missing
	 * field keeps the Builder's default.
	 */
	public static AppInfoResponse toAppInfo(Context context, JSONObject json) {
		AppInfoResponse.Builder builder = new AppInfoResponse.Builder();
		if (json.has("name")) {
			builder.withName(json.optString("name"));
		}
		if (json.has("version")) {
			// optInt gives 0 when the value is not a number.
			builder.withVersion(json.optInt("version"));
		}
		if (json.has("analyticsId")) {
			builder.withAnalyticsId(json.optString("analyticsId"));
		}
		// Unlike the fields above, this one is always set; a missing flag means false.
		builder.withCampaignExpired(json.optBoolean("campaignExpired", false));
		JSONObject adNetworkJson = json.optJSONObject("adNetworkInfo");
		if (adNetworkJson != null) {
			AdNetworkInfo.Builder adNetworkBuilder = new AdNetworkInfo.Builder();
			JSONArray banners = adNetworkJson.optJSONArray("banners");
			// A missing array skips the loop; each element is appended to the builder in array
			// order.
			for (int i = 0; banners != null && i < banners.length(); i++) {
				adNetworkBuilder.withBanners(toAdInfo(banners.optJSONObject(i)));
			}
			JSONArray interstitials = adNetworkJson.optJSONArray("interstitials");
			for (int i = 0; interstitials != null && i < interstitials.length(); i++) {
				adNetworkBuilder.withInterstitials(toAdInfo(interstitials.optJSONObject(i)));
			}
			builder.withAdNetworkInfo(adNetworkBuilder.build());
		}
		return builder.build();
	}

	private static AdInfo toAdInfo(JSONObject json) {
		return new AdInfo(json.optString("adNetworkName"), json.optInt("adNetworkId"), json.optString("adId"));
	}
}
