/*
 * Wraps an AndPermission runtime request in a two-method listener; every String array group is
 * asked for in one request, and both outcomes pass the requesting activity as the context.
 */
package com.pelmeria.camera;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

public class PermissionUtils {

    public interface PermissionListener {
        void onSuccess(Context c);

        void onFailed(Context c);
    }

    /**
     * Asks for every permission of the groups; onSuccess once all are granted, else onFailed.
     */
    public static void requestPermissions(Activity activity, PermissionListener listener, String[]... groups) {
        AndPermission.with(activity).runtime().permission(groups)
                .onGranted(permissions -> listener.onSuccess(activity))
                .onDenied(permissions -> listener.onFailed(activity))
                .start();
    }
}
