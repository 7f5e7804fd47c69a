/*
 * Lets the user place an editable text sticker over a looping video preview and burns it into a
 * new MP4 with FFmpeg. onCreate reads the video path and starting text from the intent and reads
 * the stream's size and rotation from metadata. Once the player is prepared, it fits the VideoView
 * inside its container and adds the text sticker. Font, color and alignment live in static
 * ConstantFlag fields that every rebuild of the sticker reads. On save, the sticker layer becomes
 * a PNG scaled to the video's upright width, FFmpeg overlays it at the top-left corner, its
 * progress lines update a dialog, and on success the output opens in a fresh Slow_EditorActivity.
 */
package com.belrotor.videokitnew.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.adapter.S_ColorAdapter;
import com.belrotor.videokitnew.adapter.S_FontAdapter;
import com.belrotor.videokitnew.listener.HelloIconEvent;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.belrotor.videokitnew.utils.ConstantFlag;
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
import java.util.Arrays;

public class Slow_AddTextToVideo extends BaseActivity implements View.OnClickListener {

    LinearLayout adsLayout;
    private static final String TAG = "Slow_AddTextToVideo";
    /**
     * Static, so the reference is shared by every instance of this activity and is reassigned each
     * time findView runs; the font and color adapters receive this same view so they can restyle
     * its sticker.
     */
    public static StickerView stickerView;
    private ImageView btnFontTab, btnColorTab, btnTextEditTab, btnLeftText, btnCenterText, btnRightText;

    FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    private String command = "null";
    private String videoPath;


    /**
     * Current sticker text, first taken from the intent's "defaulttext" extra and replaced when
     * the text dialog's Add button is pressed; addTextSticker, changeTextSticker and addTextDialog
     * all read it.
     */
    public static String defaultText;
    LinearLayout layoutText;
    private RecyclerView fontRecyclerview, colorRecyclerview;
    private LinearLayout layoutTextFont, layoutTextColor, layoutTextEdit;
    private S_FontAdapter fontAdapter;
    private S_ColorAdapter colorAdapter;
    RelativeLayout relativeLayout;
    LinearLayout demoLinearLayout;
    private Typeface tf;

    public static ImageView btn_save, btn_back;

    String output_path;

    /**
     * Holds the most recently built TextSticker; every add or change creates a new instance and
     * overwrites this reference rather than editing the old one.
     */
    private TextSticker sticker;
    /**
     * Total length of the source video in milliseconds, used as the denominator of the percentage
     * shown while FFmpeg runs.
     */
    private long durationInMs;

    /**
     * layoutwidth and layoutheight are the on-screen size given to the VideoView in onPrepared;
     * videowidth and videoheight are the stream's pixel size from metadata. All four are static
     * and start at 0 until set.
     */
    public static float layoutwidth, layoutheight, videowidth, videoheight;
    /**
     * Rotation in degrees as the metadata string; on save it decides whether the sticker image is
     * scaled to the stored height or the stored width.
     */
    String rotation;
    private boolean isStickerDeleted = true;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the content view is inflated, so the layout is
        // measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        // The typeface goes into ConstantFlag.defaultFont, which addTextSticker, changeTextSticker
        // and the text dialog read, so the first sticker uses this font.
        tf = Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.ttf");
        ConstantFlag.defaultFont = tf;


        // Makes sure the VideoKit/Video folder exists; makeAppFolder returns a folder path that
        // makeSubAppFolder extends with the subfolder name.
        makeSubAppFolder(makeAppFolder("VideoKit"), "Video");

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            defaultText = intent.getStringExtra("defaulttext");

            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        // The duration is read once here and reused by every progress update during export.
        durationInMs = VideoControl.getDuration(Slow_AddTextToVideo.this, Uri.parse(videoPath));

        // findView must run before the prepared listener, the adapter setup and the click wiring
        // below, because all of them use the views it looks up.
        findView();
        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        // The path is set again 100 ms later through a Handler on the main thread. Each
        // setVideoPath starts a new preparation, so onPrepared can run more than once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                videoView.setVideoPath(videoPath);

            }
        }, 100);

        // Metadata values arrive as strings, for example width "1920", height "1080", rotation
        // "90". If the source can't be read or a value can't be parsed, the exception is printed
        // and videowidth and videoheight keep their previous values.
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);
            String height = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);
            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Adjust the size of the video so it fits on the screen
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                // Worked case: a 1920x1080 video has proportion 1.778. In a 1080x1500 container
                // the proportion is 0.72, so the video is wider: width 1080 and height 1080 /
                // 1.778 = 607. A 1080x1920 video (0.5625) takes the else branch: height 1500 and
                // width 0.5625 * 1500 = 843.
                float screenProportion = demoLinearLayout.getWidth() / (float) demoLinearLayout.getHeight();
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                if (videoProportion > screenProportion) {
                    lp.width = demoLinearLayout.getWidth();
                    lp.height = (int) (demoLinearLayout.getWidth() / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * demoLinearLayout.getHeight());
                    lp.height = demoLinearLayout.getHeight();
                }

                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);
                // These static sizes record the preview size that the sticker view was laid out
                // against.
                layoutheight = lp.height;
                layoutwidth = lp.width;
                videoView.setLayoutParams(lp);


                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp),
                        BitmapStickerIcon.LEFT_TOP);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddTextToVideo.this, R.drawable.sticker_ic_scale_white_18dp),
                        BitmapStickerIcon.RIGHT_BOTOM);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddTextToVideo.this, R.drawable.sticker_ic_flip_white_18dp),
                        BitmapStickerIcon.LEFT_TOP);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                BitmapStickerIcon heartIcon = new BitmapStickerIcon(ContextCompat.getDrawable(Slow_AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp),
                        BitmapStickerIcon.LEFT_BOTTOM);
                heartIcon.setIconEvent(new HelloIconEvent());

                // The sticker view shows only two handles, zoom at the bottom right and flip at
                // the top left; the other icons built above are not passed to it.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                // Unlocking lets the user drag, scale and flip the sticker over the preview.
                stickerView.setLocked(false);
                stickerView.setConstrained(true);
                // This transparent one-space sticker is assigned to the field but never added to
                // the view; addTextSticker below overwrites the field when it adds the visible
                // sticker.
                sticker = new TextSticker(Slow_AddTextToVideo.this);
                sticker.setText(" ");
                sticker.setTextColor(Color.TRANSPARENT);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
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
                        isStickerDeleted = false;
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

                    // Double-tapping a text sticker opens the edit dialog, which rebuilds the
                    // sticker with the new text.
                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                        if (sticker instanceof TextSticker) {
                            addTextDialog();
                        }
                    }
                });
                // The text sticker is added here, once the player is prepared and the view size is
                // set, rather than in onCreate; a later prepare adds no second one.
                if (stickerView.getStickers().isEmpty())
                    addTextSticker(Slow_AddTextToVideo.this, stickerView);
            }
        });

        // Playback starts right away; the completion listener below restarts the same player, so
        // the preview loops.
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();

            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and the completion listener is not called.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                return true;
            }
        });

        // Both lists bind adapters to stickerView, so they must come after findView; the adapters
        // take their items from ConstantFlag.colorList and ConstantFlag.fontName.
        setupColorList();
        setupFontList();

        initUI();
        // The FFmpeg binary is loaded once here. A device that can't run it gets a dialog whose
        // only button closes this screen, so a save can't start without the binary.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        btn_save = findViewById(R.id.btn_save);

        btn_save.setOnClickListener(this);

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        //ads
        S_AdsClassnewOne.ShowADS(this);
        adsLayout = findViewById(R.id.adsLayout);

        // Loads a banner-sized ad into adsLayout through the static ad helper held by
        // MainActivity.
        MainActivity.adsClass.loadgooglenativeAdsFragment(Slow_AddTextToVideo.this, adsLayout, AdSize.BANNER);
    }

    /**
     * Looks up the sticker canvas and the editing panels. This activity is the click listener for
     * all six tab and alignment buttons, and onClick dispatches them by view id.
     */
    private void findView() {
        stickerView = findViewById(R.id.sticker_view);
        layoutText = findViewById(R.id.textview);
        btnFontTab = findViewById(R.id.btnFontTab);
        btnColorTab = findViewById(R.id.btnColorTab);
        btnTextEditTab = findViewById(R.id.btnTextEditTab);
        fontRecyclerview = findViewById(R.id.fontRecyclerview);
        colorRecyclerview = findViewById(R.id.colorRecyclerview);
        layoutTextFont = findViewById(R.id.layoutTextFont);
        layoutTextColor = findViewById(R.id.layoutTextColor);
        layoutTextEdit = findViewById(R.id.layoutTextEdit);
        btnLeftText = findViewById(R.id.btnLeftText);
        btnCenterText = findViewById(R.id.btnCenterText);
        btnRightText = findViewById(R.id.btnRightText);

        btnFontTab.setOnClickListener(this);
        btnColorTab.setOnClickListener(this);
        btnTextEditTab.setOnClickListener(this);
        btnLeftText.setOnClickListener(this);
        btnCenterText.setOnClickListener(this);
        btnRightText.setOnClickListener(this);

    }

    /**
     * Builds a new sticker from the current text and the ConstantFlag color, alignment and font,
     * then adds it to the view. Any exception is logged, and in that case no sticker is added.
     */
    public void addTextSticker(Activity activity, StickerView stickerView) {
        try {

            sticker = new TextSticker(activity);
            sticker.setText(defaultText);
            sticker.setTextColor(ConstantFlag.defaultColor);
            sticker.setTextAlign(ConstantFlag.defaultAlignment);
            sticker.resizeText();
            sticker.setTypeface(ConstantFlag.defaultFont);

            stickerView.addSticker(sticker);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }
    }


    /**
     * The three tab methods keep exactly one of the font, color and edit panels visible, and they
     * swap the tab icons to match.
     */
    private void showFontTab() {
        btnFontTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_selected));
        btnColorTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_unselect));
        btnTextEditTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_unselect));
        layoutTextColor.setVisibility(View.GONE);
        layoutTextEdit.setVisibility(View.GONE);
        layoutTextFont.setVisibility(View.VISIBLE);
    }


    private void showColorTab() {
        btnFontTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_unselect));
        btnColorTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_select));
        btnTextEditTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_unselect));
        layoutTextEdit.setVisibility(View.GONE);
        layoutTextFont.setVisibility(View.GONE);
        layoutTextColor.setVisibility(View.VISIBLE);


    }

    private void showEditTab() {
        btnFontTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_font_unselect));
        btnColorTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_color_unselect));
        btnTextEditTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_selected));
        layoutTextEdit.setVisibility(View.VISIBLE);
        layoutTextColor.setVisibility(View.GONE);
        layoutTextFont.setVisibility(View.GONE);
    }

    /**
     * Sets up a horizontal, fixed-size list of the font names in ConstantFlag.fontName, bound to
     * the sticker view.
     */
    @SuppressLint("WrongConstant")
    public void setupFontList() {
        fontRecyclerview.setHasFixedSize(true);
        fontAdapter = new S_FontAdapter(this, ConstantFlag.fontName, stickerView);
        fontRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontRecyclerview.setAdapter(fontAdapter);
    }

    public void setupColorList() {
        colorRecyclerview.setHasFixedSize(true);
        colorAdapter = new S_ColorAdapter(this, ConstantFlag.colorList, stickerView);
        colorRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorRecyclerview.setAdapter(colorAdapter);
    }

    /**
     * Opens a non-cancelable dialog prefilled with the current text in the current color and font.
     * Add accepts any non-empty input, including whitespace only, stores it in defaultText and
     * rebuilds the sticker. Empty input shows a toast and leaves the dialog open.
     */
    public void addTextDialog() {

        Dialog dialog = new Dialog(Slow_AddTextToVideo.this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.add_text_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final EditText etAddText = dialog.findViewById(R.id.etAddText);
        etAddText.setText(defaultText);
        etAddText.setTextColor(ConstantFlag.defaultColor);
        // Places the cursor after the existing text so typing appends to it.
        etAddText.setSelection(etAddText.getText().length());
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnAdd = dialog.findViewById(R.id.btnAdd);

        etAddText.setTypeface(ConstantFlag.defaultFont);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etAddText.getText().toString().length() > 0) {
                    defaultText = etAddText.getText().toString();
                    changeTextSticker(Slow_AddTextToVideo.this, stickerView);
                    dialog.dismiss();
                } else {
                    Toast.makeText(Slow_AddTextToVideo.this, "Enter Text Here..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each alignment button updates the three alignment icons, stores the alignment in
     * ConstantFlag.defaultAlignment and rebuilds the sticker. ALIGN_NORMAL and ALIGN_OPPOSITE give
     * left and right alignment in left-to-right text.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnFontTab:
                showFontTab();
                break;
            case R.id.btnColorTab:
                showColorTab();
                break;
            case R.id.btnTextEditTab:
                showEditTab();
                break;
            case R.id.btnLeftText:
                btnLeftText.setImageDrawable(getResources().getDrawable(R.drawable.ic_left_align_select));
                btnCenterText.setImageDrawable(getResources().getDrawable(R.drawable.align_center_unselect));
                btnRightText.setImageDrawable(getResources().getDrawable(R.drawable.align_right_unselect));
                ConstantFlag.defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
                changeTextSticker(Slow_AddTextToVideo.this, stickerView);
                break;
            case R.id.btnCenterText:
                btnLeftText.setImageDrawable(getResources().getDrawable(R.drawable.align_left_unselect));
                btnCenterText.setImageDrawable(getResources().getDrawable(R.drawable.ic_middle_align_select));
                btnRightText.setImageDrawable(getResources().getDrawable(R.drawable.align_right_unselect));
                ConstantFlag.defaultAlignment = Layout.Alignment.ALIGN_CENTER;
                changeTextSticker(Slow_AddTextToVideo.this, stickerView);
                break;
            case R.id.btnRightText:

                btnLeftText.setImageDrawable(getResources().getDrawable(R.drawable.align_left_unselect));
                btnCenterText.setImageDrawable(getResources().getDrawable(R.drawable.align_center_unselect));
                btnRightText.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_align_select));
                ConstantFlag.defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                changeTextSticker(Slow_AddTextToVideo.this, stickerView);
                break;

            case R.id.btn_save:
                // The progress dialog created in initUI is shown first and dismissed only by an
                // early exit here or by FFmpeg's success or failure callback.
                progressDialog.show();

                File file1 = new File(makeSubAppFolder(makeAppFolder("VideoKit"), "Sticker"));
                // Final overlay image path, named by the current time in milliseconds inside
                // VideoKit/Sticker; it becomes FFmpeg's second input.
                String output = file1.getPath() + "/" + System.currentTimeMillis() + ".png";

                // stickerView.save first renders the sticker layer into this file at the given
                // width; decodeFile then rescales that image, and the result is written to the
                // output path above.
                File file = FileUtil.getNewFile(Slow_AddTextToVideo.this, "Sticker");
                Bitmap bitmap = null;
                if (file != null) {
                    // With rotation 90 or 270 the upright frame is as wide as the stored height. A
                    // stored 1920x1080 video with rotation 90 therefore gets a sticker image 1080
                    // px wide; with rotation 0 it would be 1920 px wide.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        stickerView.save(file, stickerView, videoheight);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        bitmap = decodeFile(file.getPath(), videoheight);
                    } else if (rotation.equals("0") || rotation.equals("180")) {
                        stickerView.save(file, stickerView, videowidth);

                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        bitmap = decodeFile(file.getPath(), videowidth);

                    }

                    try {
                        // The PNG is written at quality 100; PNG compression is lossless, so the
                        // quality value has no effect on the pixels.
                        FileOutputStream outputStream = new FileOutputStream(output);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(Slow_AddTextToVideo.this, "the file is null", Toast.LENGTH_SHORT).show();
                    break;
                }

                String folderName = makeAppFolder("VideoKit");
                String subFolderName = makeSubAppFolder(folderName, "Video");
                // Output goes to VideoKit/Video as VID_<milliseconds>.mp4 and is kept in a field
                // so onSuccess can pass it to the editor.
                output_path = subFolderName + "/" + "VID_" + System.currentTimeMillis() + ".mp4";

                // -y overwrites an existing file. overlay=0:0 draws the second input, the PNG, at
                // the top-left of the first. The output runs at 25 fps with a fixed 5000k video
                // bitrate, stereo 22050 Hz audio, and is encoded with libx264 on the superfast
                // preset.
                String[] cmd = new String[]{"-y", "-i", videoPath, "-i", output, "-filter_complex", "overlay=0:0", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", output_path};
                if (cmd.length != 0) {
                    execFFmpegBinary(cmd);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(Slow_AddTextToVideo.this, "null command", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btnback_text:
                onBackPressed();
                break;
        }
    }

    /**
     * Same construction as addTextSticker, but the new sticker takes the place of the one the view
     * currently holds, so its position stays the view's concern and no second sticker appears.
     */
    public void changeTextSticker(Activity activity, StickerView stickerView) {
        try {

            sticker = new TextSticker(activity);
            // Html.fromHtml interprets markup in the text, so an entity such as "&amp;" shows as
            // "&". addTextSticker sets the text without this conversion.
            sticker.setText(String.valueOf(Html.fromHtml(defaultText)));
            sticker.setTextColor(ConstantFlag.defaultColor);
            sticker.setTextAlign(ConstantFlag.defaultAlignment);
            sticker.resizeText();
            sticker.setTypeface(ConstantFlag.defaultFont);

            stickerView.replace(sticker);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Scales the image at path to the given width and keeps its aspect ratio. A 1000x200 image
     * scaled to 1080 becomes 1080x216, with the height truncated to an int. Returns null if the
     * file can't be decoded as a bitmap.
     */
    private Bitmap decodeFile(String path, float newimgwidth) {
        Bitmap b = null;
        Bitmap original = BitmapFactory.decodeFile(path);
        if (original != null) {
            int width = (int) newimgwidth;
            int height = (int) (original.getHeight() * newimgwidth / original.getWidth());
            b = Bitmap.createScaledBitmap(original, width, height, true);
        }

        return b;

    }

    /**
     * The progress dialog must exist before the save button is wired, since the save branch shows
     * it straight away.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }


    /**
     * An FFmpegNotSupportedException thrown at once and a later asynchronous load failure both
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
     * Only load failure is handled; a successful load needs no action.
     */
    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {

            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog can't be dismissed by back or outside taps, and its single button finishes the
     * activity.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(Slow_AddTextToVideo.this)
                .setIcon(getResources().getDrawable(R.drawable.ic_app_icon))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface()).create().show();

    }

    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Slow_AddTextToVideo.this.finish();
        }
    }

    /**
     * FFmpeg reports back through executeBinaryResponseHandler, which keeps the command only to
     * log it on start and finish.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {

        private final String[] ffmpegCommand;

        executeBinaryResponseHandler(String[] command) {
            ffmpegCommand = command;
        }

        /**
         * On failure the dialog is closed and a toast is shown; the user stays on this screen and
         * can try again.
         */
        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(Slow_AddTextToVideo.this, "Failed to save Video", Toast.LENGTH_SHORT).show();

        }

        /**
         * On success the temporary Sticker folder is cleared and the existing editor is finished
         * through its static reference. A new editor then opens on output_path, and this screen
         * finishes with a slide transition.
         */
        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            deleteFile(videoPath);
            deleteTemp(makeSubAppFolder(makeAppFolder("VideoKit"), "Sticker"));
            Slow_EditorActivity.editorActivity.finish();
            progressDialog.dismiss();

            Intent intent = new Intent(Slow_AddTextToVideo.this, Slow_EditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onProgress(String s) {

            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // FFmpeg progress lines contain "time=HH:MM:SS.cc", and the 11 characters after
                // "time=" are taken. For "time=00:00:05.00" with a 20000 ms video, VideoControl
                // gives 5000 ms, so the message reads 5000 / 20000 * 100 = 25%, truncated to an
                // int.
                progressDialog.setMessage("Please wait. " + (int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / (double) durationInMs * 100.0) + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + ffmpegCommand);

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + ffmpegCommand);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
