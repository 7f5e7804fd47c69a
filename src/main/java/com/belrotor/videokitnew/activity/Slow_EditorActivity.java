/*
 * Shows an editing hub for the video whose path arrives in the "VideoPath" extra. It builds a
 * horizontal strip of ten named effects, plays the video on a loop and fits it to its container.
 * The save button hands the same path to the share screen. The back button passes the path to
 * deleteFile before leaving. A static reference to the current instance lets the filter screen
 * finish this one once it has rendered a new video. A nested AsyncTask can copy a video into the
 * VideoKit/MyCreation folder and register the copy with MediaStore.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_EffectListAdapter;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Slow_EditorActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = Slow_EditorActivity.class.getSimpleName();

    private VideoView mVideoView;
    private RelativeLayout mLinearVideo;
    private ImageView btn_back, btn_save;
    ArrayList<String> effName;
    ArrayList<Integer> effImage;
    private String videoInputPath;
    private ProgressDialog mProgressDialog;

    /**
     * Points at the most recently created instance, so another activity can finish it. Each
     * onCreate overwrites it, and nothing here clears it.
     */
    public static Slow_EditorActivity editorActivity;
    public static RecyclerView mRecyclerView;
    RecyclerView.Adapter effectAdapter;
    RecyclerView.LayoutManager effectLayoutManager;

    LinearLayout adsLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);

        ViewGroup viewGroup = findViewById(android.R.id.content);

        setMyFont(viewGroup);

       editorActivity = Slow_EditorActivity.this;

        Intent intent = getIntent();

        if (intent != null)
        {
            videoInputPath = intent.getStringExtra("VideoPath");

            Log.e(TAG, "Incoming Input File: " + videoInputPath);
        }

        // effName and effImage are parallel lists: the name at index i belongs with the drawable
        // at index i, so both must keep the same order and length (ten entries each).
        effName = new ArrayList<>(Arrays.asList("Trim", "Motion", "Music", "Filter", "Brightness", "Rotate", "Crop", "Emoji", "Text", "Reverse"));

        effImage = new ArrayList<>(Arrays.asList(R.drawable.trim_effect, R.drawable.motion_effect, R.drawable.music_effect, R.drawable.filter_effect, R.drawable.brightness_effect, R.drawable.rotate_effect, R.drawable.crop_effect, R.drawable.emoji_effect, R.drawable.text_effect, R.drawable.reverse_effect));


        mRecyclerView = findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);

        effectLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(effectLayoutManager);

        // The adapter receives both lists and the current video path, so each effect can act on
        // the same input file.
        effectAdapter = new S_EffectListAdapter(this, effImage, effName, videoInputPath);
        mRecyclerView.setAdapter(effectAdapter);

        mLinearVideo = findViewById(R.id.layout_surface_view);

        mVideoView = findViewById(R.id.videoview);

        // The VideoView has just been inflated, so this check passes on first creation. The source
        // is set 100 ms later, and playback starts only in onPrepared.
        if (!mVideoView.isPlaying()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mVideoView.setVideoPath(videoInputPath);

                }
            }, 100);

        }


        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Aspect-fit to the container. For a 1920x1080 video (ratio 1.78) in a 1080x1500
                // container (ratio 0.72), the video is wider, so the width becomes 1080 and the
                // height 1080/1.78 ≈ 607. A narrower video instead takes the full height.
                float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();
                int screeenWidth = mLinearVideo.getWidth();
                int screeenHeight = mLinearVideo.getHeight();
                float screenWidth = screeenWidth;
                float screenRatio = screenWidth / screeenHeight;
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                if (videoRatio > screenRatio) {
                    lp.width = screeenWidth;
                    lp.height = (int) (screeenWidth / videoRatio);
                } else {
                    lp.width = (int) (screeenHeight * videoRatio);
                    lp.height = screeenHeight;
                }
                mVideoView.setLayoutParams(lp);
                mp.start();
            }
        });


        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Restarting on completion makes the preview loop.
                mp.start();
            }
        });

        btn_back = findViewById(R.id.btn_close);
        btn_back.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        S_AdsClassnewOne.ShowADS(Slow_EditorActivity.this);

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener and no error dialog is shown.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });


        adsLayout = findViewById(R.id.adsLayout);

        // Relies on the static MainActivity.adsClass having been set before this screen opens.
        MainActivity.adsClass.loadgooglenativeAdsFragment(Slow_EditorActivity.this, adsLayout, AdSize.BANNER);

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.btn_close:

                onBackPressed();

                break;
            case R.id.btn_save:

                // No file is written here; the share screen gets the same path this screen
                // received.
                Intent intent = new Intent(Slow_EditorActivity.this, Slow_ShareVideoActivity.class);
                intent.putExtra("VideoPath", videoInputPath);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


                break;
        }
    }

    /**
     * Starts the copy on a background thread; the view is kept only to anchor the Snackbar
     * afterwards.
     */
    private void saveVideoFile(String path, View v) {
        saveVideoFile task = new saveVideoFile(path, v);
        task.execute("");
    }

    /**
     * Copies the video into the app's output folder, then inserts a MediaStore row so media apps
     * can list the copy.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean>
    {
        String videoPath;
        View v;
        String savedPath;

        public saveVideoFile(String path, View v)
        {
            this.videoPath = path;
            this.v = v;
        }

        @Override
        protected Boolean doInBackground(String... Uri)
        {
            try
            {

                File in = new File(videoPath);
                FileInputStream fis = new FileInputStream(in);

                // The current time in milliseconds makes the name, for example Vid_<millis>.mp4,
                // so successive saves do not overwrite each other.
                long time = new Date().getTime();
                String tmpStr = String.valueOf(time);
                String fName = "Vid_" + tmpStr + ".mp4";

                String outputPath = makeAppFolder("VideoKit");

                savedPath = makeSubAppFolder(outputPath, "MyCreation") + "/" + fName;

                FileOutputStream fos = new FileOutputStream(savedPath);

                // Copies in 1 KB chunks until read stops returning a positive count, which happens
                // at end of file.
                byte[] buf = new byte[1024];
                int i;
                while ((i = fis.read(buf)) > 0)
                {
                    fos.write(buf, 0, i);
                }

                fis.close();
                fos.close();

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // MediaStore finds the file through the DATA column, which holds the absolute path
                // built above.
                values.put(MediaStore.Video.Media.DATA, savedPath);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The result is true even when the copy fails, because any exception is caught and
            // only printed.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b)
        {
            // Runs on the UI thread after doInBackground, so the dialog and Snackbar can be
            // touched here.
            mProgressDialog.dismiss();
            super.onPostExecute(b);
            Snackbar.make(v, "File Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        // The input path is passed to deleteFile before the screen closes.
        deleteFile(videoInputPath);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the playback position for resume().
        if(mVideoView!=null){mVideoView.pause();}

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If resume does not restart playback, the source is set again after 100 ms; preparing it
        // again runs onPrepared, which resizes the view and calls start.
        if(mVideoView!=null) {mVideoView.resume();

            if (!mVideoView.isPlaying()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mVideoView.setVideoPath(videoInputPath);
                    }
                }, 100);

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the player when the activity is destroyed.
        if(mVideoView!=null) {mVideoView.stopPlayback();}
    }
}
