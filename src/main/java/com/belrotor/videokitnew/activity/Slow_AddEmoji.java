/*
 * Shows one video looping in a VideoView fitted to its container, lets the user place emoji
 * stickers from the assets "emoji" folder over it, and on done renders the sticker layer to a PNG
 * and burns it onto the video with FFmpeg. onCreate reads the "VideoPath" extra and the file's
 * size and rotation into static fields, then starts playback. Each prepare callback resizes the
 * view, sets up the StickerView and adds the first emoji if none stands. The done button saves the
 * sticker PNG scaled to the frame width and runs the overlay command. The response handler turns
 * FFmpeg's "time=" output into a percentage and, on success, reopens the editor with the new file.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_EmojiAdapter;
import com.belrotor.videokitnew.listener.HelloIconEvent;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.FileUtil;
import com.belrotor.videokitnew.utils.VideoControl;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static fields hold the sticker view, the chosen emoji index and the video and layout sizes, so
 * they are shared by every instance of this activity.
 */
public class Slow_AddEmoji extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "Slow_AddEmoji";
    FFmpeg ffmpeg;
    VideoView videoView;

    RelativeLayout relativeLayout;
    LinearLayout demoLinearLayout;

    private ProgressDialog progressDialog;
    private TextSticker sticker;
    public static GridView sticker_grid;
    public static ImageView btn_done;
    ArrayList<String> emojiName;
    /**
     * Index into emojiName of the emoji added on the first prepare; this class never assigns it,
     * so it keeps its last value, starting at 0.
     */
    public static int emojiPos = 0;
    public static ImageView btn_back;
    /**
     * videoheight and videowidth come from file metadata in stored pixels, before the rotation tag
     * is applied; layoutheight and layoutwidth are the fitted on-screen size, set on each prepare.
     */
    public static float videoheight, videowidth, layoutheight, layoutwidth;
    private String videoPath;
    public static StickerView stickerView;
    /**
     * Rotation tag as text; onClick picks the scaling axis by comparing it with "0", "90", "180"
     * and "270", and it stays null if metadata reading failed.
     */
    String rotation;

    /**
     * Used only as the denominator of the encoding progress percentage.
     */
    private long durationInMs;
    /**
     * Set when done is tapped and read by onSuccess to hand the new file to the editor.
     */
    String output_path;
    LinearLayout adsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen flag is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_emoji_to_video);


        String appDirs = makeAppFolder("VideoKit");
        makeSubAppFolder(appDirs, "video");

        // Grid cells and addTextSticker both index into this list of asset file names, so their
        // positions must match.
        emojiName = new ArrayList<>(getAssetFileNames("emoji"));

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");

            Log.e(TAG, "Incoming Input File: " + videoPath);
        }

        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));


        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);

        videoView.setVideoPath(videoPath);

        Handler handler = new Handler();
        // A second setVideoPath runs on the main looper 100 ms later, by which time the listeners
        // below are registered, so onPrepared fires again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                videoView.setVideoPath(videoPath);
            }
        }, 100);


        // If the path is bad or a key is missing, parseFloat throws, the exception is only
        // printed, and the static sizes keep their earlier values (0 on first launch).
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(videoPath);

            String height = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            String width = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            rotation = retriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);

            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);


        } catch (Exception chk) {
            chk.printStackTrace();

        }


        sticker_grid = findViewById(R.id.gridEmoji);
        sticker_grid.setAdapter(new S_EmojiAdapter(Slow_AddEmoji.this, emojiName, emojiName));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Fits the video inside demoLinearLayout keeping its aspect; e.g. 1920x1080 (1.78)
                // in a 1080x1500 box (0.72) is wider, giving 1080x607, while 720x1280 (0.5625)
                // gives 843x1500.
                int vWidth = mp.getVideoWidth();
                int vHeight = mp.getVideoHeight();
                float videoProportion = (float) vWidth / (float) vHeight;

                float screenWidth = demoLinearLayout.getWidth();
                float screenHeight = demoLinearLayout.getHeight();
                float screenProportion = screenWidth / screenHeight;
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = (int) screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = (int) screenHeight;
                }
                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                // Stored statically as the on-screen video size, separate from the file's pixel
                // size.
                layoutheight = lp.height;
                layoutwidth = lp.width;

                videoView.setLayoutParams(lp);


                stickerView = findViewById(R.id.sticker_view);
                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddEmoji.this, R.drawable.sticker_ic_close_white_18dp), 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddEmoji.this, R.drawable.sticker_ic_scale_white_18dp), 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddEmoji.this, R.drawable.sticker_ic_flip_white_18dp), 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());


                BitmapStickerIcon heartIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddEmoji.this, R.drawable.sticker_ic_close_white_18dp), 2);
                heartIcon.setIconEvent(new HelloIconEvent());


                // Only the zoom and flip icons are attached to a selected sticker; unlocked means
                // the user can move and scale stickers.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);

                // A blank transparent text sticker kept in the field; it is not added to the view
                // here.
                sticker = new TextSticker(Slow_AddEmoji.this);

                sticker.setText(" ");
                sticker.setTextColor(Color.TRANSPARENT);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                // Each callback only logs; sticker edits need no bookkeeping because the view is
                // saved as a whole on done.
                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerClicked");
                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerFlipped");
                    }

                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                    }
                });


                // Adds the emoji at emojiPos when no sticker stands yet, so a later prepare (the
                // path set again, or the surface made again on resume) adds no copy. emojiPos is
                // static and defaults to 0.
                if (stickerView.getStickers().isEmpty())
                    addTextSticker(emojiPos);


            }
        });
        // VideoView holds this start request until preparation ends, so playback begins once the
        // source is ready.
        videoView.start();


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the preview loop endlessly.
                mp.start();

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);

                // Returning true marks the error handled, so VideoView shows no error dialog and
                // does not call the completion listener.
                return true;
            }
        });


        initUI();

//Load FFmpeg Binary
        ffmpeg = FFmpeg.getInstance(this);
        // The binary must load before any command runs; both load failure and an unsupported
        // device show a dialog that closes the activity.
        loadFFMpegBinary();


        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        btn_done = findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
        S_AdsClassnewOne.ShowADS(this);


        adsLayout = findViewById(R.id.adsLayout);

        MainActivity.adsClass.loadgooglenativeAdsFragment(this, adsLayout, AdSize.BANNER);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback_text:
                onBackPressed();
                break;

            case R.id.btn_done:
                // The dialog is dismissed again on a null file, on FFmpeg failure or on success.
                progressDialog.show();
                Bitmap tempBitmap = null;

                String appDirs = makeAppFolder("VideoKit");

                // Two files are used: imgfile receives the raw StickerView save, and imgPath
                // receives the rescaled PNG that FFmpeg reads.
                String imgPath = makeSubAppFolder(appDirs, "Sticker") + "/EM" + System.currentTimeMillis() + ".png";
                File imgfile = FileUtil.getNewFile(Slow_AddEmoji.this, "Sticker");
                if (imgfile != null) {
                    // For a 90 or 270 tag the stored height is the shown width; a 1920x1080 file
                    // tagged 90 plays 1080 wide, so the PNG is scaled to 1080.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        stickerView.save(imgfile, Slow_AddEmoji.stickerView, videoheight);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        tempBitmap = decodeFile(imgfile.getPath(), videoheight);
                    } else if (rotation.equals("0") || rotation.equals("180")) {
                        stickerView.save(imgfile, Slow_AddEmoji.stickerView, videowidth);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        tempBitmap = decodeFile(imgfile.getPath(), videowidth);
                    }


                    try {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        FileOutputStream out = new FileOutputStream(imgPath);
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "onClick:Apply saved in " + imgfile.getAbsolutePath());
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onClick: the file is null");
                    break;
                }


                // Output lands in the app's "Video" subfolder with a millisecond timestamp, so
                // repeated saves get distinct names.
                output_path = makeSubAppFolder(appDirs, "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";

                // overlay=0:0 puts the PNG at the top-left of the frame. The PNG was scaled to the
                // shown video width, so it lines up with the frame horizontally. The output is
                // forced to 25 fps at a fixed 5000k video bitrate.
                // Each path is one argument, so a path with spaces stays whole.
                String[] command_array = {"-i", videoPath, "-i", imgPath, "-filter_complex",
                        "overlay=0:0", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", output_path};

                if (command_array.length != 0)
                    execFFmpegBinary(command_array);
                else
                    Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();

                break;
        }
    }

    /**
     * Scales the saved PNG to the given width keeping aspect; a 1080x600 image with target 1920
     * becomes 1920 by 1920*600/1080 = 1066. Returns null if the file cannot be decoded.
     */
    private Bitmap decodeFile(String path, float videowidth) {
        Bitmap compressedBitmap = null;

            Bitmap mbitmap = BitmapFactory.decodeFile(path);
            if (mbitmap != null) {
                compressedBitmap = Bitmap.createScaledBitmap(mbitmap, (int) videowidth, (int) (videowidth * mbitmap.getHeight() /
                        mbitmap.getWidth()), true);
            }
      return compressedBitmap;
    }

    /**
     * Builds a blank transparent text sticker and replaces its drawable with the asset emoji at
     * imageIndex; an index out of range is caught by the outer handler and only logged.
     */
    public void addTextSticker(int imageIndex) {
        try {

            final TextSticker sticker = new TextSticker(this);
            sticker.setText(" ");
            sticker.setTextColor(Color.TRANSPARENT);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();
            try {

                InputStream inputStream = getAssets().open("emoji/" + emojiName.get(imageIndex));

                Drawable d = Drawable.createFromStream(inputStream, null);
                sticker.setDrawable(d);

                stickerView.addSticker(sticker);
                // The asset stream is closed only after the sticker is added; if opening fails the
                // IOException is printed and nothing is added.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception chk) {
            Log.e("Slow_AddEmoji", "addTextSticker: " + chk);
            chk.printStackTrace();
        }
    }


    /**
     * Not cancelable, so back or an outside touch cannot dismiss it while encoding runs.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }


    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }

    }


    /**
     * The dialog's single button finishes the activity through progressDialogInterface.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.drawable.ic_app_icon)).setTitle("devise not supported").setMessage("devise not supported").setCancelable(false).setPositiveButton("Cancel", new progressDialogInterface()).create().show();
    }


    class progressDialogInterface implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Starts the command asynchronously; results arrive in executeBinaryResponseHandler.
     */
    private void execFFmpegBinary(final String[] command) {
        try {

            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Keeps the command only for the start and finish log lines.
     */
    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] commandArray;

        executeBinaryResponseHandler(String[] command) {
            commandArray = command;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : " + "ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(Slow_AddEmoji.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            // Clears the temporary Sticker folder, closes the editor instance held in
            // Slow_EditorActivity, opens a new one with output_path and finishes this activity.
            Log.e(TAG, "Succes " + s);
            String appDirs = makeAppFolder("VideoKit");
            String Sticker = makeSubAppFolder(appDirs, "Sticker");
            deleteTemp(Sticker);


            progressDialog.dismiss();
            Slow_EditorActivity.editorActivity.finish();
            Intent intent = new Intent(Slow_AddEmoji.this, Slow_EditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : " + "ffmpeg " + s);
            // Takes the 11 characters after the last "time=", e.g. "00:00:12.34"; if
            // progressDurationInMs gives 12340 and durationInMs is 49360, the dialog shows 25%.
            if (s.contains("time=")) {
                // percentage of the processed time against the full video duration
                double processedMs = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                double totalMs = durationInMs;
                progressDialog.setMessage("Please wait. " + (int) (processedMs / totalMs * 100.0) + "%             ");
            }

        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + commandArray);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + commandArray);
        }
    }

    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume keeps playback tied to the visible
        // lifecycle.
        if (videoView != null)
            videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.start();


    }

    @Override
    protected void onDestroy() {
        //Releases the VideoView resources
        super.onDestroy();
        // stopPlayback releases the media player once the activity is destroyed.
        if (videoView != null)
            videoView.stopPlayback();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, mirroring the forward transition used on success.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
