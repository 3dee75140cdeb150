/*
 * Lets uni-app JavaScript download named audio lists and play them. download parses a JSON array
 * into MusicBean entries, fetches each url in order into a folder named by the key, reads each
 * file's duration, and stores the resulting Song list under that key. play hands the stored list
 * to PlayManager. This module then turns PlayManager's progress and state callbacks into JSON
 * events for JavaScript. Results go to callbacks saved by downloadCallback and playCallback, so
 * those must be registered before the matching events arrive. One MediaMetadataRetriever is shared
 * by every download and released when the activity is destroyed.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.pelsanex.media.manager.PlayManager;
import com.pelsanex.media.manager.ruler.Rule;
import com.pelsanex.media.model.Album;
import com.pelsanex.media.model.Song;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerModule extends UniModule implements PlayManager.ProgressCallback, PlayManager.Callback {
    String TAG = "TestModule";

    /**
     * Key of the list last passed to play; every playback event below looks up its JavaScript
     * callback with it, so events always go to the most recently played list.
     */
    public String key;
    //保存多个音频列表
    private HashMap<String, List<Song>> mSongs = new HashMap<>();
    /**
     * Download callbacks sit under the bare key and playback callbacks under "play" plus the key,
     * so one key can hold both without one replacing the other.
     */
    private HashMap<String, UniJSCallback> mCallbacks = new HashMap<>();
    /**
     * Each list gets a subfolder named by its key under the library's default save root; the
     * trailing separator lets the key be appended directly.
     */
    private String downloadDir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator;

    /**
     * Created once in the constructor and reused for every downloaded file of every list until
     * onActivityDestroy releases it.
     */
    private MediaMetadataRetriever mmr;
    private List<Integer> mSongTime;

    public PlayerModule() {
        mmr = new MediaMetadataRetriever();
    }

    @UniJSMethod(uiThread = true)
    public void download(String key, JSONArray jsonArray) {
        if (jsonArray != null) {
            // Round-trips the array through its JSON text so fastjson can map url, attr and length
            // onto MusicBean; a null array starts nothing and sends no callback.
            List<MusicBean> musicBeans = JSONObject.parseArray(jsonArray.toJSONString(), MusicBean.class);
            downloadMusic(key, musicBeans);
        }
    }

    @UniJSMethod(uiThread = true)
    public void play(String key) {
        // Stored before playback starts so that the progress and state events that follow are sent
        // to this list's play callback.
        this.key = key;
        // Null when no download for this key has stored a list yet; it is passed on to PlayManager
        // unchanged.
        List<Song> songs = mSongs.get(key);
        PlayManager.getInstance(mUniSDKInstance.getContext()).setTotalList(songs, key);
    }

    @UniJSMethod(uiThread = true)
    public void pause(String key) {
        PlayManager.getInstance(mUniSDKInstance.getContext()).pause(key);
    }

    @UniJSMethod(uiThread = true)
    public void stop(String key) {
        PlayManager.getInstance(mUniSDKInstance.getContext()).stop(key);
    }

    @UniJSMethod(uiThread = true)
    public void downloadCallback(String key, UniJSCallback callback) {
        // A later call with the same key replaces the earlier callback; downloadMusic's success
        // and error results arrive here and keep it alive for repeated use.
        mCallbacks.put(key, callback);
        Log.e(TAG, "testAsyncFunc--" + key);
    }

    @UniJSMethod(uiThread = true)
    public void playCallback(String key, UniJSCallback callback) {
        mCallbacks.put("play" + key, callback);
        // Runs on every playCallback call: PlayManager is prepared before this module registers
        // for progress and state events.
        PlayManager.getInstance(mUniSDKInstance.getContext()).initSong();
        PlayManager.getInstance(mUniSDKInstance.getContext()).registerProgressCallback(this);
        PlayManager.getInstance(mUniSDKInstance.getContext()).registerCallback(this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.e(TAG, "-- onActivityDestroy");
        // Stops the list last passed to play, then frees the shared retriever, which no later
        // download can use.
        PlayManager.getInstance(mUniSDKInstance.getContext()).stop(key);
        try {
            mmr.release();
        } catch (IOException e) {
            Log.e(TAG, "-- release failed", e);
        }
    }

    private void downloadMusic(String key, List<MusicBean> list) {
        //判断是否已经下载过
        List<Song> downloadList = mSongs.get(key);
        // A key whose list is already stored is not fetched again, and no callback is sent for
        // that call.
        if (downloadList != null) {
            return;
        }
        // Rejects keys that resolve outside downloadDir, for example one climbing up with ".."
        // segments.
        if (!isInDownloadDir(key)) {
            Log.e(TAG, "invalid download key--" + key);
            return;
        }
        //下载
        List<BaseDownloadTask> tasks = new ArrayList<>();
        FileDownloadListener downloadListener = createListener(key, list);
        // Tags start at 1: the first url gets tag 1 and is saved as key/1.mp3, the second as
        // key/2.mp3, and completed maps a tag back to list index tag minus 1.
        int i = 0;
        for (MusicBean music : list) {
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(music.url);
            tasks.add(task.setTag(++i).
                    setPath(downloadDir + key + File.separator + i + ".mp3"));
        }
        // One listener serves the whole queue. downloadSequentially runs the tasks one after
        // another, and setCallbackProgressTimes(1) caps progress callbacks per task at one.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
        queueSet.setCallbackProgressTimes(1).downloadSequentially(tasks).start();
    }

    private boolean isInDownloadDir(String key) {
        try {
            // Both canonical paths end with a separator, so a sibling folder whose name only
            // begins with the base folder's name, such as root2 beside root, fails the prefix
            // test.
            String base = new File(downloadDir).getCanonicalPath() + File.separator;
            String target = new File(downloadDir + key).getCanonicalPath() + File.separator;
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    private FileDownloadListener createListener(final String key, final List<MusicBean> list) {
        mSongTime = new ArrayList<>();
        return new FileDownloadListener() {
            // Each download call counts and collects its own songs, so lists that download at the
            // same time stay apart.
            private final List<Song> mList = new ArrayList<>();
            //音频数量
            private long finalCounts;
            //音频总数
            private final int totalCounts = list.size();

            @Override
            protected boolean isInvalid() {
                // Once the hosting activity is finishing, FileDownloader treats this listener as
                // invalid and stops delivering callbacks to it.
                return ((Activity) mUniSDKInstance.getContext()).isFinishing();
            }

            @Override
            protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes,
                                    int totalBytes) {
            }

            @Override
            protected void completed(final BaseDownloadTask task) {
                // Tag 1 reads list element 0, matching the numbering set in downloadMusic.
                MusicBean musicBean = list.get((Integer)
                        task.getTag() - 1);
                int duration;
                try {
                    mmr.setDataSource(task.getTargetFilePath());
                    String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration = Integer.parseInt(time);
                } catch (RuntimeException e) {
                    // A file that is not audio, or has no duration, is reported as a failed task.
                    error(task, e);
                    return;
                }
                // The song number is the count of ended tasks, not the tag. If one task has
                // already ended by error and this is the second task to end, the song is numbered
                // 2.
                finalCounts++;
                //序号，文件绝对路径，时长(毫秒)，分类
                Song song = new Song((int) finalCounts, task.getTargetFilePath(), duration, musicBean.attr);
                mList.add(song);
                ended();
            }

            /**
             * Once the last task has ended, however it ended, stores the songs that downloaded and
             * sends success. A list with no song downloaded is not stored, so it can be asked again.
             */
            private void ended() {
                // Example: three urls, one fails and two complete with 180000 and 200000 ms. The
                // third task to end makes finalCounts 3, so both songs are stored and success
                // reports 380 seconds.
                if (finalCounts == totalCounts && !mList.isEmpty()) {
                    mSongs.put(key, mList);
                    int result = 0;
                    for (int i = 0; i < mList.size(); i++) {
                        result += mList.get(i).getDuration();
                    }
                    UniJSCallback uniJSCallback = mCallbacks.get(key);
                    JSONObject params = new JSONObject();
                    params.put("state", "success");
                    // Milliseconds are summed before a single division. Two songs of 1500 ms
                    // report 3 seconds, where dividing each song first would give 2.
                    params.put("duration", result / 1000);
                    uniJSCallback.invokeAndKeepAlive(params);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A paused task counts as ended without sending an error, so the list can still
                // finish with the songs that did complete.
                finalCounts++;
                ended();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Counted before ended() so a failing last task still lets the others be stored.
                // Each failure, including a metadata failure passed on from completed, sends its
                // own error result, and a success may still follow.
                finalCounts++;
                UniJSCallback uniJSCallback = mCallbacks.get(key);
                JSONObject params = new JSONObject();
                params.put("state", "error");
                uniJSCallback.invokeAndKeepAlive(params);
                ended();
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // FileDownloader calls warn when an identical task is already pending or running;
                // it is counted and reported the same way as an error.
                finalCounts++;
                UniJSCallback uniJSCallback = mCallbacks.get(key);
                JSONObject params = new JSONObject();
                params.put("state", "error");
                uniJSCallback.invokeAndKeepAlive(params);
                ended();
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }
        };

    }

    /**
     * sum minus duration is where the current song begins, and adding partSec gives the position
     * in the whole list: sum 300, duration 120 and partSec 30 give sec 210.
     */
    @Override
    public void onProgress(int partSec, int duration, Song song, int sum) {
        //当前播放时长秒
        int sec = sum - duration + partSec;
        JSONObject data = new JSONObject();
        JSONObject object = new JSONObject();
        data.put("partSec", partSec);
        data.put("sec", sec);
        data.put("index", song.getId());
        data.put("attr", song.getAttr());
        object.put("playSecond", data);
        mCallbacks.get("play" + key).invokeAndKeepAlive(object);
        Log.e(TAG, "partSec--" + partSec + "duration--" + duration + "index--" + song.getId() + "sec--" + sec + "sum--" + sum);
    }

    /**
     * Sends allPlayFinished, giving the last song's full length in seconds as partSec and sum as
     * the overall position.
     */
    @Override
    public void onFinish(Song song, int sum) {
        Log.e(TAG, "onFinish");
        JSONObject data = new JSONObject();
        JSONObject object = new JSONObject();
        data.put("partSec", song.getDuration() / 1000);
        data.put("sec", sum);
        data.put("index", song.getId());
        data.put("attr", song.getAttr());
        object.put("allPlayFinished", data);
        mCallbacks.get("play" + key).invokeAndKeepAlive(object);
    }

    /**
     * Sends partWillEnd with sec equal to index minus partSec plus sum: index 115, partSec 5 and
     * sum 180 give 290.
     */
    @Override
    public void willFinish(int sum, int partSec, Song song, int index) {
        Log.e(TAG, "willFinish" + System.currentTimeMillis());
        JSONObject data = new JSONObject();
        JSONObject object = new JSONObject();
        data.put("partSec", partSec);
        data.put("sec", index - partSec + sum);
        data.put("index", song.getId());
        data.put("attr", song.getAttr());
        object.put("partWillEnd", data);
        mCallbacks.get("play" + key).invokeAndKeepAlive(object);
    }

    /**
     * Album, play list, rule and shutdown notifications are accepted and ignored.
     */
    @Override
    public void onAlbumListPrepared(List<Album> list) {
    }

    @Override
    public void onPlayListPrepared(List<Song> list) {
    }

    /**
     * startSec subtracts the song's length, held in milliseconds and cut to whole seconds, from
     * endSec: endSec 300 with a 120000 ms song gives 180.
     */
    @Override
    public void onPlayStateChanged(int playerState, Song song, int endSec) {
        UniJSCallback uniJSCallback = mCallbacks.get("play" + key);
        //总时长，播放时长-single duration
        int startSec = endSec - song.getDuration() / 1000;
        JSONObject data = new JSONObject();
        JSONObject object = new JSONObject();
        // 播放器状态值：-1 错误，1 初始化，4 开始，5 暂停，6 停止，7 完成，8 释放
        switch (playerState) {
            case PlayManager.STATE_ERROR:
                Log.e(TAG, "STATE_ERROR");
                // An error carries only a marker string, with no song or position.
                object.put("playError", "playError");
                uniJSCallback.invokeAndKeepAlive(object);
                break;
            // Initialized, paused, stopped and released states are only logged; nothing is sent to
            // JavaScript for them.
            case PlayManager.STATE_INITIALIZED:
                Log.e(TAG, "STATE_INITIALIZED");
                break;
            case PlayManager.STATE_STARTED:
                Log.e(TAG, "STATE_STARTED");
                data.put("partSec", 0);
                data.put("sec", startSec);
                data.put("index", song.getId());
                data.put("attr", song.getAttr());
                object.put("partBeginPlay", data);
                uniJSCallback.invokeAndKeepAlive(object);
                break;
            case PlayManager.STATE_PAUSED:
                Log.e(TAG, "STATE_PAUSED");
                break;
            case PlayManager.STATE_STOPPED:
                Log.e(TAG, "STATE_STOPPED");
                break;
            case PlayManager.STATE_COMPLETED:
                Log.e(TAG, "STATE_COMPLETED" + System.currentTimeMillis());
                // Completion reports the whole song length as partSec and endSec as the list
                // position, the counterpart of partBeginPlay's 0 and startSec.
                data.put("partSec", song.getDuration() / 1000);
                data.put("sec", endSec);
                data.put("index", song.getId());
                data.put("attr", song.getAttr());
                object.put("partFinished", data);
                uniJSCallback.invokeAndKeepAlive(object);
                break;
            case PlayManager.STATE_RELEASED:
                Log.e(TAG, "STATE_RELEASED");
                break;
        }
    }

    @Override
    public void onPlayRuleChanged(Rule rule) {

    }

    @Override
    public void onShutdown() {
    }
}
