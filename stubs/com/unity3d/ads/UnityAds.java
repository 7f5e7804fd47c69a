/* Stand-in for the Unity Ads SDK, which is not served here: only the members the app calls. No ad is ever ready. */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
