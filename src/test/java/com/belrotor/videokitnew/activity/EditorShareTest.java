/*
 * Robolectric tests of the editor's effect list and of the share screen, on a 320 by 240 video at
 * VideoKit/Video/defaultVideo.mp4, with the FakeMediaStore that Host.setUp returns. The first test
 * walks all ten effect rows, checking each label and the screen it starts, then save and close.
 * The second test drives the share buttons in a fixed order, because each step reads the next
 * started activity, the files or the store rows that the step before left.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.FakeMediaStore;
import com.belrotor.videokitnew.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorShareTest {
    private FakeMediaStore store;
    private File video;

    @Before
    public void setUp() {
        store = Host.setUp();
        video = Host.makeVideo(new File(Environment.getExternalStorageDirectory(), "VideoKit/Video/defaultVideo.mp4"), 320, 240, 1);
    }

    private Intent withVideo() {
        return new Intent().putExtra("VideoPath", video.getPath());
    }

    @Test
    public void editorOpensEachEffectScreenSavesAndCloses() {
        Slow_EditorActivity editor = Host.start(Slow_EditorActivity.class, withVideo());
        RecyclerView effects = editor.findViewById(R.id.recycler_view);
        assertEquals(10, effects.getAdapter().getItemCount());
        // names and screens are in the same order. Since no name repeats, indexOf gives the loop
        // index.
        List<String> names = Arrays.asList("Trim", "Motion", "Music", "Filter", "Brightness", "Rotate", "Crop", "Emoji", "Text", "Reverse");
        Class<?>[] screens = {Slow_TrimActivity.class, Slow_MotionActivity.class, Slow_AddMusicActivity.class,
                Slow_FilterActivity.class, Slow_VideoBrightnessActivity.class, Slow_RotateActivity.class,
                Slow_VideoCropActivity.class, Slow_AddEmoji.class, Slow_AddTextToVideo.class, Slow_ReverseActivity.class};
        int screen = 0;
        for (String name : names) {
            int position = names.indexOf(name);
            // Rows that are off screen have no holder until they are scrolled to and laid out, so
            // each row is scrolled to and the looper idled first.
            effects.scrollToPosition(position);
            Host.idle();
            View row = effects.findViewHolderForAdapterPosition(position).itemView;
            assertEquals(name, ((TextView) row.findViewById(R.id.effect_name)).getText().toString());
            row.performClick();
            // getNextStartedActivity removes the intent from the queue, so each click is checked
            // against its own intent.
            Intent started = shadowOf(editor).getNextStartedActivity();
            assertEquals(screens[screen++].getName(), started.getComponent().getClassName());
            // Every effect screen must receive the same VideoPath that the editor was opened with.
            assertEquals(video.getPath(), started.getStringExtra("VideoPath"));
        }

        editor.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Slow_ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getPath(), share.getStringExtra("VideoPath"));

        editor.findViewById(R.id.btn_close).performClick();
        // Closing the editor deletes the working video file and finishes the screen.
        assertFalse(video.exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareSharesSendsOrOpensTheStoreSavesOnceAndGoesHome() throws Exception {
        Slow_ShareVideoActivity share = Host.start(Slow_ShareVideoActivity.class, withVideo());
        // The share intents must carry this content URI, not a file path.
        Uri content = Uri.parse("content://com.fabulous.videoeditor.videoeditingapp.provider/videokit/Video/defaultVideo.mp4");

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btnShareWhatsApp).performClick();
        // With no launcher activity registered for that package, the button starts a market
        // details intent instead of sending.
        assertEquals("market://details?id=com.whatsapp", shadowOf(share).getNextStartedActivity().getDataString());
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.Main";
        // Registering a launcher activity for the package makes the next tap send the video
        // straight to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), whatsApp);
        share.findViewById(R.id.btnShareWhatsApp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(content, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A copy that fails says so, and the next tap tries again.
        File away = new File(video.getPath() + ".away");
        // Moving the video away makes the copy fail while the screen itself is unchanged.
        assertTrue(video.renameTo(away));
        share.findViewById(R.id.btnShareDownlaod).performClick();
        Host.idle();
        assertTrue(showsText(share.getWindow().getDecorView(), "Failed to save Video"));
        // The video is put back so the next tap can succeed.
        assertTrue(away.renameTo(video));

        share.findViewById(R.id.btnShareDownlaod).performClick();
        Host.idle();
        File creations = new File(Environment.getExternalStorageDirectory(), "VideoKit/MyCreation");
        List<File> saved = Host.listFiles(creations);
        // Exactly one file means the failed attempt left nothing behind, and the copy must match
        // the source byte for byte.
        assertEquals(1, saved.size());
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.get(0).toPath())));
        // The saved copy is recorded in the fake media store with its path as DATA.
        ContentValues row = store.rows("video").get(0);
        assertEquals(saved.get(0).getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(showsText(share.getWindow().getDecorView(), "File Saved"));

        // A third tap must neither add a file nor copy again. It only reports that the file is
        // already saved.
        share.findViewById(R.id.btnShareDownlaod).performClick();
        Host.idle();
        assertEquals(1, Host.listFiles(creations).size());
        assertTrue(showsText(share.getWindow().getDecorView(), "File Already Saved"));

        share.findViewById(R.id.tick_image).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only checks that NEW_TASK is among the flags, so other flags may also be set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string
     * exactly. contentEquals compares characters only, so styled text still matches.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
