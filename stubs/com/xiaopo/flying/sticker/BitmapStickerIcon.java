/* Stand-in for the sticker library, which is not served here: own code with only the members the app calls. */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon at a corner of the chosen sticker; a touch on it runs its event.
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTOM = 3;
    static final float RADIUS = 30;
    private final Drawable drawable;
    private final int position;
    private StickerIconEvent iconEvent;
    float x, y;

    public BitmapStickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Puts the icon on its corner of the bound. */
    void place(android.graphics.RectF bound) {
        x = position == LEFT_TOP || position == LEFT_BOTTOM ? bound.left : bound.right;
        y = position == LEFT_TOP || position == RIGHT_TOP ? bound.top : bound.bottom;
    }

    boolean contains(float touchX, float touchY) {
        float dx = touchX - x, dy = touchY - y;
        return dx * dx + dy * dy <= RADIUS * RADIUS;
    }

    void draw(Canvas canvas) {
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }
}
