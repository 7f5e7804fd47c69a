/*
 * Lets the user pick a track from the device's audio library, preview it with a two-thumb range
 * bar, and replace the soundtrack of the video passed in the "VideoPath" extra. Tapping a track
 * starts a new MediaPlayer, and a Handler on the UI thread polls its position every 50 ms to move
 * the bar and loop the chosen range. Saving runs a chain of steps. A background task copies the
 * track into the app's audio folder, ffmpeg trims it from the start time kept in preferences under
 * "startingTime", and a second ffmpeg run joins the original video stream with that audio.
 * audioFlag tells the shared ffmpeg success callback which step just ended, and after the last one
 * the editor activity is reopened on the new file.
 */
package com.belrotor.videokitnew.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_MyLibraryAdapter;
import com.belrotor.videokitnew.listener.SingleCallback;
import com.belrotor.videokitnew.model.AudioInfo;
import com.belrotor.videokitnew.network.S_AdsClass;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.Preferen;
import com.belrotor.videokitnew.utils.VideoControl;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Slow_AddMusicActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "Slow_AddMusicActivity";
    public static S_MyLibraryAdapter myLibraryAdapter;
    public ArrayList<AudioInfo> allAudio = new ArrayList<>();
    public static ImageView btn_back;

    LinearLayout adsLayout;

    RecyclerView audioLibraryRecyclerView;
    private String audioPath;
    private String videoPath;
    private String tempAudioPath;
    private TextView titleBar;
    private ImageView btn_play;
    private TextView btn_save;
    private TextView start_time;
    private TextView song_name;
    private TextView end_time;
    private LinearLayout music_control_layout;
    private long durationInMs;
    private TextView play_stop;
    private VideoSliceSeekBar seekbar = null;
    private MediaPlayer mp = new MediaPlayer();
    String[] complexCommand = {
            "null"
    };
    private String video_output_path;
    private String output_audio_path;
    private ProgressDialog progressDialog;
    /**
     * Step of the save chain: set to 1 when save is tapped, so the first ffmpeg success starts the
     * mux, then 2 while the mux runs, so its success hands the result to the editor.
     */
    private int audioFlag = 0;
    /**
     * Player position in milliseconds used to resume after a pause and to jump back to when the
     * observer loops the range. It is set from the left thumb when the range moves during playback
     * and from the current position on pause.
     */
    int startPos;
    /**
     * Stays 0 until the range bar first reports a change. While it is 0 the observer only follows
     * playback and never loops.
     */
    private int oneTimeFlag;
    /**
     * Thumb positions in whole seconds, by integer division of the millisecond values, e.g. 12750
     * ms gives 12.
     */
    private int mStartPos;
    private int mEndPos;
    /**
     * Built during activity construction on the UI thread, so its messages run there and may touch
     * views and the player directly.
     */
    private StateObserver videoStateObserver = new StateObserver();
    private Preferen pref;
    FFmpeg ffmpeg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_music_activity);
        setMyFont(findViewById(android.R.id.content));
        pref = new Preferen(getApplicationContext());
        allAudio = getAllAudioFiles();
        Intent i = getIntent();
        if (i != null) {
            videoPath = i.getStringExtra("VideoPath");
            Log.e(TAG,"Incoming Input File: "+videoPath);
        }
        titleBar = findViewById(R.id.txt_TitleBar);
        audioLibraryRecyclerView = findViewById(R.id.audio_recyclerview);
        audioLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        audioLibraryRecyclerView.setAdapter(myLibraryAdapter = new S_MyLibraryAdapter(getApplicationContext(), allAudio));
        music_control_layout = findViewById(R.id.playerr_layout);
        // The callback uses seekbar, song_name, play_stop and other views that are looked up
        // further down in onCreate. It only fires after a tap, by which time they are set. A null
        // item is ignored.
        myLibraryAdapter.setItemClickCallback(new SingleCallback<Boolean, AudioInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean b, AudioInfo o, Integer integer) {
                if (o != null) {
                    music_control_layout.setVisibility(View.VISIBLE);
                    audioPath = o.getAudioPath().toString();
                    durationInMs = VideoControl.getDuration(Slow_AddMusicActivity.this, Uri.parse(audioPath));
                    song_name.setText(getFileName(audioPath));
                    try {
                        // The previous player is paused and released before being replaced so two
                        // tracks never play at once.
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mp.pause();
                            }
                            mp.release();
                        }
                        // Each selection gets a fresh player rather than reusing the released one.
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(audioPath);
                            // prepare() is synchronous, so getDuration() is valid right away. The
                            // bar then spans the whole track in milliseconds with both thumbs at
                            // its ends, e.g. a 180000 ms track gives left 0 and right 180000.
                            mp.prepare();
                            seekbar.setMaxValue(mp.getDuration());
                            mp.seekTo(0);
                            seekbar.setLeftProgress(0);
                            seekbar.setRightProgress(mp.getDuration());
                            seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                            // The "isPlaying" text on play_stop is the play state that the play
                            // button, save and onResume all test.
                            mp.start();
                            videoStateObserver.startVideoProgressObserving();
                            play_stop.setText("isPlaying");
                            btn_play.setImageResource(R.drawable.ic_btn_pause);
                            start_time.setText(getTotalTime(mp.getCurrentPosition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        seekbar.setMaxValue(mp.getDuration());
                        // Calling start() after completion plays the track again from the
                        // beginning, so the preview repeats until it is paused.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Video error", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_play = findViewById(R.id.btn_paly_pause);
        btn_play.setOnClickListener(this);
        start_time = findViewById(R.id.total_time);
        song_name = findViewById(R.id.song_name);
        song_name.setSelected(true);
        end_time = findViewById(R.id.current_time);
        seekbar = findViewById(R.id.seek_bar);
        play_stop = findViewById(R.id.play_stop);
        // Thumb values arrive in milliseconds, because the bar's maximum was set from the player's
        // duration.
        seekbar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                Log.e("leftThumb:", leftThumb + " rightThumb:" + rightThumb);
                start_time.setText(getTimeForTrackFormat(leftThumb, true));
                int timeInSec = leftThumb + 1;

                // The formatted left position, with a fixed "00" hours part in front, is what the
                // save step later passes to ffmpeg as the -ss start of the trim.
                pref.putString("startingTime", "00" + ":" + getTimeForTrackFormat(timeInSec, true));
                end_time.setText(getTimeForTrackFormat(rightThumb, true));
                // Marks that a range has been chosen, which lets the observer loop at the right
                // thumb.
                oneTimeFlag = 1;
                mStartPos = leftThumb / 1000;
                mEndPos = rightThumb / 1000;
                // Only a moved left thumb matters here. If it moves during playback, the player is
                // paused, moved to the new left edge and restarted so the preview begins at the
                // chosen start. If it moves while paused, startPos keeps its old value.
                if (startPos == leftThumb) {
                    startPos = leftThumb;
                } else {
                    if (startPos != leftThumb) {
                        //whether the video is playing or not
                        if (mp.isPlaying()) {      //pause() -> seekTo() -> start()
                            mp.pause();
                            mp.seekTo(seekbar.getLeftProgress());
                            startPos = leftThumb;
                            seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                            mp.start();
                            videoStateObserver.startVideoProgressObserving();
                        }
                    }
                }
            }
        });

        initUI();
        // The ffmpeg binary is loaded once per screen. If the device can't run it, a dialog is
        // shown whose only button closes the activity.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        S_AdsClassnewOne.ShowADS(this);


        adsLayout = findViewById(R.id.adsLayout);

        S_AdsClass.loadgooglenativeAdsFragment(this, adsLayout, AdSize.BANNER);

    }

    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.btnback_text:
                onBackPressed();
                break;
            // Pausing stores the current position in startPos, and playing seeks back to it, so a
            // resume continues where playback stopped rather than at the left thumb.
            case R.id.btn_paly_pause:
                if (play_stop.getText().equals("isPlaying")) {
                    startPos = mp.getCurrentPosition();
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.seekTo(startPos);
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;

            // Saving only goes ahead while a preview is playing. If the player is paused or
            // nothing has been started, the user is asked to pick a track instead. The playing
            // track is paused before its file is copied.
            case R.id.btn_save:
                audioFlag = 1;
                if (complexCommand.equals("null")) {
                    Slow_EditorActivity.editorActivity.finish();
                    Intent intent = new Intent(Slow_AddMusicActivity.this, Slow_EditorActivity.class);
                    intent.putExtra("VideoPath", videoPath);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            copyAudioFile(audioPath);

                        } else {
                            Toast.makeText(this, "Select Audio File.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            default:
                //do nothing
                break;
        }

    }

    /**
     * The spinner cannot be cancelled and stays up until the final ffmpeg step succeeds or any
     * step fails. The string passed to execute is not read by the task.
     */
    private void copyAudioFile(String audioPath) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        copyAudioFile copyAudioFile = new copyAudioFile(audioPath);
        copyAudioFile.execute("");
    }

    /**
     * A thrown FFmpegNotSupportedException and a failure reported later to the load handler both
     * lead to the same dialog.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Tapping outside cannot dismiss it. Its only button finishes the activity through
     * progressDialogInterface.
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


    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Runs asynchronously, and results arrive on the handler below. If another command is still
     * running, the exception is caught and this command is dropped without any callback.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * One handler class serves both ffmpeg steps, and audioFlag decides what onSuccess does next.
     */
    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] cmdArgs;

        executeBinaryResponseHandler(String[] cmdArgs) {
            this.cmdArgs = cmdArgs;
        }

        @Override
        public void onFailure(String s) {
            // Any failed step ends the chain. The dialog closes and audioFlag keeps its value
            // until the next save sets it back to 1.
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(Slow_AddMusicActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            // Step one finished, so the trimmed audio now sits at output_audio_path. The output
            // name ends with the current time in milliseconds, so repeated saves get distinct
            // files.
            if (audioFlag == 1) {
                audioFlag = 2;
                String videoOutputPath = makeAppFolder("VideoKit");
                String outputPath = makeSubAppFolder(videoOutputPath, "Video");
                video_output_path = outputPath + "/VID_" + System.currentTimeMillis() + ".mp4";
                // Each path is one argument, so a path with spaces stays whole.
                // Video is taken from the first input and audio from the second, and -shortest
                // ends the output with the shorter stream.
                String[] cmds = {"-i", videoPath, "-i", output_audio_path, "-strict", "experimental", "-vcodec", "mpeg4", "-b", "2097152", "-c", "copy", "-map", "0:v:0", "-map", "1:a:0", "-shortest", video_output_path};
                if (cmds.length != 0) {
                    execFFmpegBinary(cmds);
                } else {
                    Toast.makeText(Slow_AddMusicActivity.this, "null command", Toast.LENGTH_LONG).show();
                }
            } else if (audioFlag == 2) {
                progressDialog.dismiss();
                Slow_EditorActivity.editorActivity.finish();
                deleteFile(output_audio_path);
                deleteFile(videoPath);
                Intent back = new Intent(Slow_AddMusicActivity.this, Slow_EditorActivity.class);
                back.putExtra("VideoPath", video_output_path);
                startActivity(back);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            // ffmpeg progress lines contain "time=". The dialog text is reset on each of them, and
            // every other line is only logged.
            if (s.contains("time=")) {
                progressDialog.setMessage("Please wait... ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + cmdArgs);

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + cmdArgs);

        }
    }

    @Override
    public void onBackPressed() {
        // Only pauses the preview. The player itself is released in onDestroy.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

    }

    class progressDialogInterface implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Slow_AddMusicActivity.this.finish();
        }
    }

    /**
     * Copies the selected file to audio.mp3 in the app's audio subfolder off the UI thread.
     * onPostExecute then runs on the UI thread and starts the trim from that copy.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {

        String audioPath;

        public copyAudioFile(String audioPath) {
            this.audioPath = audioPath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                FileInputStream in = new FileInputStream(audioPath);

                String videoOutputPath = makeAppFolder("VideoKit");
                String audioOutputPath = makeSubAppFolder(videoOutputPath, "audio");
                File file = new File(audioOutputPath + "/audio.mp3");
                deleteFile(file.getPath());
                // Kept in a field because onPostExecute reads it as the trim input.
                tempAudioPath = makeSubAppFolder(videoOutputPath, "audio") + "/audio.mp3";
                FileOutputStream out = new FileOutputStream(tempAudioPath);
                byte[] buff = new byte[1024];
                int read = 0;
                // read returns -1 at end of file, so the loop copies in chunks of up to 1024 bytes
                // until then.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            try {
                String videoOutputPath = makeAppFolder("VideoKit");
                String audioOutputPath = makeSubAppFolder(videoOutputPath, "audio");
                // temp.mp3 is both the trim output and the mux input. An older one is deleted
                // first, and -y below also lets ffmpeg overwrite it.
                output_audio_path = audioOutputPath + "/temp.mp3";
                File file = new File(output_audio_path);
                if (file.exists()) {
                    file.delete();
                }

                // A start of exactly 00:00:00 is moved to 00:00:01 before it is used as the -ss
                // value.
                if (pref.getString("startingTime").equals("00:00:00"))
                    pref.putString("startingTime", "00:00:01");

                // -ss placed after the input cuts the copied track from the stored start time, and
                // -acodec copy keeps the audio data as it is. The success of this command moves
                // audioFlag from 1 to 2.
                complexCommand = new String[]{"-y", "-i", tempAudioPath, "-strict", "experimental", "-acodec", "copy", "-ss", pref.getString("startingTime"), "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", output_audio_path};
                if (complexCommand.length != 0) {
                    execFFmpegBinary(complexCommand);
                } else {
                    Toast.makeText(Slow_AddMusicActivity.this, complexCommand.toString(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // play_stop is left unchanged, so onResume can still tell that playback was running when
        // the user left.
        if (mp != null) {
            mp.pause();
        }

    }

    /**
     * Resuming restarts the player only if it was playing when the user left.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mp != null && play_stop.getText().equals("isPlaying")) {

            mp.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed before the player is released, so no queued message reads its
        // position afterwards.
        videoStateObserver.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }

    /**
     * alreadyStarted keeps a single polling chain. A start request while a message is pending does
     * nothing, and handleMessage clears the flag just before it schedules the next run.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private final Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            seekbar.videoPlayingProgress(mp.getCurrentPosition());
            // Before any range change the bar only follows playback, and polling goes on even
            // while paused.
            if (oneTimeFlag == 0) {
                postDelayed(observerWork, 50);
            } else {
                // After a range change, polling continues while playback is inside the range. On
                // reaching the right thumb, e.g. position 30010 ms against a right thumb of 30000,
                // playback jumps back to startPos and a new chain begins.
                if (mp.isPlaying() && mp.getCurrentPosition() < seekbar.getRightProgress()) {
                    postDelayed(observerWork, 50);
                } else {
                    if (mp.isPlaying()) {
                        mp.pause();
                        mp.seekTo(startPos);
                        seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                        mp.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                    // Reached when paused or right after a loop restart. The bar's slice is
                    // unblocked and its playing thumb removed, and polling stops unless the
                    // restart above began a new chain.
                    seekbar.setSliceBlocked(false);
                    seekbar.removeVideoStatusThumb();
                }
            }
        }
    }
}
