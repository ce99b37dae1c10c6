// Stand-in for the ads SDK (not served in this form): initialisation calls back, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot that stays empty. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, where the ads SDK's loadAd throws if the ad size or ad unit id has not been
     * set first.
     */
    public void loadAd(AdRequest request) {
    }
}
