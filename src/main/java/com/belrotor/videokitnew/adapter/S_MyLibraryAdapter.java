/*
 * Lists audio items with title, album name and album art. Each tap passes the item and its
 * position to a SingleCallback. The art comes from the media store's album-art URI for the item's
 * album id and is loaded by Glide with a default image as placeholder. A serif typeface is loaded
 * when a row view is created and applied to both text fields of that row.
 */
package com.belrotor.videokitnew.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.listener.SingleCallback;
import com.belrotor.videokitnew.model.AudioInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class S_MyLibraryAdapter extends RecyclerView.Adapter<S_MyLibraryAdapter.AudioViewHolder> {
    private Context context;
    private static final String TAG = "S_MyLibraryAdapter";
    private ArrayList<AudioInfo> audioLibraryListData;
    /**
     * Set in onCreateViewHolder just before each holder is built, and read by the AudioViewHolder
     * constructor.
     */
    private Typeface tf;
    private SingleCallback<Boolean, AudioInfo, Integer> mSingleCallback;

    public S_MyLibraryAdapter(Context context, ArrayList<AudioInfo> audioLibraryListData) {
        this.context = context;
        this.audioLibraryListData = audioLibraryListData;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_select_row, null);
        // Must run before the holder is constructed, because the constructor applies tf; the font
        // is loaded again for every new row view.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/aftaserifthin.ttf");
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {
        final AudioInfo audioInfo = audioLibraryListData.get(position);
        holder.audioTitle.setText(audioInfo.getAudioName());
        holder.audioAlbumName.setText(audioInfo.getAlbum());

        Uri uri = ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), audioInfo.getAlbumId());

        // The default art shows while the image loads.
        Glide.with(context).load(uri).placeholder(R.drawable.ic_default_art).into(holder.audioAlbum);

        holder.audioItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again by the bound position at tap time, and the first
                // argument is always true; setItemClickCallback must have been called before any
                // tap.
                mSingleCallback.onSingleCallback(true, audioLibraryListData.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioLibraryListData.size();
    }

    public void setItemClickCallback(final SingleCallback mSingleCallback) {
        this.mSingleCallback = mSingleCallback;
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {
        View audioItemView;
        TextView audioTitle, audioAlbumName;
        ImageView audioAlbum;

        AudioViewHolder(View itemView) {
            super(itemView);
            audioItemView = itemView.findViewById(R.id.myaudio);
            audioTitle = itemView.findViewById(R.id.row_title);
            audioAlbumName = itemView.findViewById(R.id.row_album);
            audioAlbum = itemView.findViewById(R.id.audio_album_thumb);
            // Uses the typeface that onCreateViewHolder assigned just before constructing this
            // holder.
            audioTitle.setTypeface(tf);
            audioAlbumName.setTypeface(tf);
        }
    }
}
