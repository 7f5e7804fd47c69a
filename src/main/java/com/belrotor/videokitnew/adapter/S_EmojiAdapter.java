/*
 * Feeds a grid with one ImageView per emoji asset file and decodes the file again on every bind.
 * The tapped position goes to the activity both through a static field and as an argument.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrotor.videokitnew.activity.Slow_AddEmoji;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Grid of the emoji in assets/emoji; a tap adds the emoji as a sticker over the video.
 */
public class S_EmojiAdapter extends BaseAdapter {
    private static final String TAG = "S_EmojiAdapter";
    private Activity activity;
    private ArrayList<String> emojiFiles;
    private ArrayList<String> emojiNames;

    /**
     * emojiFiles and emojiNames are parallel; the files list gives the count, so names needs at
     * least as many entries.
     */
    public S_EmojiAdapter(Activity activity, ArrayList<String> emojiFiles, ArrayList<String> emojiNames) {
        this.activity = activity;
        this.emojiFiles = emojiFiles;
        this.emojiNames = emojiNames;
    }

    @Override
    public int getCount() {
        return emojiFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return emojiFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // 56 dp in pixels: at density 2 each cell is 112 by 112, while the 6 px padding is in
            // raw pixels.
            int side = (int) (56 * activity.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView.setPadding(6, 6, 6, 6);
        }
        // Try-with-resources closes the stream after decoding; a missing file is only logged, and
        // the view keeps whatever image it had.
        try (InputStream inputStream = activity.getAssets().open("emoji/" + emojiFiles.get(position))) {
            imageView.setImageDrawable(Drawable.createFromStream(inputStream, null));
        } catch (IOException e) {
            Log.e(TAG, "getView: emoji not found", e);
        }
        imageView.setContentDescription(emojiNames.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the static field and also passed to addTextSticker; the cast in that
                // call means the host must be a Slow_AddEmoji.
                Slow_AddEmoji.emojiPos = position;
                ((Slow_AddEmoji) activity).addTextSticker(position);
            }
        });
        return imageView;
    }
}
