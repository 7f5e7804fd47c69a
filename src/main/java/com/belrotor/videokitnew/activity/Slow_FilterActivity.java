/*
 * Lets the user pick one of thirty image overlays for a video and burns the chosen image into a
 * new MP4 with FFmpeg. On creation it loads the FFmpeg binary, then reads the input path and
 * duration, a thumbnail, the display size and the video's stored size and rotation. A tap in the
 * one-row grid stores the chosen index and previews the image over the playing video. The tick
 * button scales that image to the video's frame, writes it as a PNG under VideoKit/Sticker and
 * runs an overlay command into VideoKit/Video. On success it deletes the input and the PNG,
 * finishes the open editor screen and opens a new editor on the output.
 */
package com.belrotor.videokitnew.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_FilterAdapter;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.ConstantFlag;
import com.belrotor.videokitnew.utils.VideoControl;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Slow_FilterActivity extends BaseActivity implements View.OnClickListener {

    VideoView videoView;
    GridView gridview;
    ImageView backIv;
    ImageView tickIv;
    S_FilterAdapter gAdapter;
    private String rotation;
    /**
     * vidWidth and vidHeight are the stored frame size from metadata; width and height are the
     * display size in pixels.
     */
    int vidWidth, vidHeight, height, width;

    /**
     * Index into effectsArr of the chosen overlay; -1 means none has been picked yet, which blocks
     * saving.
     */
    int checkEffectSelectedOrNot = -1;
    ImageView overlayIv;
    Bitmap thumb = null;
    /**
     * Grid position maps directly to an index here, so the grid, the preview and the render all
     * use the same image for a given position.
     */
    Integer[] effectsArr = {
            R.drawable.image1,
            R.drawable.image2,
            R.drawable.image3,
            R.drawable.image4,
            R.drawable.image5,
            R.drawable.image6,
            R.drawable.image7,
            R.drawable.image8,
            R.drawable.image9,
            R.drawable.image10,
            R.drawable.image11,
            R.drawable.image12,
            R.drawable.image13,
            R.drawable.image14,
            R.drawable.image15,
            R.drawable.image16,
            R.drawable.image17,
            R.drawable.image18,
            R.drawable.image19,
            R.drawable.image20,
            R.drawable.image21,
            R.drawable.image22,
            R.drawable.image23,
            R.drawable.image24,
            R.drawable.image25,
            R.drawable.image26,
            R.drawable.image27,
            R.drawable.image28,
            R.drawable.image29,
            R.drawable.image30,

    };
    FFmpeg ffmpeg;
    private static final String TAG = Slow_FilterActivity.class.getSimpleName();
    /**
     * outputPath stays null until the tick button builds a render command.
     */
    String videoInputPath = null, outputPath = null;
    String waterMarkerPath = null;
    ProgressDialog progressDialog;
    double videoDuration = 0;

    /**
     * Length of the input in milliseconds; it sets the FFmpeg -t value and is the denominator of
     * the progress percent.
     */
    private long durationInMs;

    LinearLayout demoLinearLayout;
    LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Display display = getWindowManager().getDefaultDisplay();
        // The display size sizes the grid cells and is passed to the adapter.
        height = display.getHeight();
        width = display.getWidth();

        ViewGroup viewGroup = findViewById(android.R.id.content);

        setMyFont(viewGroup);

        ffmpeg = FFmpeg.getInstance(Slow_FilterActivity.this);
        // The binary must load before any execute call; if loading fails, a dialog offers only to
        // close the screen.
        loadFFMpegBinary();
        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
            durationInMs = VideoControl.getDuration(Slow_FilterActivity.this, Uri.parse(videoInputPath));
        }

        // The thumbnail is handed to S_FilterAdapter along with the overlay drawables.
        thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath, MediaStore.Images.Thumbnails.MINI_KIND);
        initializeViews(videoInputPath);
        gettingVideoDimension(videoInputPath);
        customVideoEffects();

        S_AdsClassnewOne.ShowADS(this);


        adsLayout = findViewById(R.id.adsLayout);

        MainActivity.adsClass.loadgooglenativeAdsFragment(Slow_FilterActivity.this, adsLayout, AdSize.BANNER);
    }

    private void initializeViews(final String videoPath) {
        // Reset to -1 each time the screen is built, matching the unselected value of
        // checkEffectSelectedOrNot.
        ConstantFlag.selectedEffect = -1;
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.mVideoView);
        gridview = findViewById(R.id.filer_gridview);
        backIv = findViewById(R.id.back_image);
        tickIv = findViewById(R.id.tick_image);
        overlayIv = findViewById(R.id.overlay_iv);

        videoView.setVideoURI(Uri.parse(videoPath));

        // The URI is set once immediately and again after 100 ms; each preparation runs
        // mediaplayerListener, which loops and resizes the video.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                videoView.setVideoURI(Uri.parse(videoPath));
            }
        }, 100);


        videoView.setOnPreparedListener(new mediaplayerListener());
        videoView.requestFocus();
        videoView.start();

        backIv.setOnClickListener(this);
        tickIv.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = gridview.getLayoutParams();
        // Makes the grid wide enough to scroll as one row. On a 1080-px-wide display each cell
        // budget is 216 px, so the width is 216 * (30 + 3) = 7128 px.
        layoutParams.width = (int) (width * 0.20) * (effectsArr.length + 3);

        progressDialog = new ProgressDialog(Slow_FilterActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
    }


    private void gettingVideoDimension(String path) {

        try {

            MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(path);
            vidHeight = Integer.parseInt(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            vidWidth = Integer.parseInt(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // String.valueOf turns a missing rotation into the text "null", which matches neither
            // 90 nor 270, so the unrotated size is used later.
            rotation = String.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mRetriever.release();

        } catch (IllegalArgumentException | IOException ex) {
            ex.printStackTrace();
        }
    }

    class griditemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is stored both in the field used for rendering and in the static
            // ConstantFlag.selectedEffect.
            checkEffectSelectedOrNot = position;
            ConstantFlag.selectedEffect = position;
            Log.e("Position=", TAG + position);
            overlayIv.setVisibility(View.VISIBLE);
            // Sizes the preview overlay to the video view's current on-screen size, so the image
            // covers the frame being shown.
            overlayIv.getLayoutParams().height = videoView.getHeight();
            overlayIv.getLayoutParams().width = videoView.getWidth();
            overlayIv.setImageResource(effectsArr[position]);
            gAdapter.notifyDataSetChanged();
        }
    }

    private void customVideoEffects() {
        gAdapter = new S_FilterAdapter(Slow_FilterActivity.this, effectsArr, height, width, thumb);
        gridview.setAdapter(gAdapter);
        // One column per effect keeps all thirty images in a single horizontal row.
        gridview.setNumColumns(effectsArr.length);
        gridview.setOnItemClickListener(new griditemClickListener());
    }


    class mediaplayerListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            // setVideoSize resizes both the video and the overlay each time a source is prepared.
            setVideoSize(mediaPlayer);
        }

    }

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

    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog's only button finishes the activity, because no filter can be rendered
            // without the binary.
            finish();
        }
    }

    private void showUnsupportedExceptionDialog() {

        new AlertDialog.Builder(Slow_FilterActivity.this)
                .setIcon(getResources().getDrawable(R.drawable.btn_play))
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("Cancel", new Slow_FilterActivity.progressDialogInterface())
                .create()
                .show();

    }

    private void setVideoSize(MediaPlayer mp) {
        // Aspect-fits the video to the whole display. For 1280x720 (ratio 1.78) on 1080x2160
        // (ratio 0.5), the width becomes 1080 and the height 1080/1.78 ≈ 607.
        float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();
        int screeenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screeenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenWidth = screeenWidth;
        float screenRatio = screenWidth / screeenHeight;
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        if (videoRatio > screenRatio) {
            lp.width = screeenWidth;
            lp.height = (int) (screeenWidth / videoRatio);
        } else {
            lp.width = (int) (screeenHeight * videoRatio);
            lp.height = screeenHeight;

        }
        videoView.setLayoutParams(lp);
        // The same LayoutParams object is given to the overlay, so the preview image always
        // matches the video's box.
        overlayIv.setLayoutParams(lp);
    }


    @Override
    public void onBackPressed() {
        // After the superclass closes the screen, the player is paused and any render files are
        // removed.
        super.onBackPressed();
        try {
            videoView.pause();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // If nothing was rendered the path is null, new File throws NullPointerException, and
            // the catch below absorbs it.
            File file = new File(waterMarkerPath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File file = new File(outputPath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                onBackPressed();
                break;
            case R.id.tick_image:
                // -1 means no grid item has been tapped since the screen opened.
                if (checkEffectSelectedOrNot == -1) {
                    Toast.makeText(getApplicationContext(), "Please select atleast one filter effect", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.show();
                    Bitmap watermarkBitMap = null;
                    // With a rotation of 90 or 270 the stored frame is sideways, so width and
                    // height are swapped. A 1920x1080 file with rotation 90 gets a 1080x1920 PNG.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        watermarkBitMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]),
                                vidHeight, vidWidth, false);
                    } else {
                        watermarkBitMap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), effectsArr[checkEffectSelectedOrNot]),
                                vidWidth, vidHeight, false);
                    }
                    String outputpath = makeAppFolder("VideoKit");
                    File outFile = new File(makeSubAppFolder(outputpath, "Sticker"));
                    // The PNG name is fixed, so each render overwrites the previous overlay image.
                    File f = new File(makeSubAppFolder(outputpath, "Sticker"), "/" + "fx_filter" + ".PNG");
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        watermarkBitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // waterMarkerPath is set only after the PNG write is attempted, and
                    // onBackPressed and onSuccess use it for cleanup.
                    waterMarkerPath = f.getAbsolutePath();

                    outFile = new File(makeSubAppFolder(outputpath, "Video"));
                    // The millisecond timestamp keeps each output name unique within
                    // VideoKit/Video.
                    outputPath = outFile.getAbsolutePath() + "/Vid_" + System.currentTimeMillis() + ".mp4";

                    // Seeks 1 s into the input and keeps (durationInMs - 1000)/1000 whole seconds
                    // using long division; 10500 ms gives -t 9. The full-frame PNG is overlaid at
                    // main_w-overlay_w:main_h-overlay_h, which is 0:0 when the sizes match. Video
                    // is encoded as mpeg4 at 2097152 bit/s, audio at 48000 bit/s stereo 22050 Hz,
                    // and -y overwrites any file at the output path.
                    String[] cmd = {"-ss", "1", "-y", "-i", videoInputPath, "-t", "" + (durationInMs - 1000) / 1000, "-i", waterMarkerPath, "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", outputPath};
                    if (cmd.length != 0) {
                        execFFmpegBinary(cmd);
                    } else
                        Toast.makeText(Slow_FilterActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    private void execFFmpegBinary(final String[] command) {
        try {
            // The handler keeps the command array so its start and finish callbacks can log it.
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] command;

        executeBinaryResponseHandler(String[] cmd) {
            command = cmd;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(Slow_FilterActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            // The input and the overlay PNG are passed to deleteFile once the output exists.
            deleteFile(videoInputPath);

            deleteFile(waterMarkerPath);
            progressDialog.dismiss();

            Log.e(TAG, "finalOutput1 : " + outputPath);
            // Requires an editor to have been created earlier, since editorActivity is read
            // without a null check. The old editor is closed and a new one opened on outputPath,
            // so the edited video replaces the one on screen.
            Slow_EditorActivity.editorActivity.finish();

            Intent editor = new Intent(Slow_FilterActivity.this, Slow_EditorActivity.class);
            editor.putExtra("VideoPath", outputPath);
            startActivity(editor);
            finish();

        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // The 11 characters after the last "time=", such as 00:00:05.00, go to
                // VideoControl.progressDurationInMs. The result is divided by durationInMs and
                // scaled to a whole percent, so 5000 out of 10000 shows 50%.
                progressDialog.setMessage(getResources().getString(R.string.apply_loader) + (int) (((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double) durationInMs) * 100) + "%             ");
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


    @Override
    protected void onPause() {
        // Pauses before the superclass call; onResume calls start again to continue playback.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
