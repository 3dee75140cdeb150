/*
 * Keeps a single process-wide player that works through a list of songs on the main looper.
 * setTotalList starts a list, and playCurrent creates and prepares one MediaPlayer per song. start
 * schedules a once-a-second progress task and a one-shot willFinish task, and onCompletion frees
 * the player and moves to the next song or reports onFinish. Every state change goes through
 * notifyState, which records mState and tells each Callback the current song and endSec; release
 * is the one place players are freed and tasks removed. mList, mIndex, mKey, mPlayer and mState
 * are shared by all of these, and the key guards pause and stop.
 */
package com.pelsanex.media.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelsanex.media.manager.ruler.Rule;
import com.pelsanex.media.model.Album;
import com.pelsanex.media.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one list of songs after another with a MediaPlayer, one list per key at a time.
 * Seconds passed to the callbacks count each song as its whole seconds (duration / 1000), so the
 * list's position is the sum of the earlier songs' seconds plus the position in the song.
 */
public class PlayManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayManager";
    /**
     * These are the values passed to onPlayStateChanged; STATE_PAUSED is also what lets
     * setTotalList resume instead of restarting.
     */
    public static final int STATE_ERROR = -1, STATE_INITIALIZED = 1, STATE_STARTED = 4, STATE_PAUSED = 5,
            STATE_STOPPED = 6, STATE_COMPLETED = 7, STATE_RELEASED = 8;
    /**
     * willFinish comes this long before a song's end.
     */
    private static final int WILL_FINISH_MS = 1000;
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PlayManager sManager;

    /**
     * Tied to the main looper, so the progress and willFinish ticks run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both lists are iterated through copies, so a callback may register another during a
     * notification without a ConcurrentModificationException.
     */
    private final List<ProgressCallback> mProgressCallbacks = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private List<Song> mList;
    private String mKey;
    private int mIndex;
    private MediaPlayer mPlayer;
    /**
     * No player exists until a list is set.
     */
    private int mState = STATE_RELEASED;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // Reads mList and mIndex when it fires; release and pause remove this task, so it runs
            // only while a player exists.
            Song song = mList.get(mIndex);
            for (ProgressCallback callback : new ArrayList<>(mProgressCallbacks)) {
                callback.onProgress(mPlayer.getCurrentPosition() / 1000, song.getDuration() / 1000, song, endSec());
            }
            // Reposts itself every second until stopTasks removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Fires at most once per start; pause and release remove it, and start posts it again with a
     * delay recomputed from the position.
     */
    private final Runnable mWillFinishTask = () -> {
        Song song = mList.get(mIndex);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.willFinish(mPlayer.getCurrentPosition() / 1000, song.getDuration() / 1000, song, endSec());
        }
    };

    private PlayManager() {
    }

    public static synchronized PlayManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new PlayManager();
        }
        return sManager;
    }

    /**
     * Plays the key's list from its first song, or resumes it where it was paused.
     */
    public void setTotalList(List<Song> list, String key) {
        // Resumes only when the same list object (identity, not equals) comes back under the same
        // key while paused; any other call restarts from the first song, even for the same key.
        if (mState == STATE_PAUSED && key.equals(mKey) && list == mList) {
            start();
            return;
        }
        // The old player is freed before the list is checked, so a null or empty list still stops
        // what was playing.
        release();
        if (list == null || list.isEmpty()) {
            return;
        }
        mList = list;
        mKey = key;
        mIndex = 0;
        playCurrent();
    }

    /**
     * Back to the first song: the next setTotalList starts there.
     */
    public void initSong() {
        // Only the index is reset, and mList and mKey stay; releasing a paused player moves the
        // state to STATE_RELEASED, so the next setTotalList starts over instead of resuming.
        release();
        mIndex = 0;
    }

    public void pause(String key) {
        // Only a started player under the caller's key pauses; calling this while paused or with
        // another key does nothing.
        if (mState == STATE_STARTED && key.equals(mKey)) {
            mPlayer.pause();
            // Stopping the tasks freezes progress reports until start posts them again.
            stopTasks();
            notifyState(STATE_PAUSED);
        }
    }

    public void stop(String key) {
        // Unlike pause this checks no state, only that a player exists, so after release the call
        // does nothing.
        if (mPlayer != null && mKey.equals(key)) {
            mPlayer.stop();
            // STOPPED is reported before release, so listeners see STOPPED and then RELEASED.
            notifyState(STATE_STOPPED);
            release();
        }
    }

    public void registerProgressCallback(ProgressCallback callback) {
        // contains uses equals, so a callback registered twice is still notified once.
        if (!mProgressCallbacks.contains(callback)) {
            mProgressCallbacks.add(callback);
        }
    }

    public void registerCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    private void playCurrent() {
        // The previous player was already released by setTotalList or onCompletion, so only one
        // MediaPlayer exists at a time.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            mPlayer.setDataSource(mList.get(mIndex).getPath());
            // INITIALIZED is reported between setDataSource and prepare, which blocks the calling
            // thread until the file is ready.
            notifyState(STATE_INITIALIZED);
            mPlayer.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mList.get(mIndex).getPath(), e);
            notifyState(STATE_ERROR);
            release();
            return;
        }
        start();
    }

    private void start() {
        mPlayer.start();
        notifyState(STATE_STARTED);
        mHandler.postDelayed(mProgressTask, 1000);
        // Once a song: on its first start, or on a resume that comes before that point.
        int position = mPlayer.getCurrentPosition();
        int left = mList.get(mIndex).getDuration() - position;
        // A 200000 ms song started at 0 posts willFinish after 199000 ms; resumed at 150000 ms it
        // posts after 49000 ms; resumed at 199500 ms nothing is posted; a song under a second
        // started at 0 posts it with delay 0.
        if (position == 0 || left > WILL_FINISH_MS) {
            mHandler.postDelayed(mWillFinishTask, Math.max(0, left - WILL_FINISH_MS));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reported while mList and mIndex still point at the finished song.
        notifyState(STATE_COMPLETED);
        Song song = mList.get(mIndex);
        // Taken before mIndex moves, so for the last song it is the seconds of the whole list.
        int sum = endSec();
        release();
        // In a 3-song list, completing songs 0 and 1 moves on, while completing song 2 (2 + 1 is
        // not below 3) calls onFinish.
        if (mIndex + 1 < mList.size()) {
            mIndex++;
            playCurrent();
        } else {
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onFinish(song, sum);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        notifyState(STATE_ERROR);
        release();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void release() {
        stopTasks();
        // The null check makes release repeatable: a second call only removes tasks and announces
        // nothing.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            notifyState(STATE_RELEASED);
        }
    }

    private void stopTasks() {
        // Removing the queued runnables keeps them from touching a released or null player.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.removeCallbacks(mWillFinishTask);
    }

    /**
     * Seconds of the list up to the end of the current song.
     */
    private int endSec() {
        int sum = 0;
        // Each song is cut to whole seconds before summing: 2500 ms and 3999 ms give 2 + 3 = 5,
        // not 6.
        for (int i = 0; i <= mIndex; i++) {
            sum += mList.get(i).getDuration() / 1000;
        }
        return sum;
    }

    private void notifyState(int state) {
        mState = state;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            // Needs a list to be set; release calls this only when a player exists, and a player
            // exists only after a list is set.
            callback.onPlayStateChanged(state, mList.get(mIndex), endSec());
        }
    }

    public interface ProgressCallback {
        /**
         * partSec: position in the song; duration: the song's seconds; sum: seconds up to its end.
         */
        void onProgress(int partSec, int duration, Song song, int sum);
    }

    public interface Callback {
        void onPlayListPrepared(List<Song> list);

        void onAlbumListPrepared(List<Album> list);

        /**
         * endSec: seconds of the list up to the end of the song.
         */
        void onPlayStateChanged(int state, Song song, int endSec);

        void onShutdown();

        void onPlayRuleChanged(Rule rule);

        /**
         * After the last song; sum is the list's seconds.
         */
        void onFinish(Song song, int sum);

        /**
         * Shortly before the song ends. sum: position in the song; partSec: the song's seconds;
         * index: seconds of the list up to its end.
         */
        void willFinish(int sum, int partSec, Song song, int index);
    }
}
