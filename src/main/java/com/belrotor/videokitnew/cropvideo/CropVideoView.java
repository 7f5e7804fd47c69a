/*
 * Keeps the crop window in bitmap pixels. Touches are mapped into them by removing the FIT_CENTER
 * offset and dividing by its scale, and onDraw maps the window back out. ACTION_DOWN decides once
 * whether a gesture moves the window or drags edges. Later events pass their deltas to drag, which
 * clamps to the bitmap and MIN_SIZE, then applies keepAspectRatio while the ratio is fixed.
 * getCroppedImage and the scale helpers need a bitmap set first; touch and draw do nothing without
 * one.
 */
package com.belrotor.videokitnew.cropvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap fitted into the view with a crop window over it. A touch inside the window moves
 * it; a touch near an edge or a corner drags that edge or corner. With a fixed aspect ratio the
 * window keeps that ratio. getCroppedImage leaves the window in X, Y, MINUS_W and MINUS_H, in the
 * bitmap's pixels.
 */
public class CropVideoView extends AppCompatImageView {
    /**
     * Smallest side, in bitmap pixels, that an edge drag can leave.
     */
    private static final float MIN_SIZE = 16;
    /**
     * Set only by getCroppedImage, as the left, top, width and height of the last crop.
     */
    public int X, Y, MINUS_W, MINUS_H;
    private Bitmap bitmap;
    /** The window in the bitmap's pixels. */
    private final RectF window = new RectF();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At most one of left and right, and one of top and bottom, is set, since right and bottom are
     * tested only when left or top missed.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, moving;
    private float lastX, lastY;

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shadePaint.setColor(Color.argb(120, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // bm must not be null; any earlier window is dropped for the full image, then fitted to
        // the ratio if the ratio is fixed.
        window.set(0, 0, bm.getWidth(), bm.getHeight());
        if (fixedAspectRatio) {
            fitAspectRatio();
        }
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio && bitmap != null) {
            fitAspectRatio();
        }
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio && bitmap != null) {
            fitAspectRatio();
        }
        invalidate();
    }

    /** The largest window of the ratio that the bitmap holds, centred. */
    private void fitAspectRatio() {
        float ratio = aspectRatioX / (float) aspectRatioY;
        float width = bitmap.getWidth();
        float height = width / ratio;
        // Tries full width first and falls back to full height: a 1920x1080 bitmap at 3:4 needs
        // height 2560, so height becomes 1080 and width 810, giving the window 555,0 to 1365,1080.
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * ratio;
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
    }

    public Bitmap getCroppedImage() {
        X = Math.round(window.left);
        Y = Math.round(window.top);
        // Rounding can push the rect a pixel past the bitmap, which createBitmap rejects, so width
        // and height are capped to what is left after X and Y.
        MINUS_W = Math.min(Math.round(window.width()), bitmap.getWidth() - X);
        MINUS_H = Math.min(Math.round(window.height()), bitmap.getHeight() - Y);
        return Bitmap.createBitmap(bitmap, X, Y, MINUS_W, MINUS_H);
    }

    /** Screen pixels per bitmap pixel. */
    private float scale() {
        // A 1920x1080 bitmap in a 1080x1080 view gives min(0.5625, 1.0) = 0.5625, so offsetX is 0
        // and offsetY is (1080 - 607.5) / 2 = 236.25.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    private float offsetX() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = (event.getX() - offsetX()) / scale();
        float y = (event.getY() - offsetY()) / scale();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 24 dp in bitmap pixels: at density 2 and scale 0.5625, a touch within about 85
                // bitmap pixels of an edge grabs it.
                float reach = 24 * getResources().getDisplayMetrics().density / scale();
                dragLeft = Math.abs(x - window.left) < reach;
                dragRight = !dragLeft && Math.abs(x - window.right) < reach;
                dragTop = Math.abs(y - window.top) < reach;
                dragBottom = !dragTop && Math.abs(y - window.bottom) < reach;
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && window.contains(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // ACTION_UP also applies its last delta; other actions, such as cancel, fall
                // through and change nothing.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
        }
        return false;
    }

    private void drag(float dx, float dy) {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        if (moving) {
            // The delta is clamped so the window slides up to the border but never past it: with
            // left at 10, a dx of -30 moves it by -10.
            dx = Math.max(-window.left, Math.min(dx, width - window.right));
            dy = Math.max(-window.top, Math.min(dy, height - window.bottom));
            window.offset(dx, dy);
            return;
        }
        RectF moved = new RectF(window);
        if (dragLeft) moved.left = Math.max(0, Math.min(moved.left + dx, moved.right - MIN_SIZE));
        if (dragRight) moved.right = Math.min(width, Math.max(moved.right + dx, moved.left + MIN_SIZE));
        if (dragTop) moved.top = Math.max(0, Math.min(moved.top + dy, moved.bottom - MIN_SIZE));
        if (dragBottom) moved.bottom = Math.min(height, Math.max(moved.bottom + dy, moved.top + MIN_SIZE));
        if (fixedAspectRatio) {
            keepAspectRatio(moved);
        }
        window.set(moved);
    }

    /**
     * Brings the dragged window back to the ratio, keeping the side the user holds: the height
     * follows the width when a left or right edge moved, else the width follows the height.
     */
    private void keepAspectRatio(RectF moved) {
        float ratio = aspectRatioX / (float) aspectRatioY;
        boolean widthLeads = dragLeft || dragRight;
        float w = widthLeads ? moved.width() : moved.height() * ratio;
        float h = w / ratio;
        // The room from the edge that stays put to the bitmap border: dragging left keeps right
        // fixed, so the width may grow to right itself.
        float maxW = dragLeft ? moved.right : bitmap.getWidth() - moved.left;
        float maxH = dragTop ? moved.bottom : bitmap.getHeight() - moved.top;
        if (w > maxW) {
            w = maxW;
            h = w / ratio;
        }
        if (h > maxH) {
            h = maxH;
            w = h * ratio;
        }
        // The size is rebuilt from the fixed opposite edge: at 4:3, dragging the right edge to a
        // width of 800 sets the height to 600, capped first by maxW and then by maxH.
        if (dragLeft) moved.left = moved.right - w; else moved.right = moved.left + w;
        if (dragTop) moved.top = moved.bottom - h; else moved.bottom = moved.top + h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float s = scale(), ox = offsetX(), oy = offsetY();
        RectF shown = new RectF(ox + window.left * s, oy + window.top * s, ox + window.right * s, oy + window.bottom * s);
        // Four bands shade everything outside the window, including any letterbox around the
        // bitmap: full-width strips above and below, then left and right pieces between them.
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
    }
}
