/*
 * Shows a list of app entries, each with a title and a thumbnail loaded by Glide, and opens the
 * store page for an entry's package when its row is tapped. The adapter keeps the list it was
 * given at construction and does not change it, so the item count and the bound rows follow
 * whatever that list holds. onBindViewHolder wires each row's click to rateApp. rateApp tries the
 * store app's market URI first and opens a web store page if no activity handles that URI.
 */
package com.belrotor.videokitnew.Exit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ExitAdapter extends RecyclerView.Adapter<ExitAdapter.ExitViewHolder> {

    /**
     * Held by reference. If another class changes this list without notifying the adapter, the
     * shown rows and getItemCount fall out of step.
     */
    private ArrayList<Exitmodel> exitmodelArrayList;
    private Context context;

    public ExitAdapter(Context applicationContext, ArrayList<Exitmodel> exitmodelArrayList) {
        context = applicationContext;
        this.exitmodelArrayList = exitmodelArrayList;
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    class ExitViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainlayout;
        TextView appname;
        ImageView appicon;

        ExitViewHolder(View itemView) {
            super(itemView);
            appname = itemView.findViewById(R.id.appname);
            appicon = itemView.findViewById(R.id.appicon);
            mainlayout = itemView.findViewById(R.id.mainlayout);
        }
    }

    @NonNull
    @Override
    public ExitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewList = LayoutInflater.from(parent.getContext()).inflate(R.layout.exitlistitem, null);
        return new ExitViewHolder(viewList);
    }

    @Override
    public void onBindViewHolder(@NonNull ExitViewHolder holder, int position) {
        final Exitmodel exitmodel = exitmodelArrayList.get(position);

        String title = exitmodel.getTitle();
        holder.appname.setText(title);
        // If the row layout uses marquee ellipsizing, selecting the view is what makes long titles
        // scroll.
        holder.appname.setSelected(true);

        // A new blink animation is loaded on each bind. It is attached only to rows whose model
        // has a thumbnail name.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
        if (exitmodel.getThumbnail() != null) {
            // The thumbnail value is a file name appended to a fixed base address. Glide fetches
            // the image off the main thread and sets it into the icon.
            Glide.with(context).load("http://thumbs.example/App/Trending_Apps/thumbnail/" + exitmodel.getThumbnail()).into(holder.appicon);
            holder.appicon.setAnimation(animation);
        }
        // The click handler uses the final local model, so a tap opens the package of the entry
        // bound at that time.
        holder.mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp(exitmodel.getPackage_name());
            }
        });
    }

    public void rateApp(String PackageName) {

        Uri uri = Uri.parse("market://details?id=" + PackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_DOCUMENT and MULTIPLE_TASK open the store in a separate task, which NEW_TASK lets the
        // application context start. NO_HISTORY keeps it off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // If nothing resolves the market scheme, startActivity throws ActivityNotFoundException
        // and the web listing is opened instead. The application context needs NEW_TASK to start
        // any activity, so the fallback adds it as well.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PackageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    @Override
    public int getItemCount() {
        // Equals the backing list size, so an empty list shows no rows.
        return exitmodelArrayList.size();
    }
}
