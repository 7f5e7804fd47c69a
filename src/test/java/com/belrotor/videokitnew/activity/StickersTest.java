/*
 * Exercises the emoji and text sticker screens, which lay stickers over the video and burn them in
 * on save. setUp makes a 2 s 320×240 clip, starts the home screen and then the editor. Each test
 * opens a sticker screen, prepares its VideoView, edits the stickers, saves and checks pixels of
 * the output. savedOutput runs the queued work, reads the result through Host.savedOutput and
 * requires the VideoKit/Sticker folder to be empty afterwards.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.Host;
import com.belrotor.videokitnew.utils.ConstantFlag;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {
    private File video;
    private Slow_EditorActivity editor;

    @Before
    public void setUp() {
        Host.setUp();
        File videos = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
        video = Host.makeVideo(new File(videos, "default video.mp4"), 320, 240, 2);
        Host.start(MainActivity.class, new Intent());
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
    }

    private File savedOutput(Activity screen) {
        Host.idle();
        File out = Host.savedOutput(screen, editor, video);
        // The VideoKit/Sticker folder must be empty once the save ends.
        assertTrue(Host.listFiles(new File(Environment.getExternalStorageDirectory(), "VideoKit/Sticker")).isEmpty());
        return out;
    }

    @Test
    public void emojiTappedIsBurnedInWhereItStands() {
        Slow_AddEmoji emoji = Host.start(Slow_AddEmoji.class, new Intent().putExtra("VideoPath", video.getPath()));
        // The screen sets its video path twice, so the video is prepared twice.
        Host.prepare((VideoView) emoji.findViewById(R.id.demovideoview));
        Host.prepare((VideoView) emoji.findViewById(R.id.demovideoview));
        StickerView stickers = emoji.findViewById(R.id.sticker_view);
        // After preparing, the view holds a single sticker. Tapping the third grid cell adds a
        // second sticker and records its index, 2, in the static emojiPos.
        assertEquals(1, stickers.getStickers().size());

        GridView grid = emoji.findViewById(R.id.gridEmoji);
        grid.getChildAt(2).performClick();
        assertEquals(2, Slow_AddEmoji.emojiPos);
        assertEquals(2, stickers.getStickers().size());

        emoji.findViewById(R.id.btn_done).performClick();
        File out = savedOutput(emoji);
        // The third emoji is blue, in the middle of the picture, where the sticker view put it.
        int pixel = Host.frame(out, 1).getPixel(160, 120);
        // The centre of 320×240 is (160, 120); the pixel there must be strongly blue, with blue
        // over 180, red under 90 and green under 110.
        assertTrue(Color.blue(pixel) > 180 && Color.red(pixel) < 90 && Color.green(pixel) < 110);
    }

    @Test
    public void textIsStyledEditedAndBurnedIn() {
        Slow_AddTextToVideo text = Host.start(Slow_AddTextToVideo.class,
                new Intent().putExtra("VideoPath", video.getPath()).putExtra(ConstantFlag.DEFAULT_TEXT, "Your Text"));
        Host.prepare((VideoView) text.findViewById(R.id.demovideoview));
        Host.prepare((VideoView) text.findViewById(R.id.demovideoview));
        StickerView stickers = text.findViewById(R.id.sticker_view);
        assertEquals(1, stickers.getStickers().size());
        TextSticker sticker = (TextSticker) stickers.getCurrentSticker();
        // The starting text comes from the ConstantFlag.DEFAULT_TEXT extra.
        assertEquals("Your Text", sticker.getText());

        ((RecyclerView) ((ViewGroup) text.findViewById(R.id.layoutTextFont)).getChildAt(0)).getChildAt(1).performClick();
        // Picking the second font replaces the sticker with a new TextSticker object, so each
        // later check reads getCurrentSticker again.
        TextSticker styled = (TextSticker) stickers.getCurrentSticker();
        assertNotSame(sticker, styled);
        assertEquals(ConstantFlag.defaultFont, styled.getTextPaint().getTypeface());

        text.findViewById(R.id.btnColorTab).performClick();
        // After switching to the colour tab, the looper must run before its list has children to
        // tap.
        Host.idle();
        ((RecyclerView) ((ViewGroup) text.findViewById(R.id.layoutTextColor)).getChildAt(0)).getChildAt(3).performClick();
        // The fourth colour chip sets the text paint to colorList[3].
        assertEquals(ConstantFlag.colorList[3], ((TextSticker) stickers.getCurrentSticker()).getTextPaint().getColor());

        text.findViewById(R.id.btnLeftText).performClick();
        // Left alignment maps to ALIGN_NORMAL and right alignment to ALIGN_OPPOSITE.
        assertEquals(Layout.Alignment.ALIGN_NORMAL, ((TextSticker) stickers.getCurrentSticker()).getTextAlign());
        text.findViewById(R.id.btnRightText).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, ((TextSticker) stickers.getCurrentSticker()).getTextAlign());

        // Two taps at the view's centre, where the sticker sits, open the edit dialog.
        tap(stickers);
        tap(stickers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAddText)).setText("");
        dialog.findViewById(R.id.btnAdd).performClick();
        // Empty text is refused with a toast, and the sticker keeps its old text.
        assertEquals("Enter Text Here..", ShadowToast.getTextOfLatestToast());
        assertEquals("Your Text", ((TextSticker) stickers.getCurrentSticker()).getText());
        ((EditText) dialog.findViewById(R.id.etAddText)).setText("Hello");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Hello", ((TextSticker) stickers.getCurrentSticker()).getText());
        // Accepted text also closes the dialog.
        assertFalse(dialog.isShowing());

        Bitmap before = Host.frame(video, 1);
        text.findViewById(R.id.btn_save).performClick();
        Bitmap after = Host.frame(savedOutput(text), 1);
        // The text, in the fourth colour, stands in the middle row of the picture.
        int green = 0;
        // Scans x from 100 to 219 along the row y = 120 and counts pixels that lie within 40 of
        // colour 3 in both green and red and also differ from the input frame; more than 5 such
        // pixels show the text was drawn.
        for (int x = 100; x < 220; x++) {
            int pixel = after.getPixel(x, 120);
            if (Math.abs(Color.green(pixel) - Color.green(ConstantFlag.colorList[3])) < 40
                    && Math.abs(Color.red(pixel) - Color.red(ConstantFlag.colorList[3])) < 40 && pixel != before.getPixel(x, 120)) {
                green++;
            }
        }
        assertTrue(green > 5);
    }

    /**
     * Sends a down event and then an up event at the view's centre, each stamped with the current
     * uptime and recycled after dispatch.
     */
    private static void tap(StickerView view) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
