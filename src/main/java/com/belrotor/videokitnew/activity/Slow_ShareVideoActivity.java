/*
 * Plays a finished video on a loop, scaled to fit its container, and offers several ways to pass
 * the file on: a system chooser, direct sends to specific installed apps, or a copy into an app
 * folder that is registered with the media store. The path arrives as the "VideoPath" extra.
 * onCreate reads it before findViews wires the buttons to onClick and before playVideo starts
 * playback, so the path field is set before any handler uses it. Each share method wraps the path
 * in a content URI from a FileProvider authority. When a target package cannot be launched, the
 * method opens that package's store listing instead. Saving runs on an AsyncTask whose result
 * keeps or clears the oneTimeSave flag shared with saveFile.
 */
package com.belrotor.videokitnew.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class Slow_ShareVideoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_image,tick_image;
    private VideoView videoview;
    private LinearLayout linearLayout7;
    private RelativeLayout rootView;
    private RelativeLayout videoLayout;
    private ImageView btnShareWhatsApp;
    private ImageView btnShareFacebook;
    private ImageView btnShareMessanger;
    private ImageView btnShareInstagram;
    private ImageView btnShareTwitter;
    private ImageView btnShareDownlaod;
    private ImageView btnShare;
    private ProgressDialog mProgressDialog;
    private static final String TAG = "Slow_ShareVideoActivity";
    /**
     * Stays empty when the intent has no extras. It becomes null when the extras lack "VideoPath",
     * because Bundle.getString returns null for a missing key. playVideo skips both cases.
     */
    private String videoInputPath = "";
    LinearLayout adsLayout;
    /**
     * Save guard: 0 means no copy has started or the last one failed, and 1 means a copy is
     * running or has succeeded. Only a failed copy sets it back to 0.
     */
    private int oneTimeSave = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video);
        setMyFont(findViewById(android.R.id.content));

        if (getIntent().getExtras() != null) {
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }

        // Must run before playVideo, which reads the videoview and videoLayout fields that
        // findViews assigns.
        findViews();

        playVideo();


        S_AdsClassnewOne.ShowADS(this);

        adsLayout = findViewById(R.id.adsLayout);
        // Loads a banner-sized native ad into adsLayout through the adsClass instance held on
        // MainActivity.
        MainActivity.adsClass.loadgooglenativeAdsFragment(this,adsLayout, AdSize.BANNER);
    }

    /**
     * Does nothing for a null path and only logs for an empty one. Otherwise it sets the path and
     * installs the listeners that size and start playback. Any exception thrown while setting up
     * is printed and swallowed.
     */
    private void playVideo() {
        try {
            if (videoInputPath != null) {
                if (videoInputPath.equals("")) {
                    Log.e(TAG, "onCreate: null path");
                } else {
                    videoview.setVideoPath(videoInputPath);
                    videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            float videoWidth = mediaPlayer.getVideoWidth();
                            float videoHeight = mediaPlayer.getVideoHeight();
                            // Width over height of the decoded video, for example 1920 / 1080 ≈
                            // 1.78.
                            float videoProportion = videoWidth / videoHeight;

                            // The container's current size, not the screen's, is the box the video
                            // must fit in.
                            int screenWidth = videoLayout.getWidth();
                            int screenHeight = videoLayout.getHeight();
                            float screenProportion = (float) screenWidth / (float) screenHeight;

                            ViewGroup.LayoutParams lp = videoview.getLayoutParams();

                            // The side that hits the box first is filled and the other is scaled
                            // to keep the ratio. For a 1.78 video in a 1080x1500 box (ratio 0.72),
                            // width becomes 1080 and height becomes 1080 / 1.78 ≈ 607. For a
                            // 720x1280 video (0.5625) in the same box, the else branch gives
                            // height 1500 and width 0.5625 × 1500 ≈ 843.
                            if (videoProportion > screenProportion) {
                                lp.width = screenWidth;
                                lp.height = (int) (screenWidth / videoProportion);
                            } else {
                                lp.width = (int) (videoProportion * screenHeight);
                                lp.height = screenHeight;
                            }
                            videoview.setLayoutParams(lp);

                            mediaPlayer.start();
                        }
                    });
                    videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Restarting from the completion callback makes the video loop until
                            // the screen is left.
                            mediaPlayer.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        rootView = findViewById(0);
        videoLayout = findViewById(R.id.videoLayout);
        videoview = findViewById(R.id.videoview);
        btnShare = findViewById(R.id.btnShare);
        btnShareTwitter = findViewById(R.id.btnShareTwitter);
        btnShareFacebook = findViewById(R.id.btnShareFacebook);
        btnShareMessanger = findViewById(R.id.btnShareMessanger);
        btnShareInstagram = findViewById(R.id.btnShareInstagram);
        btnShareWhatsApp = findViewById(R.id.btnShareWhatsApp);
        btnShareDownlaod = findViewById(R.id.btnShareDownlaod);
        back_image=findViewById(R.id.back_image);

        tick_image=findViewById(R.id.tick_image);
        linearLayout7=findViewById(R.id.linearLayout7);

        // The tick button is made visible here, whatever the layout declares.
        tick_image.setVisibility(View.VISIBLE);

        back_image.setOnClickListener(this);
        tick_image.setOnClickListener(this);

        btnShare.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareMessanger.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareWhatsApp.setOnClickListener(this);
        btnShareDownlaod.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Any id not listed falls through with no action.
        switch (view.getId()){
            case R.id.back_image:
                onBackPressed();
                break;
            case R.id.tick_image:
                Intent i  = new Intent(Intent.ACTION_SEND);
                // Starts MainActivity in a fresh task that clears everything beneath it, passes
                // "ToHome" as true, and then finishes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ToHome", true);
                startActivity(intent);
                finish();
                break;
            case R.id.btnShare:
                shareVideo(videoInputPath);
                break;
            case R.id.btnShareDownlaod:
                saveFile(view);
                break;
            case R.id.btnShareWhatsApp:
                sendwhatsupVideo(videoInputPath, view);
                break;
            case R.id.btnShareFacebook:
                sendFacebookAppMsg(videoInputPath, view);
                break;
            case R.id.btnShareMessanger:
                sendFacebookMessanger(videoInputPath, view);
                break;
            case R.id.btnShareInstagram:
                sendInstagramAppMsg(videoInputPath, view);
                break;
            case R.id.btnShareTwitter:
                sendShareTwitter(videoInputPath, view);
                break;
        }
    }
    /**
     * Lets the user pick any app that accepts video/mp4 and hands it the file as a content URI.
     */
    public void shareVideo(String videoInputPath) {
        // The authority string must match a FileProvider declared in the manifest whose paths
        // cover this file, otherwise getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(videoInputPath));

        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("video/mp4");
        i.putExtra(Intent.EXTRA_STREAM, fileUri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, "Share with"));
    }

    public void sendInstagramAppMsg(String videoInputPath, View view) {
        PackageManager pm = getApplicationContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, so it serves as the installed check.
        Intent appExist = pm.getLaunchIntentForPackage("com.instagram.android");
        if (appExist != null) {
            Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(videoInputPath));

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setPackage("com.instagram.android");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(share);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The market: scheme asks a store app to open the listing of the missing package.
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }
    }

    public void sendFacebookAppMsg(String videoInputPath, View view) {
        Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(videoInputPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        // The package is fixed before the installed check, so the chooser built below can only
        // offer that package's activities.
        share.setPackage("com.facebook.katana");
        if (getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null) {
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setType("video/mp4");
            // Grants the receiving app read access to the content URI for this one intent.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share Gif."));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(intent);
        }
    }

    public void sendFacebookMessanger(String videoInputPath, View view) {
        Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(videoInputPath));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.facebook.orca");
        if (getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.orca") != null) {
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setType("video/mp4");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(share, "Share Gif."));
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.facebook.orca"));
            startActivity(intent);
        }
    }

    /**
     * Tries the first package, then the second, and otherwise opens the store listing for the
     * first. The URI is built before branching, so an unusable path throws even when neither app
     * is installed.
     */
    public void sendwhatsupVideo(String videoInputPath, View view) {

        PackageManager pm = getApplicationContext().getPackageManager();
        Intent appexists = pm.getLaunchIntentForPackage("com.whatsapp");
        Intent appexists1 = pm.getLaunchIntentForPackage("com.whatsapp.w4b");
        Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(videoInputPath));
        if (appexists != null) {
            //then Connected whatsApp
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setPackage("com.whatsapp");
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(share);

        } else if (appexists1 != null) {
            //then Connected whatsApp business
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("video/mp4");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setPackage("com.whatsapp.w4b");
            startActivity(share);
        } else {
            //else go to playStore
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(intent);
        }
    }

    /**
     * Sends only to an installed app whose matching activity class name contains "twitter". If the
     * package is installed but no such activity matches the share intent, the method returns
     * without starting anything. Any ActivityNotFoundException from the launches inside the try
     * shows a toast instead.
     */
    private void sendShareTwitter(String path, View view) {
        try {
            Uri fileUri = FileProvider.getUriForFile(Slow_ShareVideoActivity.this, "com.fabulous.videoeditor.videoeditingapp.provider", new File(path));

            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appexists = pm.getLaunchIntentForPackage("com.twitter.android");
            if (appexists != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                File file = new File(path);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.setType("video/mp4");

                // MATCH_DEFAULT_ONLY limits the result to activities that can receive an implicit
                // ACTION_SEND.
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                // Share only if a twitter activity can take the video
                for (ResolveInfo info : resInfos) {
                    if (info.activityInfo.name.contains("twitter")) {
                        // Setting the explicit component skips the chooser and opens that activity
                        // directly.
                        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(share);
                        return;
                    }
                }
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.twitter.android"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancelable spinner. The first tap starts the background copy; later taps, unless
     * that copy failed, dismiss the spinner and show "File Already Saved".
     */
    @SuppressLint("NewApi")
    private void saveFile(View view) {
        // A new dialog is built on every tap. onPostExecute dismisses whichever dialog the field
        // holds at that time.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        // mutate() gives this drawable its own state, so the accent tint does not spread to other
        // spinners that share the default drawable.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(progressDrawable);

        mProgressDialog.show();

        // The flag is set before the copy runs, so taps while it runs are refused; a failed copy
        // clears it again.
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveVideoFile(videoInputPath, view);
        } else {
            mProgressDialog.dismiss();
            Snackbar.make(view, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the copy task. The "" argument is ignored by doInBackground.
     */
    private void saveVideoFile(String videoInputPath, View view) {
        new saveVideoFile(videoInputPath, view).execute("");
    }

    /**
     * Copies the source video into the app folder on a background thread and registers the copy
     * with the media store. It yields true on success and false on any exception.
     */
    private class saveVideoFile extends AsyncTask<String, Void, Boolean> {
        String videoPath;
        String savedPath;
        View v;

        public saveVideoFile(String videoInputPath, View view) {
            videoPath = videoInputPath;
            v = view;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                InputStream in = new FileInputStream(videoPath);
                // The folder path comes from base-class helpers, with "MyCreation" nested under
                // "VideoKit".
                String folder = makeSubAppFolder(makeAppFolder("VideoKit"), "MyCreation");

                // The name is "VID_" plus the current epoch milliseconds plus ".mp4", so each save
                // gets a new file unless two saves fall in the same millisecond.
                savedPath = folder + "/VID_" + System.currentTimeMillis() + ".mp4";
                OutputStream out = new FileOutputStream(savedPath);

                byte[] buf = new byte[1024];
                int len;

                // Copies in 1024-byte chunks until read returns -1 at end of file. Each write uses
                // len, so the final partial chunk writes only the bytes actually read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                in.close();
                out.close();
                // Registration sits inside the same try. If it throws, the task returns false even
                // though the copy is already on disk.
                addVideoToGallery(savedPath);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }

        /**
         * Inserts one row into the external video collection describing the saved file, with its
         * title, path, MIME type, time taken and folder bucket.
         */
        public void addVideoToGallery(String videoPath) {
            final ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, new File(videoPath).getName());
            values.put(MediaStore.Video.Media.DESCRIPTION, "video");

            values.put(MediaStore.Video.Media.DATA, videoPath);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());

            // BUCKET_ID is String.hashCode of the lowercased folder path, computed with Locale.US so
            // the value does not depend on the device language.
            values.put(MediaStore.Video.Media.BUCKET_ID, new File(videoPath).getParent().toLowerCase(Locale.US).hashCode());
            // The display name is the lowercased folder name. For ".../MyCreation/VID_1.mp4" it is
            // "mycreation".
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, new File(videoPath).getParentFile().getName().toLowerCase(Locale.US));
            values.put(MediaStore.Video.Media.DATA, videoPath);

            final ContentResolver cr = getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread after doInBackground returns, so touching the dialog and the
            // Snackbar is allowed here.
            mProgressDialog.dismiss();

            super.onPostExecute(aBoolean);
            // Clearing the flag only on failure lets the next tap retry. After a success, further
            // taps get "File Already Saved".
            if (!aBoolean) {
                oneTimeSave = 0;
            }
            Snackbar.make(v, aBoolean ? "File Saved" : "Failed to save Video", Snackbar.LENGTH_LONG).show();
        }
    }
}
