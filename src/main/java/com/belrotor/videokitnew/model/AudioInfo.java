/*
 * Holds one audio item's metadata as plain fields filled through setters. Duration, creation time
 * and artist can be set but have no getter here, so only path, name, album and album id can be
 * read back.
 */
package com.belrotor.videokitnew.model;

public class AudioInfo {
    /**
     * Every field keeps its Java default until its setter runs: null for the strings and 0 for
     * duration and album id.
     */
    private long duration;
    private String audioPath;
    private String createTime;
    private String audioName;
    private String album;
    private long albumId;
    private String artist;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
