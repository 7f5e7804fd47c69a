/*
 * Wraps one video path in a single public, mutable field.
 */
package com.belrotor.videokitnew.model;

public class VideoModel {
    public String path;

    public VideoModel(String path) {
        this.path = path;
    }
}
