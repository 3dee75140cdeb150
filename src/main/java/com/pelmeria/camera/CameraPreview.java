/*
 * A SurfaceView that registers itself as its own holder callback, so the camera it is given starts
 * previewing when the surface is created and stops when the surface is destroyed.
 * chooseOptimalSize takes one ratio's sizes, sorted smallest first as SizeMap.sizes returns them,
 * then picks a size and writes it to the camera's parameters. The camera is only borrowed here and
 * is never released by this view.
 */
package com.pelmeria.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.SortedSet;

/**
 * Shows the camera's preview upright in portrait while its surface lives. CameraActivity opens
 * and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Picks the smallest size whose short side covers the screen's width (else the largest),
     * and sets it on the camera, whose sizes are long side first.
     */
    public Size chooseOptimalSize(SortedSet<Size> sizes) {
        // Sizes are stored short side first, so getWidth is compared with the portrait screen
        // width; with 240x320 and 480x640 on a 320 px screen, 240 fails and 480x640 is chosen.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The set must not be empty, since last() throws NoSuchElementException on an empty set.
        Size chosen = sizes.last();
        for (Size size : sizes) {
            if (size.getWidth() >= screenWidth) {
                chosen = size;
                break;
            }
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The sides are swapped back into the camera's landscape order, so the chosen 480x640 is
        // set as 640x480.
        parameters.setPreviewSize(chosen.getHeight(), chosen.getWidth());
        mCamera.setParameters(parameters);
        return chosen;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // The sensor image is landscape, and turning the display by 90 degrees matches the
            // portrait layout.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            // On failure the preview stays blank and nothing is rethrown to the caller.
            Log.e(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
    }
}
