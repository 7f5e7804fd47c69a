/*
 * Tests the screen that lays a device track under the video, using a media store filled in setUp.
 * Four audio rows are added, but two are spoiled: one has zero duration and one points at a
 * missing file. Only the other two should be listed. The video and the editor are opened next, and
 * the music screen last, so that its list loads from the prepared store. playSong taps the second
 * row; both save tests call it first.
 */
package com.belrotor.videokitnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.host.FakeMediaStore;
import com.belrotor.videokitnew.host.Host;
import com.belrotor.videokitnew.view.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private File videos;
    private File video;
    private File song;
    private Slow_EditorActivity editor;
    /**
     * Kept in a field because playSong and the tests read its views; in setUp a local File named
     * music hides it, hence this.music there.
     */
    private Slow_AddMusicActivity music;

    @Before
    public void setUp() {
        FakeMediaStore store = Host.setUp();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        File tune = Host.makeAudio(new File(music, "tune.mp3"), 3);
        song = Host.makeAudio(new File(music, "song.mp3"), 5);
        Host.addToMediaStore(store, tune, false, "Album A", "Artist A");
        Host.addToMediaStore(store, song, false, "Album B", "Artist B");
        // Left out: a row of zero duration, and one whose file is gone.
        Host.addToMediaStore(store, tune, false, "Album C", "Artist C");
        // Rows are indexed in the order they were added, so index 2 is the Album C copy of tune
        // and index 3 is the Album D copy of song.
        store.rows("audio").get(2).put(MediaStore.Audio.AudioColumns.DURATION, 0);
        Host.addToMediaStore(store, song, false, "Album D", "Artist D");
        store.rows("audio").get(3).put(MediaStore.Audio.AudioColumns.DATA, new File(music, "gone.mp3").getPath());

        videos = new File(Environment.getExternalStorageDirectory(), "VideoKit/Video");
        // The file name keeps its space, so the save is exercised on a path that contains a space.
        video = Host.makeVideo(new File(videos, "default video.mp4"), 320, 240, 4);
        editor = Host.start(Slow_EditorActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
        this.music = Host.start(Slow_AddMusicActivity.class, new Intent().putExtra("VideoPath", video.getPath()));
    }

    private void playSong() {
        RecyclerView list = music.findViewById(R.id.audio_recyclerview);
        // Index 1 is song.mp3 (Album B), the 5 s track; tune.mp3 sits at index 0.
        list.getChildAt(1).performClick();
        Host.idle();
    }

    @Test
    public void listsTheDevicesTracksAndPlaysATappedOne() {
        RecyclerView list = music.findViewById(R.id.audio_recyclerview);
        // Only the two sound rows are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Album B", ((TextView) list.getChildAt(1).findViewById(R.id.row_album)).getText().toString());
        playSong();
        assertEquals("song.mp3", ((TextView) music.findViewById(R.id.song_name)).getText().toString());
        // The play/stop label reads isPlaying once playback has started.
        assertEquals("isPlaying", ((TextView) music.findViewById(R.id.play_stop)).getText().toString());

        // Closing the screen releases the player and ends the polling of its position.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(music);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void savePutsTheTrackFromTheChosenStartUnderTheVideo() {
        playSong();
        ((VideoSliceSeekBar) music.findViewById(R.id.seek_bar)).setLeftProgress(2000);
        music.findViewById(R.id.btn_save).performClick();
        Host.idle();

        File out = Host.savedOutput(music, editor, video);
        // The output must carry both kinds of stream, so the first video stream and the first
        // audio stream are each probed for their type.
        assertEquals("video", Host.probe(out, "v:0", "codec_type"));
        assertEquals("audio", Host.probe(out, "a:0", "codec_type"));
        // The track's last 3 s from its second 2, cut to the shorter of the two.
        assertEquals(3.0, Host.duration(out), 0.3);
        assertFalse(video.exists());
        // The cut of the track written to VideoKit/audio/temp.mp3 must not outlive the save.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VideoKit/audio/temp.mp3").exists());
    }

    @Test
    public void saveWithTheTrackPausedAsksForATrack() {
        playSong();
        // After the pause the save only warns: the video folder still holds just the input, and no
        // screen is started.
        music.findViewById(R.id.btn_paly_pause).performClick();
        music.findViewById(R.id.btn_save).performClick();
        Host.idle();
        assertEquals("Select Audio File.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.listFiles(videos).size());
        assertNull(shadowOf(music).getNextStartedActivity());
    }
}
