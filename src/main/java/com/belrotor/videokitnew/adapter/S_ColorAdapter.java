/*
 * Binds one swatch per entry of the int colour array. On a tap it stores that colour in the global
 * ConstantFlag.defaultColor, then asks the hosting activity to rebuild the sticker in stickerView.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_AddTextToVideo;
import com.belrotor.videokitnew.utils.ConstantFlag;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Colour swatches of the text screen; a tap sets the text colour and redraws the text sticker.
 */
public class S_ColorAdapter extends RecyclerView.Adapter<S_ColorAdapter.ViewHolder> {
    /**
     * Must be a Slow_AddTextToVideo, since the click handler casts it to that type.
     */
    private Activity activity;
    private int[] colors;
    private StickerView stickerView;

    public S_ColorAdapter(Activity activity, int[] colors, StickerView stickerView) {
        this.activity = activity;
        this.colors = colors;
        this.stickerView = stickerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.color_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        // A new listener is set on every bind, so a recycled row always applies the colour it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantFlag.defaultColor = colors[position];
                ((Slow_AddTextToVideo) activity).changeTextSticker(activity, stickerView);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per colour; an empty array shows no swatches.
        return colors.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
        }
    }
}
