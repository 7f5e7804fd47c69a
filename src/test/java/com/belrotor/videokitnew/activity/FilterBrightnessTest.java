/*
 * Checks the filter and brightness screens against a 3 s 320×240 clip, together with the progress
 * parsing in VideoControl. setUp builds the clip and opens the editor on it before each test, so
 * every screen started later has an editor to return to. The helper mean samples a frame so that
 * colour can be compared before and after a save. The progress test skips encoding and feeds an
 * encoder status line straight to the screen's response handler.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.SeekBar;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.Host;
import com.belrotor.videokitnew.utils.VideoControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterBrightnessTest {
    private File video;
    private Slow_EditorActivity editor;

    @Before
    public void setUp() {
        Host.setUp();
        File videos = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
        video = Host.makeVideo(new File(videos, "defaultVideo.mp4"), 320, 240, 3);
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
    }

    /** The mean of a colour channel over a frame (0 red, 1 green, 2 blue). */
    private static double mean(Bitmap frame, int channel) {
        // Samples every fourth pixel in both directions and divides by the number of samples, (h +
        // 3) / 4 × (w + 3) / 4, a rounded-up count; for 320×240 that is 60 × 80 = 4800 samples,
        // and the result lies between 0 and 255.
        double sum = 0;
        for (int y = 0; y < frame.getHeight(); y += 4) {
            for (int x = 0; x < frame.getWidth(); x += 4) {
                int pixel = frame.getPixel(x, y);
                // Any channel number other than 0 or 1 reads blue.
                sum += channel == 0 ? Color.red(pixel) : channel == 1 ? Color.green(pixel) : Color.blue(pixel);
            }
        }
        return sum / ((frame.getHeight() + 3) / 4 * ((frame.getWidth() + 3) / 4));
    }

    @Test
    public void filterAsksForAnOverlayThenBurnsTheChosenOneIn() {
        Slow_FilterActivity filter = Host.start(Slow_FilterActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        // Confirming before any tile is chosen only raises a toast.
        filter.findViewById(R.id.tick_image).performClick();
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());

        GridView grid = filter.findViewById(R.id.filer_gridview);
        // The grid offers 30 overlays; the tap below picks the first.
        assertEquals(30, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The input frame is read before saving, since the save removes the input file.
        Bitmap before = Host.frame(video, 1.5);
        filter.findViewById(R.id.tick_image).performClick();
        Host.idle();

        File out = Host.savedOutput(filter, editor, video);
        assertFalse(video.exists());
        // No overlay image may be left in the VideoKit/Sticker folder once the save finishes.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VideoKit/Sticker/fx_filter.PNG").exists());
        // The first overlay is a translucent red: the picture turns redder.
        Bitmap after = Host.frame(out, 0.5);
        // The red mean must rise by more than 20 out of 255.
        assertTrue(mean(after, 0) > mean(before, 0) + 20);
    }

    @Test
    public void brightnessKeepsAnUntouchedVideoAndBrightensAtFifteen() {
        Slow_VideoBrightnessActivity brightness = Host.start(Slow_VideoBrightnessActivity.class,
                new Intent().putExtra("VideoPath", video.getPath()));
        // Saving with the slider untouched reopens the editor on the same file and keeps that
        // file.
        brightness.findViewById(R.id.btn_save).performClick();
        Host.assertEditorReopenedOn(brightness, editor, video);
        assertTrue(video.exists());

        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        brightness = Host.start(Slow_VideoBrightnessActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        ((SeekBar) brightness.findViewById(R.id.seekBar)).setProgress(15);
        // With the slider at 15, the saved frame's summed channel means must exceed the input's by
        // over 15%; an input total of 300, for example, needs more than 345.
        Bitmap before = Host.frame(video, 1);
        brightness.findViewById(R.id.btn_save).performClick();
        Host.idle();

        File out = Host.savedOutput(brightness, editor, video);
        assertFalse(video.exists());
        Bitmap after = Host.frame(out, 1);
        double light = mean(after, 0) + mean(after, 1) + mean(after, 2);
        assertTrue(light > (mean(before, 0) + mean(before, 1) + mean(before, 2)) * 1.15);
    }

    @Test
    public void progressShowsTheShareOfTheVideoDone() {
        // Parses hh:mm:ss.cc into milliseconds: 1 h 2 min 3.25 s is 3600000 + 120000 + 3250 =
        // 3723250, and text holding no time gives 0.
        assertEquals(4500, VideoControl.progressDurationInMs("00:00:04.50"));
        assertEquals(3723250, VideoControl.progressDurationInMs("01:02:03.25"));
        assertEquals(0, VideoControl.progressDurationInMs("N/A bitrate"));

        Slow_FilterActivity filter = Host.start(Slow_FilterActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        // The dialog must be showing for its message to be read back; time=00:00:01.50 against the
        // 3 s clip gives 1500 / 3000 = 50%.
        filter.progressDialog.show();
        filter.new executeBinaryResponseHandler(new String[0])
                .onProgress("frame=   38 fps=0.0 q=2.0 size=     256kB time=00:00:01.50 bitrate= 699.1kbits/s speed=2.9x");
        String message = shadowOf(filter.progressDialog).getMessage().toString();
        assertEquals(filter.getString(R.string.apply_loader) + "50%", message.trim());
        // The clip's duration, read through a URI built from its plain path, must come back
        // non-zero.
        assertNotEquals(0, VideoControl.getDuration(filter, android.net.Uri.parse(video.getPath())));
    }
}
