/*
 * Covers the screens the app opens with: the splash and its parsing of the app list and the ad
 * settings, the home grid of device videos, the exit screen with its rating dialog, and the
 * switching of ad networks. Several tests write static state, namely the splash's
 * exitmodelArrayList and popupdata, Constant.Priority and AdData fields. Those that change
 * Priority set it back to 4 at the end, and one also resets AdData.extraparameter to 0. The splash
 * tests call the response handlers getdata and getpriority directly with hand-built bodies instead
 * of waiting for a reply.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;


import com.belrotor.videokitnew.Exit.Exit_Activity;
import com.belrotor.videokitnew.Exit.Exitmodel;
import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.FakeMediaStore;
import com.belrotor.videokitnew.host.Host;
import com.belrotor.videokitnew.network.AdData;
import com.belrotor.videokitnew.network.Constant;
import com.belrotor.videokitnew.network.PrefrenceADS;
import com.belrotor.videokitnew.network.S_AdsClassnewOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {
    private FakeMediaStore store;
    private Application app;

    @Before
    public void setUp() {
        // Host.setUp returns the fake media store that the home test fills with videos.
        store = Host.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashOpensHomeThreeSecondsAfterTheAppListFails() throws InterruptedException {
        Slow_Splesh_activity splash = Robolectric.buildActivity(Slow_Splesh_activity.class).setup().get();
        // The request to the app-list host fails here, there being no network.
        long end = System.currentTimeMillis() + 60000;
        // Loops until the failed request has put a delayed task on the main looper, running the
        // looper and sleeping 50 ms between checks, and gives up after 60 s of real time.
        while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero() && System.currentTimeMillis() < end) {
            Host.idle();
            Thread.sleep(50);
        }
        // The delay is 3 s: at 2900 ms nothing has started, and 100 ms later the home screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // So does a list that can't be read.
        splash.new getdata().onSuccess(200, null, "<html>".getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashSortsTheAppListAndCopiesThePopupApps() {
        Slow_Splesh_activity splash = Robolectric.buildActivity(Slow_Splesh_activity.class).create().get();
        // The apps arrive as B (sort 2), C (sort 3) and A (sort 1) and must come out ordered by
        // sort as A, B, C. The two entries with is_popup_app 1, B and A, are copied into
        // popupdata.
        String json = "{\"apps\":[" + app("B", 2, 1) + "," + app("C", 3, 0) + "," + app("A", 1, 1) + "]}";
        splash.new getdata().onSuccess(200, null, json.getBytes());
        assertEquals("A", Slow_Splesh_activity.exitmodelArrayList.get(0).getTitle());
        assertEquals("B", Slow_Splesh_activity.exitmodelArrayList.get(1).getTitle());
        assertEquals("C", Slow_Splesh_activity.exitmodelArrayList.get(2).getTitle());
        assertEquals(2, Slow_Splesh_activity.popupdata.size());

        // A broken list keeps the entries read before the fault.
        splash.new getdata().onSuccess(200, null, ("{\"apps\":[" + app("D", 1, 0) + ",{\"title\":\"E\"}]}").getBytes());
        // Entry D is read, then E, which lacks the other fields, stops the reading; only D
        // remains, so the earlier three entries were dropped before this parse.
        assertEquals(1, Slow_Splesh_activity.exitmodelArrayList.size());
    }

    /**
     * Builds one app entry as JSON with title, free_tag, thumbnail, package_name, sort, message
     * and is_popup_app; the thumbnail and package name are derived from the title.
     */
    private static String app(String title, int sort, int popup) {
        return "{\"title\":\"" + title + "\",\"free_tag\":\"free\",\"thumbnail\":\"" + title + ".png\",\"package_name\":\"com.example."
                + title + "\",\"sort\":" + sort + ",\"message\":\"m\",\"is_popup_app\":" + popup + "}";
    }

    @Test
    public void splashTakesTheAdConfig() {
        Slow_Splesh_activity splash = Robolectric.buildActivity(Slow_Splesh_activity.class).create().get();
        // adspriority arrives as the string "2" and is expected to land as the number 2 in
        // Constant.Priority; forcetotap is sent but not checked.
        String json = "[{\"adspriority\":\"2\",\"showpopup\":1,\"forcetotap\":0,\"showrate\":1,\"extraparameter\":1}]";
        splash.new getpriority().onSuccess(200, null, json.getBytes());
        assertEquals(2, Constant.Priority);
        assertEquals(1, AdData.showpopup);
        assertEquals(1, AdData.showrate);
        assertEquals(1, AdData.extraparameter);

        // A priority that is not a number stops the reading there.
        splash.new getpriority().onSuccess(200, null, "[{\"adspriority\":\"x\",\"showpopup\":0}]".getBytes());
        // Priority and showpopup keep the values from the first parse, so nothing after the
        // failing field was applied.
        assertEquals(2, Constant.Priority);
        assertEquals(1, AdData.showpopup);
        // Restores the static settings this test changed.
        Constant.Priority = 4;
        AdData.extraparameter = 0;
    }

    @Test
    public void homeShowsTheDevicesVideosAndOpensTheEditorOnACopy() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File first = Host.makeVideo(new File(movies, "first.mp4"), 320, 240, 1);
        File second = Host.makeVideo(new File(movies, "second.mp4"), 240, 320, 2);
        Host.addToMediaStore(store, first, true, null, null);
        Host.addToMediaStore(store, second, true, null, null);
        // Both storage permissions are granted before home starts, and the grid then lists the
        // store's videos.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity home = Host.start(MainActivity.class, new Intent());
        GridView grid = home.findViewById(R.id.video_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Both tiles are laid out as children, not only counted by the adapter.
        assertEquals(2, grid.getChildCount());
        // A tile shows its video's first frame, cut to the tile's square from its middle.
        Host.awaitImages(grid);
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.image_view_image_select)).getDrawable()).getBitmap();
        // The second clip is 240×320, so its centred 240×240 square starts at y = (320 − 240) / 2
        // = 40. The tile image must match that square, scaled to the tile's size, within a
        // difference of 16.
        Bitmap square = Bitmap.createBitmap(Host.frame(second, 0), 0, 40, 240, 240);
        assertTrue(Host.difference(shown, Bitmap.createScaledBitmap(square, shown.getWidth(), shown.getHeight(), true)) < 16);

        // A video whose file is gone opens no editor.
        assertTrue(first.delete());
        grid.getChildAt(0).performClick();
        Host.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // The tap on the deleted file only shows a toast and starts nothing.
        assertEquals("Video error", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(1).performClick();
        Host.idle();
        // Tapping the intact clip copies it byte for byte to VideoKit/Video/defaultVideo.mp4 and
        // opens the editor on that copy, not on the original.
        File copy = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video/defaultVideo.mp4");
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(Slow_EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(copy.getPath(), editor.getStringExtra("VideoPath"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(second.toPath()), Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void exitShowsTheAppListAndItsDialogRatesAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Host.start(MainActivity.class, new Intent());
        // Back on home starts the exit screen; its intent is reused below to build Exit_Activity.
        home.onBackPressed();
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exitIntent.getComponent().getClassName());

        // The exit list reads the splash's static app list, so the list is refilled here with two
        // known entries.
        Slow_Splesh_activity.exitmodelArrayList.clear();
        for (String title : new String[]{"One", "Two"}) {
            Exitmodel model = new Exitmodel();
            model.setTitle(title);
            model.setPackage_name("com.example." + title);
            Slow_Splesh_activity.exitmodelArrayList.add(model);
        }
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class, exitIntent).setup().get();
        RecyclerView list = exit.findViewById(R.id.exitrecyclerview);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // Tapping an app row opens the market page for that row's package name.
        assertEquals("market://details?id=com.example.Two", shadowOf(app).getNextStartedActivity().getDataString());

        exit.findViewById(R.id.close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No store is installed: rate opens nothing and closes the dialog.
        dialog.findViewById(R.id.rateapp).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertFalse(dialog.isShowing());

        // Registering a resolver entry for the market intent on this app's package makes the rate
        // button start that intent.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, info);
        exit.findViewById(R.id.close).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rateapp).performClick();
        assertEquals(store.getData(), shadowOf(exit).getNextStartedActivity().getData());

        // The dialog's own close button finishes the exit screen.
        exit.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void adsAlternateBetweenTheNetworksThroughTheStandIns() {
        // With Priority 1 and extraparameter 0, each ShowADS call switches the stored type between
        // ADS_GOOGLE and ADS_FB.
        Constant.Priority = 1;
        AdData.extraparameter = 0;
        Slow_Splesh_activity splash = Robolectric.buildActivity(Slow_Splesh_activity.class).create().get();
        PrefrenceADS preferences = new PrefrenceADS(splash);
        preferences.save_STRING(Constant.type_ads, Constant.ADS_GOOGLE);
        S_AdsClassnewOne.ShowADS(splash);
        assertEquals(Constant.ADS_FB, preferences.get_STRING(Constant.type_ads, ""));
        S_AdsClassnewOne.ShowADS(splash);
        assertEquals(Constant.ADS_GOOGLE, preferences.get_STRING(Constant.type_ads, ""));

        // A stored type that is neither is left as it is.
        preferences.save_STRING(Constant.type_ads, "");
        S_AdsClassnewOne.ShowADS(splash);
        assertEquals("", preferences.get_STRING(Constant.type_ads, ""));
        // Priority is restored to 4 for the tests that follow.
        Constant.Priority = 4;
    }
}
