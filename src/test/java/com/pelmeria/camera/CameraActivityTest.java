/*
 * Robolectric tests for CameraActivity, driven through its json Intent extra. Each test launches
 * the screen through launch, runs the main looper for a set time, and then checks views, camera
 * parameters, the result intent or the saved file. Camera calls go through JpegCameraShadow, whose
 * static refuseParameters flag is reset after each test along with Glide. Host serves the example
 * GIFs over local HTTP. Time advances only through idle, so focus delays and timeouts are checked
 * at exact milliseconds.
 */
package com.pelmeria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.SortedSet;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class CameraActivityTest {
    /**
     * Template for the json extra, where launch fills %1$s with the base URL for the GIFs; code a
     * is the default, so the first item starts selected and the frame is 4:3, and showClose false
     * hides the cancel button.
     */
    private static final String JSON = "{\"defaultCode\":\"a\",\"ratios\":["
            + "{\"code\":\"a\",\"label\":\"4:3\",\"ratio\":\"[4,3]\",\"exampleImage\":\"%1$s/a.gif\"},"
            + "{\"code\":\"b\",\"label\":\"1:1\",\"ratio\":\"[1,1]\",\"exampleImage\":\"%1$s/b.gif\"}],"
            + "\"showAlbumn\":\"true\",\"showClose\":\"false\",\"showExample\":\"true\",\"tipText\":\"对准字帖\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each launch; the preview test pauses and resumes the last launched activity through
     * it.
     */
    private ActivityController<CameraActivity> controller;

    @After
    public void tearDown() {
        // Static state, so it is reset here to keep it out of later tests.
        JpegCameraShadow.refuseParameters = false;
        // Glide keeps a process-wide instance; tearing it down keeps loads from one test out of
        // the next.
        Glide.tearDown();
    }

    private CameraActivity launch(String json) {
        // Points the example URLs at a loopback address where this test starts no server, for
        // tests that do not look at the examples.
        return launch(json, "http://127.0.0.1:9");
    }

    /**
     * Serves the examples: a.gif 20 px wide, b.gif 30 px.
     */
    private static String gifs() throws IOException {
        // The two widths differ so that gifWidth can tell which example is shown.
        return Host.serve(Map.of("/a.gif", Host.image("gif", 20, 10), "/b.gif", Host.image("gif", 30, 30)));
    }

    private CameraActivity launch(String json, String gifs) {
        Intent intent = new Intent(app, CameraActivity.class);
        // A null json sends no extra at all, which exercises the activity's built-in defaults.
        if (json != null) {
            intent.putExtra("json", String.format(json, gifs));
        }
        // setup runs create, start, postCreate, resume and visible in one go.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity activity = controller.get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs every task due within ms; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static View item(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.ry)).getChildAt(position);
    }

    private static Camera camera(CameraActivity activity) {
        // Reads the activity's private mCamera, which is replaced on each resume, so read it again
        // after pausing.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private static void assertSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        assertEquals(width + "x" + height, params.width + "x" + params.height);
    }

    @Test
    public void startMeOpensTheScreenOnlyWhenGranted() {
        // A plain host activity calls startMe, so the test can read what it started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity.startMe(host, 9, "{}");
        idle(200);
        // startMe starts CameraActivity for a result, with the given request code and the json
        // passed through unchanged.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("{}", started.intent.getStringExtra("json"));

        // With the camera denied and no rationale allowed, the denial leads to the app-details
        // settings screen and the toast.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent settings = deny(host);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getString(R.string.permission_camra_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedButAskableOpensNoSettings() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With a rationale allowed the user can still be asked again, so deny finds no settings
        // intent, yet the same toast is shown.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertNull(deny(host));
        assertEquals(app.getString(R.string.permission_camra_storage), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs startMe, answers the permission screen with a denial, and returns what the settings
     * step opened, or null.
     */
    private Intent deny(Activity host) {
        CameraActivity.startMe(host, 9, "{}");
        idle(200);
        // The request goes through the library's PermissionActivity; building it from the intent
        // that startMe produced lets the test answer it.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, next(host)).setup().get();
        // Result -1 is PackageManager.PERMISSION_DENIED for the camera, as if the user refused.
        ask.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        // Lets the library's posted denial handling run, which may start a settings page.
        idle(500);
        Intent setting = next(host);
        if (setting == null) {
            return null;
        }
        // The settings step is itself a PermissionActivity, and the intent it opens is the system
        // one that the caller checks.
        Activity page = Robolectric.buildActivity(PermissionActivity.class, setting).setup().get();
        return next(page);
    }

    /**
     * The next activity started in the app, skipping the system's permission dialog; the
     * camera screen must not be among them.
     */
    private static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        // Checked on every intent returned, so no denial path may open the camera screen.
        assertTrue(intent == null || intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(CameraActivity.class.getName()));
        return intent;
    }

    @Test
    public void configIsApplied() {
        CameraActivity activity = launch(JSON);
        assertEquals("对准字帖", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cancle_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_album).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_take_photo_demo).getVisibility());
        // Each ratio item sizes its label from its own ratio, so the 4:3 and 1:1 labels differ in
        // width.
        TextView first = item(activity, 0).findViewById(R.id.tv_b);
        assertEquals("4:3", first.getText().toString());
        assertEquals(27, first.getLayoutParams().width);
        assertEquals(32, item(activity, 1).findViewById(R.id.tv_b).getLayoutParams().width);
        assertTrue(item(activity, 0).isSelected());
        assertFalse(item(activity, 1).isSelected());
        // 80% of the 320 px screen, times 4/3.
        assertSize(activity.findViewById(R.id.rl_preview), 256, 341);

        // Without json the built-in config applies: its own hint, a visible cancel button, and the
        // second ratio selected, which gives a square frame.
        CameraActivity builtIn = launch(null);
        assertEquals("相框上面的提示文字", ((TextView) builtIn.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(View.VISIBLE, builtIn.findViewById(R.id.cancle_button).getVisibility());
        assertTrue(item(builtIn, 1).isSelected());
        assertSize(builtIn.findViewById(R.id.rl_preview), 256, 256);
    }

    @Test
    public void tappingARatioSelectsIt() throws Exception {
        CameraActivity activity = launch(JSON, gifs());
        // Tapping the second item moves the selection and resizes the frame to 1:1.
        item(activity, 1).performClick();
        idle(0);
        assertFalse(item(activity, 0).isSelected());
        assertTrue(item(activity, 1).isSelected());
        assertSize(activity.findViewById(R.id.rl_preview), 256, 256);
        // The example opened now should be b.gif, whose width of 30 shows the example follows the
        // selected ratio.
        click(activity, R.id.tv_take_photo_demo);
        ImageView demo = activity.findViewById(R.id.iv_demo);
        Host.idleUntil(() -> gifWidth(demo) == 30);
        // The album result carries the code of the ratio selected last.
        click(activity, R.id.photo_album);
        assertEquals("b", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void previewTakesTheNearestRatioAndFocusesLater() {
        CameraActivity activity = launch(JSON);
        Camera camera = camera(activity);
        // The 320x470 display shares no ratio with 320x240 and 640x480: 3:4 is nearest, and
        // 480 is the first short side that covers the 320 px width.
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(640 + "x" + 480, size.width + "x" + size.height);
        ViewGroup preview = activity.findViewById(R.id.camera_preview_layout);
        // Matches 320 × 640 / 480 = 426.67, cut to 426.
        assertEquals(426, preview.getLayoutParams().height);
        // The preview comes first and the overlay second, so the overlay is drawn on top.
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        assertTrue(preview.getChildAt(1) instanceof OverCameraView);
        // Autofocus is delayed: none has been requested at 1100 ms, and one has been by 1200 ms.
        idle(1100);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        idle(100);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Pausing frees the camera and its views; resuming makes them again.
        controller.pause().resume();
        // A new camera object is opened on resume, and the holder still has exactly two children,
        // not four.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(2, preview.getChildCount());
        assertTrue(camera(activity) != camera && preview.getChildAt(0) instanceof CameraPreview);
    }

    @Test
    public void sizeMapPrefersTheExactRatio() {
        SizeMap map = new SizeMap();
        map.add(new Size(480, 640));
        map.add(new Size(240, 320));
        map.add(new Size(720, 1280));
        // 320:470 matches no key and 3:4 is nearest, so both 3:4 sizes come back, smallest first.
        SortedSet<Size> nearest = map.sizes(AspectRatio.of(320, 470));
        assertEquals(new Size(240, 320), nearest.first());
        assertEquals(new Size(480, 640), nearest.last());
        // 9:16 is present exactly, so only its one size is returned, not the nearer-ratio
        // fallback.
        assertEquals(1, map.sizes(AspectRatio.of(1080, 1920)).size());
    }

    @Test
    public void touchFocusesThereUntilTheCameraAnswers() {
        CameraActivity activity = launch(JSON);
        Camera camera = camera(activity);
        // Support for one focus area sends setTouchFocusRect into the branch that sets the area.
        shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
        // Lets the delayed startup autofocus run and answers it before the touch.
        idle(1200);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        OverCameraView overlay = (OverCameraView) ((ViewGroup) activity.findViewById(R.id.camera_preview_layout)).getChildAt(1);

        // A tap at (160, 100), centred across the 320 px width and near the top.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Horizontally centred, in the upper part of the screen: the sensor's y is 0, its x below 0.
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertEquals(0, area.centerY());
        assertTrue(area.centerX() < -400);
        // One rectangle is drawn while focusing and none after the camera answers.
        assertEquals(1, drawnRects(overlay));
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(0, drawnRects(overlay));

        // This time nothing answers, so after 3 s the activity gives up with a toast and the
        // square is gone.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        idle(3000);
        assertEquals("自动聚焦超时,请调整合适的位置拍摄！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, drawnRects(overlay));
    }

    private static int drawnRects(View view) {
        // The shadowed canvas records each drawRect, so the count is the rectangles drawn in this
        // one pass.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount();
    }

    @Test
    public void shutterSavesTheUprightCroppedPhoto() throws Exception {
        JpegCameraShadow.mount(640, 480);
        CameraActivity activity = launch(JSON);
        click(activity, R.id.take_photo_button);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("a", result.getStringExtra("code"));
        String path = result.getStringExtra(CameraActivity.KEY_IMAGE_PATH);
        // The name is IMG_ followed by eight date digits and six time digits, under DCIM/Camera.
        assertTrue(path.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        // Upright it is 480x640; the crop is 80% of 480 plus 20 px, and 4/3 of that high.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 480 × 0.8 + 20 = 404 wide, and 404 × 4/3 = 538.67, cut to 538 high.
        assertEquals(404 + "x" + 538, options.outWidth + "x" + options.outHeight);
        // Deleting it also proves the file existed at the returned path.
        assertTrue(new File(path).delete());
        assertTrue(activity.isFinishing());

        // Upright 640x480: the 4:3 frame, 532 px wide, is higher than the photo and takes all of it.
        JpegCameraShadow.mount(480, 640);
        CameraActivity wide = launch(JSON);
        click(wide, R.id.take_photo_button);
        path = shadowOf(wide).getResultIntent().getStringExtra(CameraActivity.KEY_IMAGE_PATH);
        // options still has inJustDecodeBounds set, so only the size is read.
        BitmapFactory.decodeFile(path, options);
        // 640 × 0.8 + 20 = 532, and the 4:3 height of 709 exceeds 480, so the crop keeps the full
        // 480 rows.
        assertEquals(532 + "x" + 480, options.outWidth + "x" + options.outHeight);

        // A file where the folder should be: nothing can be saved.
        File folder = new File(path).getParentFile();
        // A plain file now sits where the folder was, so the next save cannot create its JPEG.
        assertTrue(new File(path).delete() && folder.delete() && folder.createNewFile());
        CameraActivity failed = launch(JSON);
        click(failed, R.id.take_photo_button);
        // A failed save finishes with RESULT_FIRST_USER rather than RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        CameraActivity activity = launch(JSON);
        TextView text = activity.findViewById(R.id.flash_text);
        click(activity, R.id.flash_button);
        assertEquals("轻触关闭", text.getText().toString());
        // The torch is checked on the camera's parameters, not only through the label.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        click(activity, R.id.flash_button);
        assertEquals("轻触照亮", text.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
        // With setParameters refused, the next tap shows the no-flash toast instead.
        JpegCameraShadow.refuseParameters = true;
        click(activity, R.id.flash_button);
        assertEquals("该设备不支持闪光灯", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumCloseAndBackFinish() {
        // Three ways out: album returns RESULT_ALBUM with the selected code, close returns
        // RESULT_CANCELED, and back only finishes.
        CameraActivity album = launch(JSON);
        click(album, R.id.photo_album);
        assertEquals(CameraActivity.RESULT_ALBUM, shadowOf(album).getResultCode());
        assertEquals("a", shadowOf(album).getResultIntent().getStringExtra("code"));
        assertTrue(album.isFinishing());
        // launch(null) is used here because JSON hides the close button.
        CameraActivity close = launch(null);
        click(close, R.id.cancle_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(close).getResultCode());
        assertTrue(close.isFinishing());
        CameraActivity back = launch(JSON);
        click(back, R.id.iv_back);
        assertTrue(back.isFinishing());
    }

    /**
     * The width in the header of the GIF that the view shows, or -1.
     */
    private static int gifWidth(ImageView view) {
        // Byte 6 of a GIF is the low byte of its little-endian logical width, which is enough for
        // the 20 and 30 px images that gifs serves.
        return view.getDrawable() instanceof GifDrawable ? ((GifDrawable) view.getDrawable()).getBuffer().get(6) : -1;
    }

    @Test
    public void exampleShowsTheGifAndBlocksTheShutter() throws Exception {
        CameraActivity activity = launch(JSON, gifs());
        ImageView demo = activity.findViewById(R.id.iv_demo);
        View shutter = activity.findViewById(R.id.take_photo_button);
        TextView toggle = activity.findViewById(R.id.tv_take_photo_demo);
        assertEquals("拍照示例", toggle.getText().toString());
        click(activity, R.id.tv_take_photo_demo);
        assertEquals(View.VISIBLE, demo.getVisibility());
        // While the example shows, the shutter is disabled.
        assertFalse(shutter.isEnabled());
        assertEquals("关闭示例", toggle.getText().toString());
        Host.idleUntil(() -> gifWidth(demo) == 20);
        click(activity, R.id.tv_take_photo_demo);
        assertEquals(View.GONE, demo.getVisibility());
        assertTrue(shutter.isEnabled());
        // check shows or hides the example directly, with the same effect on the shutter and the
        // label as the toggle.
        activity.check(true);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertFalse(shutter.isEnabled());
        activity.check(false);
        assertEquals(View.GONE, demo.getVisibility());
        assertEquals("拍照示例", toggle.getText().toString());
    }

    @Test
    public void levelHintHidesWhenThePhoneIsLevel() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors by default; adding one before launch lets the activity
        // register its listener.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        CameraActivity activity = launch(JSON);
        View hint = activity.findViewById(R.id.iv_center);
        // Rows are azimuth, pitch and roll; together with the tilted rows they pin the edges, so
        // pitch -10 to 5 and roll -5 to 5 count as level, while pitch -11 or 6 and roll ±6 count
        // as tilted.
        float[][] level = {{0, 0, 0}, {0, -10, 5}, {0, 5, -5}};
        for (float[] values : level) {
            // Reset to the opposite visibility before each event, so the assertion proves the
            // event changed it.
            hint.setVisibility(View.VISIBLE);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, values).build());
            assertEquals(View.GONE, hint.getVisibility());
        }
        float[][] tilted = {{0, -11, 0}, {0, 6, 0}, {0, 0, 6}, {0, 0, -6}};
        for (float[] values : tilted) {
            hint.setVisibility(View.GONE);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, values).build());
            assertEquals(View.VISIBLE, hint.getVisibility());
        }
    }
}
