/*
 * Declares only the onCreate hook that PluginHost calls.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app SDK's plugin hook (not served by any registry): the host creates the
 * hooksClass named in assets/dcloud_uniplugins.json and calls onCreate when the app starts.
 */
public interface UniAppHookProxy {
    void onCreate(Application application);
}
