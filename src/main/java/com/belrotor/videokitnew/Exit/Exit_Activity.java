/*
 * Fullscreen screen that shows a three-column grid of app entries. Tapping its close icon shows a
 * confirmation dialog instead of leaving. The grid reads a static list held by the splash
 * activity, so it shows whatever that list holds when this screen is created. The dialog offers
 * three exits: its close icon finishes this activity, the rate button opens this app's own store
 * page, and the exit text shows the home screen and ends the process. A native ad is requested
 * into the dialog only while the device is online.
 */
package com.belrotor.videokitnew.Exit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_Splesh_activity;
import com.belrotor.videokitnew.network.Constant;
import com.belrotor.videokitnew.network.S_Ads_Management_Java;

import java.util.List;

public class Exit_Activity extends AppCompatActivity {
    private static final String TAG = "Exit_Activity";
    RecyclerView exitrecyclerview;
    ExitAdapter exitAdapter;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_);
        // Passing the same value as both flags and mask sets the fullscreen bit rather than
        // clearing it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showexitdialog();
            }
        });

        exitrecyclerview = findViewById(R.id.exitrecyclerview);
        // Three columns, scrolling vertically, not reversed. For example, seven entries fill rows
        // of 3, 3 and 1.
        exitrecyclerview.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, RecyclerView.VERTICAL, false));
        exitrecyclerview.setItemAnimator(new DefaultItemAnimator());
        // The constructor stores this static list itself rather than a copy, so later changes to
        // it reach the adapter.
        exitAdapter = new ExitAdapter(getApplicationContext(), Slow_Splesh_activity.exitmodelArrayList);
        exitrecyclerview.setAdapter(exitAdapter);
    }

    /**
     * A new dialog is built on each tap. Because it is not cancelable, the back key and touches
     * outside it do nothing, so one of its three controls must be used to leave it.
     */
    private void showexitdialog() {
        final Dialog dialog = new Dialog(Exit_Activity.this);
        dialog.setContentView(R.layout.exitapp);
        // Removes the default dialog window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        Button rateapp = dialog.findViewById(R.id.rateapp);
        TextView exitapp = dialog.findViewById(R.id.exitapp);
        ImageView close = dialog.findViewById(R.id.close);
        final FrameLayout googleNativeAdsView = dialog.findViewById(R.id.googleNativeAdsView);

        // When offline, no ad is requested and the ad frame stays as it was inflated.
        if (Constant.isOnline(getApplicationContext())) {
            S_Ads_Management_Java.refreshAd(this, googleNativeAdsView, 130);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first stops the dialog window from outliving the activity that owns
                // it.
                dialog.dismiss();
                Exit_Activity.this.finish();
            }
        });

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog closes here, so this screen stays open behind the store.
                toGooglePlay();
                dialog.dismiss();

            }
        });

        exitapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The launcher is brought forward before System.exit(0) ends the whole process,
                // including any other activities of this app.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Opens this app's own store page only if at least one activity resolves the market URI. When
     * the query list is empty, the tap does nothing and, unlike the adapter, falls back to no web
     * page.
     */
    public void toGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));

        final PackageManager manager = getPackageManager();
        final List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() >= 1) {
            startActivity(intent);
        }
    }
}
