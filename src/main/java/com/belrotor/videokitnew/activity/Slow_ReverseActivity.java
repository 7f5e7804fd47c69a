package com.belrotor.videokitnew.activity;

/**
 * Plays the video backwards, its sound too.
 */
public class Slow_ReverseActivity extends BaseEffectActivity {

    @Override
    protected String title() {
        return "Reverse";
    }

    @Override
    protected String[] command(String outputPath) {
        return encode(outputPath, "-vf", "reverse", "-af", "areverse");
    }
}
