/*
 * Gives FileDownloader the Application at app start, which is the one step this hook performs.
 */
package io.dcloud.uniplugin;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * Named in assets/dcloud_uniplugins.json: the host calls it when the app starts, before any
 * PlayerModule exists, whose field initializer needs the downloader set up.
 */
public class PlayerAppHook implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        FileDownloader.setup(application);
    }
}
