package com.belrotor.videokitnew.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belrotor.videokitnew.activity.Slow_EditorActivity;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a phone gives the app and Robolectric lacks: a media store, media metadata and frames of
 * real files (HostMediaMetadataRetriever), and an ffmpeg that FFmpegAndroid can run. The files
 * are made and read with Debian's ffmpeg.
 */
public final class Host {
    private Host() {
    }

    /**
     * Sets the host up: the media store provider, a device ABI that FFmpegAndroid supports without
     * its JNI helper, and AsyncTasks run in place so that each command ends before the next step.
     */
    public static FakeMediaStore setUp() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // A phone starts each run in a new process: FFmpegAndroid's instance is made anew. Its debug
        // check clears the app's ApplicationInfo flags in place; a phone's package manager keeps
        // its own copy of them, Robolectric's shares that object: the flags are put back.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        int flags = RuntimeEnvironment.getApplication().getApplicationInfo().flags;
        FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags = flags;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A player used in the wrong state goes to its error state, as on a phone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Robolectric's native graphics look up their JNI constants on first need with the JNIEnv of
        // the last thread that asked, so two of Glide's threads asking at once can abort the process.
        // The main thread asks first, through a file descriptor handed to BitmapFactory.
        try (FileInputStream empty = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Starts a screen as Android would, then puts the host's ffmpeg where FFmpegAndroid installed its own. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        installFfmpeg(controller.get());
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until Glide, which loads on its own threads, has ended each image load
     * under the view; a minute at most.
     */
    public static void awaitImages(View view) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        idle();
        while (loading(view) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    private static boolean loading(View view) {
        if (view instanceof ImageView) {
            Request request = new DrawableImageViewTarget((ImageView) view).getRequest();
            return request != null && request.isRunning();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Replaces FFmpegAndroid's Android binary with a script that runs Debian's ffmpeg. */
    public static void installFfmpeg(Context context) {
        File binary = new File(context.getFilesDir(), "ffmpeg");
        try {
            Files.write(binary.toPath(), "#!/bin/sh\nexec ffmpeg -nostdin \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        binary.setExecutable(true);
    }

    /** Runs a command of the machine and returns what it printed; fails on a non-zero exit. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(String.join(" ", command) + " failed:\n" + out);
            }
            return out.toString();
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A test video with a frame counter drawn in, and a tone. */
    public static File makeVideo(File file, int width, int height, int seconds) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", file.getPath());
        register(file);
        return file;
    }

    /** A tone of the given length as mp3. */
    public static File makeAudio(File file, int seconds) {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, "-c:a", "libmp3lame", file.getPath());
        register(file);
        return file;
    }

    /** What ffprobe says of a stream entry, e.g. probe(file, "v:0", "width"). */
    public static String probe(File file, String stream, String entry) {
        return run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=" + entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).trim();
    }

    public static double duration(File file) {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).trim());
    }

    /** A frame of the video at the given second, decoded by the app's graphics. */
    public static Bitmap frame(File video, double second) {
        try {
            File png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1", png.getPath());
            Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
            png.delete();
            return bitmap;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The mean difference of two bitmaps' colour channels, 0 to 255. */
    public static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y);
                int q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }

    /** Tells Robolectric's MediaPlayer the real duration of the file. */
    public static void register(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) Math.round(duration(file) * 1000), 0));
    }

    /** Plays the video view's file as a phone would: a player of the file's size, handed to its prepared listener. */
    public static MediaPlayer prepare(VideoView videoView) {
        ShadowVideoView shadow = shadowOf(videoView);
        String path = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", Integer.parseInt(probe(new File(path), "v:0", "width")));
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", Integer.parseInt(probe(new File(path), "v:0", "height")));
        shadow.getOnPreparedListener().onPrepared(player);
        idle();
        return player;
    }

    /** Adds a file to the media store, as the phone's media scanner would. */
    public static void addToMediaStore(FakeMediaStore store, File file, boolean video, String album, String artist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DURATION, Math.round(duration(file) * 1000));
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, 1);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        store.add(video ? "video" : "audio", values);
    }

    public static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /** Checks that the screen closed itself and the editor, and opened a new editor on the video. */
    public static void assertEditorReopenedOn(Activity screen, Activity editor, File video) {
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Slow_EditorActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(video.getPath(), reopened.getStringExtra("VideoPath"));
        assertTrue(editor.isFinishing());
        assertTrue(screen.isFinishing());
    }

    /** The one video that the screen saved beside its input, the editor reopened on it. */
    public static File savedOutput(Activity screen, Activity editor, File input) {
        List<File> files = listFiles(input.getParentFile());
        files.remove(input);
        assertEquals(1, files.size());
        File out = files.get(0);
        assertEditorReopenedOn(screen, editor, out);
        return out;
    }
}
