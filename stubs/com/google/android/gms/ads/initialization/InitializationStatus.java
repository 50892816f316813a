// Stand-in for the Google Mobile Ads SDK initialization status: no ad service can be had here.
package com.google.android.gms.ads.initialization;

/** Carries nothing; its arrival means initialization is complete. */
public class InitializationStatus {
}
