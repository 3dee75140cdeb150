/*
 * Reads audio metadata from the external MediaStore, turns rows into Song and Album objects, and
 * formats millisecond durations as mm:ss. Song queries share one projection, AUDIO_KEYS, which the
 * private cursor reader also walks to fill one Bundle per row, so both always cover the same
 * columns. Every query method closes its cursor and returns null rather than an empty list when no
 * rows match.
 */
package com.pelsanex.media.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.pelsanex.media.model.Album;
import com.pelsanex.media.model.Song;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {
    @SuppressWarnings("unused")
    private static final String TAG = "MediaUtils";
    /**
     * Pads each time part to at least two digits, so 5 becomes 05.
     */
    public static final DecimalFormat FORMAT = new DecimalFormat("00");
    /**
     * Serves both as the query projection and as the Bundle keys in getAudioList, so adding a
     * column here also adds it to every Song's Bundle.
     */
    public static final String[] AUDIO_KEYS = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST_KEY, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_PODCAST,
            MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA};

    public static final String[] ALBUM_COLUMNS = { BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.ALBUM_KEY, MediaStore.Audio.AlbumColumns.ALBUM_ART,
            MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, MediaStore.Audio.AlbumColumns.FIRST_YEAR, MediaStore.Audio.AlbumColumns.LAST_YEAR };

    public static final String[] ARTIST_COLUMNS = {BaseColumns._ID, MediaStore.Audio.ArtistColumns.ARTIST,
            MediaStore.Audio.ArtistColumns.ARTIST_KEY, MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS};


    /**
     * Builds the selection by joining the int id into the clause, e.g. ALBUM_ID = 7; an album with
     * no songs yields null.
     */
    public static List<Song> getAlbumSongList(Context context, int albumId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_KEYS,
                MediaStore.Audio.Media.ALBUM_ID + " = " + albumId, null, null);
        return getAudioList(cursor);
    }
    /**
     * Returns one Album per MediaStore album row, reading years, song count, title, key, artist
     * and cover path by column name; null when the store has no albums.
     */
    public static List<Album> getAlbumList(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS, null, null, null);
        List<Album> albumList = null;
        if (cursor.getCount() > 0) {
            albumList = new ArrayList<Album>();
            Album album = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                int minyear = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR));
                int maxyear = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.LAST_YEAR));
                int numsongs = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                String album_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String album_key = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                String coverart = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                album = new Album(id, minyear, maxyear, numsongs, album_title, album_key, artist, coverart);
                albumList.add(album);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return albumList;
    }

    /**
     * Keeps only rows whose is_music column equals 1.
     */
    public static List<Song> getAudioList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_KEYS,
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        return getAudioList(cursor);
    }

    /**
     * Copies every AUDIO_KEYS column of each row into a Bundle under its column name, picking the
     * put method from the cell's runtime type, then builds a Song from it; the cursor is closed
     * here, so callers must not reuse it.
     */
    private static List<Song> getAudioList(Cursor cursor) {
        List<Song> songList = null;
        Song song;
        if (cursor.getCount() > 0) {
            songList = new ArrayList<Song>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bundle bundle = new Bundle();
                for (int i = 0; i < AUDIO_KEYS.length; i++) {
                    String key = AUDIO_KEYS[i];
                    int columnIndex = cursor.getColumnIndex(key);
                    int type = cursor.getType(columnIndex);
                    switch (type) {
                        // Null cells are left out, so those keys are absent from the Bundle; blob
                        // cells match no case and are dropped as well.
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            bundle.putInt(key, cursor.getInt(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            bundle.putFloat(key, cursor.getFloat(columnIndex));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            bundle.putString(key, cursor.getString(columnIndex));
                    }
                }
                song = new Song(bundle);
                songList.add(song);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return songList;
    }

    /**
     * Truncates to whole seconds, so 125999 ms gives 2 minutes and 5 seconds, "02:05", and an hour
     * or more shows as minutes, such as "65:00".
     */
    public static String formatTime(int millis) {
        int minute = millis / 1000 / 60;
        int second = millis / 1000 % 60;
        return FORMAT.format(minute) + ":" + FORMAT.format(second);
    }

}
