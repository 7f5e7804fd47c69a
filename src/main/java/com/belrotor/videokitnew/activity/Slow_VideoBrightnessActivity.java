/*
 * Lets the user preview a brightness change on a video and then either reopen the editor with the
 * unchanged file or render a brightened copy with FFmpeg. On creation the activity reads the input
 * path from the intent, probes rotation and duration, and builds a MediaPlayer that is shown
 * through a VideoSurfaceView. A seek bar drives the preview, and the same factor is put into the
 * FFmpeg command when the user saves. The FFmpeg handlers report progress in a dialog and, on
 * success, delete the input file and start the editor with the output path. Every exit path stops
 * and releases the shared MediaPlayer before leaving.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.network.S_AdsClass;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.VideoControl;
import com.belrotor.videokitnew.view.BrightnessEffect;
import com.belrotor.videokitnew.view.NoEffect;
import com.belrotor.videokitnew.view.VideoSurfaceView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.IOException;

/**
 * Screen for adjusting brightness; it handles its back and save buttons itself through onClick.
 */
public class Slow_VideoBrightnessActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoSurfaceView mVideoView;

    private SeekBar seekBar;
    private ImageView backIv, tickIv;
    MediaMetadataRetriever retriever;
    private String rotation;
    FFmpeg ffmpeg;
    ProgressDialog progressDialog;
    private Typeface typeface;

    RelativeLayout relativeLayout;
    private String TAG = "Slow_VideoBrightnessActivity";
    /**
     * Brightness multiplier taken from the seek bar: seek bar progress divided by 10, from 0.0 to
     * 2.0, starting at 1.0.
     */
    float progressValue = 0.0f;

    private MediaPlayer mMediaPlayer = null;
    public String videoInputPath = null;
    String videoOutputPath = null;

    /**
     * Duration in milliseconds as reported by MediaMetadataRetriever; it is parsed from the
     * metadata string.
     */
    double videoDuration = 0;
    double checkVal = 0;
    LinearLayout adsLayout;
    LinearLayout demoLinearLayout;

    /**
     * Duration used as the denominator when the save progress is shown as a percentage.
     */
    private long durationInMs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_brithness_activity);
        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/aftaserifthin.ttf");
        // Applies the loaded typeface to the whole content view before any other setup runs.
        setMyFont(findViewById(android.R.id.content));

        initializeView();
        S_AdsClassnewOne.ShowADS(Slow_VideoBrightnessActivity.this);
        adsLayout = findViewById(R.id.adsLayout);
        S_AdsClass.loadgooglenativeAdsFragment(Slow_VideoBrightnessActivity.this, adsLayout, AdSize.BANNER);
    }

    /**
     * Walks the view tree depth first and sets the typeface on every TextView, including
     * subclasses such as Button. Nested groups are handled by recursion.
     */
    public void setMyFont(ViewGroup viewTree) {

        for (int i = 0; i < viewTree.getChildCount(); ++i) {

            View child = viewTree.getChildAt(i);

            if (child instanceof ViewGroup) {

                setMyFont((ViewGroup) child);

            } else if (child instanceof TextView)

                ((TextView) child).setTypeface(typeface);
        }
    }
    /**
     * Gathers everything the screen needs from the input video, then builds the player, views,
     * dialog and FFmpeg in that order. initializeViews needs both rotation and mMediaPlayer to be
     * set first.
     */
    public void initializeView() {
        demoLinearLayout=findViewById(R.id.demoLinearLayout);
        relativeLayout=findViewById(R.id.videoview_layout);
        // Rotation and duration are read only when the intent carries a path. String.valueOf turns
        // a missing rotation tag into the text "null", which leads to the landscape view later.
        if(getIntent().getStringExtra("VideoPath")!=null){
            videoInputPath=getIntent().getStringExtra("VideoPath");
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoInputPath);
            rotation=String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            videoDuration = Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        durationInMs = VideoControl.getDuration(
                            Slow_VideoBrightnessActivity.this,
                            (Uri.parse(videoInputPath)));

        // A second, local retriever reads the duration again. Both this one and the field
        // retriever are released here, so no retriever remains open afterwards.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoInputPath);
        videoDuration = Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
            if (this.retriever != null)
                this.retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // One hundredth of the duration. For example, a 60000 ms clip gives 600.
        checkVal = videoDuration / 100;

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(videoInputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initializeViews();

        initUI();

        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
    }

    /**
     * Chooses the surface view by orientation, connects the player, and sets up the seek bar so
     * that each change rebuilds the preview effect.
     */
    private void initializeViews() {
        // A 90 or 270 degree rotation means the frames are shown upright in portrait, so the
        // portrait surface view is used. Any other value uses the landscape one.
        if (rotation.equals("90") || rotation.equals("270")) {
            mVideoView = findViewById(R.id.mVideoSurfaceViewP);
            mVideoView.setVisibility(View.VISIBLE);
        } else {
            mVideoView = findViewById(R.id.mVideoSurfaceViewL);
            mVideoView.setVisibility(View.VISIBLE);
        }
        // Resizes the surface view whenever the player reports the video size, so the preview
        // keeps the video's aspect ratio.
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mVMediaPlayer, int width, int height) {
                setFitToFillAspectRatio(mVMediaPlayer, width, height);
            }
        });

        mVideoView.init(mMediaPlayer, new NoEffect());

        backIv = findViewById(R.id.btn_back);
        tickIv = findViewById(R.id.btn_save);
        backIv.setOnClickListener(this);
        tickIv.setOnClickListener(this);

        seekBar = findViewById(R.id.seekBar);
        // Range 0 to 20, midpoint 10, so dividing by 10 gives factors 0.0 to 2.0 with 1.0 meaning
        // no change.
        seekBar.setMax(20);
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 15 gives 1.5. The surface view is reinitialised with a new
                // BrightnessEffect so the preview matches the value that will be saved.
                progressValue = ((float) progress / 10);
                mVideoView.init(mMediaPlayer, new BrightnessEffect(progressValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Applies the starting factor of 1.0 right away, replacing the NoEffect set above.
        progressValue = ((float) seekBar.getProgress() / 10);
        mVideoView.init(mMediaPlayer, new BrightnessEffect(progressValue));
        // Once the player is prepared it loops, so the preview keeps playing while the user
        // adjusts the slider.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    /**
     * Fits the video inside relativeLayout without distortion. The side whose ratio is relatively
     * larger fills the container and the other side is scaled to match.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight)
    {
        if (mp != null) {

            float videoProportion = (float)videoWidth / (float)videoHeight;

            int relativeLayoutWidth = relativeLayout.getWidth();
            int relativeLayoutHeight = relativeLayout.getHeight();


            float relativeLayoutProportion = (float) relativeLayoutWidth / (float) relativeLayoutHeight;

            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();

            // Example: 1920x1080 video (1.778) in a 1080x1500 layout (0.72) is wider, so the size
            // becomes 1080 by 607.
            if (videoProportion > relativeLayoutProportion) {
                lp.width = relativeLayoutWidth;
                lp.height = (int) (relativeLayoutWidth / videoProportion);
            } else {
                // Example: 720x1280 video (0.5625) in a 1080x1500 layout (0.72) gives 843 by 1500.
                lp.width = (int) (videoProportion * relativeLayoutHeight);
                lp.height = relativeLayoutHeight;
            }

            mVideoView.setLayoutParams(lp);
        }

    }



    /**
     * Back leaves the screen. Save either passes the original file on or starts the FFmpeg render,
     * and any exception thrown while saving is only printed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_save:

                try {
                    // A factor of exactly 1.0 means no change, so the player is released and the
                    // editor reopens on the same input path without any encoding.
                    if (progressValue == 1.0) {
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        // Closes the running editor instance held in its static field before
                        // starting a new one with the chosen path.
                        Slow_EditorActivity.editorActivity.finish();
                        Intent intent = new Intent(Slow_VideoBrightnessActivity.this, Slow_EditorActivity.class);
                        intent.putExtra("VideoPath", videoInputPath);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        // The output goes to external storage under VideoKit/Video, and the file
                        // is named with the current time in milliseconds so that each save
                        // produces a new file.
                        videoOutputPath = makeSubAppFolder(makeAppFolder("VideoKit"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";

                        // scale the luma channel by the chosen brightness factor
                        String[] complexCommand = {"-y", "-i", videoInputPath, "-vf", "lutyuv=y=val*" + progressValue,
                                "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", videoOutputPath};


                        if (complexCommand.length != 0) {
                            // The dialog was created in initUI and can't be dismissed by the user.
                            // Only the FFmpeg failure and success callbacks close it.
                            progressDialog.show();
                            execFFmpegBinary(complexCommand);
                        } else {
                            Toast.makeText(this, "null command", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Creates the folder under external storage if it is missing and returns its path. Both
     * branches return the same path.
     */
    public String makeAppFolder(String your_folder) {
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + your_folder);
        if (!direct.exists()) {
            direct.mkdirs();
            return direct.getPath();
        } else {
            direct = new File(Environment.getExternalStorageDirectory() + "/" + your_folder);
            return direct.getPath();
        }
    }

    /**
     * Same as makeAppFolder, but the new folder is placed under the given parent path.
     */
    public String makeSubAppFolder(String your_Appfolder, String your_folder) {
        File direct = new File(your_Appfolder + "/" + your_folder);
        if (!direct.exists()) {
            direct.mkdirs();
            return direct.getPath();
        } else {
            direct = new File(your_Appfolder + "/" + your_folder);
            return direct.getPath();
        }
    }

    /**
     * Creates the progress dialog used during rendering. Its message is later replaced with a
     * percentage.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    /**
     * Loads the FFmpeg binary for this device. Both an unsupported device and a load failure end
     * in the same blocking dialog.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();

        }
    }

    /**
     * This dialog can't be cancelled. Its only button finishes the activity, because brightness
     * can't be saved without FFmpeg.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.drawable.ic_app_icon))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();

    }

    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Runs the command asynchronously. All results arrive in the handler below, which keeps the
     * command for logging.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // a command is already running; ignore
        }
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] command;

        executeBinaryResponseHandler(String[] command) {
            this.command = command;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(Slow_VideoBrightnessActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        /**
         * Deletes the original input, releases the player, and opens the editor on the newly
         * rendered file, so the output replaces the input.
         */
        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            delete_File(videoInputPath);
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            Slow_EditorActivity.editorActivity.finish();
            Intent intent = new Intent(Slow_VideoBrightnessActivity.this, Slow_EditorActivity.class);
            intent.putExtra("VideoPath", videoOutputPath);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // Takes the 11 characters after the last "time=" in FFmpeg's log line and converts
                // them to milliseconds.
                double timemilli = VideoControl.progressDurationInMs(s.substring((s.lastIndexOf("time=") + 5), (s.lastIndexOf("time=") + 16)));
                // Percentage of the clip processed so far. For example, if the helper returns
                // 30000 for a 60000 ms clip, the dialog shows 50%.
                progressDialog.setMessage("Please wait. " + (int) ((timemilli / durationInMs) * 100) + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + command);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + command);
        }
    }

    /**
     * Deletes the given file path. Failures are logged but not reported to the caller.
     */
    public boolean delete_File(String file) {
        try {
            File target = new File(file);
            target.delete();
            Log.e(TAG, "deleteFile: " + file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops and releases the player before the default back handling, and uses the reverse slide
     * animation from the one used by save.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Passes the pause on to the surface view so it stops rendering while the activity is not
     * visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null)
            mVideoView.onPause();
    }

    /**
     * Passes the resume on to the surface view so rendering starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null)
            mVideoView.onResume();
    }

    /**
     * Releases the player when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }
}
