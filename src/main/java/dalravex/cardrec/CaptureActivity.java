/*
 * Runs the card-scanning screen. It checks for a usable camera and picks the native or non-native
 * layout through the shared RecCardManager. It opens the camera through CameraManager once the
 * preview surface exists and then creates a CaptureActivityHandler. Recognition feedback arrives
 * through the public hint methods and setQuad, which forward to ViewfinderView. The outcome is
 * reported by setting a Status, and sometimes a result, on the shared manager before finishing.
 * The hasSurface and bPhotoReco flags tie onResume, the surface callbacks and didFinishPhotoRec
 * together, so the camera opens once and stays closed while photo recognition runs.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import dalravex.engine.EngineManager;
import dalravex.exocrengine.DictManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";
    /**
     * Static counter that hands out request codes: each constant initialised from it takes the
     * current value and bumps it, so REQUEST_DATA_ENTRY gets 10 and the counter moves to 11.
     */
    private static int uniqueOMatic = 10;
    private static final int REQUEST_DATA_ENTRY = uniqueOMatic++;
    /**
     * Request code for photo recognition; onActivityResult sends a RESULT_OK with this code to
     * quadPhoto.photoRec.
     */
    public static final int PHOTO_ID = 0x1025;
    /**
     * Passed to MediaPlayer.setVolume for both channels, on its 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Result of hardwareSupportCheck in onCreate; it gates all camera setup, and when false the
     * no-camera popup is shown instead.
     */
    private boolean bCamera;
    /**
     * True from onPhotoBtnClickID until didFinishPhotoRec; while set, onResume and surfaceCreated
     * do not open the camera.
     */
    private boolean bPhotoReco;
    /**
     * Flash state as toggled by flash(); the light-sensor path turns the flash on without changing
     * it.
     */
    private boolean bLight;
    private boolean bLastWrong;

    private PopupWindow popupWindow;
    private ProgressBar pb;
    private RecCardManager manager;
    private QuadPhoto quadPhoto;

    /**
     * Half-width in degrees of the band around each right angle that the orientation listener
     * counts as that orientation.
     */
    private static final int DEGREE_DELTA = 15;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
    public static final int ORIENTATION_PORTRAIT = 3;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;

    private OrientationEventListener orientationEventListener;
    /**
     * Last orientation chosen by the orientation listener; angles outside all four bands leave it
     * unchanged.
     */
    private int mFrameOrientation;

    private SensorManager sensorManager;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume and didFinishPhotoRec
     * whether to open the camera now or wait for the callback.
     */
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;

    public int MY_SCAN_REQUEST_CODE_ID = 102;
    private static final int MSG_POPUP = 1001;
    /**
     * Handles MSG_POPUP, which onCreate posts when no camera is usable, by inflating the popupview
     * layout and showing it over the preview view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POPUP:
                    int resourseIdByName2 = ViewUtil.getResourseIdByName(RecCardManager.getInstance()
                            .getPackageName(), "layout", "popupview");
                    View layout = getLayoutInflater().inflate(resourseIdByName2, null);
                    Button button = (Button) layout.findViewById(ViewUtil.getResourseIdByName(RecCardManager.getInstance()
                            .getPackageName(), "id", "okButton"));
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Dismissing the popup counts as a failed scan: the status is recorded
                            // on the shared manager before the activity finishes.
                            popupWindow.dismiss();
                            manager.setStatus(Status.SCAN_FAILED);
                            finish();
                        }
                    });

                    // The final true makes the popup focusable, so it takes input until dismissed.
                    popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setTouchable(true);
                    int resId2 = 0;
                    // The anchor must be the preview view of the layout in use, whose id differs
                    // between the native and non-native layouts.
                    if (manager.isNative()) {
                        resId2 = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                                "native_IDpreview_view");
                    } else {
                        resId2 = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                                "IDpreview_view");
                    }
                    popupWindow.showAtLocation((View) findViewById(resId2), Gravity.CENTER, 0, 0);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set true only in onCreate when the listener is registered and cleared by the first dark
     * reading, so the flash is switched on at most once.
     */
    private boolean first;
    /**
     * Threshold in the light sensor's unit (lux for TYPE_LIGHT); readings at or below it count as
     * dark.
     */
    private float flashNum = 5f;
    // Turns the flashlight on once when the ambient light drops to flashNum or below
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the light level. For example, a reading of 3 while first is true turns
            // the flash on and clears first, and a later reading of 2 does nothing.
            if (event.values[0] <= flashNum && first && viewfinderView != null) {
                first = false;
                viewfinderView.setbLight(true);
                CameraManager.get().enableFlashlight();
                viewfinderView.invalidate();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sensorManager is set only in native mode with auto flash, so it is null otherwise.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        // Calls finishAll on the shared manager, which holds this activity since addAcivity in
        // onCreate.
        RecCardManager.getInstance().finishAll();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        // In native mode, nativeOnDetected is the last teardown step, after whichever path
        // finished the activity has set the status.
        if (RecCardManager.getInstance().isNative()) {
            manager.nativeOnDetected();
        }
    }

    private Timer mTimer;
    private TimerTask mTask;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Registers with the shared manager and fills its package name if unset, because every
        // resource lookup below resolves ids by name against that package.
        RecCardManager.getInstance().addAcivity(this);
        if (RecCardManager.getInstance().getPackageName() == null) {
            RecCardManager.getInstance().setPackageName(getApplicationContext().getPackageName());
        }
        manager = RecCardManager.getInstance();
        // The camera test runs before any layout work; its result decides between the scanning UI
        // and the no-camera popup at the end of this method.
        bCamera = hardwareSupportCheck();
        CameraManager.init(getApplication());

        // Fixed to landscape regardless of device tilt; card orientation is tracked separately by
        // the orientation listener.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Only native mode sets a content view here, and the light sensor is registered only when
        // the manager also asks for auto flash.
        if (manager.isNative()) {
            setContentView(ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "layout",
                    "nativepreview"));
            if (RecCardManager.getInstance().isAutoFlash()) {
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                Sensor lightSemsor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                sensorManager.registerListener(listener, lightSemsor, SensorManager.SENSOR_DELAY_FASTEST);
                first = true;
            }
        }

        if (manager.isNative()) {
            checkVersion();
        }
        if (bCamera) {
            int resId;
            if (RecCardManager.getInstance().isNative()) {
                resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                        "native_viewfinder_viewID");
            } else {
                resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                        "viewfinder_viewID");

            }
            // viewfinderView must be set before the orientation listener or any hint method runs,
            // since they all draw through it.
            viewfinderView = (ViewfinderView) findViewById(resId);
            viewfinderView.setActivity(this);
            hasSurface = false;
            bPhotoReco = false;
            if (!RecCardManager.getInstance().isNative()) {
                pb = (ProgressBar) findViewById(ViewUtil
                        .getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id", "pb_id"));
            }
            bLight = false;

            orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Negative values (ORIENTATION_UNKNOWN, -1) occur when the device lies flat;
                    // they keep the last orientation.
                    if (orientation < 0) {
                        return;
                    }
                    if (viewfinderView != null) {
                        // Adds the display rotation and wraps values above 360; e.g. a sensor
                        // angle of 300 plus an offset of 90 gives 390, which wraps to 30.
                        int newOrientation = orientation + getRotationalOffset();
                        while (newOrientation > 360) {
                            newOrientation -= 360;
                        }
                        // Angles within DEGREE_DELTA of 0 or 360 mean landscape left. Otherwise,
                        // with DEGREE_DELTA 15, 80 lies in (75,105) and gives portrait upside
                        // down, 180 gives landscape right, 270 gives portrait, and 45 matches no
                        // band and keeps the previous value.
                        if (newOrientation <= 360 - DEGREE_DELTA && newOrientation >= DEGREE_DELTA) {
                            if ((newOrientation) > 90 - DEGREE_DELTA
                                    && (newOrientation) < 90 + DEGREE_DELTA) {
                                mFrameOrientation = ORIENTATION_PORTRAIT_UPSIDE_DOWN;
                            } else if ((newOrientation) > 180 - DEGREE_DELTA
                                    && (newOrientation) < 180 + DEGREE_DELTA) {
                                mFrameOrientation = ORIENTATION_LANDSCAPE_RIGHT;
                            } else if ((newOrientation) > 270 - DEGREE_DELTA
                                    && (newOrientation) < 270 + DEGREE_DELTA) {
                                mFrameOrientation = ORIENTATION_PORTRAIT;
                            }
                        } else {
                            mFrameOrientation = ORIENTATION_LANDSCAPE_LEFT;
                        }
                        viewfinderView.setOrientation(mFrameOrientation);
                    }
                }
            };

            // If the dictionary engine is not initialised, a non-cancelable dialog is shown whose
            // only button records SCAN_FAILED and finishes; the camera setup above has already
            // run.
            if (!DictManager.hasInit()) {
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("识别核心初始化失败，请检查授权并重试")

                        .setCancelable(false)

                        .setPositiveButton("确定", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface
                                                        dialog, int which) {
                                manager.setStatus(Status.SCAN_FAILED);
                                finish();
                            }
                        }).create().show();
            }
        } else {
            // Without a usable camera, the popup is requested through mHandler 100 ms later
            // instead of being shown inside onCreate.
            Runnable showPopup = new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(MSG_POPUP).sendToTarget();
                }
            };
            mHandler.postDelayed(showPopup, 100);
        }
    }

    /**
     * Reads the engine's kernel version, takes characters 5 to 14 of its second ';'-separated
     * field as a yyyy-MM-dd expiry date, and compares that date with the current time.
     */
    private void checkVersion() {
        {
            String version = EngineManager.getInstance().getKernelVersion();

            DebugLog.i("version:"+version.split(";")[1].substring(5,15));

            // Precondition: the version string has at least two fields and the second has at least
            // 15 characters; otherwise split or substring throws.
            String sdk_expir = version.split(";")[1].substring(5, 15);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Date date1 = null;
            Date date2 = null;
            try {
                date1 = sdf.parse(sdk_expir);
                date2 = new Date();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // When the expiry lies at least the fixed threshold ahead of now, the manager is
            // marked real and no warning is shown.
            if (date1.getTime() - date2.getTime() >= 47304000000L
                    &&
                    "".equals("")) {
                RecCardManager.getInstance().setReal(true);
            } else {

                Date sdk;
                try {
                    // Tries to parse a second date; if that succeeds, the earlier of the two dates
                    // becomes the effective expiry.
                    Date usrDate = sdf.parse("");
                    long expireTime = Math.min(date1.getTime(), usrDate.getTime());
                    sdk = new Date(expireTime);
                    // Warns when the effective expiry is within seven days (604,800,000 ms) of
                    // now; a date already past also warns, because the difference is then
                    // negative.
                    if (sdk.getTime() - date2.getTime() <= 7 * 24 * 60 * 60 * 1000L) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示："
                                + "\n");
                        builder.setMessage("ExQuadSDK将于" + sdf.format(sdk) + "过期");
                        builder.setCancelable(true);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (ParseException e) {
                    // If the second date cannot be parsed, the SDK date alone is checked against
                    // the same seven-day window.
                    sdk = new Date(date1.getTime());
                    if (sdk.getTime() - date2.getTime() <= 7 * 24 * 60 * 60 * 1000L) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示："
                                + "\n");
                        builder.setMessage("ExQuadSDK将于" + sdf.format(sdk) + "过期");
                        builder.setCancelable(true);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose names match cpu[0-9]. The pattern allows one
     * digit, so cpu0 to cpu7 give 8, while cpu10 and above are not counted.
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a single digit number
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // If the directory cannot be listed, listFiles returns null and reading its length throws;
        // the catch then returns 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            DebugLog.d("CPU Count: " + files.length);
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            //Print exception
            DebugLog.d("CPU Count: Failed.");
            e.printStackTrace();
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * Converts the display's Surface.ROTATION_* constant to degrees, e.g. ROTATION_270 gives 270,
     * and unknown values count as 0. The orientation listener adds this to the sensor angle.
     */
    private int getRotationalOffset() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int dispRot = windowManager.getDefaultDisplay().getRotation();
        int vert_off = 0;
        switch (dispRot) {
            case Surface.ROTATION_0:
                vert_off = 0;
                break;
            case Surface.ROTATION_90:
                vert_off = 90;
                break;
            case Surface.ROTATION_180:
                vert_off = 180;
                break;
            case Surface.ROTATION_270:
                vert_off = 270;
                break;
            default:
                vert_off = 0;
        }

        return vert_off;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera work runs only when a camera passed the check and no photo recognition is
        // pending; didFinishPhotoRec repeats the same steps when recognition ends.
        if (bCamera) {
            if (bPhotoReco == false) {
                if (orientationEventListener != null) {
                    orientationEventListener.enable();
                }
                int resId;
                if (RecCardManager.getInstance().isNative()) {
                    resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                            "native_IDpreview_view");
                } else {
                    resId = ViewUtil
                            .getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id", "IDpreview_view");
                }
                SurfaceView surfaceView = (SurfaceView) findViewById(resId);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                if (hasSurface) {
                    // The activity was paused but not stopped, so the surface still
                    // exists.
                    // Therefore surfaceCreated() won't be called, so init the camera
                    // here.
                    initCamera(surfaceHolder);
                } else {
                    // Install the callback and wait for surfaceCreated() to init the
                    // camera.
                    surfaceHolder.addCallback(this);
                    // SURFACE_TYPE_PUSH_BUFFERS is ignored on newer platform levels, which set the
                    // type automatically; older levels need it for a camera preview.
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }

                //Media player and vibrate
                playBeep = true;
                AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Beeping is turned off in silent or vibrate ringer modes, but vibration stays on.
                if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    playBeep = false;
                }
                initBeepSound();
                vibrate = true;
            }

        }
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped and dropped before the camera driver closes; because
        // handler is then null, initCamera creates a new one on the next resume.
        super.onPause();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Only PHOTO_ID is handled here; any other request code returning RESULT_OK
                    // returns early and does not restart the preview.
                    case PHOTO_ID:
                        DebugLog.d("ID received data");
                        quadPhoto.photoRec(data);
                        break;
                    default:
                        return;
                }
                // falls through: resume scanning after the photo result
            case Activity.RESULT_CANCELED:
                // Reached for RESULT_OK with PHOTO_ID by fall-through, and for every
                // RESULT_CANCELED whatever the request code.
                didFinishPhotoRec();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back records SCAN_CANCEL with an empty CardInfo as the result, whereas back(View) sets
        // only the status.
        CardInfo res = new CardInfo();
        manager.setStatus(Status.SCAN_CANCEL);
        manager.setResult(res);
        super.onBackPressed();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // An IOException shows a dialog whose button records SCAN_FAILED and finishes, while a
        // RuntimeException returns silently. In both cases no handler is created.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("摄像头获取失败");
            builder.setMessage("请重试");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    manager.setStatus(Status.SCAN_FAILED);
                    finish();

                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        } catch (RuntimeException e) {
            // e.g. failure to connect to the camera service
            return;
        }
        // The handler is created only after the driver opens and only if none exists, so repeated
        // calls keep a single handler.
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface prevents opening the camera twice. While bPhotoReco is true the surface goes
        // unused and hasSurface stays false, so didFinishPhotoRec later waits for this callback
        // again.
        if (bPhotoReco == false) {
            if (!hasSurface) {
                hasSurface = true;
                initCamera(holder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume or didFinishPhotoRec wait for surfaceCreated
        // instead of opening the camera on a surface that is gone.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Callers in this class pass null and so return at once; a non-null bitmap only clears
     * bLastWrong.
     */
    public void handleDecode(Bitmap barcode) {
        if (barcode == null) {
            return;
        }
        bLastWrong = false;

    }

    /**
     * Each hint method forwards one state change to the viewfinder and asks for a redraw with
     * postInvalidate, which works from any thread.
     */
    public void isClose() {
        viewfinderView.isClose();
        viewfinderView.postInvalidate();
    }

    public void isOut() {
        viewfinderView.isOut();
        viewfinderView.postInvalidate();
    }

    public void notOut() {
        viewfinderView.notOut();
        viewfinderView.postInvalidate();
    }

    public void angleOk() {
        viewfinderView.angleOk();
        viewfinderView.postInvalidate();
    }

    public void angleError() {
        viewfinderView.angleError();
        viewfinderView.postInvalidate();
    }

    public void takeClose() {
        viewfinderView.takeClose();
        viewfinderView.postInvalidate();
    }

    /**
     * A null result leaves the activity open so scanning continues. Any other result is stored
     * with SCAN_SUCCESS before finishing, and in native mode onDestroy then calls
     * nativeOnDetected.
     */
    public void nativehandleDecode(CardInfo result) {
        if (result == null) {
            return;
        }
        bLastWrong = false;
        if (result != null) {
            manager.setStatus(Status.SCAN_SUCCESS);
            manager.setResult(result);
        }
        finish();
    }

    /**
     * Creates the player at most once: later calls do nothing while mediaPlayer exists or when
     * playBeep is false. The raw beep resource is read through its file descriptor, which is
     * closed once the data source is set.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            int resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "raw",
                    "beep");
            AssetFileDescriptor file = getResources().openRawResourceFd(resId);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed setup leaves mediaPlayer null, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Sound needs playBeep and a prepared player; vibration depends only on vibrate, which
        // onResume and didFinishPhotoRec set true.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Opens the camera once to test that parameters can be read and written. The camera is
     * released whether or not the test passes.
     */
    public static boolean hardwareSupportCheck() {
        // There are three outcomes. If open throws, mCamera stays null and false is returned. If
        // reading or writing parameters throws, the camera is released in the catch and false is
        // returned. Otherwise it is released below and true is returned.
        boolean hasHardware = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            hasHardware = false;
            if (mCamera != null) {
                mCamera.release();
            }
        }
        if (mCamera == null) {
            return false;
        } else {
            if (hasHardware) {
                mCamera.release();
            }
            return hasHardware;
        }
    }

    public void back(View view) {
        // Cancels with the status only and sets no result; compare onBackPressed.
        RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
        finish();

    }

    public void flash(View view) {
        // Toggles by bLight alone, which the light-sensor path does not update.
        if (bLight) {
            bLight = false;
            CameraManager.get().disableFlashlight();
        } else {
            bLight = true;
            CameraManager.get().enableFlashlight();
        }

    }

    /**
     * Removes the light listener and sets bPhotoReco so the preview stays shut. It then stops the
     * handler, closes the driver and opens QuadPhoto. The result returns through onActivityResult,
     * which calls didFinishPhotoRec to reopen the camera.
     */
    public void onPhotoBtnClickID() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        bPhotoReco = true;
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        DebugLog.d("ID photo");
        quadPhoto = new QuadPhoto(this);
        quadPhoto.openPhoto();
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    public void onTakePicture(double[] quad) {
        handleDecode(null);
        // The progress bar is shown on the UI thread, because this method may be called from
        // another thread; stopPb hides it again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.VISIBLE);
            }
        });

        handler.takePicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Taps below API level 14 are not handled. Only ACTION_UP acts: it restarts auto focus
            // through the handler and consumes the event.
            if (Build.VERSION.SDK_INT < 14) {
                return false;
            }
            if (bCamera) {
                float x = event.getX();
                float y = event.getY();

                Point resolution = CameraManager.get().getResolution();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Taps in the top-right corner are left to the views there
                        if (x > (resolution.x * 8 / 10) && y < (resolution.y / 4)) {
                            return false;
                        }
                        handleDecode(null);
                        if (handler != null) {
                            handler.restartAutoFocus();
                        }
                        return true;

                    default:
                        break;

                }
            }
        } catch (NullPointerException e) {
        }


        // Reached for down and move events, when no camera is available, or after a
        // NullPointerException is swallowed above.
        return false;
    }

    public Camera.ShutterCallback getShutterCallback() {
        return shutterCallback;
    }

    /**
     * Handed to the camera through getShutterCallback; onShutter plays a system sound effect
     * through AudioManager.playSoundEffect.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(4);
        }

    };

    public void setQuad(double[] p, boolean bSuccess) {
        // On failure the quad is still drawn along with the notOut and isClose hints, and the
        // redraw is delayed by 2000 ms; on success it is redrawn at once.
        if (!bSuccess) {
            DebugLog.i("扫描结果为空");
            viewfinderView.setQuad(p);
            viewfinderView.notOut();
            viewfinderView.isClose();
            viewfinderView.postInvalidateDelayed(2000);
        } else {
            viewfinderView.setQuad(p);
            viewfinderView.postInvalidate();
        }
    }

    public void stopPb() {
        // Hides the progress bar that onTakePicture showed.
        pb.setVisibility(View.GONE);
    }

    public void didFinishPhotoRec() {
        // Repeats the camera part of onResume after photo recognition, but always looks up the
        // native preview id.
        bPhotoReco = false;
        int resId;
        resId = ViewUtil.getResourseIdByName(RecCardManager.getInstance().getPackageName(), "id",
                "native_IDpreview_view");
        SurfaceView surfaceView = (SurfaceView) findViewById(resId);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        //Media player and vibrate
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }


}
