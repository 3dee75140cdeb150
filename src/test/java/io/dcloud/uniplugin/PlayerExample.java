/*
 * Example run of the audio plugin. It serves two files of zero bytes over local HTTP and starts
 * PlayerModule through PluginHost, as the uni-app host would. It downloads both files under the
 * key "unit1" and plays them, printing every download and play callback. The zero bytes are not
 * audio, so the durations are registered on the media shadows first, under the paths where the
 * download saves the files. The order matters: durations before download, downloadCallback before
 * download, playCallback before play.
 */
package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

import testsupport.Host;

/**
 * Example run of the audio plugin as a uni-app page uses it: mvn -q test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    @Test
    public void downloadAndPlay() throws Exception {
        String base = Host.serve(Map.of("/hello.mp3", new byte[4000], "/bye.mp3", new byte[3000]));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerModule module = PluginHost.start(page);

        // The device's decoder: the saved files last 2.5 s and 1.2 s.
        String dir = FileDownloadUtils.getDefaultSaveRootPath() + "/unit1/";
        // Each length is a duration in milliseconds for the file saved as the 1-based index plus
        // ".mp3", so 2500 belongs to dir + "1.mp3".
        int[] lengths = {2500, 1200};
        for (int i = 0; i < lengths.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(dir + (i + 1) + ".mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "" + lengths[i]);
            // The retriever entry gives the duration that download reports. The player entry makes
            // playback run that long in looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + (i + 1) + ".mp3"), new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
        }

        // A one-element array, because the callback lambda can capture only effectively final
        // locals.
        boolean[] downloaded = {false};
        module.downloadCallback("unit1", data -> {
            System.out.println("download " + data);
            downloaded[0] = true;
        });
        module.download("unit1", JSON.parseArray("[{\"url\":\"" + base + "/hello.mp3\",\"attr\":\"hello\"},"
                + "{\"url\":\"" + base + "/bye.mp3\",\"attr\":\"bye\"}]"));
        // PluginHost's idleUntil also creates the download service that the download starts.
        PluginHost.idleUntil(page.getApplication(), () -> downloaded[0]);

        module.playCallback("unit1", data -> System.out.println("play " + data));
        module.play("unit1");
        // Five seconds of looper time is more than the 2.5 s + 1.2 s of the two files, so playback
        // reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
