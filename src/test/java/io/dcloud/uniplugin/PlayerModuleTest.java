/*
 * Tests PlayerModule's downloading and playback through PluginHost against a local HTTP server.
 * The server holds "/1", "/2" and "/broken", which answers 500. Download callbacks append to
 * downloads and play callbacks to events. Each event is a JSON object with one key, the event
 * name, and names() joins these names in order. Before each download, durations are registered on
 * the media shadows under the saved paths, because the served bytes are not audio. Playback moves
 * only as the main looper is idled, so event timing follows looper time, not the wall clock.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.pelsanex.media.manager.PlayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {
    private static final byte[] ONE = "first song".getBytes();
    private static final byte[] TWO = "second song".getBytes();
    /**
     * This is a mutable copy because Map.of rejects the null added in startPlugin, and one test
     * removes an entry. The server reads this same map, so those changes take effect while it
     * runs.
     */
    private final Map<String, byte[]> files = new HashMap<>(Map.of("/1", ONE, "/2", TWO));
    private final List<JSONObject> downloads = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private Activity page;
    private PlayerModule module;
    private String base;

    @Before
    public void startPlugin() throws Exception {
        // Clears the static sManager, so no PlayManager left by an earlier test carries over into
        // this one.
        ReflectionHelpers.setStaticField(PlayManager.class, "sManager", null);
        files.put("/broken", null);
        base = Host.serve(files);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = PluginHost.start(page);
    }

    private JSONArray list(String... paths) {
        JSONArray list = new JSONArray();
        for (String path : paths) {
            // Each item gets attr "attr" plus its path, so "/2" becomes "attr/2". assertEvent
            // relies on this.
            list.add(JSON.parseObject("{\"url\":\"" + base + path + "\",\"attr\":\"attr" + path + "\",\"length\":1.5}"));
        }
        return list;
    }

    private static String saved(String key, int number) {
        // Song numbers start at 1: saved("lesson", 2) is the root + "/lesson/2.mp3".
        return FileDownloadUtils.getDefaultSaveRootPath() + File.separator + key + File.separator + number + ".mp3";
    }

    /**
     * Starts downloading the served files under the key, their lengths known to the media shadows.
     */
    private void start(String key, int... durations) {
        String[] paths = new String[durations.length];
        for (int i = 0; i < durations.length; i++) {
            paths[i] = "/" + (i + 1);
            // Song i + 1 is served from "/" + (i + 1) and saved under that number, so its duration
            // must be registered under the same path.
            ShadowMediaMetadataRetriever.addMetadata(saved(key, i + 1), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durations[i]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved(key, i + 1)), new ShadowMediaPlayer.MediaInfo(durations[i], 0));
        }
        module.downloadCallback(key, data -> downloads.add((JSONObject) data));
        module.download(key, list(paths));
    }

    private void download(String key, int... durations) throws Exception {
        int before = downloads.size();
        start(key, durations);
        // Waits for at least one new download message, counted from the size before this download
        // started.
        PluginHost.idleUntil(page.getApplication(), () -> downloads.size() > before);
    }

    private void play(String key) {
        module.playCallback(key, data -> events.add((JSONObject) data));
        module.play(key);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String names() {
        // Takes the single key of each event, which is its name.
        return events.stream().map(e -> e.keySet().iterator().next()).collect(Collectors.joining(","));
    }

    @Test
    public void downloadSavesTheListOnce() throws Exception {
        download("lesson", 1500, 2600);
        // 1500 + 2600 = 4100 ms is reported as 4, in whole seconds.
        assertEquals(JSON.parseObject("{\"duration\":4,\"state\":\"success\"}"), downloads.get(0));
        assertArrayEquals(ONE, Files.readAllBytes(new File(saved("lesson", 1)).toPath()));
        assertArrayEquals(TWO, Files.readAllBytes(new File(saved("lesson", 2)).toPath()));

        // Two lists downloading at the same time each keep their own songs.
        start("a", 1000, 2000);
        start("b", 2500);
        PluginHost.idleUntil(page.getApplication(), () -> downloads.size() == 3);
        // 1000 + 2000 ms gives 3, and 2500 ms gives 2, so the seconds are truncated, not rounded.
        // A Set is compared because the two lists may finish in either order.
        assertEquals(Set.of(JSON.parseObject("{\"duration\":3,\"state\":\"success\"}"),
                JSON.parseObject("{\"duration\":2,\"state\":\"success\"}")), Set.copyOf(downloads.subList(1, 3)));

        files.remove("/1");
        // "/1" now answers 404, yet no third message follows, so a second download of a saved key
        // sends nothing.
        module.download("lesson", list("/1"));
        // The condition is already true, so the supplier runs once: it only creates any service
        // that was just started, and idle then gives it a second.
        PluginHost.idleUntil(page.getApplication(), () -> true);
        idle(1000);
        assertEquals(3, downloads.size());
    }

    @Test
    public void songsThatDownloadStayPlayableWhenOthersFail() throws Exception {
        // Only the first file is audio; the second has no duration, the last fails on the server.
        ShadowMediaMetadataRetriever.addMetadata(saved("mixed", 1), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved("mixed", 1)), new ShadowMediaPlayer.MediaInfo(1500, 0));
        module.downloadCallback("mixed", data -> downloads.add((JSONObject) data));
        module.download("mixed", list("/1", "/2", "/broken"));
        PluginHost.idleUntil(page.getApplication(), () -> downloads.size() == 3);
        // Three messages come in: an error for the song with no duration, an error for the one the
        // server refused, then a success whose duration of 1 counts only the 1500 ms song.
        assertEquals(JSON.parseArray("[{\"state\":\"error\"},{\"state\":\"error\"},{\"duration\":1,\"state\":\"success\"}]"), downloads);
        play("mixed");
        idle(3000);
        // Playback still reaches its end with only the song that downloaded.
        assertTrue(names().endsWith("partFinished,allPlayFinished"));
    }

    @Test
    public void failingUrlOrEscapingKeyDownloadsNothing() throws Exception {
        module.downloadCallback("bad", data -> downloads.add((JSONObject) data));
        module.download("bad", list("/broken"));
        PluginHost.idleUntil(page.getApplication(), () -> !downloads.isEmpty());
        assertEquals("{\"state\":\"error\"}", downloads.get(0).toJSONString());
        // A failed download leaves no file behind.
        assertFalse(new File(saved("bad", 1)).exists());

        module.downloadCallback("../x", data -> downloads.add((JSONObject) data));
        module.download("../x", list("/1"));
        idle(1000);
        assertEquals(1, downloads.size());
        // A key of "../x" would save outside the download root. Nothing is reported within a
        // second, and no folder is made there.
        assertFalse(new File(saved("../x", 1)).getParentFile().exists());
    }

    private void assertEvent(int i, String name, int index, int partSec, int sec) {
        JSONObject data = events.get(i).getJSONObject(name);
        // index is 1-based, partSec counts whole seconds into the current song, and sec counts
        // whole seconds across the list. name + i marks which event failed.
        assertEquals(name + i, "attr/" + index + " " + partSec + " " + sec,
                data.getString("attr") + " " + data.getIntValue("partSec") + " " + data.getIntValue("sec"));
        assertEquals(index, data.getIntValue("index"));
    }

    @Test
    public void playReportsEachSongAndTheEnd() throws Exception {
        download("lesson", 1500, 2600);
        play("lesson");
        idle(5000);
        assertEquals("partBeginPlay,partWillEnd,playSecond,partFinished,"
                + "partBeginPlay,playSecond,partWillEnd,playSecond,partFinished,allPlayFinished", names());
        // Each song counts its whole seconds: the first 1, the second 2.
        assertEvent(0, "partBeginPlay", 1, 0, 0);
        // partWillEnd comes before the first song's playSecond, since the song lasts 1.5 s and its
        // warning falls before the 1 s tick is reported.
        assertEvent(1, "partWillEnd", 1, 1, 0);
        assertEvent(2, "playSecond", 1, 1, 1);
        assertEvent(3, "partFinished", 1, 1, 1);
        assertEvent(4, "partBeginPlay", 2, 0, 1);
        assertEvent(5, "playSecond", 2, 1, 2);
        assertEvent(6, "partWillEnd", 2, 2, 2);
        // The total reaches 3, which is 1 s from the first song plus 2 s from the second.
        assertEvent(7, "playSecond", 2, 2, 3);
        assertEvent(8, "partFinished", 2, 2, 3);
        assertEvent(9, "allPlayFinished", 2, 2, 3);
    }

    @Test
    public void unplayableSongGivesPlayError() throws Exception {
        download("lesson", 1500);
        // The shadow player throws this exception when given that file, so the only event is
        // playError.
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved("lesson", 1)), new java.io.IOException("bad file"));
        play("lesson");
        idle(2000);
        assertEquals("playError", names());
    }

    private void assertNoMoreEvents() {
        int before = events.size();
        // Five seconds of looper time with no new events shows that playback is not just running
        // late.
        idle(5000);
        assertEquals(before, events.size());
    }

    @Test
    public void pauseResumesAndStopEnds() throws Exception {
        download("lesson", 1500, 2600);
        play("lesson");
        idle(1200);
        module.pause("lesson");
        assertNoMoreEvents();
        module.play("lesson");
        idle(400);
        // Playback was paused 1200 ms into the 1500 ms first song. Resuming reports partBeginPlay
        // again, and 400 ms more takes that song past its end, so the second song then begins.
        assertTrue(names().endsWith("partBeginPlay,partFinished,partBeginPlay"));
        module.stop("lesson");
        assertNoMoreEvents();

        module.play("lesson");
        idle(100);
        // Destroying the page ends playback that play has just started, like stop does.
        module.onActivityDestroy();
        assertNoMoreEvents();
    }
}
