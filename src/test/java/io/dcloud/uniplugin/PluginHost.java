/*
 * Starts the plugin the way the uni-app host would. It reads assets/dcloud_uniplugins.json and
 * creates the first native plugin's hooksClass, calling its onCreate with the application. Then it
 * creates the class of that plugin's first module entry and gives it a UniSDKInstance that wraps
 * the page. Only the first entry of each array is read. The module class must be PlayerModule,
 * with a public no-argument constructor. idleUntil adds to Host.idleUntil by creating the download
 * services the app starts.
 */
package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import testsupport.Host;

/**
 * Test-side stand-in for the uni-app host: it starts the plugin that assets/dcloud_uniplugins.json
 * names, as the host does when the app starts and a page first asks for the module.
 */
public class PluginHost {
    public static PlayerModule start(Activity page) throws Exception {
        Application app = page.getApplication();
        String json;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject plugin = JSON.parseObject(json).getJSONArray("nativePlugins").getJSONObject(0);
        ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getConstructor().newInstance()).onCreate(app);
        String module = plugin.getJSONArray("plugins").getJSONObject(0).getString("class");
        PlayerModule player = (PlayerModule) Class.forName(module).getConstructor().newInstance();
        // The field is set directly, since nothing else gives the module its instance here.
        player.mUniSDKInstance = new UniSDKInstance(page);
        return player;
    }

    /**
     * Runs the main looper, creating the services that the app starts (Robolectric never does),
     * until the condition holds.
     */
    public static void idleUntil(Application app, BooleanSupplier condition) throws InterruptedException {
        Host.idleUntil(() -> {
            // Each pass takes at most one started-service intent from the shadow's queue, so every
            // start is built only once. It is always built as SharedMainProcessService, whatever
            // the intent names, and then given one start command.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            return condition.getAsBoolean();
        });
    }
}
