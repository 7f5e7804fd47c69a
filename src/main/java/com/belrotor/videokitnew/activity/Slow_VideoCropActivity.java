/*
 * Lets the user draw a crop rectangle over a looping preview of one video, then re-encodes that
 * region to a new file with FFmpeg. onCreate reads the path from the intent and the stored width,
 * height and rotation into static fields. It sizes a transparent bitmap for the crop overlay and
 * fits the preview inside its container once the player is prepared. Saving turns the overlay's
 * crop size and offset fields into an FFmpeg crop filter. The FFmpeg callbacks turn its time=
 * output into a percentage and, on success, replace the open editor screen with one showing the
 * output file.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_CropAdapter;
import com.belrotor.videokitnew.cropvideo.CropVideoView;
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
 * Handles clicks for the back and save buttons, and drag events for views dragged inside the video
 * layout.
 */
public class Slow_VideoCropActivity extends BaseActivity implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Slow_VideoCropActivity";
    public static ImageView btn_back;
    public static ImageView btn_save;
    public static RecyclerView cropRecyclerView;
    /**
     * Set in onCreate from the video metadata; being static, they are shared by every instance and
     * keep the last opened video's values.
     */
    public static int yResolution;
    public static CropVideoView cropVideoView;
    public static int xResolution;
    private String coomandStr = "null";
    RecyclerView.Adapter cropAdapter;
    LinearLayout demoLinearLayout;
    /**
     * Read once in onCreate and used as the denominator for every progress percentage.
     */
    private long durationInMs;
    FFmpeg ffmpeg;
    /**
     * Both lists go to the adapter together; each has eight entries in matching order, so adding a
     * preset means adding to both at the same position.
     */
    ArrayList<Integer> cropImageArray = new ArrayList<>(
            Arrays.asList(
                    R.drawable.custome_presed,
                    R.drawable.original_presed,
                    R.drawable.portrait_presed,
                    R.drawable.landscape_presed,
                    R.drawable.three_presed,
                    R.drawable.five_presed,
                    R.drawable.seven_presed,
                    R.drawable.sixteen_presed)
    );
    ArrayList<String> cropName = new ArrayList<>(
            Arrays.asList("custom", "orignal", "portrait", "landscape", "3:2", "5:4", "7:8", "16:9"));
    RecyclerView.LayoutManager cropLayoutManager;
    LinearLayout adsLayout;
    private String output_path;
    private ProgressDialog progressDialog;
    private String videoPath;
    VideoView videoView;
    private RelativeLayout videoview_layout;
    /**
     * Rotation in degrees as text; onCreate compares it with "90" and "270" to decide whether to
     * swap the dimensions when scaling the thumbnail.
     */
    public static String videoRotation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView so the layout is
        // built without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        setMyFont(findViewById(android.R.id.content));


        Intent startUp = getIntent();
        if (startUp != null) {
            this.videoPath = startUp.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        this.durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));

        cropVideoView = findViewById(R.id.CropImageView);
        this.videoview_layout = findViewById(R.id.videoLayout);


        videoview_layout.setOnDragListener(this);


        MediaMetadataRetriever retriver = new MediaMetadataRetriever();
        try {
            retriver.setDataSource(this.videoPath);
            String height = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoRotation = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriver.release();
            Log.e("myLog", "Resolution: " + height + " : " + width + " :Rotation: " + videoRotation);

            if (videoRotation.equals("90") || videoRotation.equals("270")) {
                xResolution = Integer.parseInt(height);
                yResolution = Integer.parseInt(width);
            }
            // The unrotated values always win: xResolution is the stored width and yResolution
            // the stored height; rotation is applied when scaling the thumbnail
            xResolution = Integer.parseInt(width);
            yResolution = Integer.parseInt(height);
        } catch (Exception e) {
        }


        this.videoView = findViewById(R.id.demovideoview);

        videoView.setVideoPath(videoPath);
        // Sets the same path a second time, one second later, on the thread that created the
        // Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(videoPath);
            }
        }, 1000);

        this.demoLinearLayout = findViewById(R.id.demoLinearLayout);


        Slow_VideoCropActivity.cropRecyclerView =  findViewById(R.id.crop_recycler_view);
        cropRecyclerView.setHasFixedSize(true);
        cropLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        cropRecyclerView.setLayoutManager(cropLayoutManager);
        cropAdapter = new S_CropAdapter(this, cropName, cropImageArray);
        Slow_VideoCropActivity.cropRecyclerView.setAdapter(cropAdapter);

        // Create a bitmap from video path
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        Bitmap bitmap = null;
        // Example: a 1920x1080 file with rotation 90 gives xResolution 1920 and yResolution 1080,
        // so the bitmap is scaled to 1080 wide by 1920 high, matching the upright picture.
        if (videoRotation.equals("90") || videoRotation.equals("270")) {
            bitmap = Bitmap.createScaledBitmap(bm, yResolution, xResolution, true);
        } else {
            bitmap = Bitmap.createScaledBitmap(bm, xResolution, yResolution, true);
        }


        // A blank bitmap of the scaled size is drawn over with alpha 0, so it stays fully
        // transparent and the crop view gets the frame size without showing a picture.
        Bitmap emptyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(emptyBitmap);
        Paint paint = new Paint();
        paint.setAlpha(0);
        tempCanvas.drawBitmap(bm, 0, 0, paint);
        cropVideoView.setImageBitmap(emptyBitmap);
        cropVideoView.setFixedAspectRatio(false);

        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside demoLinearLayout while keeping its shape. Example:
                // 1920x1080 gives ratio 1.78, and a 1080x1500 layout gives 0.72; the video is
                // wider, so width is 1080 and height is 1080 / 1.78 = 607.
                float videoRatio = ((float) mp.getVideoWidth()) / ((float) mp.getVideoHeight());
                float layoutRatio = ((float) demoLinearLayout.getWidth()) / ((float) demoLinearLayout.getHeight());
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (videoRatio > layoutRatio) {
                    layoutParams.width = demoLinearLayout.getWidth();
                    layoutParams.height = (int) (layoutParams.width / videoRatio);
                } else {
                    layoutParams.width = (int) (demoLinearLayout.getHeight() * videoRatio);
                    layoutParams.height = demoLinearLayout.getHeight();
                }
                Log.e("Aspect Video", "Resolution: W: " + layoutParams.width + " H: " + layoutParams.height);
                videoView.setLayoutParams(layoutParams);
            }
        });
        this.videoView.start();
        // Restarting on completion makes the preview loop.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener is not called.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                return true;
            }
        });

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);


        // Must run before any save, because the save path shows the dialog created here.
        initUI();

        this.ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        // load ads
        S_AdsClassnewOne.ShowADS(this);
        adsLayout = findViewById(R.id.adsLayout);
        MainActivity.adsClass.loadgooglenativeAdsFragment(this, adsLayout, AdSize.BANNER);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:

                // Its return value is not used; the command below reads the crop size and offset
                // from fields of cropVideoView.
                cropVideoView.getCroppedImage();

                try {
                    this.output_path = makeAppFolder("VideoKit");
                    // The millisecond timestamp in the name gives each save its own file.
                    this.output_path = makeSubAppFolder(this.output_path, "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";


                    String[] cmd;
                    // Example: MINUS_W 720, MINUS_H 720, X 100, Y 0 gives crop=720:720:100:0, a
                    // 720-pixel square starting 100 pixels from the left edge. -y overwrites an
                    // existing output file, and 2097152 bits per second is 2 Mbit/s of video.
                    cmd = new String[]{"-y", "-i", videoPath,
                            "-filter:v", "crop=" + cropVideoView.MINUS_W + ":" + cropVideoView.MINUS_H + ":" + cropVideoView.X + ":" + cropVideoView.Y,
                            "-c:a", "copy", "-vcodec", "mpeg4", "-b:v", "2097152",
                            "-b:a", "48000", "-ac", "2", "-ar", "22050", output_path};

                    if (cmd.length != 0) {
                        // The dialog stays up until onFailure or onSuccess dismisses it.
                        this.progressDialog.show();
                        execFFmpegBinary(cmd);
                    } else {
                        Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.btnback_text:
                onBackPressed();
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            float postX = event.getX();
            float postY = event.getY();
            View v = (View) event.getLocalState();
            v.setX(postX - v.getWidth() / 2);
            v.setY(postY - v.getHeight() / 2);
        }
        return true;
    }

    private void initUI() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);

    }

    /**
     * Both an unsupported device and a failed binary load end in the same dialog.
     */
    private void loadFFMpegBinary() {
        try {
            this.ffmpeg.loadBinary(new loadBinaryResponseHandler());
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
     * The dialog cannot be cancelled, and its only button finishes the activity, so no crop can be
     * attempted without the binary.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.ic_app_icon)).setTitle("devise not supported").setMessage("devise not supported").setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface()).create()
                .show();
    }

    /**
     * Runs asynchronously; results arrive through the handler below on its callbacks.
     */
    private void execFFmpegBinary(String[] command) {
        try {
            this.ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {  }
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        /**
         * Kept only so the start and finish callbacks can log it.
         */
        final String[] command;

        executeBinaryResponseHandler(String[] command) {
            this.command = command;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();

            Toast.makeText(Slow_VideoCropActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess(String str) {

            // The dialog is dismissed first. The editor activity held in a static field is
            // finished, and a new one is started with output_path, so editing continues on the
            // cropped file.
            progressDialog.dismiss();

            Slow_EditorActivity.editorActivity.finish();
            deleteFile(videoPath);

            Intent mIntent = new Intent(Slow_VideoCropActivity.this, Slow_EditorActivity.class);
            mIntent.putExtra("VideoPath", output_path);
            startActivity(mIntent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        }

        @Override
        public void onProgress(String str) {
            Log.e(TAG, "Progress command : ffmpeg " + str);
            if (str.contains("time=")) {
                // Takes the 11 characters after the last time= in the line, an HH:MM:SS.ss stamp,
                // and divides the value from progressDurationInMs by durationInMs. Example: 5000
                // out of 20000 shows 25%.
                progressDialog.setMessage(getResources().getString(R.string.apply_loader) + ((int) ((VideoControl.progressDurationInMs(str.substring(str.lastIndexOf("time=") + 5, str.lastIndexOf("time=") + 16)) / ((double) durationInMs)) * 100.0d)) + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + this.command);

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + this.command);

        }
    }

    class progressDialogInterface implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Closes this screen from the unsupported-device dialog.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.videoView != null) {
            this.videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations mirror the forward transition used after a successful save.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
