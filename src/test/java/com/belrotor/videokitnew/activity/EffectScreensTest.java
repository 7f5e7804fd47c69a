/*
 * Drives the trim, speed, rotate and reverse screens end to end and checks the saved video's
 * length, stream shape or frames. Each test builds a clip with Host.makeVideo, then open starts
 * the editor and the effect screen on that clip's path. save clicks the screen's save button, runs
 * the queued work and moves the output onto the input's path, so a second pass in the same test
 * can reopen both screens on the same file. The editor field must be reassigned before each save,
 * because save hands it to Host.savedOutput.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.RadioButton;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.Host;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics mode gives Bitmaps real pixel data, which the frame comparisons in the reverse
 * test need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectScreensTest {
    private File videos;
    private File video;
    /**
     * The editor most recently started; every reopen of an effect screen in a test reassigns it
     * before saving.
     */
    private Slow_EditorActivity editor;

    @Before
    public void setUp() {
        Host.setUp();
        // Every clip in this class is written to this folder under the name defaultVideo.mp4.
        videos = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
    }

    /**
     * Starts the editor first and keeps it in the field for save, then starts the requested
     * screen; both are given the same VideoPath extra.
     */
    private <T extends Activity> T open(Class<T> screen, int width, int height, int seconds) {
        video = Host.makeVideo(new File(videos, "defaultVideo.mp4"), width, height, seconds);
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        return Host.start(screen, new Intent().putExtra("VideoPath", video.getPath()));
    }

    /** Saves, and returns the output the editor reopened on, the input deleted. */
    private File save(Activity screen) {
        screen.findViewById(R.id.btn_save).performClick();
        Host.idle();
        File out = Host.savedOutput(screen, editor, video);
        // The effect must have removed the input file; renaming the output onto the input path
        // lets later steps reach the result through video again.
        assertFalse(video.exists());
        out.renameTo(video);
        return video;
    }

    @Test
    public void trimKeepsThePartBetweenTheThumbs() {
        Slow_TrimActivity trim = open(Slow_TrimActivity.class, 320, 240, 6);
        VideoSliceSeekBar bar = trim.findViewById(R.id.seek_bar);
        // With the thumbs at 2000 and 4000 ms the kept part is 4000 − 2000 = 2000 ms, checked as
        // 2.0 s within 0.2 s.
        bar.setLeftProgress(2000);
        bar.setRightProgress(4000);
        assertEquals(2.0, Host.duration(save(trim)), 0.2);
    }

    @Test
    public void motionChangesTheSpeedOfPictureAndSound() {
        Slow_MotionActivity motion = open(Slow_MotionActivity.class, 320, 240, 4);
        // With no speed option picked, the 4 s clip comes out at about 8 s. The container duration
        // and the first audio stream's duration are both checked, so the sound must be stretched
        // as well as the picture.
        File slow = save(motion);
        assertEquals(8.0, Host.duration(slow), 0.3);
        assertEquals(8.0, Double.parseDouble(Host.probe(slow, "a:0", "duration")), 0.3);

        // The slowed 8 s clip now sits at the input path; checking the double-speed option halves
        // it to about 4 s.
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        motion = Host.start(Slow_MotionActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        ((RadioButton) motion.findViewById(R.id.speed_double)).setChecked(true);
        assertEquals(4.0, Host.duration(save(motion)), 0.3);
    }

    @Test
    public void rotateTurnsTheVideoAsOftenAsTapped() {
        Slow_RotateActivity rotate = open(Slow_RotateActivity.class, 640, 360, 1);
        // Saving with no rotation taps reopens the editor on the very same path and leaves the
        // file in place.
        rotate.findViewById(R.id.btn_save).performClick();
        assertEquals(video.getPath(), shadowOf(rotate).getNextStartedActivity().getStringExtra("VideoPath"));
        assertTrue(video.exists());

        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        rotate = Host.start(Slow_RotateActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        // One tap turns the 640×360 clip a quarter turn, so the probe expects width and height
        // swapped to 360 and 640.
        rotate.findViewById(R.id.btn_rotate).performClick();
        File out = save(rotate);
        assertEquals("360", Host.probe(out, "v:0", "width"));
        assertEquals("640", Host.probe(out, "v:0", "height"));
    }

    @Test
    public void reverseStartsWithTheLastFrame() {
        Slow_ReverseActivity reverse = open(Slow_ReverseActivity.class, 320, 240, 2);
        // The frame at 1.96 s lies near the end of the 2 s clip. The reversed output's opening
        // frame must differ from it by less than a quarter of its difference from the original
        // opening frame.
        Bitmap first = Host.frame(video, 0);
        Bitmap last = Host.frame(video, 1.96);
        Bitmap start = Host.frame(save(reverse), 0);
        assertTrue(Host.difference(start, last) < Host.difference(start, first) / 4);
    }
}
