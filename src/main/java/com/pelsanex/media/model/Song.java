/*
 * Immutable song record; PlayManager reads its path to play and its duration to count seconds and
 * time willFinish. It is built either directly or from a Bundle of media columns, and the Bundle
 * form always leaves attr null.
 */
package com.pelsanex.media.model;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * One audio file: its id, path, length in milliseconds and the category it was downloaded for.
 */
public class Song {
    private final int id;
    private final String path;
    private final int duration;
    private final String attr;

    public Song(int id, String path, int duration, String attr) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.attr = attr;
    }

    /**
     * From the MediaStore columns that MediaUtils copies into the Bundle; absent ones give 0 or null.
     */
    public Song(Bundle bundle) {
        this(bundle.getInt(MediaStore.Audio.Media._ID), bundle.getString(MediaStore.Audio.Media.DATA),
                bundle.getInt(MediaStore.Audio.Media.DURATION), null);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        // In milliseconds; PlayManager divides by 1000 and drops the remainder.
        return duration;
    }

    public String getAttr() {
        return attr;
    }
}
