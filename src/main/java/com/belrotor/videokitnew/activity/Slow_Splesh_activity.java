/*
 * Splash screen that fires two HTTP posts from onCreate. One reads ad settings into static fields
 * on AdData and Constant and preloads a full-screen ad; the other reads a list of promoted apps
 * into the static lists exitmodelArrayList and popupdata. Only the app-list handler navigates:
 * after success, a parse error or a failure it waits SPLASH_TIME_OUT ms and then opens
 * MainActivity. The two responses arrive in no fixed order, so the ad settings may still be
 * loading when navigation happens. Both lists are public static and keep their contents for the
 * rest of the process.
 */
package com.belrotor.videokitnew.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.belrotor.videokitnew.Exit.Exitmodel;
import com.belrotor.videokitnew.Exit.Popupmodel;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.network.AdData;
import com.belrotor.videokitnew.network.Constant;
import com.belrotor.videokitnew.network.PrefrenceADS;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Slow_Splesh_activity extends BaseActivity {
    /**
     * The 3000 ms delay is counted from when the app-list response arrives, not from onCreate.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private static final String TAG ="Slow_Splesh_activity" ;
    public static ArrayList<Exitmodel> exitmodelArrayList = new ArrayList<>();
    public static ArrayList<Popupmodel> popupdata = new ArrayList<>();
    private Activity activity;
    String URL;
    public static Random randomGenerator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds the content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.s_activity_splash_screen);

        // The JSON file requested is named after this app's package name.
        URL="https://apps-host.example/App/Trending_Apps/json/"+getPackageName()+".json";

             randomGenerator = new Random();

        // Initializes the Mobile Ads SDK with the app id from resources before either request can
        // trigger an ad load.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        // Both requests are asynchronous and their handlers may run in either order.
        getaddata();
        getexitdata();

    }

    public void getexitdata() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Connection and response timeout of 30 seconds; a timeout ends in onFailure.
        client.setTimeout(30 * 1000);
        client.post(URL, null, new getdata());
    }

    public void getaddata() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.post("https://apps-host.example/MoreApp/ManageAds/Services/ManageAds.php?appid="+getPackageName(), null, new getpriority());
    }

    /**
     * Handles the ad-settings response, a JSON array of objects with integer fields.
     */
    public class getpriority extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String s = new String(responseBody);
                JSONArray jsonArray=new JSONArray(s);
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                    String s1 = jsonObject1.getString("adspriority");
                    Log.e(TAG, "onSuccess: " + s1);

                    Constant.Priority = Integer.parseInt(s1);

                    AdData.showpopup=jsonObject1.getInt("showpopup");
                    Log.e(TAG, "onSuccess: "+AdData.showpopup);
                    AdData.forcetotap=jsonObject1.getInt("forcetotap");
                    AdData.showrate=jsonObject1.getInt("showrate");
                    AdData.extraparameter=jsonObject1.getInt("extraparameter");
                    Log.e(TAG, "onSuccessextra: "+AdData.extraparameter);

                    // A value of 0 stores Google as the ad type and then preloads. A value of 1
                    // only preloads. Any other value does neither.
                    if (AdData.extraparameter==0){
                        new PrefrenceADS(getApplicationContext()).save_STRING(Constant.type_ads, Constant.ADS_GOOGLE);
                        S_AdsClassnewOne.loadGoogleFullScreenAds(Slow_Splesh_activity.this);

                    }else if (AdData.extraparameter==1){
                            S_AdsClassnewOne.loadGoogleFullScreenAds(Slow_Splesh_activity.this);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On failure nothing was parsed, so this falls back on whatever value
            // AdData.extraparameter already holds.
            if (AdData.extraparameter==0){
                new PrefrenceADS(getApplicationContext()).save_STRING(Constant.type_ads, Constant.ADS_GOOGLE);
                S_AdsClassnewOne.loadGoogleFullScreenAds(Slow_Splesh_activity.this);

            }else if (AdData.extraparameter==1){
                S_AdsClassnewOne.loadGoogleFullScreenAds(Slow_Splesh_activity.this);
            }
        }
    }

    public class getdata extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The lists are cleared before parsing so that a repeated response replaces the
            // entries instead of doubling them.
            exitmodelArrayList.clear();
            popupdata.clear();
            try {
                String s = new String(responseBody);
                JSONObject jsonObject = new JSONObject(s);
                // Expects an object holding an "apps" array. Any missing field throws and jumps to
                // the catch below.
                JSONArray jsonArray = jsonObject.getJSONArray("apps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Exitmodel e = new Exitmodel();

                    String title = jsonObject1.getString("title");
                    e.setTitle(title);

                    String Free = jsonObject1.getString("free_tag");
                    e.setFree_tag(Free);

                    String thumbnail = jsonObject1.getString("thumbnail");
                    e.setThumbnail(thumbnail);

                    String package_name = jsonObject1.getString("package_name");
                    e.setPackage_name(package_name);

                    int sort = jsonObject1.getInt("sort");
                    e.setSort(sort);

                    String message = jsonObject1.getString("message");
                    e.setMessage(message);

                    int ispopup = jsonObject1.getInt("is_popup_app");
                    e.setIs_popup_app(ispopup);

                    exitmodelArrayList.add(e);

                    // Re-sorting after every add leaves the list in ascending "sort" order at the
                    // end. For example, sorts 3, 1, 2 end up as 1, 2, 3.
                    Collections.sort(exitmodelArrayList, new Comparator<Exitmodel>() {
                        @Override
                        public int compare(Exitmodel exitmodel, Exitmodel t1) {
                            return exitmodel.getSort() - t1.getSort();
                        }
                    });
                }

                // Copies the entries flagged with is_popup_app == 1 into popupdata, keeping their
                // sorted order. The flag itself is not copied.
                for (int j = 0; j < exitmodelArrayList.size(); j++) {
                    if (exitmodelArrayList.get(j).getIs_popup_app() == 1) {
                        Popupmodel p = new Popupmodel();
                        String title1 = exitmodelArrayList.get(j).getTitle();
                        p.setTitle(title1);

                        String free_tag = exitmodelArrayList.get(j).getFree_tag();
                        p.setFree_tag(free_tag);

                        String thumbnail1 = exitmodelArrayList.get(j).getThumbnail();
                        p.setThumbnail(thumbnail1);

                        String package_name1 = exitmodelArrayList.get(j).getPackage_name();
                        p.setPackage_name(package_name1);

                        int sort1 = exitmodelArrayList.get(j).getSort();
                        p.setSort(sort1);

                        String message1 = exitmodelArrayList.get(j).getMessage();
                        p.setMessage(message1);

                        popupdata.add(p);
                    }
                }

                // This activity is not finished when MainActivity starts, so it stays on the back
                // stack.
                new Handler().postDelayed(new Runnable() {
                    /*
                     * Showing splash screen with a timer.
                     */
                    @Override
                    @SuppressLint("ResourceType")
                    public void run() {
                        Intent i = new Intent(Slow_Splesh_activity.this, MainActivity.class);
                        startActivity(i);

                    }
                }, SPLASH_TIME_OUT);
            } catch (Exception e) {
                e.printStackTrace();
                // Delegates to onFailure so that a malformed body still navigates. The lists may
                // hold partial results at this point.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure uses the same delayed start of MainActivity as success, leaving both lists
            // as they were before this request.
            new Handler().postDelayed(new Runnable() {
                /*
                 * Showing splash screen with a timer.
                 */
                @Override
                @SuppressLint("ResourceType")
                public void run() {
                    Intent i = new Intent(Slow_Splesh_activity.this, MainActivity.class);
                    startActivity(i);

                }
            }, SPLASH_TIME_OUT);
        }
    }

}
