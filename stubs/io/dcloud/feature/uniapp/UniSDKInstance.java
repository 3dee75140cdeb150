/*
 * Holds only the context passed in, which getContext returns unchanged.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the uni-app SDK's page instance (not served by any registry): it holds the page's
 * context, which is its Activity.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
