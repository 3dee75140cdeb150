/*
 * Static helpers for still pictures: one rotates a decoded bitmap by the mounting degrees that
 * Camera.CameraInfo reports for a camera id, and the other writes a bitmap to a path as a JPEG at
 * quality 100.
 */
package com.pelmeria.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Turns a picture from that camera upright by the camera's mounting orientation.
     */
    public static Bitmap setTakePictureOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        // Returns a new, filtered bitmap; for a 90 or 270 degree mounting, width and height swap,
        // so 640x480 becomes 480x640.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
