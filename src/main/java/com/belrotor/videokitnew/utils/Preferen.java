/*
 * Keeps app strings in the private "videokit_preference" SharedPreferences file, separate from the
 * ad preferences.
 */
package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferen {
    private SharedPreferences sharedPreferences;

    public Preferen(Context context) {
        sharedPreferences = context.getSharedPreferences("videokit_preference", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A key that was never saved reads as an empty string, so callers can't tell it from a
        // saved empty value.
        return sharedPreferences.getString(key, "");
    }
}
