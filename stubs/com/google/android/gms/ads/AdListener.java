/* Stand-in for the Google Mobile Ads SDK, which is not served here: only the members the app calls. No ad ever loads. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
