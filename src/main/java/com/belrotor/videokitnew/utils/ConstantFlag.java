/*
 * Holds shared keys, request codes and status codes, plus mutable static styling defaults, and
 * offers a connectivity check. The styling statics colorList, fontName and defaultFont start as
 * null and are global state that any screen can overwrite.
 */
package com.belrotor.videokitnew.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;

import java.util.ArrayList;

public class ConstantFlag {
    /**
     * VIDEO_KEY and VIDEO_PATH hold the same string, so a value stored under one is read by the
     * other.
     */
    public static final String VIDEO_KEY = "VideoPath";
    public static final String GIF_KEY = "GifPath";

    public static final String SAVE_GIF_KEY = "save_GifPath";

    public static final String VIDEO_PATH = "VideoPath";

    public static final int STICKER_BTN_HALF_SIZE = 30;

    public static final int FETCH_STARTED = 2001;
    public static final int FETCH_COMPLETED = 2002;

    public static final int PERMISSION_GRANTED = 1001;
    public static final int ERROR = 2005;

    public static final String FONTNAME = "fontName";
    public static final String DEFAULT_TEXT = "defaulttext";
    public static final int DEFAULT_LIMIT = 40;
    public static final String IS_GIF = "isGif";
    public static final String IS_VIDEO = "isVideo";
    public static final int PERMISSION_REQUEST_CODE = 1000;
    public static final String STARTING_TIME = "startingTime";
    public static final String OPERATION_KEY = "operation_key";
    public static final String NOT_SAVE = "notSave";
    /**
     * These defaults are mutable and shared across the app, so a change made anywhere is seen by
     * every later reader.
     */
    public static Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;

    public static int defaultColor = Color.WHITE;
    public static Typeface defaultFont;
    public static int[] colorList;
    public static int selectedEffect;
    public static ArrayList<String> fontName;




    /**
     * Returns true only when an active network exists and is connected; null network info yields
     * false.
     */
    public static boolean isConnected(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Performs the same check for any Context; when the argument's static type is Activity, Java
     * picks the Activity overload instead, with identical results.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

};
