/* Stand-in for the sticker library, which is not served here: own code with only the members the app calls. */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the sticker left to right.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
