/*
 * Static helpers: one lists the camera's supported preview sizes with the short side first, the
 * other reports whether the screen size class is large or bigger.
 */
package com.pelmeria.camera;

import android.app.Application;
import android.content.res.Configuration;
import android.hardware.Camera;

public class CameraPreviewUtils {
    /**
     * 获取相机支持的预览尺寸（短边在前）
     */
    public static SizeMap getPreviewSizes(Camera camera){
        SizeMap previewSizeSet= new SizeMap();
        Camera.Parameters parameters = camera.getParameters();
        previewSizeSet.clear();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Normalising orientation means a 1920x1080 size is stored as 1080 by 1920.
            int width = Math.min(size.width, size.height);
            int height = Math.max(size.width, size.height);
            previewSizeSet.add(new Size(width, height));
        }
        return previewSizeSet;
    }
    /**
     * 判断是否为平板（屏幕尺寸为 large 及以上）
     */
    public static boolean isPad(Application application) {
        int screenLayout = application.getResources().getConfiguration().screenLayout;
        // The masked size class is compared as a number, so large and xlarge both count.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
