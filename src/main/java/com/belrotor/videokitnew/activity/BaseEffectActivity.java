/*
 * Base of the single-command effect screens: a subclass gives the title and builds its ffmpeg
 * arguments with encode, while this class owns the preview, the ffmpeg binary, the progress dialog
 * and the save flow. A save tap picks a timestamped output path and asks command for the
 * arguments. It then either runs them or, on null, returns to the editor unchanged.
 * EffectResponseHandler turns ffmpeg's progress output into a percentage of durationInMs.
 */
package com.belrotor.videokitnew.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.VideoControl;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An effect screen that previews the video in a loop and saves it through one ffmpeg command:
 * on success the input is deleted and the editor reopens on the output in VideoKit/Video.
 */
public abstract class BaseEffectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BaseEffectActivity";
    /**
     * Set in onCreate from the VideoPath extra; subclasses can use it after their super.onCreate
     * call.
     */
    protected String videoPath;
    protected VideoView videoView;
    /**
     * Measured once; the progress percentage divides by it, and the trim screen uses it as its
     * bar's range.
     */
    protected long durationInMs;
    private String outputPath;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    /** The screen's title. */
    protected abstract String title();

    /** The ffmpeg command that writes outputPath, or null when the video stays as it is. */
    protected abstract String[] command(String outputPath);

    /** A command that reads the video, applies the options and encodes as the other screens do. */
    protected String[] encode(String outputPath, String... options) {
        // -y lets ffmpeg overwrite an existing output instead of stopping to ask, and the options
        // follow the input so they apply to the output: the reverse screen's options give -y -i
        // <video> -vf reverse -af areverse -vcodec mpeg4 ... <out>.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("-y", "-i", videoPath));
        cmd.addAll(Arrays.asList(options));
        cmd.addAll(Arrays.asList("-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath));
        return cmd.toArray(new String[0]);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the screen opens full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect_activity);
        setMyFont(findViewById(android.R.id.content));
        ((TextView) findViewById(R.id.txt_TitleBar)).setText(title());
        videoPath = getIntent().getStringExtra("VideoPath");
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));

        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
        findViewById(R.id.btnback_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Not cancelable, so only the response handler or a rejected execute closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
        ffmpeg = FFmpeg.getInstance(this);
        try {
            // A failed load ends in a dialog whose only button closes the screen.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }

        S_AdsClassnewOne.ShowADS(this);
        // Relies on MainActivity.onCreate having set the static adsClass earlier in this process.
        MainActivity.adsClass.loadgooglenativeAdsFragment(this, findViewById(R.id.adsLayout), AdSize.BANNER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback_text:
                onBackPressed();
                break;
            case R.id.btn_save:
                outputPath = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                String[] cmd = command(outputPath);
                // A null command means nothing changes, so the editor reopens on the input and
                // ffmpeg never runs.
                if (cmd == null) {
                    reopenEditor(videoPath);
                } else {
                    progressDialog.show();
                    try {
                        ffmpeg.execute(cmd, new EffectResponseHandler());
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        progressDialog.dismiss();
                    }
                }
                break;
        }
    }

    private void reopenEditor(String path) {
        // Closes the editor this screen came from through its static reference, which must be set,
        // so the back stack holds only the new editor started below.
        Slow_EditorActivity.editorActivity.finish();
        Intent intent = new Intent(this, Slow_EditorActivity.class);
        intent.putExtra("VideoPath", path);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.ic_app_icon))
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    private class EffectResponseHandler extends ExecuteBinaryResponseHandler {
        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(BaseEffectActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            deleteFile(videoPath);
            // Dismissed before reopenEditor finishes this activity, so the dialog is not left on a
            // closing window.
            progressDialog.dismiss();
            reopenEditor(outputPath);
        }

        @Override
        public void onProgress(String s) {
            if (s.contains("time=")) {
                // Takes the 11 characters after the last time=, e.g. 00:00:05.00 from
                // time=00:00:05.00 bitrate=..., and converts them with VideoControl.
                long done = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                // The double cast avoids integer division: 5000 ms done of 20000 ms gives 0.25 *
                // 100, shown as 25%.
                progressDialog.setMessage(getString(R.string.apply_loader) + (int) ((double) done / durationInMs * 100) + "%");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this ties playback to the screen being visible.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
