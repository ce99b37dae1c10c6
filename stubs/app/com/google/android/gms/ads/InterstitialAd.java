// Stand-in for the ads SDK (not served in this form): initialisation calls back, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so isLoaded stays false and show is never reached through the app. */
public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Can be set again here, where the SDK throws when the ad unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
