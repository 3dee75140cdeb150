/*
 * Robolectric shadow for android.hardware.Camera, used by any test that lists it in its Config
 * shadows. Call mount first: it builds real JPEG bytes through Host.image and registers camera 0
 * with orientation 90. From then on takePicture delivers those bytes through the main looper.
 * setParameters throws while refuseParameters is set. Both fields are static, so they carry over
 * between tests in the same run until they are set again.
 */
package com.pelmeria.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;

import testsupport.Host;

/**
 * Test-side stand-in for the device's camera: takePicture hands over the JPEG bytes set here,
 * and setParameters refuses while refuseParameters is set.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    /**
     * This stays null until mount runs, and takePicture would then hand null to the callback.
     */
    public static byte[] jpeg;
    public static boolean refuseParameters;
    @RealObject
    private Camera camera;

    /**
     * A back camera mounted at 90 degrees whose pictures are that many pixels, in landscape.
     */
    public static void mount(int width, int height) throws IOException {
        jpeg = Host.image("jpg", width, height);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpegCallback) {
        // Posting means the JPEG callback runs only when the main looper is idled. The shutter,
        // raw and postview callbacks are never called.
        new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, camera));
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        // The throw comes before the superclass stores anything, so refused parameters leave the
        // shadow's earlier parameters in place.
        if (refuseParameters) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(parameters);
    }
}
