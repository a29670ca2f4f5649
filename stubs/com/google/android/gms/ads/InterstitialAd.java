// Stand-in for the ad service's interstitial: no ad is fetched. loadAd "loads" at once and tells
// the listener, and show only logs that an interstitial would be on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Logs even if nothing was loaded; the library then shows nothing.
     */
    public void show() {
        Log.i("Ads", "interstitial show " + adUnitId);
    }
}
