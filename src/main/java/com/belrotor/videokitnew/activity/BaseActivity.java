/*
 * Base screen that other activities extend to share common helpers. These create folders under
 * external storage, list asset files, read video metadata, query device audio, format durations
 * and copy a bundled audio file out of the assets. onCreate must run before setMyFont because it
 * creates the preferences object and loads the typeface that setMyFont applies. Each creation also
 * makes sure the VideoKit folder and its Video, Audio, Sticker and audio subfolders exist. Many
 * helpers catch and log their own exceptions and return null, zero, false or a partial list
 * instead of throwing, so callers must check those values.
 */
package com.belrotor.videokitnew.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belrotor.videokitnew.model.AudioInfo;
import com.belrotor.videokitnew.utils.Preferen;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    public Preferen preferen;
    private Typeface typeface;
    final int min = 1;
    final int max = 4;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferen = new Preferen(getApplicationContext());
        // makeAppFolder runs again for each subfolder. It returns the same root path whether it
        // just made the folder or found it already there.
        makeSubAppFolder(makeAppFolder("VideoKit"), "Video");
        makeSubAppFolder(makeAppFolder("VideoKit"), "Audio");
        makeSubAppFolder(makeAppFolder("VideoKit"), "Sticker");
        makeSubAppFolder(makeAppFolder("VideoKit"), "audio");

        // Loaded once per activity instance. setMyFont applies this field, so calling it before
        // onCreate passes a null typeface.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.ttf");

    }

    /**
     * Walks the view tree depth-first. Nested ViewGroups are recursed into and every other
     * TextView gets the typeface. Buttons and EditTexts are TextView subclasses, so they change
     * too.
     */
    public void setMyFont(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFont((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }


    /**
     * Joins the external storage root and foldername and creates any missing directories. Both
     * branches return the same path string. For example, "VideoKit" gives "<root>/VideoKit".
     */
    public String makeAppFolder(String foldername) {
        String root_sd = "";
        File mediaStorage;
        mediaStorage = new File(Environment.getExternalStorageDirectory() + "/" + foldername);
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            root_sd = mediaStorage.getPath();
        } else {
            root_sd = new File(Environment.getExternalStorageDirectory() + "/" + foldername).getPath();
        }
        return root_sd;
    }

    /**
     * Works like makeAppFolder but under pathFolder. For example, "<root>/VideoKit" and "Audio"
     * give "<root>/VideoKit/Audio".
     */
    public String makeSubAppFolder(String pathFolder, String foldername) {
        String root_sd = "";
        File mediaStorage;
        mediaStorage = new File(pathFolder + "/" + foldername);
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
            root_sd = mediaStorage.getPath();
        } else {
            root_sd = new File(pathFolder + "/" + foldername).getPath();
        }
        return root_sd;
    }

    //get asset file name list
    public ArrayList<String> getAssetFileNames(String pathFolder) {
        String str[] = null;
        AssetManager mAssetManager = getAssets();
        ArrayList<String> tFileList = null;

        try {
            str = mAssetManager.list(pathFolder);
            if (str.length == 0) {
                return null;
            }

            tFileList = new ArrayList();
            for (int i = 0; i < str.length; i++) {
                Log.e(TAG, "getAllFont: " + str[i]);
                tFileList.add(str[i]);
            }
        } catch (IOException e) {

            Log.e("tag", "I/O Exception", e);
        }
        return tFileList;
    }

    //get asset file name list
    public ArrayList<String> getAllFont(String pathFolder) {
        String str[] = null;
        AssetManager mAssetManager = getAssets();
        ArrayList<String> tFileList = null;

        try {
            str = mAssetManager.list(pathFolder);
            if (str.length == 0) {
                return null;
            }

            tFileList = new ArrayList();
            for (int i = 0; i < str.length; i++) {
                tFileList.add(str[i]);
            }
        } catch (IOException e) {

            Log.e("tag", "I/O Exception", e);
        }
        return tFileList;
    }

    /**
     * Returns the extension with its dot, taken from the last dot. For example, "clip.final.mp4"
     * gives ".mp4". With no dot, lastIndexOf returns -1 and substring throws.
     */
    public static String getFileExtension(String file) {
        return file.substring(file.lastIndexOf("."));
    }

    /**
     * Keeps only the last path segment, so "/a/b/song.mp3" gives "song.mp3". A null path makes the
     * File constructor throw, and the method then returns null.
     */
    public static String getFileName(String filePath) {
        String str = null;
        try {
            File file = new File(filePath);
            str = file.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Deletes only the direct entries of path. Subfolders that still hold files stay, because
     * File.delete fails on a non-empty directory. A path that is not a directory is ignored.
     */
    public void deleteTemp(String path) {
        try {
            File dir = new File(path);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    Log.e(TAG, "deleteTemp: " + children[i]);
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides Context.deleteFile to take a full path instead of a name in app-private storage.
     * It returns false in every case, so the result cannot show whether the file was removed.
     */
    @Override
    public boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
            Log.e(TAG, "deleteFile: " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Queries every external audio row in MediaStore and keeps those with a non-zero duration. If
     * an exception occurs part way through, the entries gathered before it are returned.
     */
    public ArrayList<AudioInfo> getAllAudioFiles() {
        ArrayList<AudioInfo> lAudioList = new ArrayList<AudioInfo>();
        try {
            String[] lProjection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST};

            Cursor c = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lProjection,
                    null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    AudioInfo lAudioInfo = new AudioInfo();
                    if (c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)) != 0) {
                        lAudioInfo.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
                        lAudioInfo.setAudioPath(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                        lAudioInfo.setCreateTime(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED)));
                        lAudioInfo.setAudioName(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
                        lAudioInfo.setAlbum(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
                        lAudioInfo.setAlbumId(c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                        lAudioInfo.setArtist(c.getString(c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
                        // DATA holds a file path. Rows still indexed after their file was removed
                        // are dropped here.
                        String lPath = lAudioInfo.getAudioPath();
                        File lFile = new File(lPath);
                        if (lFile.exists()) {
                            lAudioList.add(lAudioInfo);
                        }

                    }
                }

                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lAudioList;
    }

    /**
     * Formats milliseconds as HH:MM:SS. For example, 3,725,000 ms gives "01:02:05". Hours wrap at
     * 24, so 90,000,000 ms (25 hours) shows "01:00:00".
     */
    public String getTotalTime(int mFileDuration) {
        String totalDuration = null;
        try {
            int hours = (int) TimeUnit.MILLISECONDS.toHours(mFileDuration) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mFileDuration) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(mFileDuration) % 60;
            totalDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDuration;
    }

    /**
     * When the file has no width metadata, extractMetadata gives null and parseInt throws
     * NumberFormatException. That is an IllegalArgumentException, so it is caught and 0 is
     * returned.
     */
    public long getVideoWidth(String mUrl) {
        long videoWidth = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mUrl);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoWidth = Integer.parseInt(width);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return videoWidth;
    }

    /**
     * Behaves like getVideoWidth. A result of 0 means the height was missing or the source could
     * not be read.
     */
    public long getVideoHeight(String mUrl) {
        long videoHeight = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mUrl);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoHeight = Integer.parseInt(height);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return videoHeight;
    }

    /**
     * Returns the duration in milliseconds for a file or content Uri. Any failure, including
     * missing metadata, gives 0.
     */
    public static long getTotalVideoDuration(Context mContext, Uri mVideoUri) {
        long duration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mContext, mVideoUri);
            String timeDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Long.parseLong(timeDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * FEATURE_CAMERA_ANY is true for a front, back or external camera.
     */
    public boolean hasCamera() {
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Splits milliseconds into whole minutes and remaining seconds, and always pads seconds to two
     * digits. Minutes are padded only when displayTimeInMills is true and minutes are below 10.
     * For example, 65,000 ms gives "1:05", or "01:05" with the flag set. Minutes do not wrap, so
     * 3,700,000 ms gives "61:40".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean displayTimeInMills) {

        int minutes;
        int seconds;

        minutes = timeInMills / 60000;
        seconds = (timeInMills - minutes * 60 * 1000) / 1000;
        String result = (displayTimeInMills && minutes < 10) ? "0" : "";

        result = result + minutes + ":";

        if (seconds < 10) {
            result = result + "0" + seconds;
        } else {
            result = result + seconds;
        }
        return result;
    }


    /**
     * Copies assets/audio/mute10sec.aac into the VideoKit/Audio folder in 1 KB chunks and replaces
     * any earlier copy. If the output file cannot be opened, it returns without writing anything.
     */
    public void copyAssets() {
        makeSubAppFolder(makeAppFolder("VideoKit"), "Audio");
        AssetManager assetManager = getAssets();
        InputStream in = null;
        try {
            in = assetManager.open("audio/mute10sec.aac");
        } catch (IOException e) {
            e.printStackTrace();
        }


        File outFile = new File(makeSubAppFolder(makeAppFolder("VideoKit"), "Audio"), "mute10sec.aac");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        byte[] buffer = new byte[1024];
        int read;

        try {
            // read returns -1 at the end of the stream, so the loop stops at the first value that
            // is not above zero.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
