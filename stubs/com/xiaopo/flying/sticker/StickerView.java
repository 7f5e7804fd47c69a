/* Stand-in for the sticker library, which is not served here: own code with only the members the app calls. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers and draws them over its area. A touch on a sticker chooses it and drags it; the
 * icons at the chosen sticker's corners run their events; two taps on it make a double tap.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<Sticker> unplaced = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked, constrained;
    private OnStickerOperationListener listener;
    private float downX, downY, lastX, lastY;
    private long lastTapTime;
    private Sticker lastTapSticker;

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps the stickers' centres inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Adds the sticker in the middle of the view, once the view has its size. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        handlingSticker = sticker;
        if (getWidth() > 0 && !isLayoutRequested()) {
            center(sticker);
        } else {
            unplaced.add(sticker);
        }
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Puts the sticker in the middle, scaled down to fit the view where it is bigger. */
    private void center(Sticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()));
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0) {
            for (Sticker sticker : unplaced) {
                center(sticker);
            }
            unplaced.clear();
        }
    }

    /** Swaps the chosen sticker for this one, in the same place; false when none is chosen. */
    public boolean replace(Sticker sticker) {
        int index = stickers.indexOf(handlingSticker);
        if (index < 0) {
            return false;
        }
        sticker.matrix.set(handlingSticker.matrix);
        if (unplaced.remove(handlingSticker)) {
            unplaced.add(sticker);
        }
        stickers.set(index, sticker);
        handlingSticker = sticker;
        invalidate();
        return true;
    }

    public void removeCurrentSticker() {
        if (handlingSticker != null) {
            Sticker removed = handlingSticker;
            stickers.remove(removed);
            unplaced.remove(removed);
            handlingSticker = null;
            if (listener != null) {
                listener.onStickerDeleted(removed);
            }
            invalidate();
        }
    }

    public void flipCurrentSticker() {
        if (handlingSticker != null) {
            float[] center = handlingSticker.getMappedCenter();
            handlingSticker.matrix.postScale(-1, 1, center[0], center[1]);
            if (listener != null) {
                listener.onStickerFlipped(handlingSticker);
            }
            invalidate();
        }
    }

    /** Scales the chosen sticker by how much farther from its centre the touch is than before. */
    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker != null) {
            float[] center = handlingSticker.getMappedCenter();
            float before = (float) Math.hypot(lastX - center[0], lastY - center[1]);
            float now = (float) Math.hypot(event.getX() - center[0], event.getY() - center[1]);
            if (before > 0 && now > 0) {
                handlingSticker.matrix.postScale(now / before, now / before, center[0], center[1]);
                invalidate();
            }
        }
    }

    void zoomFinished() {
        if (handlingSticker != null && listener != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        // Only the first finger is handled here, so a sticker can only be dragged or zoomed
        // through an icon; the library's StickerView also takes a second finger
        // (ACTION_POINTER_DOWN) to pinch-zoom and rotate the chosen sticker, which this stub never
        // does.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                } else {
                    handlingSticker = findSticker(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (handlingSticker != null) {
                    handlingSticker.matrix.postTranslate(x - lastX, y - lastY);
                    constrain(handlingSticker);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionUp(this, event);
                    }
                    currentIcon = null;
                } else if (handlingSticker != null) {
                    onStickerTouchUp(x, y);
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void onStickerTouchUp(float x, float y) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
            lastTapSticker = null;
            if (listener != null) {
                listener.onStickerDragFinished(handlingSticker);
            }
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        boolean doubleTap = lastTapSticker == handlingSticker && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTapSticker = doubleTap ? null : handlingSticker;
        lastTapTime = now;
        if (listener != null) {
            listener.onStickerClicked(handlingSticker);
            if (doubleTap) {
                listener.onStickerDoubleTapped(handlingSticker);
            }
        }
    }

    private void constrain(Sticker sticker) {
        if (constrained) {
            float[] center = sticker.getMappedCenter();
            float dx = Math.max(0, Math.min(center[0], getWidth())) - center[0];
            float dy = Math.max(0, Math.min(center[1], getHeight())) - center[1];
            sticker.matrix.postTranslate(dx, dy);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null) {
            return null;
        }
        RectF bound = handlingSticker.getMappedBound();
        for (BitmapStickerIcon icon : icons) {
            icon.place(bound);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            RectF bound = handlingSticker.getMappedBound();
            for (BitmapStickerIcon icon : icons) {
                icon.place(bound);
                icon.draw(canvas);
            }
        }
    }

    /**
     * Writes the stickers, as they stand over this view, to a PNG of the given width; its height
     * keeps the view's proportion. Icons are left out.
     */
    public void save(File file, StickerView stickerView, float width) {
        float scale = width / stickerView.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(stickerView.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (Sticker sticker : stickerView.stickers) {
            sticker.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
