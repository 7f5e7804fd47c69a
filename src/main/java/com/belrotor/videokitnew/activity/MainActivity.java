/*
 * Home screen setup: onCreate creates the shared ad helper and fills the font and colour globals
 * in ConstantFlag. It lists the device's videos once storage permission is granted, either at once
 * or after the permission dialog. Back opens Exit_Activity instead of closing the screen.
 */
package com.belrotor.videokitnew.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrotor.videokitnew.Exit.Exit_Activity;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_VideoAdapter;
import com.belrotor.videokitnew.model.VideoModel;
import com.belrotor.videokitnew.network.S_AdsClass;
import com.belrotor.videokitnew.utils.ConstantFlag;

import java.util.ArrayList;

/**
 * Home screen: the device's videos in a grid. A tap opens the editor on a copy of the video.
 */
public class MainActivity extends BaseActivity {
    /**
     * Static so that other screens, such as BaseEffectActivity, can reach the ad helper; it is
     * replaced on each onCreate.
     */
    public static S_AdsClass adsClass;
    private GridView videoGrid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adsClass = new S_AdsClass(this);
        ConstantFlag.fontName = getAllFont("inputfont");
        ConstantFlag.colorList = getResources().getIntArray(R.array.text_colors);
        videoGrid = findViewById(R.id.video_grid);
        // Only the write permission is checked here, while both read and write are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showVideos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, ConstantFlag.PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the last result is checked, which is the write permission in the order requested
        // above; after a denial the grid gets no adapter and stays empty.
        if (requestCode == ConstantFlag.PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
            showVideos();
        }
    }

    private void showVideos() {
        ArrayList<VideoModel> videos = new ArrayList<>();
        // Asks only for the file path column, newest first; a null cursor leaves the list empty
        // but still sets an adapter.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new VideoModel(cursor.getString(0)));
            }
            cursor.close();
        }
        videoGrid.setAdapter(new S_VideoAdapter(this, videos));
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen; Exit_Activity opens on top of it.
        startActivity(new Intent(this, Exit_Activity.class));
    }
}
