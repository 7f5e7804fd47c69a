/*
 * Sets the slice bar's range to the video's length in milliseconds and puts the right thumb at the
 * end, so by default the whole video is kept; moving a thumb seeks the preview to the left thumb.
 */
package com.belrotor.videokitnew.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;

/**
 * Keeps the part of the video between the slice bar's two thumbs.
 */
public class Slow_TrimActivity extends BaseEffectActivity {
    private VideoSliceSeekBar seekBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMaxValue((int) durationInMs);
        seekBar.setRightProgress((int) durationInMs);
        seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                videoView.seekTo(leftThumb);
            }
        });
    }

    @Override
    protected String title() {
        return "Trim";
    }

    @Override
    protected String[] command(String outputPath) {
        // Milliseconds become seconds: thumbs at 1500 and 4000 give -ss 1.5 -t 2.5, a 2.5-second
        // clip starting at 1.5 s.
        return encode(outputPath, "-ss", String.valueOf(seekBar.getLeftProgress() / 1000.0),
                "-t", String.valueOf((seekBar.getRightProgress() - seekBar.getLeftProgress()) / 1000.0));
    }
}
