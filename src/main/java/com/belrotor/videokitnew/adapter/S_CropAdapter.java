/*
 * Lists the crop presets from two parallel lists, names and images, matched by index. A tapped
 * name becomes a change on the crop view that Slow_VideoCropActivity keeps in a static field.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_VideoCropActivity;
import com.belrotor.videokitnew.cropvideo.CropVideoView;

import java.util.ArrayList;

/**
 * The crop presets: custom frees the window, the others fix its aspect ratio.
 */
public class S_CropAdapter extends RecyclerView.Adapter<S_CropAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<String> names;
    private ArrayList<Integer> images;

    /**
     * names drives the count, so images needs at least as many entries.
     */
    public S_CropAdapter(Activity activity, ArrayList<String> names, ArrayList<Integer> images) {
        this.activity = activity;
        this.names = names;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageResource(images.get(position));
        holder.name.setText(names.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreset(names.get(position));
            }
        });
    }

    /**
     * custom only unfixes the ratio and keeps the window as it is; every other name sets a ratio
     * and then fixes it. The order matters: setAspectRatio refits only when the ratio is already
     * fixed, while setFixedAspectRatio(true) always refits, so the window takes the new ratio
     * either way.
     */
    private void setPreset(String name) {
        CropVideoView cropVideoView = Slow_VideoCropActivity.cropVideoView;
        switch (name) {
            case "custom":
                cropVideoView.setFixedAspectRatio(false);
                return;
            // Spelled orignal as in the list; this preset uses the video's own resolution as the
            // ratio.
            case "orignal":
                cropVideoView.setAspectRatio(Slow_VideoCropActivity.xResolution, Slow_VideoCropActivity.yResolution);
                break;
            case "portrait":
                cropVideoView.setAspectRatio(3, 4);
                break;
            case "landscape":
                cropVideoView.setAspectRatio(4, 3);
                break;
            default:
                // Any other name must read W:H, e.g. 16:9 gives setAspectRatio(16, 9); a name in
                // another form throws when split or parsed.
                String[] ratio = name.split(":");
                cropVideoView.setAspectRatio(Integer.parseInt(ratio[0]), Integer.parseInt(ratio[1]));
                break;
        }
        cropVideoView.setFixedAspectRatio(true);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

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
