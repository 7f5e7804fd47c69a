package com.belrotor.videokitnew.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The phone's MediaMetadataRetriever, for the host: it reads any real file it is given, by path
 * or by open file descriptor, as the phone's media framework does. Its metadata comes from
 * Debian's ffprobe, and its frame at any time asked from Debian's ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private File file;

    @Implementation
    protected void setDataSource(String path) {
        if (!new File(path).isFile()) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
        file = new File(path);
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        setDataSource(uri.getPath());
    }

    /** The file behind an open descriptor, as the process's descriptor table names it. */
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        int number = ReflectionHelpers.getField(fd, "fd");
        try {
            setDataSource(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).toString());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(Math.round(Host.duration(file) * 1000));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video("width");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video("height");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                if (video("width") == null) {
                    return null;
                }
                // ffprobe gives the display matrix's turn counterclockwise, Android clockwise.
                String turn = Host.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream_side_data=rotation", "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()).trim();
                return String.valueOf(turn.isEmpty() ? 0 : (360 - Math.round(Float.parseFloat(turn)) % 360) % 360);
            default:
                return null;
        }
    }

    private String video(String entry) {
        String value = Host.probe(file, "v:0", entry);
        return value.isEmpty() ? null : value;
    }

    /** The frame at the time asked; a negative time asks for any frame, the first is given. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return Host.frame(file, Math.max(timeUs, 0) / 1e6);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return getFrameAtTime(timeUs, option);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    /** The frame, scaled to fit the size asked with its aspect ratio kept. */
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }
}
