/*
 * Runs a camera face liveness check. An optional guide phase waits for a quality-checked face,
 * then the user is asked for a configured sequence of actions one at a time (gaze, shake, nod,
 * left, right, open mouth, blink), and every preview frame is passed to LiveDetectHelper. The SDK
 * callbacks set in registerCallbacks change shared flags and the reason code. onPreviewFrame acts
 * on those flags through checkDetectResult on the next frame, and detectView's voice-completion
 * callbacks move to the next action or send the result. Frames go into per-action pools and into a
 * quality-ranked best-picture pool. On success, saveBestPictures encrypts the best picture with
 * one or two action pictures through PgpUtil. A 60-second countdown limits the guide phase, and a
 * per-step progress thread limits each action.
 */
package com.ixvaza.unionpay.mine.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.anim.Rotate3dAnimation;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.debug.DrawRectRange;
import com.dravelin.matching.UvcInputAPI;
import com.livedetect.data.ValueUtils;
import com.livedetect.data.XmlParserHelper;
import com.livedetect.utils.CameraUtils;
import com.livedetect.utils.DensityUtils;
import com.livedetect.utils.FileUtils;
import com.livedetect.utils.LogUtil;
import com.livedetect.utils.LogcatFileManager;
import com.livedetect.utils.MediaScanner;
import com.livedetect.utils.PgpUtil;
import com.livedetect.utils.SdUtils;
import com.livedetect.utils.StringUtils;
import com.livedetect.utils.TimeUtils;
import com.livedetect.utils.ToolUtils;
import com.livedetect.view.BaseSurfaceView;
import com.livedetect.view.RoundProgressBar;
import com.ixvaza.unionpay.mine.ui.activity.auth.FaceRecognitionActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own camera, surface, click and Handler callback. handleMessage and onAutoFocus do
 * nothing, so the Handler built from this only runs posted Runnables.
 */
public class LiveDetectActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback, Handler.Callback, SurfaceHolder.Callback, View.OnClickListener {

    //*****************************************************************************************************
    // 图片保存目录
    private static String saveDir = FileUtils.getSdcardPath() + "/DCIM/";
    private static String pic1Path = FileUtils.getSdcardPath() + "/DCIM/pic/pic1.jpg";
    private static String pic2Path = FileUtils.getSdcardPath() + "/DCIM/pic/pic2.jpg";
    private static String pic3Path = FileUtils.getSdcardPath() + "/DCIM/pic/pic3.jpg";
    // 全过程分析出来的最佳照片
    private static String bestPicName = "bestPic.jpg";
    /**
     * Name of the best picture after it is encrypted with one action picture. bestPic2Name names
     * the result after a second action picture is chained on (see combineEncryptedPhotos).
     */
    private static String bestPic1Name = "bestPic1.jpg";
    private static String bestPic2Name = "bestPic2.jpg";
    // 各动作的截图
    private static String shakePicName = "shakePic.jpg";
    /**
     * saveEncryptedPhoto and combineEncryptedPhotos write the encrypted action pictures under
     * these names inside saveDir.
     */
    private static String nodPicName = "nodPic.jpg";
    private static String gazePicName = "gazePic.jpg";
    private static String blinkPicName = "blinkPic.jpg";
    private static String openMouthPicName = "openMouthPic.jpg";

    // 记录当前检测通过的动作数量
    private int successCount;
    /**
     * Milliseconds the progress thread sleeps per step. resetProgress sets it to 0, which makes
     * the bar run to its end at once and stops it from reporting a timeout.
     */
    private int actionTimeout;
    /**
     * Progress bar step, counted from 0 up to 1001 by the progress thread against a bar maximum of
     * 1000.
     */
    private int progress;
    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;

    /**
     * Action codes in the order they are asked for, after loadActions has shuffled and trimmed
     * them. actionIndex points into this array, while currentAction holds the code last sent to
     * the SDK.
     */
    private int[] actions;
    /**
     * Bytes of the final result picture. sendSuccessResult reports check_pass as true only when
     * this is non-null.
     */
    byte[] picBytes;

    private SurfaceHolder surfaceHolder;
    private Handler handler;
    private Toast toast;

    private ImageView shakeImage, nodImage, leftImage, rightImage, blinkImage, mouthImage;
    private ImageView faceRectImage, guideImage, startImage, returnImage;
    private TextView gazeText, messageText, tipText;

    // 当前下发给SDK的动作
    private int currentAction;
    /**
     * Looks up the same view id as guideImage. Its background is the guide AnimationDrawable that
     * onResume reads into guideAnim.
     */
    private ImageView guideBackgroundImage, succeedImage;
    private LogcatFileManager logcatManager;
    private String promptText;

    private LinearLayout startLayout, shakeLayout, gazeLayout, leftLayout, rightLayout, nodLayout, blinkLayout, mouthLayout;
    private RelativeLayout tipLayout;

    // 图标翻转动画
    private Animation rotateAnimation;
    // 动作提示动画
    private AnimationDrawable shakeAnim, leftAnim, rightAnim, nodAnim, blinkAnim, mouthAnim;

    private SurfaceView surfaceView;
    private BaseSurfaceView detectView;//动作提示框
    private RoundProgressBar progressBar;
    // 用于引导过程的人脸框
    private FaceDetect.THIDFaceRect faceRect;
    /**
     * Non-null while a progress thread counts as current. stopProgressThread nulls it and clears
     * progressRunning together.
     */
    private Thread progressThread;
    private MediaScanner mediaScanner;

    /**
     * releaseOnExit sets finished, which stops frame work and the voice callbacks. needRetry tells
     * the next frame's checkDetectResult to end detection. readyForCheck becomes true once faceIn
     * is set and detectView reports status 6.
     */
    private boolean finished, guidePassed, allPassed, faceIn, readyForCheck, needRetry;
    /**
     * canSkipBack lets finishDetection run from checkDetectResult, from the timeout and on exit.
     * finishStarted blocks a second finish and further prompt text. successDone and timedOutToFail
     * record a result for sendPendingResults to send if the page is left first.
     */
    private boolean progressRunning, canSkipBack, finishStarted, successDone, timedOutToFail;
    /**
     * actionPassed marks a passed action whose success sound and animation are still due.
     * onActionCompletion plays them once the current voice ends.
     */
    private boolean cameraForbidden, initDone, actionPassed;
    private boolean guideVoiceOver = false;
    private boolean progressActive = true;
    /**
     * One-shot gate cleared by finishDetection. Once it is false, every SDK verdict callback
     * except no-face and multi-face is ignored.
     */
    private boolean canEvaluate = true;
    /**
     * One-shot gate for handleDetectFailure. The progress thread sets it back to true before
     * reporting a timeout.
     */
    private boolean canNotify = true;
    /**
     * While false, frames after the guide are skipped before detection. The delayed task in
     * showPrompt sets it back to true once an action has been sent to the SDK.
     */
    private boolean previewEnabled = true;

    // 当前活体动作的索引
    private int actionIndex = 0;
    // 当前动作码，如“s”、“n”
    private String moveCode = "o";
    // 动作检测失败的原因
    private String rezionCode = "0";

    private final String tag = LiveDetectActivity.class.getSimpleName();

    // 当前用于判断的最优图片池对象
    private SortedPicturePool bestPicturePool = new SortedPicturePool(ValueUtils.getMaxImgNum());
    /**
     * Per-action frame pools. onPreviewFrame fills them while the matching action code is current,
     * and saveBestPictures takes from each the newest frame in which a face can be clipped.
     */
    private QueuePicturePool shakePool = new QueuePicturePool(3);
    private QueuePicturePool nodPool = new QueuePicturePool(1);
    private QueuePicturePool blinkPool = new QueuePicturePool(1);
    private QueuePicturePool openMouthPool = new QueuePicturePool(1);
    private QueuePicturePool gazePool = new QueuePicturePool(1);

    /**
     * With false, onCreate points saveDir into the app cache, and the SD card condition in
     * startDetectSdk always holds.
     */
    private boolean useSdcard = false;
    /**
     * Set when the guide voice first plays. The quality-fail callback restarts the guide animation
     * only after that.
     */
    private boolean guideStarted = false;
    AnimationDrawable guideAnim = null;
    AnimationDrawable succeedAnim = null;
    /**
     * True for the first second after the camera opens. During that second, continuity failures
     * are ignored and guide frames are not quality-checked.
     */
    private boolean ignoreContinuity = true;
    private boolean guideVoiceStarted = false;
    /**
     * One-shot that lets startDetection move from the guide to the actions only once.
     */
    private boolean guidePending = true;
    /**
     * Set by the under-exposure callback and cleared when the tip is hidden. While it is true,
     * guideRunnable keeps reposting itself instead of starting the guide voice.
     */
    private boolean underExposure = false;
    /**
     * Filled in onCreate with Build.MODEL without spaces (modelName, modelCompact and modelCode
     * all get that same value), then matched against a fixed model list.
     */
    String modelName = "";
    String modelPrefix = "";
    String modelCompact = "";
    String modelCode = "";
    String modelTag = "";

    /**
     * 是否需要翻转图像
     */
    private boolean x98plus = false, needFlip = false;

    /**
     * The succeed image's background must be an AnimationDrawable, or this cast throws a
     * ClassCastException.
     */
    private void startSucceedAnimation() {
        succeedImage.setVisibility(View.VISIBLE);
        succeedAnim = (AnimationDrawable) succeedImage.getBackground();
        succeedAnim.start();
    }

    /**
     * Starts the action sequence from its first entry. successCount and actionIndex go back to 0
     * so onLiveDetectPass counts from zero, and canSkipBack is enabled so a later failure or
     * timeout can end the page. Once releaseOnExit has set finished, nothing happens.
     */
    private void restartActions() {
        if (!finished) {
            successCount = 0;
            actionIndex = 0;
            showPrompt(actionIndex);
            canSkipBack = true;
        }
    }


//*******************************************************************************************************
    /**
     * 活检整体倒计时
     */
    class ActionCountdown {
        private int timeoutMs = 10000;//总时间
        private int intervalMs = 1000;//间隔

        /**
         * Whole seconds left. It starts at timeoutMs / 1000 (60 for the 60000 ms instance below)
         * and drops by intervalMs / 1000 on each tick.
         */
        public int remainingSeconds = 0;//剩余时间
        /**
         * 计时器
         */
        private Timer timer = null;
        private TimerTask timerTask = null;

        /**
         * With (60000, 1000) remainingSeconds becomes 60. The integer division happens before
         * Math.floor, so for example 1500 ms gives 1.
         */
        public ActionCountdown(int timeoutMs, int intervalMs) {
            this.timeoutMs = timeoutMs;
            this.intervalMs = intervalMs;
            remainingSeconds = (int) Math.floor(timeoutMs / 1000);
        }

        /**
         * 启动定时器
         */
        public void startTimer() {

            // A cancelled java.util.Timer cannot schedule again, and a TimerTask cannot be
            // scheduled twice. The old pair is therefore cancelled and nulled, and a fresh pair is
            // built below.
            cancelTimer();//停掉原来定时器

            if (null == timer)
                timer = new Timer();

            if (null == timerTask) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        // The task reads the outer actionCountdown field, not this object. It
                        // stops doing anything once onPreviewFrame, onPause or onDestroy sets that
                        // field to null.
                        if (null == actionCountdown)
                            return;

                        //剩余时间>0，就继续倒计时
                        if (!finished && actionCountdown.remainingSeconds > 0) {

                            // With a 1000 ms interval, each tick takes one second off. After 60
                            // ticks, about a minute after start, remainingSeconds reaches 0.
                            actionCountdown.remainingSeconds -= (int) Math.floor(actionCountdown.intervalMs / 1000);
                            LogUtil.i("info", "倒计时---" + actionCountdown.remainingSeconds);

                            // Timer ticks run on the timer's own thread, so the result and finish
                            // are posted to the main-thread Handler. The zero check is repeated
                            // there because the field can be cleared in between.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (null != actionCountdown && actionCountdown.remainingSeconds == 0) {
                                        Log.i("unFinished", "unFinished=" + actionCountdown.remainingSeconds);
                                        Bundle bundle = new Bundle();
                                        byte[] nullBytes = null;
                                        bundle.putByteArray("pic_result", nullBytes);
                                        bundle.putBoolean("check_pass", false);
                                        bundle.putString("mMove", moveCode);
                                        // A guide phase that runs out of time is reported with
                                        // mRezion "14", a null picture and the move code of the
                                        // last prompt.
                                        bundle.putString("mRezion", "14");
                                        Intent intent = new Intent(LiveDetectActivity.this, FaceRecognitionActivity.class);
                                        intent.putExtra("result", bundle);
                                        // Every outcome, pass or fail, is returned as OK, and the
                                        // "check_pass" and "mRezion" extras carry the real result.
                                        setResult(RESULT_OK, intent);
                                        actionCountdown.cancelTimer();
                                        finish();
                                    }
                                }
                            });
                            // Returning here skips the cancel below. Once the count is 0, the next
                            // tick falls through to it.
                            return;
                        }
                        // Reached once finished is set or the count has already hit 0.
                        actionCountdown.cancelTimer();
                    }
                };
            }

            // The first tick runs one interval after start, then one runs every interval.
            if (null != timer && null != timerTask)
                timer.schedule(timerTask, intervalMs, intervalMs);
        }


        /**
         * 取消定时器
         */
        public void cancelTimer() {

            // Can be called repeatedly, since each part is only cancelled while it is non-null.
            if (null != timer) {
                timer.cancel();
                timer = null;
            }

            if (null != timerTask) {
                timerTask.cancel();
                timerTask = null;
            }
        }

        /**
         * 重新开启定时器
         */
        public void restartTimer() {
            // Same as startTimer, which already cancels any running pair before scheduling.
            this.startTimer();
        }

    }//ActionCountdown

    /**
     * Because onPreviewFrame cancels and nulls this once the guide has passed, it only limits the
     * guide phase.
     */
    private ActionCountdown actionCountdown = new ActionCountdown(60000, 1000);//每秒计一次,总共60秒
//*******************************************************************************************************


    /**
     * 引导过程的声音提示
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Posted 2 s after the camera opens. guideVoiceStarted stops repeats until the
                // face-in completion callback clears it, and any exception here is swallowed.
                if (!guidePassed && !finished && !guideVoiceStarted) {
                    if (!underExposure) {
                        guideStarted = true;
                        guideVoiceStarted = true;
                        guideVoiceOver = false;
                        detectView.play(10, 2);
                        Log.e("引导过程", "引导过程中的声音提示已启动");

                    } else {
                        // While under-exposed it reposts itself at once, so it keeps retrying on
                        // the main thread until hideTip or the quality-valid callback clears
                        // underExposure.
                        handler.post(guideRunnable);
                    }
                }

            } catch (Exception e) {

            }

        }
    };

    /**
     * 注视图标翻转动画完成的监听
     */
    private Animation.AnimationListener gazeHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            // Runs when the flip of the finished gaze icon ends. It hides the icon and its label,
            // then prompts actionIndex, which onNextOneCompletion has already advanced.
            gazeLayout.setVisibility(View.GONE);
            gazeText.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 点头图标翻转动画完成的监听
     */
    private Animation.AnimationListener nodHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            // Same pattern for the other icons: the finished icon is hidden first, then the next
            // action is prompted.
            nodLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 摇头图标翻转动画完成的监听
     */
    private Animation.AnimationListener shakeHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            shakeLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 左转图标翻转动画完成的监听
     */
    private Animation.AnimationListener leftHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            leftLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 右转图标翻转动画完成的监听
     */
    private Animation.AnimationListener rightHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            rightLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 眨眼图标翻转动画完成的监听
     */
    private Animation.AnimationListener blinkHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            blinkLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 张嘴图标翻转动画完成的监听
     */
    private Animation.AnimationListener mouthHideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //空白实现
        }

        @Override
        public void onAnimationEnd(Animation zoomAnimation) {
            mouthLayout.setVisibility(View.GONE);
            showPrompt(actionIndex);
        }
    };

    /**
     * 隐藏活检通过后的动画
     */
    protected void hideSucceedImage() {
        succeedImage.setVisibility(View.GONE);
    }

    /**
     * 清理资源
     */
    void releaseResources() {

        // Called from onDestroy, after onPause has cleared the pools and stopped the camera. It
        // deletes both picture cache folders, then only drops references; nothing is stopped here.
        String cachePath = FileUtils.getCachePath();
        FileUtils.deleteFile(cachePath, null);
        FileUtils.deleteFile(getCacheDir().getPath() + "/dravelin/", null);

        if (bestPicturePool != null) {
            bestPicturePool = null;
        }
        if (shakePool != null) {
            shakePool = null;
        }
        if (nodPool != null) {
            nodPool = null;
        }
        if (blinkPool != null) {
            blinkPool = null;
        }
        if (openMouthPool != null) {
            openMouthPool = null;
        }
        if (gazePool != null) {
            gazePool = null;
        }
        if (shakeImage != null) {
            shakeImage = null;
        }
        if (nodImage != null) {
            nodImage = null;
        }
        if (leftImage != null) {
            leftImage = null;
        }
        if (rightImage != null) {
            rightImage = null;
        }
        if (blinkImage != null) {
            blinkImage = null;
        }
        if (mouthImage != null) {
            mouthImage = null;
        }

        if (faceRectImage != null) {
            faceRectImage = null;
        }

        if (guideImage != null) {
            guideImage = null;
        }
        if (startImage != null) {
            startImage = null;
        }
        if (returnImage != null) {
            returnImage = null;
        }
        if (gazeText != null) {
            gazeText = null;
        }
        if (messageText != null) {
            messageText = null;
        }
        if (tipText != null) {
            tipText = null;
        }
        if (startLayout != null) {
            startLayout = null;
        }
        if (shakeLayout != null) {
            shakeLayout = null;
        }
        if (gazeLayout != null) {
            gazeLayout = null;
        }
        if (leftLayout != null) {
            leftLayout = null;
        }
        if (rightLayout != null) {
            rightLayout = null;
        }
        if (nodLayout != null) {
            nodLayout = null;
        }
        if (blinkLayout != null) {
            blinkLayout = null;
        }
        if (mouthLayout != null) {
            mouthLayout = null;
        }
        if (tipLayout != null) {
            tipLayout = null;
        }

        if (rotateAnimation != null) {
            rotateAnimation = null;
        }

        if (shakeAnim != null) {
            shakeAnim = null;
        }
        if (leftAnim != null) {
            leftAnim = null;
        }
        if (rightAnim != null) {
            rightAnim = null;
        }
        if (nodAnim != null) {
            nodAnim = null;
        }
        if (blinkAnim != null) {
            blinkAnim = null;
        }
        if (mouthAnim != null) {
            mouthAnim = null;
        }

        if (surfaceView != null) {
            surfaceView = null;
        }
        if (detectView != null) {
            detectView = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (faceRect != null) {
            faceRect = null;
        }
        if (progressThread != null) {
            progressThread = null;
        }

        if (mediaScanner != null) {
            mediaScanner = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder = null;
        }
    }

    /**
     * Returns false so no message is consumed. The Handler is only used for posted Runnables.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Autofocus results are not used.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    @Override
    public void onClick(View v) {
        // initViews hides the return button. finishStarted makes finish run once and also stops
        // releaseOnExit from starting finishDetection.
        if (v.getId() == FileUtils.getResIdByTypeAndName("id", "iv_return")) {
            if (!finishStarted) {
                finishStarted = true;
                finish();
            }
        }
    }

    /**
     * 页面初次创建调用的方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置是否打印日志
        ValueUtils.setDebug(true);
        // 清除一次所有缓存目录信息
        FileUtils.deleteFile(getCacheDir().getPath(), null);

        // 设置图片保存路径
        if (!useSdcard) {
            // Unless SD storage is enabled, pictures go under the app cache in "dravelin". onCreate
            // has already emptied this cache.
            saveDir = getCacheDir().getPath() + "/dravelin/";
        }

        // Built before startDetectSdk and registerCallbacks, whose code posts to it.
        handler = new Handler(this);
        // 初始化FileUtils
        FileUtils.init(this);

        // initDone stays false while the SDK starts. surfaceCreated only reports a camera failure
        // once it is true.
        initDone = false;
        XmlParserHelper parserHelper = XmlParserHelper.getInstance();
        // 解析配置
        parserHelper.getConfigData(this, null);

        // The config has to be parsed before startDetectSdk, because loadActions reads the action
        // list from ValueUtils.
        if (ValueUtils.getAnctionNumber() != null)
            ToolUtils.getInstance().setAnctionNom(Integer.parseInt(ValueUtils.getAnctionNumber()));

        // 初始化SDK
        startDetectSdk();
        initDone = true;

        // 注册SDK结果回调
        registerCallbacks();

        // Spaces are removed so names compare without them, e.g. "ATH AL00" becomes "ATHAL00".
        modelName = Build.MODEL.replaceAll(" ", "");
        modelCompact = Build.MODEL.replaceAll(" ", "");
        modelCode = Build.MODEL.replaceAll(" ", "");
        // For one manufacturer, and only for names longer than three characters, the first three
        // characters are kept for the prefix match below.
        if (Build.MODEL.length() > 3 && Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            modelPrefix = Build.MODEL.substring(0, 3);
        }

        // 需要翻转预览数据的机型
        if (modelName.equalsIgnoreCase("Nexus6") || Build.MODEL.equals("ATH-TL00")
                || Build.MODEL.equals("ATH-UL00") || Build.MODEL.equals("ATH-AL00") || Build.MODEL.equals("ATH AL00") || Build.MODEL.equals("N1T") || modelPrefix.equals("ATH") || Build.MODEL.equals("20151129Q") ||
                modelCompact.equalsIgnoreCase("OPPON3") || modelCompact.equalsIgnoreCase("OPPON5117") || modelCompact.equalsIgnoreCase("OPPON5209") ||
                modelCompact.equalsIgnoreCase("OPPON5207") || modelCompact.equalsIgnoreCase("oppon1")) {
            // needFlip makes onPreviewFrame flip every frame after mirroring it.
            needFlip = true;
        } else {
            needFlip = false;
        }


        // Compares the first seven characters and is only checked for names of eight or more
        // characters.
        if (modelCode.length() >= 8) {
            x98plus = modelCode.substring(0, 7).equalsIgnoreCase("x98plus");
        }

        // 只有后置摄像头的设备也需要翻转
        if (!ToolUtils.hasFrontFacingCamera() && ToolUtils.hasBackFacingCamera()) {
            // Rear-camera-only devices are flipped whatever the model check decided.
            needFlip = true;
        }

        if (actionCountdown == null)
            actionCountdown = new ActionCountdown(60000, 1000);
        // Starts the 60-second limit for the guide phase. onPreviewFrame cancels it once
        // guidePassed is set.
        actionCountdown.restartTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The countdown is cancelled and nulled before references are dropped, so a late tick
        // returns at its null check.
        if (actionCountdown != null) {
            actionCountdown.cancelTimer();
            actionCountdown = null;
        }

        releaseResources();

        // 手动执行垃圾回收，释放内存
        System.gc();
    }

    /**
     * 暂停相机预览
     */
    @Override
    protected void onPause() {
        super.onPause();

        // releaseOnExit may still run finishDetection, which reads the picture pools. The pools
        // are therefore cleared only after it, and the camera is stopped after the result has been
        // decided.
        progressBar.setProgressRunnable(false);

        releaseOnExit();

        // 停止并关闭camera
        try {
            CameraUtils.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LiveDetectActivity.this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
        }

        // Clears state kept in LiveDetectHelper, so a later session does not start with the old
        // gaze flag or detector wrapper.
        LiveDetectHelper.setGazeSucceed(false);
        progress = 0;
        LiveDetectHelper.setmFaceLiveDetectWrapper(null);
        // 清空缓存
        bestPicturePool.clear();
        shakePool.clear();
        nodPool.clear();
        blinkPool.clear();
        openMouthPool.clear();
        gazePool.clear();

        // 停止logcat输出
        if (logcatManager != null) {
            logcatManager.stop();
        }

        if (actionCountdown != null) {
            actionCountdown.cancelTimer();
            actionCountdown = null;
        }

        FileUtils.setmContext(null);

        // 手动执行垃圾回收，释放内存
        System.gc();
    }


    /**
     * 相机预览回调
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!finished) {
            // The frame buffer is mirrored in place, then also flipped for the listed models and
            // rear-only devices, before any detection reads it.
            UvcInputAPI.UVCYuvSPMirror(640, 480, data, 90, 1);
            if (x98plus || needFlip) {
                //flip
                UvcInputAPI.UVCYuvFlip(640, 480, data);
            }

            try {

                // After the guide, the countdown is cancelled, frames wait until an action is set,
                // and then detection runs and frames are collected.
                if (guidePassed) {
                    // 引导已通过，停止整体倒计时
                    if (null != actionCountdown) {
                        actionCountdown.cancelTimer();
                        actionCountdown = null;
                    }

                    if (previewEnabled == false)
                        return;

                    // Detection starts only once the face-in flag is set and detectView reports
                    // status 6, the idle voice state. readyForCheck then stays true.
                    if (faceIn) {
                        if (detectView.getStatus() == 6) {
                            faceIn = false;
                            readyForCheck = true;
                        }
                    }

                    if (!allPassed && readyForCheck && !needRetry) {
                        // The SDK frame counter read here is written back afterwards. For gaze,
                        // only frames with an even value are quality-scored, e.g. values 4 and 6
                        // are scored and 5 is not.
                        int tmp = LiveDetectHelper.getFps();

                        // 开始活体检测
                        LiveDetectHelper.startLiveDetect(data, null);
                        if (currentAction == 0) {//注视动作时隔帧做质检
                            if (tmp % 2 == 0) {
                                FaceDetect.THIDFaceQualityScore score = LiveDetectHelper.qualityCheckForGuide(faceRect,
                                        data, false);
                                if (score != null)
                                    bestPicturePool.updatePicturePool(new FaceQualityScoreCompare(score),
                                            data);
                            }
                        }

                        // Each frame goes into the pool of the action currently sent to the SDK.
                        // The idle code 6 and the turn codes 3 and 4 have no pool.
                        if (currentAction == 1) {
                            shakePool.updatePicturePool(data);
                        }
                        if (currentAction == 2) {
                            nodPool.updatePicturePool(data);
                        }
                        if (currentAction == 9) {
                            blinkPool.updatePicturePool(data);
                        }
                        if (currentAction == 7) {
                            openMouthPool.updatePicturePool(data);
                        }
                        if (currentAction == 0) {
                            gazePool.updatePicturePool(data);
                        }

                        LiveDetectHelper.setFps(tmp);
                    }

                    // Runs on every frame that gets past the previewEnabled check, so a retry or
                    // full pass recorded by a callback is handled on the next such frame.
                    checkDetectResult();
                } else if (ValueUtils.isNeedGuide()) {
                    // 引导过程：下发动作6并做质检
                    LiveDetectHelper.liveDetectSetMethod(new int[]{6});
                    currentAction = 6;
                    LiveDetectHelper.startLiveDetect(data, null);
                    if (!ignoreContinuity) {

                        FaceDetect.THIDFaceQualityScore score = LiveDetectHelper.qualityCheckForGuide(faceRect, data, true);
                        if (score != null) {
                            bestPicturePool.updatePicturePool(new FaceQualityScoreCompare(score), data);
                        }
                    }
                } else if (!finished) {
                    // 不需要引导，直接进入动作检测
                    showFirstAction();
                }
            } catch (OutOfMemoryError ex) {
                // Running out of memory marks a retry, so the next frame's checkDetectResult ends
                // detection.
                Toast.makeText(this, "内存不足", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                needRetry = true;
            }

        }
    }


    /**
     * 界面重新回复调用的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Delayed 50 ms. This is where guideAnim is first read, and the quality-check callbacks
        // that start and stop it rely on that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                guideAnim = (AnimationDrawable) guideBackgroundImage.getBackground();
                guideAnim.stop();
            }
        }, 50);

    }

    /**
     * surface改变调用的方法
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Detection stays paused until showPrompt's delayed task sends an action. The FileUtils
        // save indexes restart at 0 for this preview.
        previewEnabled = false;
        FileUtils.setmSaveBitmapIndex(0);
        FileUtils.setTmpIndex(0);

        //启动预览
        try {
            CameraUtils.startPreView(this, this, handler);
        } catch (Exception e) {
            e.printStackTrace();
            CameraUtils.setHasForbidden(true);
            if (!cameraForbidden) {
                cameraForbidden = true;
                showToast(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
            }
            // A preview that fails to start returns RESULT_OK without a result bundle.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Surface创建调用的方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            LogUtil.i(tag, "openCameranew before");
            // When the camera opens, the guide timeline starts: faceIn is set, continuity checks
            // begin after 1 s, and the guide voice is tried after 2 s.
            if (CameraUtils.openCamera(this, surfaceHolder)) {
                surfaceHolder.setKeepScreenOn(true);
                CameraUtils.setHasForbidden(false);
                cameraForbidden = false;

                faceIn = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ignoreContinuity = false;
                        Log.e("引导过程", "不在忽略连续性失败");
                    }
                }, 1000);
                handler.postDelayed(guideRunnable, 2000);
                LogUtil.i(tag, "openCameranew after");
            } else {
                // The failure is reported only once. initDone is cleared so a later call or the
                // catch path does nothing more.
                if (initDone) {
                    initDone = false;
                    CameraUtils.setHasForbidden(true);
                    if (!cameraForbidden) {
                        cameraForbidden = true;
                        showToast(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                    }
                    finishStarted = true;
                    setResult(RESULT_OK);
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (initDone) {
                initDone = false;
                CameraUtils.setHasForbidden(true);
                if (!cameraForbidden) {
                    cameraForbidden = true;
                    showToast(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                }
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * surface销毁调用的方法
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed so no further surface events arrive here. The camera is stopped
        // both here and in onPause.
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
            surfaceHolder.removeCallback(this);
        }
        //stopCameranew
        try {
            CameraUtils.stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LiveDetectActivity.this, "摄像头关闭失败！", Toast.LENGTH_LONG).show();
            CameraUtils.setHasForbidden(true);
            if (!cameraForbidden) {
                cameraForbidden = true;
                showToast(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
            }
            setResult(RESULT_OK);
            finish();
        }
        Log.d(tag, "surfaceDestroyed() , stopCameranew");
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 设置Activity Layout 布局
        setContentView(FileUtils.getResIdByTypeAndName("layout", "htjc_activity_livedetect"));

        // 设置相机预览窗口的宽和高
        surfaceView = (SurfaceView) findViewById(FileUtils.getResIdByTypeAndName("id", "sfv_preview"));
        ViewGroup.LayoutParams cameraParams = surfaceView.getLayoutParams();
        cameraParams.width = screenWidth;
        // The preview height keeps a 4:3 ratio to the screen width, e.g. width 1080 gives 1080 ×
        // 640 / 480 = 1440.
        cameraParams.height = cameraParams.width * 640 / 480;

        if (cameraParams.width > screenWidth) {
            cameraParams.width = screenWidth;
        }
        surfaceView.setLayoutParams(cameraParams);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Guide rectangle passed to qualityCheckForGuide for every quality check.
        faceRect = new DrawRectRange(this).getGuidRect();

        faceRectImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_facerect"));
        guideImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_guider"));

        // 圆环进度条
        progressBar = (RoundProgressBar) findViewById(FileUtils.getResIdByTypeAndName("id", "roundProgressBar"));

        startLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_start"));
        startImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_start"));
        // 返回按钮（关闭当前页）
        returnImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_return"));
        returnImage.setOnClickListener(this);
        // Hidden, so this click handler normally never runs.
        returnImage.setVisibility(View.GONE);
        // 动作提示文字
        messageText = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "txt_message"));
        gazeText = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "tv_gaze"));
        tipLayout = (RelativeLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "rl_tip"));
        tipText = (TextView) findViewById(FileUtils.getResIdByTypeAndName("id", "tv_tip"));


        // 动作提示的img背景
        shakeImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_shake"));
        nodImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_nod"));
        leftImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_left"));
        rightImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_right"));
        blinkImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_blink"));
        mouthImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "img_openmouth"));


        // 动作提示的Layout
        shakeLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_shake"));
        nodLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_nod"));
        blinkLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_blink"));
        mouthLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_openmouth"));

        // 注视
        gazeLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_gaze3"));

        // 左转
        leftLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_left"));
        // 右转
        rightLayout = (LinearLayout) findViewById(FileUtils.getResIdByTypeAndName("id", "ll_right"));

        guideBackgroundImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_guider"));
        succeedImage = (ImageView) findViewById(FileUtils.getResIdByTypeAndName("id", "iv_succeed"));

        // 动作提示动画
        shakeAnim = (AnimationDrawable) shakeImage.getBackground();
        // Each icon's background must be an AnimationDrawable. showPrompt starts these animations
        // and stopActionAnimation stops them, both by action code.
        nodAnim = (AnimationDrawable) nodImage.getBackground();
        leftAnim = (AnimationDrawable) leftImage.getBackground();
        rightAnim = (AnimationDrawable) rightImage.getBackground();
        blinkAnim = (AnimationDrawable) blinkImage.getBackground();
        mouthAnim = (AnimationDrawable) mouthImage.getBackground();

        // 初始化图标翻转动画
        initRotateAnimation();
    }

    /**
     * 初始化翻转动画
     */
    private void initRotateAnimation() {
        // One flip animation is shared by all action icons: 0 to 180 over 300 ms, pivoting at the
        // centre of a 140 dp square (height / 2 is integer division). playActionAnimation swaps
        // its listener before each use.
        int width = DensityUtils.dp2px(this, 140);
        int height = DensityUtils.dp2px(this, 140);

        rotateAnimation = new Rotate3dAnimation(0, 180, width / 2.0F, height / 2, 0, false);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * 保存最佳自拍照图片
     */
    private void saveBestPic() {
        // Creates saveDir if needed, then writes picBytes as bestPic.jpg. saveBestPictures calls
        // this while saveDir still points at the dated folder, so it replaces the bestPic.jpg
        // written there earlier.
        File bestPicFile = new File(saveDir);
        if (!bestPicFile.exists()) {
            bestPicFile.mkdirs();
        }
        FileUtils.saveImageByByteAndPath(picBytes, saveDir + bestPicName);
    }

    private void clearPromptText() {
        if (messageText != null)
            messageText.setText("");
    }

    /**
     * 对上一个动作的图标执行翻转动画，动画结束后显示下一个动作
     */
    private void playActionAnimation(int index) {
        // index is the action that just finished (actionIndex - 1). Its listener hides that icon
        // when the flip ends, then prompts the next action. A code without a case returns without
        // animating, so no listener moves on to the next prompt.
        LogUtil.i(tag, " 535 positions[index] = " + actions[index]);
        Log.i("cccc", " 535 positions[index] = " + actions[index]);
        LinearLayout layout;
        switch (actions[index]) {
            case 0:
                rotateAnimation.setAnimationListener(gazeHideListener);
                layout = gazeLayout;
                break;
            case 1:
                rotateAnimation.setAnimationListener(shakeHideListener);
                layout = shakeLayout;
                break;
            case 2:
                rotateAnimation.setAnimationListener(nodHideListener);
                layout = nodLayout;
                break;
            case 3:
                rotateAnimation.setAnimationListener(leftHideListener);
                layout = leftLayout;
                break;
            case 4:
                rotateAnimation.setAnimationListener(rightHideListener);
                layout = rightLayout;
                break;
            case 7:
                rotateAnimation.setAnimationListener(mouthHideListener);
                layout = mouthLayout;
                break;
            case 9:
                rotateAnimation.setAnimationListener(blinkHideListener);
                layout = blinkLayout;
                break;
            default:
                return;
        }
        layout.startAnimation(rotateAnimation);
    }

    private void showToast(CharSequence s) {
        // One Toast is reused, so repeated messages replace each other instead of queueing.
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    /**
     * 发送失败结果
     */
    private void completeFailure() {

        // sendFailResult sets the result and finishes. The flags then stop other paths from
        // finishing again and stop sendPendingResults from sending the failure a second time.
        sendFailResult();
        finishStarted = true;
        timedOutToFail = false;

    }

    /**
     * 处理检测失败：直接返回失败，或先播放失败语音
     */
    private void handleDetectFailure(boolean isFromExit) {
        // One-shot through canNotify. On exit the failure is sent at once with mRezion "0".
        // Otherwise timedOutToFail is set and a failure voice plays, and the fail-completion
        // callback sends the result when it ends. If the page is left first, sendPendingResults
        // sends it instead.
        if (canNotify) {
            canNotify = false;
            resetProgress(false);
            if (isFromExit) {
                LogUtil.i(tag, " +++++ 752 LIVE_CALLBACK_12 ++++");
                rezionCode = "0";
                completeFailure();
            } else {
                timedOutToFail = true;
                LogUtil.i(tag, " +++++ 760 LIVE_CALLBACK_12 ++++");
                detectView.play(4, 6);
            }

        }
    }

    private void hideTip() {
        if (tipLayout != null) {
            // Clearing underExposure here lets guideRunnable start the guide voice.
            underExposure = false;
            tipLayout.setVisibility(View.GONE);
        }
    }

    private void resetGuideViews() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
        if (startImage != null) {
            startImage.setBackgroundResource(FileUtils.getResIdByTypeAndName("drawable", "htjc_normal"));
        }

    }

    private void showBrightTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        if (tipText != null) {
            tipText.setText(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_guide_remind_bright")));
        }
    }

    private void showDarkTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        if (tipText != null) {
            tipText.setText(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_guide_remind_dark")));
        }
    }

    private void checkDetectResult() {
        // finishStarted is set before either branch, which freezes the prompt text and blocks the
        // guide from starting detection again. A retry ends detection as a failure, since
        // saveBestPictures returns false without allPassed. A full pass ends it only when
        // ValueUtils.isNeedCheck() is false. Both need canSkipBack, and canEvaluate in
        // finishDetection stops repeats on later frames.
        if (needRetry || allPassed) {

            finishStarted = true;
            if (needRetry) {
                needRetry = false;
                if (canSkipBack) {
                    finishDetection(false);
                }
            }
            if (allPassed) {
                Log.d("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中3");
                if (!ValueUtils.isNeedCheck()) {
                    if (canSkipBack)
                        finishDetection(false);
                }

            }

        }

    }

    /**
     * 初始化SDK
     */
    private void startDetectSdk() {

        // 得到检测顺序的action
        loadActions();

        // The SDK gets the whole action list. currentAction starts at the first code, and the
        // guide later switches it to 6.
        int initResult = LiveDetectHelper.initSdk(this, actions);

        currentAction = actions[0];

        // This bundle is sent only for the SDK error results: -10 gives mRezion "11", and any
        // other non-zero value gives "10".
        Bundle bundle = new Bundle();
        byte[] nullBytes = null;
        bundle.putByteArray("pic_result", nullBytes);
        bundle.putBoolean("check_pass", false);
        bundle.putString("mMove", moveCode);
        Intent intent;
        if (initResult == -10) {
            bundle.putString("mRezion", "11");
            intent = new Intent();
            intent.putExtra("result", bundle);
            setResult(RESULT_OK, intent);
        } else if (initResult == 0) {
            initViews();
            LiveDetectHelper.setGazeSucceed(false);

            // finish() only requests the close and does not return, so the setup below still runs
            // when no camera is found.
            if (!CameraUtils.checkCameraHardware(this)) {
                CameraUtils.setHasForbidden(true);
                if (!cameraForbidden) {
                    cameraForbidden = true;
                    showToast(getResources().getString(FileUtils.getResIdByTypeAndName("string", "htjc_camera_not_start")));
                }
                setResult(RESULT_OK);
                finish();
            }

            // With useSdcard false this branch is always taken.
            if (SdUtils.isSDCardEnable() || !useSdcard) {
                mediaScanner = new MediaScanner(getApplicationContext());

                // 得到动作提示的SurfaceView
                detectView = new BaseSurfaceView(this, (BaseSurfaceView.BaseSurfaceViewCallback) null);

                // 活体检测动作提示回调函数处理类
                setupSurfaceCallbacks();
                return;
            }
            Toast.makeText(this, "sdcard无法打开", Toast.LENGTH_SHORT).show();
        } else {
            bundle.putString("mRezion", "10");
            intent = new Intent();
            intent.putExtra("result", bundle);
            setResult(RESULT_OK, intent);
        }
        // Reached for both SDK errors and for an unusable SD card.
        finish();
    }

    /**
     * 将配置的动作字符串转换成数组
     */
    private void loadActions() {
        // Example: with four configured actions and selectActionsNum "2", only the first two of
        // the possibly shuffled order are kept. With "5", a toast is shown and all four stay.
        actions = StringUtils.stringToInts(ValueUtils.getActions());
        // 如果isRandomable()为true，则打乱动作顺序
        if (ValueUtils.isRandomable()) {
            shuffleActions();
        }

        // 如果有选择动作个数的话，对动作序列进行裁减
        final String selectActionsNum = ValueUtils.getSelectActionsNum();
        // "-1" means the whole list is used.
        if (!selectActionsNum.equals("-1")) {
            int actionLength = Integer.parseInt(selectActionsNum);
            int[] selectedActions = new int[actionLength];
            if (selectedActions.length <= (actions.length)) {
                for (int i = 0; i < selectedActions.length; i++) {
                    selectedActions[i] = actions[i];
                }
                actions = selectedActions;
            } else {
                Toast.makeText(getApplicationContext(), "selectActionsNum不应大于actions,使用默认值-1", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 打乱动作顺序
     */
    private void shuffleActions() {
        // Fisher–Yates shuffle: from the last index down, each entry is swapped with a random
        // index in 0..i, so every order is equally likely. For i = 0 the first entry is swapped
        // with itself.
        Random random = new Random();
        for (int i = actions.length - 1; i >= 0; i--) {
            swapActions(random.nextInt(i + 1), i);
        }

    }

    /**
     * 交换动作顺序
     *
     * @param r 随机选中的索引
     * @param i 当前需要被替换的索引
     */
    private void swapActions(int r, int i) {
        int temp = actions[r];
        actions[r] = actions[i];
        actions[i] = temp;
    }

    /**
     * detectView回调初始化
     */
    private void setupSurfaceCallbacks() {

        // detectView reports when each voice prompt ends, and these callbacks move the flow
        // forward on those ends. This one plays the success sound and animation for a passed
        // action that onLiveDetectPass could not play because a voice was still busy.
        detectView.setActionCompletionCallback(new BaseSurfaceView.ActionCompletionCallback() {
            @Override
            public void onActionCompletion() {
                if (!finished && actionPassed) {
                    detectView.play(11, 3);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startSucceedAnimation();
                            LogUtil.e("cccc", "hasActionSuccess--------------动作声音结束,  nextone声音结束");
                        }
                    });
                }
            }
        });

        detectView.setFaceInCompletionCallback(new BaseSurfaceView.FaceInCompletionCallback() {
            @Override
            public void onFaceInCompletion() {
                // Marks the guide voice as finished, which lets the quality-success callback start
                // detection. It also sets faceIn for onPreviewFrame.
                if (!finished) {
                    Log.e(tag, "引导过程中的活检已结束");
                    Log.e("cccc", "引导过程中的活检已结束");
                    guideVoiceStarted = false;
                    guideVoiceOver = true;
                    faceIn = true;
                }
            }
        });

        // 失败
        detectView.setFailCompletionCallback(new BaseSurfaceView.FailCompletionCallback() {
            @Override
            public void onFailCompletionCallback() {
                // Posted to the main thread and skipped once finished is set. In that case
                // sendPendingResults sends the failure.
                if (!finished && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completeFailure();
                        }
                    });
                }
            }
        });

        // nextone
        detectView.setNextOneCompletionCallback(new BaseSurfaceView.NextOneCompletionCallback() {
            @Override
            public void onNextOneCompletion() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSucceedImage();
                    }
                });

                if (!finished) {

                    // Moves to the next action. Only the values 1 to 7 trigger the flip, so at
                    // most eight actions are stepped through. stopProgressThread ends the bar of
                    // the action that just passed.
                    actionIndex++;
                    if (1 == actionIndex || 2 == actionIndex || 3 == actionIndex || 4 == actionIndex || 5 == actionIndex || 6 == actionIndex || 7 == actionIndex) {
                        actionPassed = false;
                        stopProgressThread();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads actionIndex when it runs, so actionIndex - 1 is the action
                                // that just passed.
                                playActionAnimation(actionIndex - 1);
                                Log.i("cccc", "ntimes=" + actionIndex);
                            }
                        });
                        LogUtil.i(tag, "+++++++ 1281 ++++++++");
                    }
                }
            }
        });

        // pass
        detectView.setPassCompletionCallback(new BaseSurfaceView.PassCompletionCallback() {
            @Override
            public void onPassCompletionCallback() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSucceedImage();
                    }
                });

                // The success result is sent on the main thread unless finished is set.
                // successDone is cleared so sendPendingResults does not send it a second time.
                if (!finished) {
                    // 通知成功的结果
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendSuccessResult();
                        }
                    });

                    finishStarted = true;
                    successDone = false;
                }
            }
        });

    }


    /**
     * 停止活体检测动作的提示动画
     */
    private void stopActionAnimation(int index) {
        // Gaze (0) has no frame animation, so it and any unknown code return without stopping
        // anything.
        int action = actions[index];
        AnimationDrawable animation;
        switch (action) {
            case 1:
                animation = shakeAnim;
                break;

            case 2:
                animation = nodAnim;
                break;

            case 3:
                animation = leftAnim;
                break;

            case 4:
                animation = rightAnim;
                break;

            case 7:
                animation = mouthAnim;
                break;

            case 9:
                animation = blinkAnim;
                break;

            default:
                return;
        }
        animation.stop();
    }

    private void sendPendingResults() {
        // Called from releaseOnExit after finished has been set. At that point the voice callbacks
        // that normally send these results are blocked by their finished checks.
        if (timedOutToFail) {
            sendFailResult();
        }
        if (successDone) {
            sendSuccessResult();
        }

    }

    /**
     * 返回成功的结果
     */
    private void sendSuccessResult() {
        // No mMove or mRezion is added. check_pass depends only on picBytes, which
        // saveBestPictures set.
        Bundle bundle = new Bundle();
        bundle.putByteArray("pic_result", picBytes);
        bundle.putBoolean("check_pass", picBytes != null);
        Intent intent = new Intent(LiveDetectActivity.this, FaceRecognitionActivity.class);
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        LogUtil.i(tag, "toSuccess() mRezion = " + rezionCode);
        finish();
    }

    /**
     * 返回失败的结果
     */
    private void sendFailResult() {
        // mMove is the letter of the last prompted action, and mRezion is the reason set by the
        // failing callback or timeout, e.g. "5" for an action timeout.
        Bundle bundle = new Bundle();
        byte[] nullBytes = null;
        bundle.putByteArray("pic_result", nullBytes);
        bundle.putBoolean("check_pass", false);
        bundle.putString("mMove", moveCode);
        bundle.putString("mRezion", rezionCode);
        Intent intent = new Intent(LiveDetectActivity.this, FaceRecognitionActivity.class);
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        LogUtil.i(tag, "toFail() mRezion = " + rezionCode);
        finish();
    }

    /**
     * 获取单个活体检测的时间
     */
    private int getSingleActionDetectTime() {
        // Config value that the progress thread uses as its per-step sleep in milliseconds.
        return ValueUtils.getSingleActionDectTime();
    }


    /**
     * 开始活体检测后，检测通过以及检测过程中各种异常情况的callback
     */
    private void registerCallbacks() {


        // Most verdicts only set needRetry and a reason, and leave ending the page to
        // checkDetectResult on the next frame. The no-face and multi-face verdicts fail at once
        // through handleDetectFailure.
        LiveDetectHelper liveDetectHelper = new LiveDetectHelper();

        liveDetectHelper.setBad3dStructureCallback(new LiveDetectHelper.Bad3DStructureCallback() {
            @Override
            public void onBad3DStructureResult() {
                // Ignored during the guide and after evaluation has ended. The reason is "7", or
                // "-1" when ValueUtils.isDistingguishReason() is false. The bad-colour and
                // continuity verdicts follow the same rule with "8" and "9".
                if (guidePassed && canEvaluate && canNotify) {
                    needRetry = true;
                    resetProgress(false);
                    rezionCode = ValueUtils.isDistingguishReason() ? "7" : "-1";
                    LogUtil.i(tag, "243 mRezion = " + rezionCode);
                }

            }
        });

        liveDetectHelper.setBadColorCallback(new LiveDetectHelper.BadColorCallback() {
            @Override
            public void onBadColorResult() {
                if (guidePassed && canEvaluate && canNotify) {
                    needRetry = true;
                    resetProgress(false);
                    rezionCode = ValueUtils.isDistingguishReason() ? "8" : "-1";
                    LogUtil.i(tag, "onBadColorResult(), mRezion = " + rezionCode);
                }
            }
        });

        liveDetectHelper.setBadContinuityCallback(new LiveDetectHelper.BadContinuityCallback() {
            @Override
            public void onBadContinuityResult() {

                // 引导刚开始时忽略连续性失败
                if (guidePassed || !ignoreContinuity) {
                    // Before the guide passes, continuity failures in the first second are
                    // ignored. While the guide voice plays, they restart the guide's picture
                    // collection instead of failing.
                    if (!guidePassed && guideVoiceStarted && !guideVoiceOver) {
                        onContinuityError();
                    } else if (canEvaluate && canNotify && guidePassed) {
                        needRetry = true;
                        resetProgress(false);
                        rezionCode = ValueUtils.isDistingguishReason() ? "9" : "-1";
                        LogUtil.i(tag, "onBadContinuityResult(), mRezion = " + rezionCode);
                    }
                }

            }
        });

        liveDetectHelper.setBadMovementCallback(new LiveDetectHelper.BadMovementCallback() {
            @Override
            public void onBadMovementTypeResult() {
                if (guidePassed && canEvaluate && canNotify) {
                    needRetry = true;
                    resetProgress(false);
                    rezionCode = "4";
                    LogUtil.i(tag, "onBadMovementTypeResult(), mRezion = " + rezionCode);
                }

            }
        });

        liveDetectHelper.setNoFaceCallback(new LiveDetectHelper.NoFaceCallBack() {
            @Override
            public void onNoFaceResult() {
                // Only the first recorded reason counts, so these two act only while rezionCode is
                // still "0". They stop preview and fail without waiting for the next frame.
                if (guidePassed && StringUtils.isStrEqual(rezionCode, "0")) {
                    previewEnabled = false;
                    resetProgress(false);
                    needRetry = true;
                    rezionCode = "1";

                    handleDetectFailure(false);
                    progressActive = false;
                }
            }
        });

        liveDetectHelper.setNotLiveCallback(new LiveDetectHelper.NotLiveCallback() {

            @Override
            public void onNotLiveCallback() {
                if (guidePassed && canEvaluate && canNotify) {
                    needRetry = true;
                    resetProgress(false);
                    rezionCode = "3";
                    LogUtil.i(tag, "onNotLiveCallback(), mRezion = " + rezionCode);
                }
            }
        });

        liveDetectHelper.setNotSingleFaceCallback(new LiveDetectHelper.NotSingleFaceCallback() {
            @Override
            public void onNotSingleFaceResult() {
                if (guidePassed && StringUtils.isStrEqual(rezionCode, "0")) {
                    previewEnabled = false;
                    resetProgress(false);
                    needRetry = true;
                    rezionCode = "2";

                    handleDetectFailure(false);
                    progressActive = false;
                }
            }
        });

        liveDetectHelper.setLiveDetectPassCallback(new LiveDetectHelper.LiveDetectPassCallback() {
            @Override
            public void onLiveDetectPass() {
                // Counts passed actions. Example with three actions: the third pass makes
                // successCount 3, and allPassed is set only if the best-picture pool holds at
                // least one picture. An empty pool gives reason "6" and a retry instead.
                if (canEvaluate && canNotify) {

                    actionPassed = true;
                    needRetry = false;
                    successCount += 1;
                    progressActive = false;
                    LogUtil.i(tag, "onLiveDetectPass(), nSuccessCnt = " + actions.length + "----" + successCount);
                    Log.d("cccc", "onLiveDetectPass(), nSuccessCnt = " + actions.length + "----" + successCount);

                    // successCount is compared with the length of the trimmed list, so a pass
                    // beyond that count also lands here.
                    if (actions.length <= successCount) {
                        actionPassed = false;

                        if (bestPicturePool.getPictruePool().size() > 0) {
                            allPassed = true;
                            LogUtil.i("cccc", "活检通过" + allPassed);
                        } else {
                            rezionCode = "6";
                            finishStarted = true;
                            needRetry = true;
                        }
                    } else {

                        // For an action that is not the last, resetProgress(true) zeroes the step
                        // time so the bar runs out without timing out. The SDK is set to idle (6)
                        // until showPrompt sends the next code, and the success sound plays now if
                        // detectView is idle, otherwise later from onActionCompletion.
                        resetProgress(true);

                        if (detectView.getStatus() == 6) {
                            // 声音已进入空闲状态
                            actionPassed = false;
                            detectView.play(11, 1);
                            startSucceedAnimation();
                            LogUtil.i("cccc", "startSucceedAnim,活检动作结束后，闲置动作之前，nextone 语音之后");
                        } else {
                            LogUtil.i("cccc", "nextone 语音未结束");
                        }
                        LiveDetectHelper.liveDetectSetMethod(new int[]{6});
                        currentAction = 6;//动作闲置

                    }
                }
            }
        });

        liveDetectHelper.setUnderExposureCallback(new LiveDetectHelper.UnderExposureCallback() {
            @Override
            public void onUnderExposure() {
                // underExposure also keeps guideRunnable waiting until a tip is hidden again.
                underExposure = true;
                showDarkTip();

            }
        });


        liveDetectHelper.setOverExposureCallback(new LiveDetectHelper.OverExposureCallback() {
            @Override
            public void onOverExposure() {
                showBrightTip();
            }
        });

        liveDetectHelper.setQualityCheckFailCallback(new LiveDetectHelper.QualityCheckFailCallback() {
            @Override
            public void onQualityCheckFail() {
                // guideAnim is the drawable read in onResume's delayed task. It is restarted only
                // after the guide voice has begun.
                if (guideStarted)
                    guideAnim.start();
                hideTip();
            }
        });
        liveDetectHelper.setQualityCheckSucessCallback(new LiveDetectHelper.QualityCheckSucessCallback() {
            @Override
            public void onQualityCheckSucess() {
                // Success is ignored while the guide voice is playing. A quality success that
                // arrives after the face-in callback then starts detection.
                Log.e(tag, "引导过程中的质检已经成功     " + "!isGuidePassed = " + !guidePassed + " !hasFinishStart = " + !finishStarted + "  isGuidVoiceStart = " + guideVoiceStarted + " isGuiVoiceOver =" + guideVoiceOver);
                // 引导声音未开始或已结束时才进入动作检测
                if (!guidePassed && !finishStarted && (!guideVoiceStarted || guideVoiceOver)) {
                    LogUtil.i(tag, "引导过程结束，开始动作检测");
                    startDetection();
                }


            }
        });

        liveDetectHelper.setQualityCheckValidCallback(new LiveDetectHelper.QualityCheckValidCallback() {
            @Override
            public void onQualityCheckValid() {
                // Unlike hideTip, this keeps the tip's space in the layout by using INVISIBLE.
                guideAnim.stop();

                if (tipLayout != null) {
                    underExposure = false;
                    tipLayout.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    /**
     * 引导过程结束，开始动作检测
     */
    private void startDetection() {
        // Also reached when the guide is skipped later, and guidePending keeps the switch to a
        // single run.
        if (guidePending) {
            guidePending = false;
            resetGuideViews();
            previewEnabled = true;
            canSkipBack = true;
            showFirstAction();
            Log.e(tag, "引导过程结束，启动动作检测 ");
        }
    }

    /**
     * 引导声音提示过程中出现连续性异常，清空最佳图片并重置引导计数
     */
    private void onContinuityError() {
        // Frames picked during the guide are dropped and the helper's guide counter is reset, so
        // the guide quality has to be reached again.
        bestPicturePool.clear();
        LiveDetectHelper.resetGuilderCount();
        Log.e(tag, "引导过程在声音提示时出现连续性异常");
    }

    /**
     * 停止进度条线程
     */
    private void stopProgressThread() {

        // The thread is not interrupted. Clearing progressRunning ends its loop at the next check,
        // after any sleep already under way.
        if (progressThread != null) {
            progressRunning = false;
            progressThread = null;
        }
    }

    /**
     * 获得最佳图片，并与动作截图一起加密保存
     */
    private boolean saveBestPictures(boolean fromExit) {
        // Iterator over the best-pool map entries. It is used only when allPassed is true.
        Iterator iter = bestPicturePool.getPictruePool().entrySet().iterator();

        // 每个动作池中从最新一张开始，取第一张能裁剪出人脸的图片
        FileInputStream shakePicInputStream = null, nodPicInputStream = null, blinkPicInputStream = null,
                openMouthPicInputStream = null, gazePicInputStream = null;
        String shakePicPath = null, nodPicPath = null, blinkPicPath = null, openMouthPicPath = null, gazePicPath = null;

        // pathList is the list FileUtils.getPicPath returns. It is emptied before each save, and
        // index 0 is then read as the path of the file just written.
        List<String> pathList = FileUtils.getPicPath();
        // Walks from the newest frame (highest index). The first frame that faceClipping accepts
        // opens a stream on its file and ends the loop. If none is accepted, the stream and path
        // stay null and that action is left out below. The same pattern repeats for the other four
        // pools.
        for (int i = shakePool.getPictruePool().size() - 1; i >= 0; i--) {
            pathList.removeAll(pathList);
            FileUtils.saveActionPic((byte[]) shakePool.getPictruePool().get(i));
            byte[] pic = FileUtils.imageToByte(pathList.get(0));
            boolean shouldBeScanner = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(pic, 0,
                    pic.length), pathList.get(0));
            if (shouldBeScanner) {
                try {
                    Log.d("cccc", "shakeIS");
                    shakePicInputStream = new FileInputStream(pathList.get(0));
                    shakePicPath = pathList.get(0);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        for (int i = nodPool.getPictruePool().size() - 1; i >= 0; i--) {
            pathList.removeAll(pathList);
            FileUtils.saveActionPic((byte[]) nodPool.getPictruePool().get(i));
            byte[] pic = FileUtils.imageToByte(pathList.get(0));
            boolean shouldBeScanner = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(pic, 0,
                    pic.length), pathList.get(0));
            if (shouldBeScanner) {
                try {
                    Log.d("cccc", "nodIS");
                    nodPicInputStream = new FileInputStream(pathList.get(0));
                    nodPicPath = pathList.get(0);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        for (int i = blinkPool.getPictruePool().size() - 1; i >= 0; i--) {
            pathList.removeAll(pathList);
            FileUtils.saveActionPic((byte[]) blinkPool.getPictruePool().get(i));
            byte[] pic = FileUtils.imageToByte(pathList.get(0));
            boolean shouldBeScanner = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(pic, 0,
                    pic.length), pathList.get(0));
            if (shouldBeScanner) {
                try {
                    blinkPicInputStream = new FileInputStream(pathList.get(0));
                    blinkPicPath = pathList.get(0);
                    Log.d("cccc", "blinkIS");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        for (int i = openMouthPool.getPictruePool().size() - 1; i >= 0; i--) {
            pathList.removeAll(pathList);
            FileUtils.saveActionPic((byte[]) openMouthPool.getPictruePool().get(i));
            byte[] pic = FileUtils.imageToByte(pathList.get(0));
            boolean shouldBeScanner = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(pic, 0,
                    pic.length), pathList.get(0));
            if (shouldBeScanner) {
                try {
                    openMouthPicInputStream = new FileInputStream(pathList.get(0));
                    openMouthPicPath = pathList.get(0);
                    Log.d("cccc", "openMouthIS");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        for (int i = gazePool.getPictruePool().size() - 1; i >= 0; i--) {
            pathList.removeAll(pathList);
            FileUtils.saveActionPic((byte[]) gazePool.getPictruePool().get(i));
            byte[] pic = FileUtils.imageToByte(pathList.get(0));
            boolean shouldBeScanner = LiveDetectHelper.faceClipping(BitmapFactory.decodeByteArray(pic, 0,
                    pic.length), pathList.get(0));
            if (shouldBeScanner) {
                try {
                    gazePicInputStream = new FileInputStream(pathList.get(0));
                    gazePicPath = pathList.get(0);
                    Log.d("cccc", "gazePool");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
        }


        // Action pictures are prepared even without a full pass, but encryption and saving happen
        // only when allPassed is true.
        if (allPassed) {
            // 自拍照保存路径目录命名
            String str = TimeUtils.getDateFormat(2);
            // Adds a date-named folder under saveDir. saveDir is restored before every return, so
            // later calls do not nest folders.
            saveDir = saveDir + str + "/";
            File file = new File(saveDir);
            if (!file.exists()) {
                boolean bool = file.mkdirs();
                Log.d(tag, "file.mkdirs() = " + bool);
            }

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                byte[] pgpPicBytes = (byte[]) entry.getValue();
                // Each best-pool entry is tried in turn until one gives an accepted result. An
                // entry whose output fails the JPEG or size check moves on to the next.
                if (allPassed && pgpPicBytes.length > 0) {

                    pathList.removeAll(pathList);
                    // A blurred copy is saved, and its bytes become picBytes.
                    FileUtils.savePicByBlur(pgpPicBytes, null);
                    picBytes = FileUtils.imageToByte(pathList.get(0));

                    Bitmap bitmap = FileUtils.getBitmapByPath(pathList.get(0));

                    if (bitmap != null) {
                        // The bitmap is checked by the SDK and recycled right away. The result of
                        // the check is not read here.
                        LiveDetectHelper.liveDetectForCheck(bitmap);
                        bitmap.recycle();
                    }

                    // A JPEG file starts with the bytes FF D8 and ends with FF D9. A truncated
                    // file loses its final FF D9 and is skipped.
                    if (picBytes != null && picBytes.length > 0) {
                        // 检查JPEG的起止标记
                        boolean isJpeg = ((picBytes[0] & 0xff) == 0xff)
                                && ((picBytes[1] & 0xff) == 0xd8)
                                && ((picBytes[picBytes.length - 2] & 0xff) == 0xff)
                                && ((picBytes[picBytes.length - 1] & 0xff) == 0xd9);


                        if (isJpeg) {
                            Log.i("test1", "ok");
                            FileUtils.saveImageByByteAndPath(picBytes, saveDir + bestPicName);
                            // The watermark is added only when it is enabled and both a title and
                            // positions are configured.
                            if (ValueUtils.isWaterable() && StringUtils.isNotNull(ValueUtils.getWaterTitle()) && StringUtils.isNotNull(ValueUtils.getWaterPositions())) {
                                int[] positions = StringUtils.stringToInts(ValueUtils.getWaterPositions());
                                FileUtils.addWatermark(saveDir + bestPicName, null, ValueUtils.getWaterTitle(), positions);
                            }

                            // 按取到的动作截图组合加密
                            String picPath = null;
                            try {
                                FileInputStream bestPicInputStream = new FileInputStream(saveDir + bestPicName);
                                // The streams are reopened from their paths because the encryption
                                // helpers close them, and an earlier pass of this loop may already
                                // have used them. A null path leaves the stream null.
                                shakePicInputStream = reopenStream(shakePicInputStream, shakePicPath);
                                nodPicInputStream = reopenStream(nodPicInputStream, nodPicPath);
                                blinkPicInputStream = reopenStream(blinkPicInputStream, blinkPicPath);
                                openMouthPicInputStream = reopenStream(openMouthPicInputStream, openMouthPicPath);
                                gazePicInputStream = reopenStream(gazePicInputStream, gazePicPath);
                                // There is one branch for each of the 32 present/missing
                                // combinations of the five action pictures, and the codes are the
                                // action codes. With two or more present, exactly two are used.
                                // For example, shake and nod alone lead to
                                // combineEncryptedPhotos(shake, 1, nod, 2) and bestPic2.jpg. One
                                // present picture uses saveEncryptedPhoto and gives bestPic1.jpg,
                                // and none leaves the plain bestPic.jpg path.
                                if (gazePicInputStream != null && nodPicInputStream != null && shakePicInputStream != null && blinkPicInputStream == null && openMouthPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream != null && nodPicInputStream != null && openMouthPicInputStream != null && shakePicInputStream == null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(gazePicInputStream, bestPicInputStream, (byte) 0, gazePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream != null && nodPicInputStream != null && blinkPicInputStream != null && shakePicInputStream == null && openMouthPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(blinkPicInputStream, bestPicInputStream, (byte) 9, blinkPicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && openMouthPicInputStream != null && nodPicInputStream == null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            gazePicInputStream, new byte[]{0}, gazePicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && blinkPicInputStream != null && nodPicInputStream == null && openMouthPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream != null && nodPicInputStream == null && shakePicInputStream == null) {
                                    picPath = combineEncryptedPhotos(gazePicInputStream, bestPicInputStream, (byte) 0, gazePicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (nodPicInputStream != null && shakePicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream == null && gazePicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (nodPicInputStream != null && shakePicInputStream != null && blinkPicInputStream != null && gazePicInputStream == null && openMouthPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (nodPicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream != null && gazePicInputStream == null && shakePicInputStream == null) {
                                    picPath = combineEncryptedPhotos(blinkPicInputStream, bestPicInputStream, (byte) 9, blinkPicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (shakePicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream != null && nodPicInputStream == null && gazePicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && nodPicInputStream == null && openMouthPicInputStream == null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            gazePicInputStream, new byte[]{0}, gazePicName);
                                } else if (gazePicInputStream != null && shakePicInputStream == null && nodPicInputStream != null && openMouthPicInputStream == null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(nodPicInputStream, bestPicInputStream, (byte) 2, nodPicName,
                                            gazePicInputStream, new byte[]{0}, gazePicName);
                                } else if (gazePicInputStream != null && nodPicInputStream == null && shakePicInputStream == null && openMouthPicInputStream != null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(openMouthPicInputStream, bestPicInputStream, (byte) 7, openMouthPicName,
                                            gazePicInputStream, new byte[]{0}, gazePicName);
                                } else if (gazePicInputStream != null && nodPicInputStream == null && shakePicInputStream == null && openMouthPicInputStream == null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(blinkPicInputStream, bestPicInputStream, (byte) 9, blinkPicName,
                                            gazePicInputStream, new byte[]{0}, gazePicName);
                                } else if (gazePicInputStream == null && shakePicInputStream != null && nodPicInputStream != null && openMouthPicInputStream == null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream == null && shakePicInputStream != null && nodPicInputStream == null && openMouthPicInputStream != null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(openMouthPicInputStream, bestPicInputStream, (byte) 7, openMouthPicName,
                                            shakePicInputStream, new byte[]{1}, shakePicName);
                                } else if (gazePicInputStream == null && shakePicInputStream != null && nodPicInputStream == null && openMouthPicInputStream == null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream == null && shakePicInputStream == null && nodPicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(openMouthPicInputStream, bestPicInputStream, (byte) 7, openMouthPicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream == null && shakePicInputStream == null && nodPicInputStream != null && openMouthPicInputStream == null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(blinkPicInputStream, bestPicInputStream, (byte) 9, blinkPicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream == null && shakePicInputStream == null && nodPicInputStream == null && openMouthPicInputStream != null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(openMouthPicInputStream, bestPicInputStream, (byte) 7, openMouthPicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && nodPicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream == null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream == null && shakePicInputStream != null && nodPicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream == null && nodPicInputStream != null && openMouthPicInputStream != null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(nodPicInputStream, bestPicInputStream, (byte) 2, nodPicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && nodPicInputStream == null && openMouthPicInputStream != null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            blinkPicInputStream, new byte[]{9}, blinkPicName);
                                } else if (gazePicInputStream != null && shakePicInputStream != null && nodPicInputStream != null && openMouthPicInputStream == null && blinkPicInputStream != null) {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                } else if (gazePicInputStream == null || shakePicInputStream == null || nodPicInputStream == null || openMouthPicInputStream == null || blinkPicInputStream == null) {
                                    if (nodPicInputStream != null && gazePicInputStream == null && openMouthPicInputStream == null && shakePicInputStream == null && blinkPicInputStream == null) {
                                        picPath = saveEncryptedPhoto(nodPicInputStream, bestPicInputStream, (byte) 2, nodPicName);
                                    } else if (nodPicInputStream == null && gazePicInputStream != null && openMouthPicInputStream == null && shakePicInputStream == null && blinkPicInputStream == null) {
                                        picPath = saveEncryptedPhoto(gazePicInputStream, bestPicInputStream, (byte) 0, gazePicName);
                                    } else if (nodPicInputStream == null && gazePicInputStream == null && openMouthPicInputStream != null && shakePicInputStream == null && blinkPicInputStream == null) {
                                        picPath = saveEncryptedPhoto(openMouthPicInputStream, bestPicInputStream, (byte) 7, openMouthPicName);
                                    } else if (nodPicInputStream == null && gazePicInputStream == null && openMouthPicInputStream == null && shakePicInputStream != null && blinkPicInputStream == null) {
                                        picPath = saveEncryptedPhoto(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName);
                                    } else if (nodPicInputStream == null && gazePicInputStream == null && openMouthPicInputStream == null && shakePicInputStream == null && blinkPicInputStream != null) {
                                        picPath = saveEncryptedPhoto(blinkPicInputStream, bestPicInputStream, (byte) 9, blinkPicName);
                                    } else if (gazePicInputStream == null && shakePicInputStream == null && nodPicInputStream == null && openMouthPicInputStream == null && blinkPicInputStream == null) {
                                        picPath = saveDir + bestPicName;
                                    }
                                } else {
                                    picPath = combineEncryptedPhotos(shakePicInputStream, bestPicInputStream, (byte) 1, shakePicName,
                                            nodPicInputStream, new byte[]{2}, nodPicName);
                                }

                            } catch (Exception e) {
                                // Any failure while encrypting leaves picPath null.
                                e.printStackTrace();
                                picPath = null;
                            }


                            // Accepted only if the file at picPath, after savePgpImage, is
                            // non-empty and under 100 KB.
                            if (savePgpImage2(picPath, fromExit)) {
                                successDone = true;
                                resetProgress(true);
                                clearPromptText();
                                detectView.play(3, 4);

                                // 保存最佳自拍照
                                saveBestPic();

                                // successDone lets sendPendingResults send the success if the page
                                // is left before the pass-completion callback. saveDir is then
                                // restored from the dated folder.
                                saveDir = useSdcard ? (FileUtils.getSdcardPath() + "/DCIM/") : (getCacheDir().getPath() + "/dravelin/");
                                try {
                                    // Blocks the calling thread for 500 ms before reporting
                                    // success.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.i("test1", "符合");
                                return true;
                            }


                        } else {
                            Log.i("test1", "no");
                        }
                    }
                }
            }

        }
        // 恢复保存目录
        saveDir = useSdcard ? (FileUtils.getSdcardPath() + "/DCIM/") : (getCacheDir().getPath() + "/dravelin/");
        // Reached when the actions did not all pass, or when no best-pool entry gave an accepted
        // picture.
        return false;
    }

    private synchronized void savePgpImage(byte[] pgpPicBytes, String picPath) {

        // Synchronized on this activity. Only when ValueUtils.isAddRectable() is true are the
        // bytes rebuilt through PgpUtil.buildPGPFromStream and used to replace picBytes. With
        // isPgpSaveSdcard they are also written over picPath and handed to the media scanner.
        // Otherwise picBytes stays as read.
        if (ValueUtils.isAddRectable()) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(pgpPicBytes);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PgpUtil.buildPGPFromStream(inputStream, outputStream, pgpPicBytes.length, "JPG");
            picBytes = outputStream.toByteArray();

            // 保存pgp照片
            if (ValueUtils.isPgpSaveSdcard()) {
                FileUtils.saveImageByByteAndPath(picBytes, picPath);  // 存储此加密图片
                mediaScanner.scanFile(picPath, "image/*");  // 更新图像路径
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置动作计时，keepRunning为false时同时停止进度条线程
     */
    private void resetProgress(boolean keepRunning) {
        // With keepRunning true the thread keeps going, but with actionTimeout 0 its sleeps are
        // zero, so it reaches 1001 at once and ends without a timeout.
        if (!keepRunning) {
            stopProgressThread();
        }
        actionTimeout = 0;
    }

    /**
     * 检测结束处理：保存图片，保存失败则返回失败
     *
     * @param fromExit 是否由退出页面触发
     */
    private void finishDetection(boolean fromExit) {


        // Runs once, because canEvaluate is cleared here, and clearing it also blocks later SDK
        // verdicts.
        if (canEvaluate) {

            // 设置标志位，停止检测
            canEvaluate = false;
            // Stops frame collection, so the pools stay unchanged while saveBestPictures reads
            // them.
            previewEnabled = false;

            // 停止动作图标的动画
            if (!isFinishing()) {
                stopActionAnimation(actionIndex);
            }

            // On success the page ends here, because saveBestPictures has played the success voice
            // and the pass callback sends the result.
            if (saveBestPictures(fromExit)) {
                return;
            }
            // A full pass whose pictures were all rejected is reported as "6". Otherwise the
            // reason already recorded is kept.
            if (allPassed) {
                rezionCode = "6";
            }
            handleDetectFailure(fromExit);

        }
    }

    /**
     * 显示动作提示
     *
     * @param action 当前动作索引
     */
    private void showPrompt(int action) {
        // action is an index into actions, not an action code.
        Log.d(tag, "showPromptMessage() , index(ntimes) = " + action + ", positions[index] = " + actions[action]);
        Log.d("cccc", "showPromptMessage() , index(ntimes) = " + action + ", positions[index] = " + actions[action]);

        if (!finished) {
            promptText = null;
            // Each case shows the icon, starts its animation, plays its voice and sets the
            // one-letter mMove code. A code without a case leaves promptText null.
            switch (actions[action]) {
                case 0:
                    gazeLayout.setVisibility(View.VISIBLE);
                    promptText = "请注视屏幕";
                    Log.e("gaze", "凝视语音和字母开始");
                    detectView.play(2, 7);
                    moveCode = "g"; // 动作码
                    break;
                case 1:
                    shakeLayout.setVisibility(View.VISIBLE);
                    shakeAnim.start();
                    promptText = "请缓慢摇头";
                    detectView.play(0, 8);
                    moveCode = "s"; // 动作码
                    break;
                case 2:
                    nodLayout.setVisibility(View.VISIBLE);
                    nodAnim.start();
                    promptText = "请缓慢点头";
                    detectView.play(1, 9);
                    moveCode = "n"; // 动作码
                    break;
                case 3:
                    leftLayout.setVisibility(View.VISIBLE);
                    leftAnim.start();
                    promptText = "请左转头摆正";
                    detectView.play(6, 10);
                    moveCode = "l"; // 动作码
                    break;
                case 4:
                    rightLayout.setVisibility(View.VISIBLE);
                    rightAnim.start();
                    promptText = "请右转头摆正";
                    detectView.play(12, 11);
                    moveCode = "r"; // 动作码
                    break;
                case 7:
                    mouthLayout.setVisibility(View.VISIBLE);
                    mouthAnim.start();
                    promptText = "请张下嘴";
                    detectView.play(7, 13);
                    moveCode = "o"; // 动作码
                    break;

                case 9:
                    blinkLayout.setVisibility(View.VISIBLE);
                    blinkAnim.start();
                    promptText = "请眨下眼";
                    detectView.play(9, 12);
                    moveCode = "b"; // 动作码
                    break;


            }
            // Once a failure or a finish has started, the text is left unchanged.
            if (!timedOutToFail && !finishStarted) {
                messageText.setText(promptText);
                messageText.invalidate();
                Log.d(tag, "更新动作提示");
            }

            // 启动动作倒计时进度条
            startProgressThread();

            // 一秒后向SDK下发当前动作
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads actionIndex when it runs, one second later, not the argument. The null
                    // check skips it after onPause has cleared the detector wrapper. Frames
                    // skipped while previewEnabled is false resume from here.
                    if (LiveDetectHelper.getmFaceLiveDetectWrapper() != null) {
                        LiveDetectHelper.liveDetectSetMethod(new int[]{actions[actionIndex]});
                        currentAction = actions[actionIndex];
                        Log.d("cccc", "动作=" + currentAction);
                        scheduleGazeHint();
                        previewEnabled = true;
                    }
                }
            }, 1000);

        }
    }

    /**
     * 注视动作三秒后标记注视成功
     */
    private void scheduleGazeHint() {
        // For gaze only, the helper's gaze flag is set 3 s after the code is sent, whatever the
        // detector reports.
        if ((currentAction == 0)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveDetectHelper.setGazeSucceed(true);
                    Log.e("gaze", "凝视动作（定时提醒），应该比动作检测慢2.5秒");
                }
            }, 3000);

        }
    }

    private void startProgressThread() {
        // Each step sleeps actionTimeout ms and a full bar is 1001 steps. For example, a
        // configured 10 ms gives about 10 s.
        progressActive = true;
        progress = 0;
        // Read once per action, so resetProgress's zero stays in effect until the next prompt.
        actionTimeout = getSingleActionDetectTime();
        progressBar.setMax(1000);

        progressBar.setProgress(0);

        progressThread = new Thread() {
            @Override
            public void run() {
                while (progressRunning) {
                    if (progress > 1000) {
                        continue;
                    }
                    progress++;
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (progressThread != null) {
                        try {
                            Thread.sleep(actionTimeout);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The timeout is checked only on the step where progress reaches 1001. It
                    // counts only while the action is still open, because a pass or failure sets
                    // progressActive false or actionTimeout to 0 first. canNotify is set to true
                    // so handleDetectFailure runs for the timeout.
                    if (progress != 1001) {
                        continue;
                    }
                    // 进度走完仍未通过，视为超时
                    if (actionTimeout != 0 && progressActive) {
                        previewEnabled = false;
                        rezionCode = "5";
                        LogUtil.i(tag, "showProgressbar(), mRezion = " + rezionCode);
                        finishStarted = true;
                        if (canSkipBack) {
                            canNotify = true;
                            handleDetectFailure(false);
                        }
                    }
                    // The thread clears its own running flag and leaves the loop, whether or not a
                    // timeout was reported.
                    stopProgressThread();
                    break;
                }
            }
        };

        progressRunning = true;
        progressThread.start();
    }

    private void showFirstAction() {
        // Ends the guide, so onPreviewFrame switches to action detection on the next frame. The
        // first icon is shown right away.
        guidePassed = true;
        faceRectImage.setVisibility(View.VISIBLE);
        guideImage.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);


        if (actions[0] == 0) {
            gazeLayout.setVisibility(View.VISIBLE);
        } else if (1 == (actions[0])) {
            shakeLayout.setVisibility(View.VISIBLE);
        } else if (2 == (actions[0])) {
            nodLayout.setVisibility(View.VISIBLE);
        } else if (3 == (actions[0])) {
            leftLayout.setVisibility(View.VISIBLE);
        } else if (4 == (actions[0])) {
            rightLayout.setVisibility(View.VISIBLE);
        } else if (7 == (actions[0])) {
            mouthLayout.setVisibility(View.VISIBLE);
        } else if (9 == (actions[0])) {
            blinkLayout.setVisibility(View.VISIBLE);
        }

        // restartActions runs from the Handler's queue, so the first prompt and its delayed action
        // start on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartActions();
            }
        }, 1);
    }

    /**
     * 离开页面时释放资源
     */
    private void releaseOnExit() {


        // If the camera failed after init, only finish is called and no result is written here.
        if (cameraForbidden && initDone) {
            finish();
        } else {

            LogUtil.i(tag, " +++++ 706 releaseForCommon ++++ notSkipBack = " + canSkipBack + " hasFinishStart = " + finishStarted);
            // finished stops frame work and the voice callbacks, and the cache folders and
            // FileUtils indexes are reset.
            finished = true;
            stopProgressThread();
            String cachePath = FileUtils.getCachePath();
            FileUtils.deleteFile(cachePath, null);
            FileUtils.deleteFile(getCacheDir().getPath() + "/dravelin/", null);
            FileUtils.setmSaveBitmapIndex(0);
            FileUtils.setTmpIndex(0);
            LiveDetectHelper.setHasSetMethod(false);
            if (detectView != null) {
                detectView.stop();
            }
            // If no result path has started yet, actions that are under way go through
            // finishDetection(true), which either saves a success or fails at once with mRezion
            // "0". Otherwise the page closes without a result.
            if (!finishStarted) {
                if (canSkipBack) {
                    canSkipBack = false;

                    LogUtil.i(tag, "+++++ 1033 LIVE_CALLBACK_12 ++++");
                    finishDetection(true);
                } else {
                    finish();
                }
            }

            // Sends a failure or success whose voice callback was blocked by finished.
            sendPendingResults();
        }
    }

    private static FileInputStream reopenStream(FileInputStream stream, String path) throws IOException {
        // A null path means no picture was found for that action, and the stream is returned as it
        // is.
        if (path == null) {
            return stream;
        }
        stream.close();
        return new FileInputStream(path);
    }

    /**
     * 加密单个动作截图，再用它加密最佳图片，返回 bestPic1 路径
     */
    private String saveEncryptedPhoto(FileInputStream actionStream, InputStream bestStream, byte actionCode, String actionName) throws IOException {
        // Works in two steps on one action picture. The action stream is encrypted with its
        // one-byte code into saveDir/actionName, and those bytes then encrypt the best picture
        // into bestPic1.jpg. Both input streams are closed here, so callers must reopen them
        // before any further use.
        PgpUtil.encPhotoInfo(actionStream, new byte[]{actionCode}, saveDir + actionName);
        actionStream.close();
        byte[] bytes = FileUtils.imageToByte(saveDir + actionName);
        PgpUtil.encPhotoInfo(bestStream, bytes, saveDir + bestPic1Name);
        bestStream.close();
        return saveDir + bestPic1Name;

    }

    /**
     * 加密两个动作截图并依次加密最佳图片，返回 bestPic2 路径
     */
    public String combineEncryptedPhotos(FileInputStream firstStream, InputStream bestStream, byte firstCode, String firstName, InputStream secondStream, byte[] secondCodes, String secondName) throws IOException {
        // Chains two action pictures. bestPic1.jpg holds the best picture with the first one, and
        // bestPic2.jpg is bestPic1.jpg encrypted again with the second picture's encrypted bytes.
        // All three input streams are closed.
        String firstPath = saveEncryptedPhoto(firstStream, bestStream, firstCode, firstName);
        PgpUtil.encPhotoInfo(secondStream, secondCodes, saveDir + secondName);
        secondStream.close();
        byte[] bytes = FileUtils.imageToByte(saveDir + secondName);
        FileInputStream bestPic1InputStream = new FileInputStream(firstPath);
        PgpUtil.encPhotoInfo(bestPic1InputStream, bytes, saveDir + bestPic2Name);
        bestPic1InputStream.close();
        return saveDir + bestPic2Name;
    }

    /**
     * 读入加密后的图片，大小小于100KB时视为有效
     */
    private boolean savePgpImage2(String picPath, boolean fromExit) {
        Log.e("result", "算法活检成功与最后的声音提示之间有较长的等待，等待中1");
        // picBytes is replaced by the file's contents, and savePgpImage may replace it once more.
        picBytes = FileUtils.imageToByte(picPath);
        if (picBytes != null && picBytes.length > 0) {
            savePgpImage(picBytes, picPath);
        }

        // Size limit is length / 1024 < 100, so up to 102,399 bytes pass and 102,400 bytes fail.
        return picBytes != null && picBytes.length > 0 && picBytes.length / 1024 < 100;
    }

}
