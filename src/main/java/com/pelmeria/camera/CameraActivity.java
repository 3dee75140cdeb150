/*
 * Runs a portrait camera screen that shows a centred frame over the live preview, takes one photo,
 * crops it to that frame and hands the result back to the caller. The frame's aspect, example GIF,
 * hint text and which buttons appear come from a JSON config passed by startMe, or from a built-in
 * default when none is passed. onCreate sizes the frame and selects the default ratio, and tapping
 * a list entry selects another one. onResume opens the camera, sizes the preview and schedules a
 * first focus, while onPause releases the camera. The shutter leads through takePhoto and
 * savePhoto to setResult and finish, with the orientation sensor showing a level hint while the
 * phone is tilted.
 */
package com.pelmeria.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener {
    /**
     * 拍照按钮
     */
    private TextView mPhotoButton;

    /**
     * 闪光灯
     */
    private ImageView mFlashButton;
    private TextView mFlashText;
    /**
     * 相机预览的最外层盒子
     */
    private FrameLayout mPreviewLayout;

    /**
     * 相机预览的盒子
     */
    private RelativeLayout mPhotoLayout;

    /**
     * 遮罩层
     */
    private OverCameraView mOverCameraView;

    /**
     * 取消按钮
     */
    private ImageView mCancelButton;

    /**
     * 确认按钮
     */
    private RelativeLayout mConfirmLayout;

    /**
     * 相册
     */
    private Button mAlbum;

    /**
     * 系统相机对象
     */
    private Camera mCamera;
    /**
     * 相机预览对象
     */
    private CameraPreview mPreview;

    /**
     * 预览裁剪高度
     */
    private int mPreviewHeight;

    /**
     * Vertical offset of the crop inside the captured photo; it is assigned only in savePhoto.
     */
    private int mTop;

    /**
     * Extra key under which the RESULT_OK intent carries the absolute path of the cropped JPEG.
     */
    public static final String KEY_IMAGE_PATH = "imagePath";

    /**
     * JPEG bytes from the last takePicture callback, read by savePhoto.
     */
    private byte[] imageData;

    private SensorManager sensorManager;
    private ImageView ivCenter;

    private boolean isFocusing;//是否正在聚焦
    /**
     * Created while the activity is constructed, so it posts to the main thread; it runs the first
     * focus and the focus timeouts.
     */
    private Handler mHandler = new Handler();
    /**
     * The point used for the first auto focus in onResume, computed once in onCreate.
     */
    private float mCenterX;
    private float mCenterY;
    private int mParentWidth;
    /**
     * The last runnable posted to mHandler; autoFocusCallback cancels whatever is stored here, so
     * focus must store its timeout before the focus result can arrive.
     */
    private Runnable mRunnable;
    private String mJson;
    private Bean mBean;
    private TextView takePhotoDemo, tvHint;
    private ImageView ivDemo, ivBack;
    private RecyclerView recyclerView;
    private RvAdapter mAdapter;
    /**
     * While true, the example GIF covers the frame and the shutter button is disabled.
     */
    private boolean showDemo;
    /**
     * Set to true only in takePhoto; after that the shutter and new focus requests are ignored.
     */
    private boolean isTakePhoto;
    private RelativeLayout rlParent;
    private RelativeLayout rlPreview;
    private Sensor orientationSensor;
    /**
     * Share of the screen width taken by the frame, and extra crop width in dp; onCreate
     * overwrites both based on whether the device is a tablet.
     */
    private double widthPercent = 0.8;
    private int cut = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_layout);
        AFactory.activity = this;
        //设置仅允许竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Tablets get a narrower frame (68% of the width) but a wider crop margin of 100 dp,
        // against 80% and 20 dp on phones.
        if (CameraPreviewUtils.isPad(getApplication())) {
            widthPercent = 0.68;
            cut = 100;
        } else {
            widthPercent = 0.8;
            cut = 20;
        }
        // Null when the activity was started without the "json" extra, in which case the default
        // config below is used.
        mJson = getIntent().getStringExtra("json");
        DisplayUtil.translucentStatusBar(this);//取消状态栏
        DisplayUtil.hideBottomUIMenu(this);//隐藏虚拟按键
        Display display = this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        float height = point.y;
        float width = point.x;
        // Vertical centre of the screen with 250 dp taken off first: if 250 dp converts to 750 px,
        // a 2340 px tall screen gives (2340 − 750) / 2 = 795.
        mCenterY = (height - DisplayUtil.dip2px(this, 250)) / 2;
        mCenterX = (width / 2);
        // initView must run first, because every later step reads the views it looks up, and
        // initData needs the adapter made in initRecyclerView.
        initView();
        initRecyclerView();

        /**初始化蒙版，并设置其在布局中的布局信息**/
        initParent();
        if (mJson == null) {
            mJson = "{\"defaultCode\":\"5\",\"ratios\":[{\"code\":\"3\",\"exampleImage\":\"https://demo.example/gif/1.gif\",\"label\":\"4:3\",\"name\":\"字帖1\",\"ratio\":\"[10,7]\"},{\"code\":\"5\",\"exampleImage\":\"https://demo.example/gif/2.gif\",\"label\":\"1:1\",\"name\":\"字帖1\",\"ratio\":\"[1,1]\"}],\"showAlbumn\":\"true\",\"showClose\":\"true\",\"showExample\":\"true\",\"tipText\":\"相框上面的提示文字\"}";
        }
        initData();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // For this sensor type, values[1] is pitch and values[2] is roll, both in degrees;
        // onSensorChanged reads them.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        setOnClickListeners();
    }

    /**
     * 初始化recycleView
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RvAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 初始化语句
     */
    private void initParent() {
        // For example, a 1080 px wide screen with widthPercent 0.8 gives an outer frame 864 px
        // wide.
        mParentWidth = (int) (getScreenWidth(this) * widthPercent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlParent.getLayoutParams();
        layoutParams.width = mParentWidth;
        rlParent.setLayoutParams(layoutParams);
    }

    /////////////////////////////////////////////////初始化choose界面//////////////////////////
    private String imgUrl;//gif地址
    /**
     * The selected ratio as two numbers parsed from a string such as "[10,7]"; savePhoto uses it
     * to size the crop.
     */
    private Integer[] current;
    private String code;

    /**
     * Copies the example GIF, code and ratio of the entry at index into the fields and reloads the
     * GIF; index must be inside mBean.ratios.
     */
    private void select(int index) {
        imgUrl = mBean.ratios.get(index).exampleImage;
        code = mBean.ratios.get(index).code;
        current = JSON.parseArray(mBean.ratios.get(index).ratio).toArray(new Integer[2]);
        showGif();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initData() {
        // Each show flag is compared with the exact string "true"; any other value hides that
        // control.
        mBean = JSON.parseObject(mJson, Bean.class);
        tvHint.setText(mBean.tipText);
        List<Bean.RatiosBean> list = mBean.ratios;
        if (mBean.showClose.equals("true")) {
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mCancelButton.setVisibility(View.GONE);
        }
        if (mBean.showAlbumn.equals("true")) {
            mAlbum.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the album button's space in the layout.
            mAlbum.setVisibility(View.INVISIBLE);
        }
        if (mBean.showExample.equals("true")) {
            takePhotoDemo.setVisibility(View.VISIBLE);
        } else {
            takePhotoDemo.setVisibility(View.GONE);
        }
        // Every entry whose code equals defaultCode gets highlighted and selected, so with
        // duplicates the last match wins; if none match, current, code and imgUrl stay null and
        // the frame keeps its layout size.
        for (int i = 0; i < mBean.ratios.size(); i++) {
            if (mBean.defaultCode.equals(mBean.ratios.get(i).code)) {
                // index 1 marks the highlighted entry for the adapter; all others stay 0.
                mBean.ratios.get(i).index = 1;
                select(i);
                initLayout(JSON.parseArray(mBean.ratios.get(i).ratio).toArray(new Integer[2]));
            }
        }
        // A tap highlights the entry, makes it the current selection and resizes the frame to its
        // ratio.
        mAdapter.setOnItemClickListener(position -> {
            changeData(position);
            select(position);
            initLayout(JSON.parseArray(mAdapter.getData().get(position).ratio).toArray(new Integer[2]));
        });
        mAdapter.setData(list);
    }


    /**
     * Sets index to 1 on the tapped entry and to 0 on every other one, then refreshes the list.
     */
    private void changeData(int position) {
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if (position == i) {
                mAdapter.getData().get(i).index = 1;
            } else {
                mAdapter.getData().get(i).index = 0;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /////////////////////////////////////////////////初始化yeview界面//////////////////////////

    private void initPreview(Size size) {
        // sizeRatio is the preview size's width/height. The layout height is screen width /
        // sizeRatio: a 1920×1080 size gives 1.77778, and a 1080 px screen gives 607 px.
        double sizeRatio = BigDecimal.valueOf(size.getWidth()).divide(BigDecimal.valueOf(size.getHeight()), 5, BigDecimal.ROUND_HALF_UP).doubleValue();
        mPreviewHeight = (int) (BigDecimal.valueOf(getScreenWidth(this)).divide(BigDecimal.valueOf(sizeRatio), 5, BigDecimal.ROUND_HALF_UP).doubleValue());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreviewLayout.getLayoutParams();
        layoutParams.height = mPreviewHeight;
        mPreviewLayout.setLayoutParams(layoutParams);
    }

    /**
     * The frame's height is width × first/second: "[10,7]" on a 1080 px screen at 0.8 gives 864 px
     * wide and 864 × 1.42857 = 1234 px high, so the first number scales the height.
     */
    private void initLayout(Integer[] ratios) {
        double ratio = BigDecimal.valueOf(ratios[0]).divide(BigDecimal.valueOf(ratios[1]), 5, BigDecimal.ROUND_HALF_UP).doubleValue();
        int tvWidth = (int) (getScreenWidth(this) * widthPercent);
        int tvHeight = (int) (tvWidth * ratio);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlPreview.getLayoutParams();
        layoutParams.width = tvWidth;
        layoutParams.height = tvHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One pixel of padding on each side, inside the frame.
        rlPreview.setPadding(1, 1, 1, 1);
        rlPreview.setLayoutParams(layoutParams);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        // Camera 0 is opened on every resume; onPause releases it again.
        mCamera = Camera.open(0);
        mPreview = new CameraPreview(this, mCamera);
        AspectRatio deviceRatio = getDeviceAspectRatio(this);
        // Only preview sizes that match the screen's aspect ratio are offered, and CameraPreview
        // picks one of them to set the preview container's height.
        SortedSet<Size> sizes = CameraPreviewUtils.getPreviewSizes(mCamera)
                .sizes(deviceRatio);
        Size size = mPreview.chooseOptimalSize(sizes);
        initPreview(size);
        // A new overlay is made on each resume and added after the preview, so it draws above it.
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mPreview);
        mPreviewLayout.addView(mOverCameraView);
        //预览界面初始化聚焦
        mRunnable = () -> focus(mCenterX, mCenterY);
        mHandler.postDelayed(mRunnable, 1200);
    }

    /**
     * Sets the example state directly; it has the same effect as the example button's branch in
     * onClick, which toggles it instead.
     */
    public void check(boolean isChecked) {
        showDemo = isChecked;
        mPhotoButton.setEnabled(!isChecked);
        if (showDemo) {
            ivDemo.setVisibility(View.VISIBLE);
            showGif();
        } else {
            ivDemo.setVisibility(View.GONE);
        }
        takePhotoDemo.setText(showDemo ? "关闭示例" : "拍照示例");
    }


    /**
     * Asks for storage and camera permissions and, once both are granted, starts this screen for
     * result code req. The results are RESULT_OK with the image path and code, RESULT_CANCELED,
     * RESULT_ALBUM with the code, or RESULT_FIRST_USER when saving fails.
     */
    public static void startMe(Activity activity, int req, String json) {

        PermissionUtils.requestPermissions(activity, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context c) {

                Intent intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("json", json);
                activity.startActivityForResult(intent, req);
            }

            @Override
            public void onFailed(Context c) {
                // The app settings page opens only when both permission groups are permanently
                // denied; the toast shows on every failure.
                if (AndPermission.hasAlwaysDeniedPermission(c, Permission.Group.CAMERA) && AndPermission.hasAlwaysDeniedPermission(c, Permission.Group.STORAGE)) {
                    AndPermission.with(c).runtime().setting().start();
                }
                Toast.makeText(c, c.getString(R.string.permission_camra_storage), Toast.LENGTH_SHORT).show();
            }
        }, Permission.Group.STORAGE, Permission.Group.CAMERA);
    }

    private void setOnClickListeners() {
        mCancelButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mAlbum.setOnClickListener(this);
        takePhotoDemo.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach this method, and only the first finger
        // down starts a focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focus(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }


    /**
     * isFocusing lets only one focus attempt run at a time. It is cleared either by
     * autoFocusCallback or by the 3000 ms timeout. The timeout is posted even when no focus
     * request went out, so then only the timeout clears the flag.
     */
    private void focus(float x, float y) {
        if (!isFocusing) {//是否正在聚焦
            isFocusing = true;
            // Once capture has begun, or with no camera, no focus request goes out, but the flag
            // is still set.
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFocusRect(mCamera, autoFocusCallback, x, y);
            }
            mRunnable = () -> {
                Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFocusing = false;
                mOverCameraView.setFocusing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            //设置聚焦超时
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    /**
     * 拍摄照片
     */
    private void takePhoto() {
        // The flag is set before the capture starts, so that repeated shutter taps and focus taps
        // during capture are ignored.
        isTakePhoto = true;
        // Only the JPEG callback is given; it keeps the bytes, freezes the preview and saves, and
        // the save ends the activity.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            mCamera.stopPreview();
            savePhoto();
        });
    }

    /**
     * Runs whether focus succeeded or failed: it clears the focus state, removes the rectangle and
     * cancels the pending timeout.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFocusing = false;
            mOverCameraView.setFocusing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    private boolean isFlashing;

    /**
     * 切换闪光灯
     */
    private void switchFlash() {
        // The flag and label change before the parameters are applied, so they change even when
        // the camera rejects the torch mode.
        isFlashing = !isFlashing;

        mFlashText.setText(isFlashing ? "轻触关闭" : "轻触照亮");

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // Torch mode keeps the light on all the time rather than firing only at capture.
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception ex) {
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancle_button) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.take_photo_button) {
            if (!isTakePhoto) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.photo_album) {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            setResult(RESULT_ALBUM, intent);
            finish();
        } else if (id == R.id.tv_take_photo_demo) {
            // Toggles the example; while it shows, the shutter is disabled.
            showDemo = !showDemo;
            mPhotoButton.setEnabled(!showDemo);
            if (showDemo) {
                ivDemo.setVisibility(View.VISIBLE);
                showGif();
            } else {
                ivDemo.setVisibility(View.GONE);
            }
            takePhotoDemo.setText(showDemo ? "关闭示例" : "拍照示例");
        } else if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    /**
     * 使用glide显示.gif
     */
    private void showGif() {
        // Loads the selected entry's example GIF at high priority into the example view.
        Glide.with(this).asGif().load(imgUrl).priority(Priority.HIGH).set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT).into(ivDemo);
    }

    private void initView() {
        mCancelButton = findViewById(R.id.cancle_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        mFlashButton = findViewById(R.id.flash_button);
        mFlashText = findViewById(R.id.flash_text);
        mAlbum = findViewById(R.id.photo_album);
        ivCenter = findViewById(R.id.iv_center);
        takePhotoDemo = findViewById(R.id.tv_take_photo_demo);
        ivDemo = findViewById(R.id.iv_demo);
        tvHint = findViewById(R.id.tv_hint);
        ivBack = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.ry);
        rlPreview = findViewById(R.id.rl_preview);

        rlParent = findViewById(R.id.rl_parent);
        // showDemo is still false here, so the label starts in its "show example" form.
        takePhotoDemo.setText(showDemo ? "关闭示例" : "拍照示例");
    }

    @SuppressLint("SimpleDateFormat")
    private void savePhoto() {
        // Crop height ÷ width from the selected ratio, for example 10/7 = 1.42857.
        double ratio = BigDecimal.valueOf(current[0]).divide(BigDecimal.valueOf(current[1]), 5, BigDecimal.ROUND_HALF_UP).doubleValue();
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera";
        File d = new File(path);
        if (!d.exists()) {
            d.mkdirs();
        }
        // Names have one-second resolution, so a second photo in the same second gets the same
        // path.
        SimpleDateFormat t = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imagePath = d.getAbsolutePath() + File.separator + "IMG_" + t.format(new Date()) + ".jpg";

        File file = new File(imagePath);
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(file);
            fos.write(imageData);
            written = true;
        } catch (Exception e1) {
            // The photo could not be saved: the caller gets RESULT_FIRST_USER, as when the crop
            // cannot be saved.
            setResult(Activity.RESULT_FIRST_USER);
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    if (!written) {
                        // A file that was not fully written is not decoded.
                        throw new IOException("photo not written");
                    }
                    Bitmap bitmap = BitmapUtils.setTakePictureOrientation(0, BitmapFactory.decodeFile(imagePath));

                    // The crop is widthPercent of the photo's width plus the dp margin, and the
                    // margin is dropped if the result would be wider than the photo. For example,
                    // 3000 × 0.8 = 2400, plus a 60 px margin gives 2460, with x = (3000 − 2460) /
                    // 2 = 270.
                    int tvWidth = (int) (bitmap.getWidth() * widthPercent + DisplayUtil.dip2px(this,cut));
                    if (tvWidth > bitmap.getWidth()) {
                        tvWidth = (int) (bitmap.getWidth() * widthPercent);
                    }
                    int tvHeight = (int) (tvWidth * ratio);
                    mTop = (bitmap.getHeight() - tvHeight) / 2;
                    // The crop is centred on both axes. A 4000 px tall photo with a 2460 px crop
                    // gives top = (4000 − 2460) / 2 = 770. A negative top is clamped to 0, and
                    // the height to the photo's.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - tvWidth) / 2, Math.max(mTop, 0), tvWidth, Math.min(tvHeight, bitmap.getHeight()));
                    // The cropped bitmap replaces the full photo at the same path.
                    BitmapUtils.saveBitmap(cropped, imagePath);
                    Intent i = new Intent();
                    i.putExtra(KEY_IMAGE_PATH, imagePath);
                    i.putExtra("code", code);
                    setResult(Activity.RESULT_OK, i);
                } catch (IOException e1) {
                    setResult(Activity.RESULT_FIRST_USER);
                    e1.printStackTrace();
                }

            }
            // finish() always runs, even after a failed write.
            finish();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Level means pitch between −10 and 5 degrees and roll between −5 and 5; only then is the
        // tilt hint hidden. Visibility is set only when it actually changes.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float xAngle = sensorEvent.values[1];
            float yAngle = sensorEvent.values[2];
            if (5 >= xAngle && -10 <= xAngle && 5 >= yAngle && yAngle >= -5) {
                if (ivCenter.getVisibility() != View.GONE) {
                    ivCenter.setVisibility(View.GONE);
                }
            } else {
                if (ivCenter.getVisibility() != View.VISIBLE) {
                    ivCenter.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here matches the registration in onResume, so sensor events stop while
        // paused.
        sensorManager.unregisterListener(this);
        // Frees the camera and its views; onResume makes them again.
        mPreviewLayout.removeAllViews();
        mCamera.release();
        mCamera = null;
    }

    /**
     * getRealSize includes the system bars, unlike the getSize call in onCreate.
     */
    public int getScreenWidth(Activity context) {
        Point outSize = new Point();
        context.getWindowManager().getDefaultDisplay().getRealSize(outSize);
        return outSize.x;
    }

    /**
     * Passes the short side first, so the ratio is the same in portrait and landscape: 1080 × 2340
     * gives of(1080, 2340).
     */
    public AspectRatio getDeviceAspectRatio(Activity context) {
        Point outSize = new Point();
        context.getWindowManager().getDefaultDisplay().getRealSize(outSize);
        int x = outSize.x;
        int y = outSize.y;
        return AspectRatio.of(Math.min(x, y), Math.max(x, y));
    }

    /**
     * Custom result code for the album button, checked by the caller alongside the standard codes.
     */
    public static final int RESULT_ALBUM = 1233;
}
