package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's full-screen ad. There is no ad server here: nothing ever loads,
 * isLoaded() stays false and show() shows nothing; it only counts the requests so that the
 * project's tests can see them.
 */
public class InterstitialAd {

    private String adUnitId;
    private int showRequests = 0;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        showRequests++;
    }

    public int getShowRequests() {
        return showRequests;
    }
}
