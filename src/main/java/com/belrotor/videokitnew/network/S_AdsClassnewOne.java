/*
 * Chooses and shows full-screen ads from Unity Ads or from an AdMob interstitial held in the
 * static googleFullscreen field. ShowADS runs only when online and continues only on a random
 * zero. It then picks a network by AdData.extraparameter, falling back to Unity and starting a
 * Google load when no interstitial is ready. loadGoogleFullScreenAds refills the field after each
 * close.
 */
package com.belrotor.videokitnew.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.belrotor.videokitnew.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.Random;

public class S_AdsClassnewOne {
    private static final String TAG = "S_AdsClassnewOne";
    public static Context activity;
    private static String placementIds;
public static boolean isgooglefailed=false,isfacebookfailed=false;
    /**
     * Returns a value from 0 to range_limit - 1; Random.nextInt throws IllegalArgumentException
     * when range_limit is zero or negative.
     */
    public static int getRandomNumber(int range_limit) {
        Random rands = new Random();
        return rands.nextInt(range_limit);
    }

    /**
     * Shows only when Unity reports the placement ready; otherwise nothing is shown or loaded.
     */
    public static void DisplayInterstitialAd(Activity activity) {
        placementIds = activity.getString(R.string.placementId);
        Log.e(TAG, "DisplayInterstitialAd: "+UnityAds.isReady(placementIds) );
        if (UnityAds.isReady(placementIds)) {
            UnityAds.show(activity,placementIds);
            UnityAdsImplementation.show(activity, placementIds);
        }

    }


    /**
     * Yields false, not an exception, when no active network exists.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null
                && connectivity.getActiveNetworkInfo().isConnected();
    }







    public static InterstitialAd mInterstitialAd;


    public static InterstitialAd googleFullscreen;


    /**
     * Does nothing when offline; each online call replaces googleFullscreen with a new
     * interstitial, so a loaded but unshown ad is dropped.
     */
    public  static void loadGoogleFullScreenAds(final Activity activity) {
        if (Constant.isOnline(activity)) {
            googleFullscreen = new InterstitialAd(activity);
            // set the ad unit ID
            googleFullscreen.setAdUnitId(activity.getResources().getString(R.string.google_fullscreen_ads_id));

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(activity.getResources().getString(R.string.google_testing)).build();
            // Load ads into Interstitial Ads
            googleFullscreen.loadAd(adRequest);
            googleFullscreen.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e(TAG, "oGoogle nAdLoaded: ");
                }
                @Override
                        public void onAdFailedToLoad(int i) {
                    Log.e(TAG, "google onAdFailedToLoad: "+i);
                    super.onAdFailedToLoad(i);
                }
                public void onAdClosed() {
                    loadGoogleFullScreenAds(activity);

                    super.onAdClosed();
                }
            });
        }
    }






    public static void ShowADS(Activity activity) {
        if (Constant.isOnline(activity)) {
            // For example, with Constant.Priority of 4 the draw is 0 to 3 and only 0 continues, so
            // about one call in four reaches an ad.
            int priority = S_AdsClassnewOne.getRandomNumber(Constant.Priority);
            Log.e(TAG, "Priority : " + priority);
            Log.e(TAG, "AdData.extraparameter Priority : " + AdData.extraparameter);
            if (priority == 0) {
                // Mode 0 alternates networks by flipping the stored type before showing, so an FB
                // value leads to Unity this time and Google next time; a stored value matching
                // neither constant shows and saves nothing.
                if (AdData.extraparameter == 0) {
                    if (new PrefrenceADS(activity).get_STRING(Constant.type_ads, "").equals(Constant.ADS_FB)) {
                        Log.e(TAG, "ShowADS: facebook turn");
                        new PrefrenceADS(activity).save_STRING(Constant.type_ads, Constant.ADS_GOOGLE);
                        S_AdsClassnewOne.DisplayInterstitialAd(activity);
                    } else if (new PrefrenceADS(activity).get_STRING(Constant.type_ads, "").equals(Constant.ADS_GOOGLE)) {
                        Log.e(TAG, "ShowADS: google turn");
                        new PrefrenceADS(activity).save_STRING(Constant.type_ads, Constant.ADS_FB);
                        if (googleFullscreen != null && googleFullscreen.isLoaded()) {
                            googleFullscreen.show();
                        } else {
                            S_AdsClassnewOne.DisplayInterstitialAd(activity);
                            loadGoogleFullScreenAds(activity);
                        }
                    }
                } else if (AdData.extraparameter == 1) {
                    if (googleFullscreen != null && googleFullscreen.isLoaded()) {
                        googleFullscreen.show();
                    } else {
                        S_AdsClassnewOne.DisplayInterstitialAd(activity);
                        loadGoogleFullScreenAds(activity);
                    }
                } else if (AdData.extraparameter == 2) {
                    S_AdsClassnewOne.DisplayInterstitialAd(activity);
                }

            }
        }
    }
}
