/*
 * Counts quarter turns from 0 to 3, turns the preview to match, and maps the count to ffmpeg
 * transpose filters on save.
 */
package com.belrotor.videokitnew.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrotor.videokitnew.R;

/**
 * Each tap turns the video a quarter turn clockwise; no turn keeps the same file.
 */
public class Slow_RotateActivity extends BaseEffectActivity {
    private int quarterTurns;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rotate = findViewById(R.id.btn_rotate);
        rotate.setVisibility(View.VISIBLE);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps 3 back to 0, so four taps return to the start and the preview angle cycles
                // through 90, 180, 270 and 0.
                quarterTurns = (quarterTurns + 1) % 4;
                videoView.setRotation(quarterTurns * 90);
            }
        });
    }

    @Override
    protected String title() {
        return "Rotate";
    }

    @Override
    protected String[] command(String outputPath) {
        // transpose=1 turns 90 degrees clockwise, and transpose=2 turns 90 counterclockwise, which
        // equals three clockwise quarters; two turns chain transpose=1 twice; 0 returns null, so
        // the editor reopens on the same file.
        switch (quarterTurns) {
            case 1:
                return encode(outputPath, "-vf", "transpose=1");
            case 2:
                return encode(outputPath, "-vf", "transpose=1,transpose=1");
            case 3:
                return encode(outputPath, "-vf", "transpose=2");
            default:
                return null;
        }
    }
}
