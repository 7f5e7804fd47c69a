/*
 * A custom view that maps values 0..max linearly onto a track inset by the thumb radius at both
 * ends. A touch picks one thumb and drags it. The setters clamp left into 0..right and right into
 * left..max. Both drags and setters go through notifyChange, which redraws and reports the pair.
 * The play mark is kept separately, and only redraws.
 */
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of 0..max with a left and a right thumb that mark a slice, and a mark for the playing
 * position. Moving or setting a thumb reports both thumbs to the listener.
 */
public class VideoSliceSeekBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxValue = 100;
    /**
     * rightProgress starts at 100 to match the default maxValue, and leftProgress starts at 0, so
     * the slice covers the whole bar at first.
     */
    private int leftProgress, rightProgress = 100;
    /**
     * -1 means no play mark, and onDraw skips any negative value.
     */
    private int playProgress = -1;
    private boolean sliceBlocked;
    /**
     * 0 while no drag is under way, 1 for the left thumb and 2 for the right. Only moveThumb reads
     * it.
     */
    private int draggedThumb;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        slicePaint.setColor(Color.rgb(255, 193, 7));
        thumbPaint.setColor(Color.WHITE);
        playPaint.setColor(Color.RED);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // A floor of 1 keeps toX and toValue from dividing by zero.
        this.maxValue = Math.max(1, maxValue);
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // The left thumb can meet the right one but not pass it. The listener is told even when
        // the value stays the same.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        notifyChange();
    }

    public void setRightProgress(int progress) {
        // The right thumb can meet the left one but not pass it, and never exceeds maxValue.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress));
        notifyChange();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * Moves the play mark without telling the listener. Any value below 0 hides it.
     */
    public void videoPlayingProgress(int progress) {
        playProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playProgress = -1;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        // While blocked, onTouchEvent returns false and drags are ignored, but the setters still
        // move the thumbs.
        this.sliceBlocked = sliceBlocked;
    }

    private void notifyChange() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float thumbRadius() {
        // The thumb radius is a quarter of the view height, so a thumb fills half of it.
        return getHeight() / 4f;
    }

    /**
     * Maps a value onto the track from r to width - r. With width 220, height 80 (so r is 20) and
     * max 100, value 50 gives 20 + 180 * 0.5 = 110.
     */
    private float toX(int value) {
        float r = thumbRadius();
        return r + (getWidth() - 2 * r) * value / (float) maxValue;
    }

    /**
     * Works as the inverse of toX. An x outside the track clamps to 0 or max, and the width floor
     * of 1 avoids a zero divisor before layout. On the same view, x = 110 gives 0.5 * 100 = 50.
     */
    private int toValue(float x) {
        float r = thumbRadius();
        float fraction = (x - r) / Math.max(1, getWidth() - 2 * r);
        return Math.round(Math.max(0, Math.min(1, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one on the side of the touch.
                float toLeft = Math.abs(event.getX() - toX(leftProgress));
                float toRight = Math.abs(event.getX() - toX(rightProgress));
                // Ties mostly happen when the thumbs overlap. A touch exactly midway between two
                // separate thumbs takes the right one.
                draggedThumb = toLeft < toRight || (toLeft == toRight && event.getX() < toX(leftProgress)) ? 1 : 2;
                // The chosen thumb jumps to the finger on touch down, before any move.
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied once more before the drag ends, so the final value
                // matches where the finger lifted.
                moveThumb(event.getX());
                draggedThumb = 0;
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void moveThumb(float x) {
        if (draggedThumb == 1) {
            setLeftProgress(toValue(x));
        } else if (draggedThumb == 2) {
            setRightProgress(toValue(x));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        float r = thumbRadius();
        // The grey bar spans r to width - r, the same track that toX uses, so thumb centres sit on
        // its ends at 0 and at max.
        canvas.drawRect(r, middle - 3, getWidth() - r, middle + 3, barPaint);
        canvas.drawRect(toX(leftProgress), middle - 3, toX(rightProgress), middle + 3, slicePaint);
        canvas.drawCircle(toX(leftProgress), middle, r, thumbPaint);
        canvas.drawCircle(toX(rightProgress), middle, r, thumbPaint);
        if (playProgress >= 0) {
            canvas.drawRect(toX(playProgress) - 2, 0, toX(playProgress) + 2, getHeight(), playPaint);
        }
    }
}
