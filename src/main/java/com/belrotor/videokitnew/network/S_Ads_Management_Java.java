package com.belrotor.videokitnew.network;

import android.app.Activity;
import android.widget.FrameLayout;

import com.belrotor.videokitnew.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class S_Ads_Management_Java {

    /**
     * Replaces what the frame holds with a Google ad of the given height in dp, then requests it.
     */
    public static void refreshAd(Activity activity, FrameLayout frameLayout, int height) {
        AdView adView = new AdView(activity);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, height));
        adView.setAdUnitId(activity.getResources().getString(R.string.google_banner));
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice(activity.getResources().getString(R.string.google_testing)).build());
    }
}
