/*
 * Creates AdMob banners inside a caller's layout; the constructor only stores the activity and a
 * Preferen helper, and the static method below needs no instance.
 */
package com.belrotor.videokitnew.network;

import android.app.Activity;
import android.widget.LinearLayout;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.utils.Preferen;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class S_AdsClass {
    private static final String TAG = "S_AdsClass";

    private Activity activity;
    private Preferen preferen;


    public S_AdsClass(Activity activity) {
        this.activity = activity;

        preferen=new Preferen(activity);
    }


    /**
     * Each call adds a new AdView to the container before its request is sent, so two calls on one
     * container leave two banners.
     */
    public  static  void loadgooglenativeAdsFragment(Activity activity, LinearLayout container, AdSize adSize)
    {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(activity.getResources().getString(R.string.google_banner));
        container.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(activity.getResources().getString(R.string.google_testing)).build();
        adView.loadAd(adRequest);

    }



}
