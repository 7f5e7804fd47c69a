/*
 * Shows the editor's effects from two parallel lists, images and names, matched by index, and
 * carries one video path into whichever screen is tapped. The tapped name picks the activity
 * class. The path and a default text go in as extras, and the new screen slides in from the right.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_AddEmoji;
import com.belrotor.videokitnew.activity.Slow_AddMusicActivity;
import com.belrotor.videokitnew.activity.Slow_AddTextToVideo;
import com.belrotor.videokitnew.activity.Slow_FilterActivity;
import com.belrotor.videokitnew.activity.Slow_MotionActivity;
import com.belrotor.videokitnew.activity.Slow_ReverseActivity;
import com.belrotor.videokitnew.activity.Slow_RotateActivity;
import com.belrotor.videokitnew.activity.Slow_TrimActivity;
import com.belrotor.videokitnew.activity.Slow_VideoBrightnessActivity;
import com.belrotor.videokitnew.activity.Slow_VideoCropActivity;
import com.belrotor.videokitnew.utils.ConstantFlag;

import java.util.ArrayList;

/**
 * The editor's row of effects: a tap opens the screen of that effect on the video.
 */
public class S_EffectListAdapter extends RecyclerView.Adapter<S_EffectListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Integer> images;
    private ArrayList<String> names;
    /**
     * Every screen opened from this adapter gets this same path.
     */
    private String videoPath;

    public S_EffectListAdapter(Context context, ArrayList<Integer> images, ArrayList<String> names, String videoPath) {
        this.context = context;
        this.images = images;
        this.names = names;
        this.videoPath = videoPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageResource(images.get(position));
        holder.name.setText(names.get(position));
        // Rebound on every bind, so a recycled row opens the effect it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEffect(names.get(position));
            }
        });
    }

    /**
     * The name has to match a case exactly, capitals included: tapping Rotate opens
     * Slow_RotateActivity, while a name outside the list throws IllegalArgumentException instead
     * of opening a screen.
     */
    private void openEffect(String name) {
        Class<?> screen;
        switch (name) {
            case "Trim":
                screen = Slow_TrimActivity.class;
                break;
            case "Motion":
                screen = Slow_MotionActivity.class;
                break;
            case "Rotate":
                screen = Slow_RotateActivity.class;
                break;
            case "Reverse":
                screen = Slow_ReverseActivity.class;
                break;
            case "Music":
                screen = Slow_AddMusicActivity.class;
                break;
            case "Filter":
                screen = Slow_FilterActivity.class;
                break;
            case "Brightness":
                screen = Slow_VideoBrightnessActivity.class;
                break;
            case "Crop":
                screen = Slow_VideoCropActivity.class;
                break;
            case "Emoji":
                screen = Slow_AddEmoji.class;
                break;
            case "Text":
                screen = Slow_AddTextToVideo.class;
                break;
            default:
                throw new IllegalArgumentException("No screen for " + name);
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra(ConstantFlag.VIDEO_PATH, videoPath);
        // Sent to every screen, whichever effect was tapped.
        intent.putExtra(ConstantFlag.DEFAULT_TEXT, "Your Text");
        // The next line casts context to Activity, so this adapter needs an Activity context;
        // overridePendingTransition follows startActivity directly so the slide applies to this
        // opening.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public int getItemCount() {
        // names drives the count, so images must have at least as many entries.
        return names.size();
    }

    /**
     * Holds the row's icon and label, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.effect_image);
            name = itemView.findViewById(R.id.effect_name);
        }
    }
}
