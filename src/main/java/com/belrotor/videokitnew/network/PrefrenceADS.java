/*
 * Keeps ad-related strings in the private "ads_preference" SharedPreferences file, apart from the
 * app's other preferences.
 */
package com.belrotor.videokitnew.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceADS {
    private SharedPreferences sharedPreferences;

    public PrefrenceADS(Context context) {
        sharedPreferences = context.getSharedPreferences("ads_preference", Context.MODE_PRIVATE);
    }

    public void save_STRING(String key, String value) {
        // apply returns before the write reaches disk, but a later read in this process sees the
        // value at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Gives the caller's default when the key was never saved.
     */
    public String get_STRING(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
