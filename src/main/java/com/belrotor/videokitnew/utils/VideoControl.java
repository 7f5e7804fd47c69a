package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.net.Uri;

import com.belrotor.videokitnew.activity.BaseActivity;

public class VideoControl {

    /**
     * Duration of the media in ms, or 0 when it can't be read.
     */
    public static long getDuration(Context context, Uri uri) {
        return BaseActivity.getTotalVideoDuration(context, uri);
    }

    /**
     * Turns ffmpeg's "HH:MM:SS.ss" into ms: "00:00:04.50" gives 4500. A time that ffmpeg has not
     * got yet ("N/A") counts as 0.
     */
    public static long progressDurationInMs(String time) {
        try {
            String[] parts = time.trim().split(":");
            return (long) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
