/*
 * Makes the running Application reachable as a static singleton and holds process-wide static
 * settings and image lists that other screens share. Every field returns to the values shown here
 * whenever the process starts again.
 */
package com.belrotor.videokitnew;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    public static int SLIDE_EFFECT = 0;
    public static double SLIDE_TIME = 1;
    public static int BIT_RATE = 400000;
    public static int FRAME_PER_SEC = 30;
    public static ArrayList<Bitmap> bitmapList = new ArrayList<>();
    public static ArrayList<String> arrayImagePath = new ArrayList<>();
    public static int IMG_SLIDE_TIME = 1000;

    /**
     * Returns null until onCreate has run for the process.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
