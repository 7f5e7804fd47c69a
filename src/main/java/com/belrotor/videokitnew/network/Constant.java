package com.belrotor.videokitnew.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constant {
    /**
     * Range of the random pick in S_AdsClassnewOne.ShowADS; the ad config from the splash replaces
     * it. It must stay positive.
     */
    public static int Priority = 4;
    public static final String type_ads = "type_ads";
    public static final String ADS_FB = "ADS_FB";
    public static final String ADS_GOOGLE = "ADS_GOOGLE";

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
