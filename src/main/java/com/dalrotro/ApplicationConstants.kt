/*
 * Holds the AdMob interstitial ad unit id as a compile-time constant.
 */
package com.dalrotro

class ApplicationConstants {

    companion object {
        const val ADMOB_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
}
