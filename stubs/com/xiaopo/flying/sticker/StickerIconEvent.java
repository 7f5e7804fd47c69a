/* Stand-in for the sticker library, which is not served here: own code with only the members the app calls. */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a touch on a sticker icon does.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
