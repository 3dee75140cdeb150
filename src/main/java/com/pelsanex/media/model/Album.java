/*
 * Immutable album record whose public final fields are set once by the constructor; lists of it
 * travel through PlayManager.Callback.onAlbumListPrepared.
 */
package com.pelsanex.media.model;

/**
 * One row of MediaStore's album table.
 */
public class Album {
    public final int id;
    public final int minYear;
    public final int maxYear;
    public final int songCount;
    public final String title;
    public final String albumKey;
    public final String artist;
    public final String coverArt;

    public Album(int id, int minYear, int maxYear, int songCount, String title, String albumKey, String artist, String coverArt) {
        this.id = id;
        this.minYear = minYear;
        this.maxYear = maxYear;
        this.songCount = songCount;
        this.title = title;
        this.albumKey = albumKey;
        this.artist = artist;
        this.coverArt = coverArt;
    }
}
