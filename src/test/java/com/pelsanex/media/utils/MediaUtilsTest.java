/*
 * Tests MediaUtils against a content provider registered under MediaStore.AUTHORITY, so its
 * media-store queries land on MediaRows. Every query gets a MatrixCursor whose columns are exactly
 * the projection asked for. Each query also records its selection string, so the tests can check
 * both the mapping into Song and Album and the filter that MediaUtils sends. With empty set, the
 * cursor has no rows, and all three list methods then return null, not an empty list. A second
 * test shows that formatTime keeps counting minutes past 60.
 */
package com.pelsanex.media.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelsanex.media.model.Album;
import com.pelsanex.media.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Test-side stand-in for the device's media store: one row per query unless empty is set,
     * holding the values named in ROW and null in every other column.
     */
    public static class MediaRows extends ContentProvider {
        /**
         * A flat list of alternating column name and value: a column's value sits right after its
         * name. For example, a projection of DATA and DURATION gets the row {"/music/a.mp3",
         * 65000}.
         */
        static final List<Object> ROW = Arrays.asList(MediaStore.Audio.Media._ID, 3, MediaStore.Audio.Media.DATA, "/music/a.mp3",
                MediaStore.Audio.Media.DURATION, 65000, MediaStore.Audio.Albums.ALBUM, "Songs",
                MediaStore.Audio.Albums.FIRST_YEAR, 1999, MediaStore.Audio.Albums.NUMBER_OF_SONGS, 12);
        /**
         * These are static because Robolectric creates the provider instance itself, so the tests
         * can reach it only through the class. selection keeps the last query's value.
         */
        static boolean empty;
        static String selection;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MediaRows.selection = selection;
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!empty) {
                // The projection sets the row's width, so a query with a null projection fails
                // here when rows are wanted.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    int at = ROW.indexOf(projection[i]);
                    // Any column missing from ROW gets null. This is why album.artist reads "null"
                    // in the test.
                    row[i] = at < 0 ? null : ROW.get(at + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void rowsBecomeSongsAndAlbums() {
        // Registering under the media store authority makes MediaStore URIs resolve to MediaRows
        // for the rest of the test.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        MediaRows.empty = false;
        Song song = MediaUtils.getAudioList(app).get(0);
        assertEquals("is_music=1", MediaRows.selection);
        // The three fields are joined into one string, so a mismatch shows all of them at once.
        assertEquals(3 + " /music/a.mp3 " + 65000, song.getId() + " " + song.getPath() + " " + song.getDuration());
        // MediaRows ignores the album id, so the single row gives a list of one. Only the recorded
        // selection shows that 7 was passed.
        assertEquals(1, MediaUtils.getAlbumSongList(app, 7).size());
        assertEquals("album_id = 7", MediaRows.selection);
        Album album = MediaUtils.getAlbumList(app).get(0);
        assertEquals("3 Songs 1999 12 null", album.id + " " + album.title + " " + album.minYear + " " + album.songCount + " " + album.artist);

        MediaRows.empty = true;
        assertNull(MediaUtils.getAudioList(app));
        assertNull(MediaUtils.getAlbumSongList(app, 7));
        assertNull(MediaUtils.getAlbumList(app));
    }

    @Test
    public void formatTimeGivesMinutesAndSeconds() {
        // 65000 ms is 65 s, which is 1 min 5 s. 3725000 ms is 3725 s, which is 62 min 5 s, shown
        // as "62:05" with no hours field.
        assertEquals("01:05", MediaUtils.formatTime(65000));
        assertEquals("62:05", MediaUtils.formatTime(3725000));
    }
}
