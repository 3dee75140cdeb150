/*
 * Runs the camera screen end to end under Robolectric, as a host app would use it.
 * JpegCameraShadow first supplies a 1280x960 picture. A blank host activity then calls
 * CameraActivity.startMe with a JSON config, and the intent it starts is replayed into a real
 * CameraActivity. The test taps the second entry of the ry list and presses the shutter. The
 * picture reaches the screen only through the main looper, so each step idles the looper before it
 * reads the result: the result code, the chosen code, and the saved image's path and decoded size.
 */
package com.pelmeria.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example run of the camera screen as a host app uses it: mvn -q test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class CameraExample {
    @Test
    public void takeAPhoto() throws Exception {
        // The device: a back camera mounted at 90 degrees that takes 1280x960 pictures.
        JpegCameraShadow.mount(1280, 960);

        // A blank activity is the caller, so the camera screen has something to return its result
        // to.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // These permissions are granted on the application's shadow before the camera screen
        // exists, so any permission check it makes sees them already granted.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity.startMe(host, 100, "{\"defaultCode\":\"square\",\"tipText\":\"把字帖放进框里\","
                + "\"showAlbumn\":\"true\",\"showClose\":\"true\",\"showExample\":\"false\",\"ratios\":["
                + "{\"code\":\"square\",\"label\":\"1:1\",\"ratio\":\"[1,1]\"},"
                + "{\"code\":\"tall\",\"label\":\"4:3\",\"ratio\":\"[4,3]\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records a start-for-result, so the intent is taken here and the camera
        // screen is built from it on the next line.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) camera.findViewById(R.id.ry)).getChildAt(1).performClick();
        camera.findViewById(R.id.take_photo_button).performClick();
        // The shadow posts the picture to the main looper instead of calling back at once, so
        // without this idle the result intent would not be set yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(camera).getResultIntent();
        String path = result.getStringExtra(CameraActivity.KEY_IMAGE_PATH);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which gives the saved file's width and height without
        // loading its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        System.out.println("result " + (shadowOf(camera).getResultCode() == Activity.RESULT_OK ? "OK" : "not OK")
                + ", code " + result.getStringExtra("code") + ", image " + path + ", " + size.outWidth + "x" + size.outHeight);
    }
}
