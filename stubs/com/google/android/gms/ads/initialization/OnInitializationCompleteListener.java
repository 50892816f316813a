// Stand-in for the Google Mobile Ads SDK initialization callback: no ad service can be had here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
