// Stand-in for the ads SDK (not served in this form): initialisation calls back, no ad ever loads.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
