/*
 * Drives one interstitial ad through numbered states: prepareAd moves 0 to 1, requestAd moves 1 to
 * 2 and starts a load, the listener sets 3 when the ad loads or 4 when it fails, showAd moves 3 to
 * 5, and closing the ad returns the state to 0. initialize must run after Registry.activity is
 * set, because loadAd builds the ad from it once the ads SDK reports ready. prepareAd and
 * requestAd refuse once two ads have closed, and within 8 seconds of loadAd or of the last close.
 */
package welvevia.android.bullseyegame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import welvevia.android.bullseyegame.geometry.Ticker;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdManager {
    private InterstitialAd interstitialAd;
    /**
     * Holds the state codes 0 to 5 described above; only the listener and the public step methods
     * change it.
     */
    private int adState;
    /**
     * Counted when an ad closes, not when it is shown.
     */
    private int adsShown;
    /**
     * Set both when the ad object is built and when an ad closes, so the first request also waits
     * out the cooldown.
     */
    private long lastAdTime;
    private Ticker loadTimer;
    private Ticker retryTimer;
    private boolean networkAvailable;
    private boolean loadRequested;

    public AdManager() {
        this.interstitialAd = null;
        this.adState = 0;
        this.adsShown = 0;
        this.lastAdTime = 0L;
        this.loadTimer = new Ticker();
        this.retryTimer = new Ticker();
        this.networkAvailable = true;
        this.loadRequested = false;
    }

    private void setAdState(int adState) {
        this.adState = adState;
    }

    /**
     * Strictly more than 8000 ms must have passed: an ad closed 8000 ms ago still blocks, 8001 ms
     * ago does not.
     */
    private boolean isCooldownOver() {
        long duration = System.currentTimeMillis() - this.lastAdTime;
        return (duration > 8000L);
    }

    public int getAdState() {
        return this.adState;
    }

    /**
     * Returns true as soon as the show limit is reached; below it, the answer comes from the
     * cached or refreshed network state.
     */
    public boolean canShowAd(final boolean invalidate) {
        return !this.belowShowLimit() || this.refreshNetworkState(invalidate);
    }

    /**
     * Setting loadRequested makes the next refreshNetworkState query connectivity regardless of
     * the retry timer.
     */
    private void loadAd() {
        this.retryTimer.reset(1000);
        this.loadRequested = true;
        this.interstitialAd = new InterstitialAd(Registry.activity);
        this.interstitialAd.setAdUnitId(Registry.activity.getResources().getString(R.string.cb_dev_ad_unit_id));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.this.setAdState(0);
                ++AdManager.this.adsShown;
                AdManager.this.lastAdTime = System.currentTimeMillis();
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdManager.this.setAdState(4);
                // Only error code 2 clears networkAvailable; other failures leave the cached value
                // as it was.
                if (errorCode == 2) {
                    AdManager.this.networkAvailable = false;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                AdManager.this.setAdState(3);
                AdManager.this.loadTimer.stop();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        this.lastAdTime = System.currentTimeMillis();
    }

    public void initialize() {
        MobileAds.initialize(Registry.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                AdManager.this.loadAd();
            }
        });
    }

    /**
     * Connectivity is queried only after loadAd, on invalidate, or once the retry timer has polled
     * at least twice. A missing ConnectivityManager or active network returns false but leaves the
     * cached flag and loadRequested unchanged, so the next call queries again.
     */
    public boolean refreshNetworkState(final boolean invalidate) {
        if (this.loadRequested || invalidate || this.retryTimer.pollCount() >= 2L) {
            final ConnectivityManager cm = (ConnectivityManager) Registry.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }
            this.networkAvailable = activeNetwork.isConnected();
            this.retryTimer.restart();
            this.loadRequested = false;
        }
        return this.networkAvailable;
    }

    public boolean belowShowLimit() {
        return this.adsShown < 2;
    }

    public boolean hasInterstitial() {
        return this.interstitialAd != null;
    }

    public void requestAd() {
        // Waits for interstitialAd, which exists only once loadAd has run after initialization.
        if (this.adState == 1  && this.hasInterstitial() && this.belowShowLimit() && this.isCooldownOver()) {
            this.setAdState(2);
            final AdRequest adRequest = new AdRequest.Builder().build();
            this.loadTimer.reset(50);
            this.interstitialAd.loadAd(adRequest);
        }
    }

    public void prepareAd() {
        if (this.adState == 0 && this.belowShowLimit() && this.isCooldownOver()) {
            this.setAdState(1);
        }
    }

    public void showAd() {
        // isLoaded is checked as well as state 3, so showAd does nothing if the loaded ad is no
        // longer ready.
        if (this.adState == 3 && this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.setAdState(5);
            this.interstitialAd.show();
        }
    }
}
