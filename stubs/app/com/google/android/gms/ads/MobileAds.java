// Stand-in for the ads SDK (not served in this form): initialisation calls back, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, before initialize returns, where the SDK calls back later once setup
        // finishes.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
