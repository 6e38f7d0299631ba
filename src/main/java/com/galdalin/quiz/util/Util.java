/*
 * Collects app-wide helpers: a one-time update prompt, toasts, device and version information,
 * accent stripping, store links, first-run settings, a shared Database instance, window setup,
 * coin awards for installed apps whose package starts with com.galdalin, and connectivity checks.
 * Several methods keep state outside themselves. checkUpdates and initUserSettings read and write
 * static fields of SplashScreenActivity. Coins and flags live in preferences through
 * PreferencesHelper and Stats. The Database is created once and reused. Failures are mostly caught
 * and either ignored or passed to AppServiceUtil.reportException.
 */
package com.galdalin.quiz.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.galdalin.quiz.activity.SplashScreenActivity;
import com.galdalin.quiz.carlogo.R;
import com.galdalin.quiz.db.Database;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Util {
	/**
	 * Takes eight arguments in this order: a string, an integer, a string, two integers labelled
	 * Version and DbVersion, then three strings.
	 */
	public static final String REPORT_FORMAT = "%s-%d -> [ %s - Version : %d, DbVersion : %d - (%s) {%s} [%s] ]";
	/**
	 * Built once when the class loads, so it describes the device at startup.
	 */
	public static final String DEVICE_INFO = getDeviceInfo();
	
	/**
	 * Shared counter starting at zero; AtomicInteger lets threads increment it without locking.
	 */
	public static AtomicInteger txOrderId = new AtomicInteger(0);
	/**
	 * A random UUID made once per process when the class loads, so it stays the same until the app
	 * restarts.
	 */
	public static final String TX_ID = UUID.randomUUID().toString();
	
	
	/**
	 * Set only by getDatabase.
	 */
	private static Database database = null;
	
	
	
	public static void checkUpdates(final Activity activity) {			
		// Runs at most once per process. The flag is set before any check, so a later call does
		// nothing even if this one failed to read a version.
		if (!SplashScreenActivity.isVersionChecked){
			SplashScreenActivity.isVersionChecked=true;
			
			int currentVersion = 0;
			try {
				currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {AppServiceUtil.reportException(activity,e);}


			int newVersion = 0;
			if (SplashScreenActivity.appInfo != null){				
				newVersion = SplashScreenActivity.appInfo.getVersion();
			}
			
			// Prompts only when the published version is strictly newer and the installed one was
			// read. If appInfo is null, newVersion stays 0 and nothing is shown; installed 12 with
			// published 13 shows the dialog.
			if (newVersion>currentVersion && currentVersion!=0){
				final String updateAppDialogTitle = activity.getString(R.string.update_app_dialog_title);
				final String updateAppMessage = activity.getString(R.string.update_app_message);
				final String laterStr = activity.getString(R.string.later);
				final String yesStr = activity.getString(R.string.yes);

				final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		        alertDialog.setTitle(updateAppDialogTitle);
		        alertDialog.setMessage(updateAppMessage);
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesStr, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	alertDialog.dismiss();
		            	final String appPackageName = activity.getPackageName();
		        	    Intent intent = new Intent(Intent.ACTION_VIEW);
		        	    // Opens the store app's page for this package. If no app handles market
		        	    // links, the exception is swallowed and nothing happens.
		        	    intent.setData(Uri.parse("market://details?id=" + appPackageName));
		        	    try {
		        	    	activity.startActivity(intent);
						} catch (ActivityNotFoundException anfe) {}
		            }
		        });
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, laterStr, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	alertDialog.dismiss();
		            }
		        });		        
		        alertDialog.show();		         
			}
		}
	}	
	
	/**
	 * Shows a long toast at the top centre of the screen, as toastMessage below also does.
	 */
	public static void showToastMessage(Context context, String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);	
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL , 0, 0);
		toast.show();
	}
	
	
	@SuppressLint("NewApi")
	private static String getDeviceInfo(){
		StringBuffer deviceInfoBuffer = new StringBuffer();
		deviceInfoBuffer.append("MODEL : ").append(Build.MODEL).append(" , ");		
		deviceInfoBuffer.append("DISPLAY : ").append(Build.DISPLAY).append(" , ");
		deviceInfoBuffer.append("MANUFACTURER : ").append(Build.MANUFACTURER).append(" , ");
		deviceInfoBuffer.append("MODEL : ").append(Build.MODEL).append(" , ");
		deviceInfoBuffer.append("PRODUCT : ").append(Build.PRODUCT).append(" , ");		
		deviceInfoBuffer.append("VERSION.RELEASE : ").append(Build.VERSION.RELEASE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			deviceInfoBuffer.append(" , ").append("SERIAL : ").append(Build.SERIAL);
		}
				
		return deviceInfoBuffer.toString();
	}
	
	/**
	 * Returns the installed versionCode, or -1 when the package lookup fails.
	 */
	public static int getAppVersion(Context context){
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versionCode;
	} 
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String deAccent(String str){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && str != null && str.trim().length() > 0){
			String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD); 
		    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		    return pattern.matcher(nfdNormalizedString).replaceAll("");
		} else 
			return str;
	}
	
	public static String getDateAsString(){
		// Uses the default locale and time zone, so the result is day.month.year with two-digit
		// day and month.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");    
		return sdf.format(new Date());
	}
	
	public static void moreFreeApps(Context context){
		try {
			// Tries the store app first. Any failure falls back to the web page, and a second
			// failure is ignored. NEW_TASK lets both start from a non-Activity context.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			marketIntent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			context.startActivity(marketIntent);

		} catch (Exception e) {

			try {

				Intent marketWebIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://play.google.com/store/search?q=pub:ExamplePublisher"));
				marketWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketWebIntent);

			} catch (ActivityNotFoundException ex) {

			}
		}
	}
	
	/**
	 * Copies the unlock and ad flags into SplashScreenActivity's static fields. INITIAL_COINS
	 * defaults to true, so the first run sets the balance to 2,500 and clears the flag, and later
	 * runs leave coins alone. The balance is overwritten with 2,500, not added to.
	 */
	public static void initUserSettings(Context context){
		SplashScreenActivity.isAllLevelsUnlocked = PreferencesHelper.getBooleanPreferences(context, "ALL_LEVELS_UNLOCKED", false);
		SplashScreenActivity.isAdsRemoved = PreferencesHelper.getBooleanPreferences(context, "ADS_REMOVED", false);
		
		boolean shouldPutInitialCoins = PreferencesHelper.getBooleanPreferences(context, "INITIAL_COINS", true);
		if (shouldPutInitialCoins){
			PreferencesHelper.setBooleanPreferences(context, "INITIAL_COINS", false);
			PreferencesHelper.setIntegerPreferences(context, Stats.NUM_OF_COINS, 2500);
		}
		
	}
	
	
	/**
	 * Synchronized so that concurrent first calls create only one Database. The first caller's
	 * context is the one passed to the constructor.
	 */
	public static synchronized Database getDatabase(Context context){
		if (database == null)
			database = new Database(context);
		
		return database;
	}
	
	/**
	 * Must run before the activity sets its content view, because Android rejects
	 * requestWindowFeature after that.
	 */
	public static void hideTitleAndNotificationBar(Activity context){
		//No Title Bar
		context.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); 
		
		//No Notification Bar
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	}
	
	/**
	 * Lists launcher activities and grants 1,000 coins once for each app whose package starts with
	 * com.galdalin. The package name is the preference key of its award flag. The flag is written
	 * before the coins, so an app with several launcher entries is still paid once. Any exception
	 * is reported together with the number of entries found.
	 */
	public static void awardHintsForInstalledApps(Context context){
		List<ResolveInfo> packages = new ArrayList<ResolveInfo>();
		try{
			final PackageManager pm = context.getPackageManager();
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);						
			packages = pm.queryIntentActivities(mainIntent,PackageManager.GET_META_DATA); 
			 
			 
			 for (ResolveInfo resolveInfo : packages) {
				 final String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
				 
				 if (packageName.startsWith("com.galdalin")){
					 final boolean isAwarded = PreferencesHelper.getBooleanPreferences(context, packageName, false); 
					 if (!isAwarded){
						 PreferencesHelper.setBooleanPreferences(context, packageName, true);
						 Stats.addPurchasedAndAwardCoins(context, 1000);
					 }
				 }
			 }
		} catch (Exception e) {
			AppServiceUtil.reportException(context,"Util:202 - awardHintsForInstalledApps : " + packages.size(), e);
		}		
	}
	
	/**
	 * Resolves the string resource and shows it through the String overload.
	 */
	public static void toastMessage(Context context, int stringResourceId){
		toastMessage(context, context.getString(stringResourceId));
	}
	
	public static void toastMessage(Context context, String str){
		Toast t = Toast.makeText(context, str, Toast.LENGTH_LONG);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		t.show();		
	}
	
	
	public static boolean isPlayServicesSupported(Context context){
		// Returns true only for ConnectionResult.SUCCESS; any other status gives false.
		final int isPlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (isPlayServicesAvailable == ConnectionResult.SUCCESS)		
			return true;
		else
			return false;
	}
	
	public static boolean isOnline(Context context) {
	    // Online means an active network exists and reports itself connected. No active network
	    // gives false.
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	
	
}
