// Stand-in for the ad service's interstitial ad (not rebuilt here): it keeps what the app sets on
// it and loads nothing. Only the members that the app calls, and isLoading for a look from outside.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** No ad is fetched: the request stays pending. */
    public void loadAd(AdRequest request) {
        // Unlike the real ad, no ad-unit-id check and no listener callback follow.
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }
}
