/*
 * Builds each grid cell from two stacked images, the shared video thumbnail under one overlay
 * resource. Each cell is a square sized from the width passed in. The cell whose position equals
 * ConstantFlag.selectedEffect gets a highlight.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.utils.ConstantFlag;

/**
 * Grid of the overlays, each over the video's thumbnail; the chosen one is framed.
 */
public class S_FilterAdapter extends BaseAdapter {
    private Activity activity;
    private Integer[] overlays;
    private int height, width;
    private Bitmap thumb;

    /**
     * width sizes the cells, and the same thumb bitmap is drawn in every cell.
     */
    public S_FilterAdapter(Activity activity, Integer[] overlays, int height, int width, Bitmap thumb) {
        this.activity = activity;
        this.overlays = overlays;
        this.height = height;
        this.width = width;
        this.thumb = thumb;
    }

    @Override
    public int getCount() {
        return overlays.length;
    }

    @Override
    public Object getItem(int position) {
        return overlays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.filter_grid_item, parent, false);
        }
        ImageView thumbView = convertView.findViewById(R.id.filter_thumb);
        ImageView overlayView = convertView.findViewById(R.id.filter_overlay);
        // A cell is a fifth of the screen's width, as the grid's width in Slow_FilterActivity counts.
        int side = (int) (width * 0.20);
        // At a width of 1080 px, side is 216; both layers get that size, so the overlay covers the
        // thumbnail exactly.
        thumbView.getLayoutParams().width = side;
        thumbView.getLayoutParams().height = side;
        overlayView.getLayoutParams().width = side;
        overlayView.getLayoutParams().height = side;
        thumbView.setImageBitmap(thumb);
        overlayView.setImageResource(overlays[position]);
        // Set on every bind, including the transparent 0 case, so a recycled cell loses an old
        // highlight; the frame moves only when the grid rebinds after selectedEffect changes.
        convertView.setBackgroundColor(position == ConstantFlag.selectedEffect
                ? activity.getResources().getColor(R.color.colorAccent) : 0);
        return convertView;
    }
}
