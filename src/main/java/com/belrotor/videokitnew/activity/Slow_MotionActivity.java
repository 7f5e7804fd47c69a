package com.belrotor.videokitnew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.belrotor.videokitnew.R;

/**
 * Plays the video slower (0.5x, 0.25x) or faster (2x), its sound with it.
 */
public class Slow_MotionActivity extends BaseEffectActivity {
    private RadioGroup speedGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speedGroup = findViewById(R.id.speed_group);
        speedGroup.setVisibility(View.VISIBLE);
    }

    @Override
    protected String title() {
        return "Motion";
    }

    @Override
    protected String[] command(String outputPath) {
        int checked = speedGroup.getCheckedRadioButtonId();
        double speed = checked == R.id.speed_quarter ? 0.25 : checked == R.id.speed_double ? 2 : 0.5;
        // atempo takes 0.5 to 2 at a time: a quarter is two halves.
        String tempo = speed == 0.25 ? "atempo=0.5,atempo=0.5" : "atempo=" + speed;
        return encode(outputPath, "-filter_complex", "[0:v]setpts=" + (1 / speed) + "*PTS[v];[0:a]" + tempo + "[a]",
                "-map", "[v]", "-map", "[a]");
    }
}
