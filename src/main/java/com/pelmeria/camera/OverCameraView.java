/*
 * Maps a tap on the screen into the camera's focus-area coordinates, sets that area when the
 * device supports one, starts an autofocus, and keeps an 80 dp square around the tap for onDraw.
 * The square shows only while both isFocusing and the stored rect hold. setFocusing changes only
 * the flag, so the square goes at the next redraw, while disDrawTouchFocusRect clears the rect and
 * redraws at once.
 */
package com.pelmeria.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * Overlay above the preview that asks the camera to focus where the screen was touched and
 * draws that area until focusing ends.
 */
public class OverCameraView extends View {
    /**
     * Half the side of the focus square, on screen in dp and on the camera's -1000..1000 scale.
     */
    private static final int HALF_DP = 40;
    private static final int HALF_CAMERA = 100;
    private final Paint mPaint = new Paint();
    private Rect mTouchFocusRect;
    private boolean isFocusing;

    public OverCameraView(Context context) {
        super(context);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
    }

    public void setTouchFocusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The square is centred on the touch and is not clipped to the view.
        int half = DisplayUtil.dip2px(getContext(), HALF_DP);
        mTouchFocusRect = new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        // The preview is turned by 90 degrees: the screen's y runs along the sensor's x, and the
        // screen's x against the sensor's y.
        int cx = (int) (y / Math.max(1, getHeight()) * 2000 - 1000);
        // Math.max guards against a view not yet laid out; on a 320x470 view touched at (160,
        // 100), cx = 100/470*2000-1000 = -574 and cy = 1000-160/320*2000 = 0.
        int cy = (int) (1000 - x / Math.max(1, getWidth()) * 2000);
        // Each edge is clamped separately, so near the border the area shrinks instead of shifting
        // and stays inside the range Camera.Area accepts.
        Rect area = new Rect(clamp(cx - HALF_CAMERA), clamp(cy - HALF_CAMERA), clamp(cx + HALF_CAMERA), clamp(cy + HALF_CAMERA));
        Camera.Parameters parameters = camera.getParameters();
        // The area is set only when the device reports focus-area support; autofocus still runs in
        // either case.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // 1000 is the highest weight Camera.Area allows.
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
        isFocusing = true;
        // Cancelling first drops any autofocus still running, so the callback that arrives belongs
        // to this tap.
        camera.cancelAutoFocus();
        camera.autoFocus(autoFocusCallback);
        // Redraws so the new square appears at once.
        invalidate();
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    public void setFocusing(boolean focusing) {
        isFocusing = focusing;
    }

    public void disDrawTouchFocusRect() {
        mTouchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A rect left from an earlier tap is not drawn once focusing has been cleared.
        if (isFocusing && mTouchFocusRect != null) {
            canvas.drawRect(mTouchFocusRect, mPaint);
        }
    }
}
