// Stand-in for the Google Mobile Ads SDK ad listener: no ad service can be had here.
package com.google.android.gms.ads;

/** Callbacks of an interstitial ad; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
