/*
 * Robolectric tests of the crop screen, on a 640 by 360 video under VideoKit/Video. setUp starts
 * both the editor and the crop screen on that video, then prepares the crop screen's VideoView
 * through Host. Each test sets a crop, saves through save, and checks the output's probed width
 * and height.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.cropvideo.CropVideoView;
import com.belrotor.videokitnew.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private File video;
    private Slow_EditorActivity editor;
    private Slow_VideoCropActivity crop;

    @Before
    public void setUp() {
        Host.setUp();
        File videos = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
        video = Host.makeVideo(new File(videos, "defaultVideo.mp4"), 640, 360, 1);
        // The editor is started too because save passes it to Host.savedOutput.
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        crop = Host.start(Slow_VideoCropActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        Host.prepare((VideoView) crop.findViewById(R.id.demovideoview));
    }

    private File save() {
        crop.findViewById(R.id.btn_save).performClick();
        Host.idle();
        File out = Host.savedOutput(crop, editor, video);
        // Saving must consume the source video file.
        assertFalse(video.exists());
        return out;
    }

    @Test
    public void aPresetRatioCropsTheVideoToIt() {
        RecyclerView presets = crop.findViewById(R.id.crop_recycler_view);
        // Scrolling and idling first lets the RecyclerView bind row 6. Otherwise
        // findViewHolderForAdapterPosition could return null.
        presets.scrollToPosition(6);
        Host.idle();
        presets.findViewHolderForAdapterPosition(6).itemView.performClick();

        File out = save();
        int width = Integer.parseInt(Host.probe(out, "v:0", "width"));
        int height = Integer.parseInt(Host.probe(out, "v:0", "height"));
        assertEquals(360, height);
        // Row 6 must give a 7:8 ratio at full height: 360 * 7 / 8 = 315 wide, with 1 pixel of
        // slack.
        assertEquals(height * 7 / 8.0, width, 1);
    }

    @Test
    public void aCustomWindowDraggedSmallerCropsToItsSize() {
        CropVideoView window = crop.findViewById(R.id.CropImageView);
        // View pixels per video pixel, so the drag offsets below can be written in video pixels.
        float scale = window.getWidth() / 640f;
        // Drag the bottom right corner 200 video pixels left and 100 up.
        touch(window, MotionEvent.ACTION_DOWN, window.getWidth() - 2, window.getHeight() - 2);
        touch(window, MotionEvent.ACTION_MOVE, window.getWidth() - 2 - 100 * scale, window.getHeight() - 2 - 50 * scale);
        // The move goes only halfway, and the up event carries the full 200 by 100 offset, so the
        // end point decides the crop.
        touch(window, MotionEvent.ACTION_UP, window.getWidth() - 2 - 200 * scale, window.getHeight() - 2 - 100 * scale);

        File out = save();
        // 640 - 200 = 440 wide and 360 - 100 = 260 high, each with 2 pixels of slack for rounding.
        assertEquals(440, Integer.parseInt(Host.probe(out, "v:0", "width")), 2);
        assertEquals(260, Integer.parseInt(Host.probe(out, "v:0", "height")), 2);
    }

    private static void touch(CropVideoView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
