/*
 * Shows a list of font asset entries, each row labelled with its file name and drawn in its own
 * font. A tapped row is stored in pos and turns highlighted. The tap also loads that font into the
 * shared ConstantFlag.defaultFont and asks Slow_AddTextToVideo to restyle the text sticker on the
 * given StickerView. The list is then redrawn so the highlight moves.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_AddTextToVideo;
import com.belrotor.videokitnew.listener.OnClickCallback;
import com.belrotor.videokitnew.utils.ConstantFlag;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;

public class S_FontAdapter extends RecyclerView.Adapter<S_FontAdapter.ViewHolder> {

    private static final String TAG = "StickerAdapter";
    private OnClickCallback<ArrayList<String>, Integer, String, Activity> mSingleCallback;
    Activity activity;
    ArrayList<String> fontlist;
    /**
     * Index of the last tapped row; -1 means no row is highlighted, so every row is white until
     * the first tap.
     */
    int pos = -1;
    public Slow_AddTextToVideo imageEditor;
    private StickerView stickerView;

    public S_FontAdapter(Activity activity, ArrayList<String> fontlist, StickerView stickerView) {
        this.activity = activity;
        this.fontlist = fontlist;
        this.stickerView = stickerView;
        // A fresh editor instance held here so the click handler can call changeTextSticker with
        // this adapter's activity and sticker view.
        imageEditor = new Slow_AddTextToVideo();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return fontlist.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The label keeps only the last path segment: an entry "serif/Bold.ttf" shows "Bold.ttf",
        // while the asset loaded is "inputfont/serif/Bold.ttf".
        File file = new File(fontlist.get(position));
        holder.fontname.setText(file.getName());
        String fontPath = "inputfont" + "/" + fontlist.get(position);
        Typeface typeface = null;
        // If the asset is missing or unreadable, the error is logged and the row keeps the
        // typeface from its layout.
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
            holder.fontname.setTypeface(typeface);
        } catch (Exception e) {
            Log.e(TAG, "getView: font not found");
        }
        // After a tap, rebinding colours only the row whose position equals pos.
        if (pos == position) {
            holder.fontname.setTextColor(activity.getResources().getColor(R.color.seekprogress));
        } else {
            holder.fontname.setTextColor(activity.getResources().getColor(R.color.white));
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the refresh below so the rebind highlights this row.
                pos = position;
                String fontPath = "inputfont" + "/" + fontlist.get(position);
                // On failure ConstantFlag.defaultFont keeps its previous font, yet
                // changeTextSticker still runs with it.
                try {
                    ConstantFlag.defaultFont = Typeface.createFromAsset(activity.getAssets(), fontPath);
                } catch (Exception e) {
                    Log.e(TAG, "getView: font not found");
                }
                imageEditor.changeTextSticker(activity, stickerView);
                // A full refresh is needed so the previously highlighted row turns back to white.
                notifyDataSetChanged();
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fontname;
        LinearLayout rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            fontname = itemView.findViewById(R.id.fontname);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_row, parent, false));
        // The parent's id becomes the viewType, which equals the item position given by
        // getItemViewType.
        parent.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return holder;
    }

    public void setItemClickCallback(OnClickCallback listener) {
        this.mSingleCallback = listener;
    }

}
