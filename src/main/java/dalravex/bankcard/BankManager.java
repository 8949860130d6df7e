/*
 * Holds the configuration and state of bank card recognition in one process-wide instance, and
 * connects callers to the recognition activity. Callers choose a mode first: the default scan
 * page, or a custom view set through setView. Appearance setters are ignored in custom mode, and
 * the control and status-bar methods act only in custom mode. recognize checks the camera and
 * starts CardRecoActivity. That activity registers itself through setActivity, stores results with
 * setCardInfo and setStatus, and reports through callBackData or callBackDataCustom. Control calls
 * reach the activity as numbered messages on its handler. QueryBankInfo decodes fixed-width GBK
 * fields returned by a native lookup.
 */
package dalravex.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;

/**
 * Configuration persists across recognitions because the instance is shared, so a value set once
 * stays in effect until it is set again.
 */
public class BankManager {
    private static final String TAG = "BankManager";
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 3;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 4;
    private Bitmap backIcon = null;
    private Bitmap photoIcon = null;
    private Bitmap flashIcon = null;
    private Bitmap flashOnIcon = null;
    private Context mContext;
    private DataCallBack mDataCallBack;
    private EXBankCardInfo manageCardInfo;
    private boolean bCamera = false;
    /**
     * Set to true when a custom-view result is delivered or a pause is requested, and set back to
     * false by continueRecognize and stopRecognize.
     */
    private boolean Pause = false; // 暂停识别
    private boolean stopStream = false;
    private boolean hasBackIcon = false;
    private boolean hasPhotoIcon = false;
    private boolean hasFlashIcon = false;
    private boolean statusLightMode = false;// 状态栏模式 true亮色 false暗色
    private boolean showStatusBar = false;// 显示状态栏 true显示  false 隐藏
    private boolean useLog = false;// 使用日志  true使用 false 不使用
    /**
     * Milliseconds; the default is 10 * 1000 = 10000 ms, and it applies only once useTimeOut is
     * true.
     */
    private long timeOut = 10 * 1000;// 识别超时时间单位毫秒
    private boolean useTimeOut = false;// 使用识别超时功能
    private boolean autoFlash = true;//自动开启闪光灯
    private String packageName = null;// 调用模块APP 包名
    /**
     * Assigned only in setView, so it is true exactly while a non-null custom view is set.
     */
    private boolean useView = false;// 是否使用自定义视图

    private boolean showPhoto = true;/* 开启 识别图片识别入口*/
    private boolean showLogo = true;/* 开启 logo显示*/
    private boolean bFilt = false;
    private boolean photoRecUseOriginalImg = false;/* 识别图片是否对输入图片进行预处理*/
    private supportOrientations supportOrientation = supportOrientations.allSupport;
    private Activity activity;
    private Handler recoHandler;

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, and class
     * initialization is thread-safe, so the instance is created once without locking.
     */
    private static class LazyHolder {
        private static BankManager INSTANE = new BankManager();
    }

    private View mView = null;
    private ViewEvent mViewEvent;

    /**
     * Every callBackData resets this to -1, so a session that never calls setStatus reports
     * failure.
     */
    private int status = -1; // 回调信息状态 -1 失败  -2 失败（可带图片）  0 成功  1 取消

    void setStatus(int status) {
        this.status = status;
    }

    private BankManager() {
    }

    public static BankManager getInstance() {
        return LazyHolder.INSTANE;
    }

    /**
     * 支持屏幕显示
     */
    public enum supportOrientations {
        /**
         * 只支持竖屏
         */
        onlyPortrait,
        /**
         * 支持单相横屏
         */
        onlyLandscapeLeft,
        /**
         * 支持双向横屏
         */
        allSupport
    }

    /**
     * 获取SDK 版本号
     *
     * @return SDK 版本号
     */
    public String getSDKVersion() {
        return "4.0.1";
    }

    /**
     * 获取 识别内核版本号
     *
     * @return 内核版本号
     */
    public String getKernelVersion() {
        byte[] versionBuffer = new byte[128];
        // A nonzero native result, or an unsupported charset, falls through to the empty-string
        // return.
        if (EXBankCardReco.nativeGetVersion(versionBuffer) == 0) {
            try {
                return new String(versionBuffer, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 扫描框颜色
     */
    private int scanFrameColor = 0xff1a6cc7;

    /**
     * OR-ing with 0xff000000 forces full opacity: a caller passing 0x001a6cc7 gets back
     * 0xff1a6cc7, whatever alpha it supplied.
     */
    int getScanFrameColor() {
        return 0xff000000 | scanFrameColor;
    }

    /**
     * 扫描提示文字颜色
     */
    private int scanTipColor = 0xff1a6cc7;

    int getScanTipColor() {
        return 0xff000000 | scanTipColor;
    }

    /**
     * 扫描引导文本
     */
    private String scanTipText = "请将扫描线对准银行卡号";

    String getScanTipText() {
        return scanTipText;
    }

    /**
     * 扫描线颜色
     */
    private int laserColor = 0xff1a6cc7;

    int getLaserColor() {
        return 0xff000000 | laserColor;
    }

    /**
     * 设置是否使用日志
     *
     * @param useLog false 不使用日志 ；true 使用日志
     */
    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    boolean isUseLog() {
        return useLog;
    }

    /**
     * 设置是否自动开启闪光灯，默认开启
     *
     * @param autoFlash false 关闭，true 开启
     */
    public void setAutoFlash(boolean autoFlash) {
        this.autoFlash = autoFlash;
    }

    boolean isAutoFlash() {
        return autoFlash;
    }

    /**
     * 设置识别超时时间并启用识别超时功能
     *
     * @param timeOut 默认10秒
     */
    public void setTimeOut(long timeOut) {
        // No other shown code assigns useTimeOut, so once any timeout is set the feature stays
        // enabled; for example, setTimeOut(15000) gives 15 seconds.
        useTimeOut = true;
        this.timeOut = timeOut;
    }

    /**
     * 设置是否显示 图库按键
     *
     * @param isShowPhoto false 关闭，true 开启
     */
    public void setShowPhoto(boolean isShowPhoto) {
        // This and the other appearance setters return early in custom-view mode, so setView must
        // come after them if these values are to take effect.
        if (useView) return;
        showPhoto = isShowPhoto;
    }

    boolean isShowPhoto() {
        return showPhoto;
    }

    /**
     * 识别图片是否进行预处理
     *
     * @param isOriginalImg	是否为原始图片（原始图片不进行预处理）
     */
    public void setPhotoRecUseOriginalImg(boolean isOriginalImg) {
        if (useView) return;
        this.photoRecUseOriginalImg = isOriginalImg;
    }

    boolean isPhotoRecUseOriginalImg() {
        return photoRecUseOriginalImg;
    }

    long getTimeOut() {
        return timeOut;
    }

    boolean isUseTimeOut() {
        return useTimeOut;
    }

    /**
     * 获取包名
     *
     * @return
     */
    String getPackageName() {
        return packageName;
    }

    /**
     * 设置调用模块APP 包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 设置图片识别方式的图标
     *
     * @param res
     * @param id  图片资源 id
     */
    public void setPhotoIcon(Resources res, int id) {
        if (useView) return;
        try {
            // The flag becomes true only when decoding yields a bitmap; an exception during
            // decoding clears it.
            photoIcon = BitmapFactory.decodeResource(res, id);
            if (photoIcon != null) {
                this.hasPhotoIcon = true;
            }
        } catch (Exception e) {
            hasPhotoIcon = false;
        }
    }

    Bitmap getPhotoIcon() {
        return photoIcon;
    }

    boolean isHasPhotoIcon() {
        return hasPhotoIcon;
    }

    /**
     * 设置扫描视图里面的返回图标
     *
     * @param res
     * @param id  图片资源 id
     */
    public void setBackIcon(Resources res, int id) {
        if (useView) return;
        try {
            backIcon = BitmapFactory.decodeResource(res, id);
            if (backIcon != null) {
                this.hasBackIcon = true;
            }
        } catch (Exception e) {
            hasBackIcon = false;
        }
    }

    Bitmap getBackIcon() {
        return backIcon;
    }

    boolean isHasBackIcon() {
        return hasBackIcon;
    }

    Bitmap getFlashIcon() {
        return flashIcon;
    }

    Bitmap getFlashOnIcon() {
        return flashOnIcon;
    }

    boolean isHasFlashIcon() {
        return hasFlashIcon;
    }

    /**
     * 设置闪关灯图标（闪关灯开时闪关灯关闭，闪关灯关闭时打开）
     *
     * @param res
     * @param flashOnId      闪光灯开图标资源 id
     * @param flashOffIconId 闪光灯关图标资源 id
     */
    public void setFlashIcon(Resources res, int flashOnId, int flashOffIconId) {
        if (useView) return;
        try {
            flashOnIcon = BitmapFactory.decodeResource(res, flashOnId);
            flashIcon = BitmapFactory.decodeResource(res, flashOffIconId);
            // Both bitmaps must decode for the flash icons to count as present; if only one
            // decodes, the flag is not set.
            if (flashIcon != null && flashOnIcon != null) {
                this.hasFlashIcon = true;
            }
        } catch (Exception e) {
            hasFlashIcon = false;
        }
    }

    /**
     * 获取SDK 支持的屏幕转向
     *
     * @return 支持转向
     */
    supportOrientations getSupportOrientation() {
        return supportOrientation;
    }

    /**
     * 设置SDK 支持的屏幕转向
     *
     * @param recoSupportOrientation 支持转向
     */
    public void setRecoSupportOrientation(supportOrientations recoSupportOrientation) {
        this.supportOrientation = recoSupportOrientation;
    }

    /**
     * 设置扫描线颜色
     *
     * @param laserColor color
     */
    public void setLaserColor(int laserColor) {
        if (useView) return;
        this.laserColor = laserColor;
    }

    /**
     * 设置扫描边框颜色
     *
     * @param scanFrameColor 扫描框颜色
     */
    public void setScanFrameColor(int scanFrameColor) {
        if (useView) return;
        this.scanFrameColor = scanFrameColor;
    }

    /**
     * 设置扫描提示文字颜色
     *
     * @param scanTipColor 扫描提示文字颜色
     */
    public void setScanTipColor(int scanTipColor) {
        if (useView) return;
        this.scanTipColor = scanTipColor;
    }

    /**
     * 设置扫描引导文本
     *
     * @param txtId 扫描引导文本
     */
    public void setScanTipText(String txtId) {
        if (useView) return;
        this.scanTipText = txtId;
    }

    /**
     * 显示logo
     *
     * @param bShow true 显示 false 不显示
     */
    public void showLogo(boolean bShow) {
        if (useView) return;
        showLogo = bShow;
    }

    boolean getLogo() {
        return showLogo;
    }

    /**
     * 设置是否开启闪光灯
     *
     * @param on true 打开 false 关闭
     */
    public void setFlash(boolean on) {
        // Only in custom-view mode, and only after setActivity has supplied the activity's
        // handler; the flag travels as the message object with code 1003.
        if (useView) {
            Message msg = recoHandler.obtainMessage(1003, on);
            recoHandler.sendMessage(msg);
        }
    }

    void onLightChanged(float lux) {
        // Light readings and timeouts are forwarded only in custom-view mode, whereas onBack
        // forwards whenever a ViewEvent is registered.
        if (!useView) return;
        if (mViewEvent == null) return;
        mViewEvent.onLightChanged(lux);
    }

    void onBack() {
        if (mViewEvent == null) return;
        mViewEvent.onBack();
    }

    void onTimeOut(Bitmap bitmap) {
        if (!useView) {
            return;
        }

        if (mViewEvent == null) {
            return;
        }
        mViewEvent.onTimeOut(bitmap);
    }

    void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            // The cast requires the activity to be a CardRecoActivity, otherwise it throws
            // ClassCastException; a null activity clears the handler, and any later handler-based
            // control call then fails.
            recoHandler = ((CardRecoActivity) activity).getmHandler();
        } else recoHandler = null;
    }

    /**
     * 获取识别页 Activity，仅自定义视图模式下返回
     *
     * @return 识别页 Activity 或 null
     */
    public Activity getActivity() {
        // In default-scan mode the activity is kept for internal use but never exposed.
        if (useView && activity != null) {
            return activity;
        }
        return null;
    }

    void invalideView(int status) {
        if (mViewEvent == null) {
            return;
        }
        mViewEvent.invalideView(status);
    }

    Rect getRectByOrientation(int orientation) {
        if (mViewEvent == null) {
            return null;
        }
        return mViewEvent.getRectByOrientation(orientation);
    }

    public void openPhoto() {
        if (useView) {
            Message msg = recoHandler.obtainMessage(1006);
            recoHandler.sendMessage(msg);
        }
    }

    boolean isbCamera() {
        return bCamera;
    }

    boolean isPause() {
        return Pause;
    }

    boolean isStopStream() {
        return stopStream;
    }

    boolean isUseView() {
        return useView;
    }

    /**
     * 继续识别
     */
    public void continueRecognize() {
        // Clears the pause flag before messaging, so isPause already reads false when the handler
        // processes code 1004.
        if (useView) {
            Pause = false;
            Message msg = recoHandler.obtainMessage(1004);
            recoHandler.sendMessage(msg);
        }
    }

    /**
     * 停止识别
     */
    public void stopRecognize() {
        if (useView) {
            Pause = false;
            Message msg = recoHandler.obtainMessage(1002);
            recoHandler.sendMessage(msg);
            // Dropping the ViewEvent makes later invalideView and getRectByOrientation calls
            // no-ops returning null, so a new recognize(ViewEvent, Context) is needed to receive
            // events again.
            mViewEvent = null;
        }
    }

    /**
     * 暂停识别，stopStream 为 true 时同时停止采集
     */
    public void pauseRecognizeWithStopStream(boolean stopStream) {
        if (useView) {
            Pause = true;
            // Stored for the activity to read through isStopStream when it handles code 1005.
            this.stopStream = stopStream;
            Message msg = recoHandler.obtainMessage(1005);
            recoHandler.sendMessage(msg);
        }
    }

    boolean isStatusLightMode() {
        return statusLightMode;
    }

    /**
     * 设置状态栏 颜色模式
     *
     * @param statusLightMode true 亮色 false 暗色
     */
    public void setStatusLightMode(boolean statusLightMode) {
        // Status-bar settings apply only in custom-view mode, so setView must be called before
        // them.
        if (!useView) return;
        this.statusLightMode = statusLightMode;
    }

    boolean isShowStatusBar() {
        return showStatusBar;
    }

    /**
     * 开启状态栏
     *
     * @param showStatusBar true 显示 false 隐藏
     */
    public void setShowStatusBar(boolean showStatusBar) {
        if (!useView) return;
        this.showStatusBar = showStatusBar;
    }

    /*==============================自定义视图调用接口=========================================================*/

    /**
     * 获取 视图
     *
     * @return
     */
    View getView() {
        return mView;
    }

    /**
     * 不调用这个接口，默认不进行边缘过滤，过滤数字外多余边框噪声
     * 调用这个接口后，当输入参数为true时，銀行卡边缘过滤。
     *
     * @param b
     */
    public void bankFilt(boolean b) {
        if (useView) return;
        bFilt = b;
    }

    /**
     * 获取过滤情况
     *
     * @return
     */
    boolean getFilt() {
        return bFilt;
    }

    /**
     * 设置使用自定义视图，传入 null 关闭自定义视图
     *
     * @param view
     */
    public void setView(View view) {
        mView = view;
        // Passing null switches back to the default scan page; values already stored by earlier
        // setters are not reset.
        useView = (view != null);
    }

    /**
     * 调用这个开始识别
     *
     * @param dataCallback 回调实现
     * @param mContext     上下文
     */
    public void recognize(DataCallBack dataCallback, Context mContext) {
        // The callback and context are stored only in default mode; a null context stores them but
        // starts nothing, and no callback fires.
        if (!useView) {
            this.mContext = mContext;
            this.mDataCallBack = dataCallback;

            if (this.mContext != null) {
                startDeteted();
            }
        } else {
            Log.d(TAG, "调用setView(view)接口后，不能调用默认扫描页识别，可以传入空值以关闭自定义扫描页接口");
        }
    }

    /**
     ***************************************** 以下接口需调用 setView(view)接口后方可使用*********************************************************
     */

    /**
     * 使用自定义视图开始识别
     *
     * @param viewEvent
     * @param mContext
     */
    public void recognize(ViewEvent viewEvent, Context mContext) {
        if (useView) {
            this.mContext = mContext;
            this.mViewEvent = viewEvent;

            // The context is stored even when null, but nothing starts in that case.
            if (this.mContext != null) {
                startDeteted();
            }
        } else {
            Log.d(TAG, "调用自定义视图识别前需调用setView(view)接口设置自定义视图");
        }
    }

    void callBackData() {
        // Each status maps to one callback: -2 and -1 go to onRecFailed, with the stored bitmap
        // only for -2; 0 goes to onRecSuccess with the card info; 1 goes to onRecCanceled; any
        // other value notifies nothing.
        switch (status) {
            case -2:
                if (manageCardInfo.bitmap != null) {
                    if (mDataCallBack != null) {
                        mDataCallBack.onRecFailed(-2, manageCardInfo.bitmap);
                    }
                } else if (mDataCallBack != null) {
                    mDataCallBack.onRecFailed(-2, null);
                }
                break;
            case -1:
                if (mDataCallBack != null) {
                    mDataCallBack.onRecFailed(-1, null);
                }
                break;
            case 0:
                if (mDataCallBack != null) {
                    mDataCallBack.onRecSuccess(0, manageCardInfo);
                }
                break;
            case 1:
                if (mDataCallBack != null) {
                    mDataCallBack.onRecCanceled(1);
                }
                break;
            default:
                break;
        }
        // Clearing the card info and context and restoring status -1 makes each session start
        // fresh; startDeteted recreates the card info on the next recognize.
        manageCardInfo = null;
        mContext = null;
        status = -1;
    }


    void callBackDataCustom(boolean isSuccess) {
        // Pausing before notifying keeps recognition halted until the caller calls
        // continueRecognize; failures pass null instead of the card info.
        Pause = true;
        if (mViewEvent != null) {
            mViewEvent.onBankCardDetected(isSuccess ? manageCardInfo : null);
        }
    }

    void setCardInfo(EXBankCardInfo cardInfo) {
        this.manageCardInfo = cardInfo;
    }

    /**
     * 调用图片检测银行卡号
     *
     * @param bitmap           原始图片
     * @param photoCallBack    识别回调
     * @param iContext         上下文
     */
    public void recPhoto(Bitmap bitmap, PhotoCallBack photoCallBack, Context iContext) {
        // Success is judged only by strNumbers being non-null; on failure the caller gets back the
        // same bitmap it supplied.
        BankPhoto bankPhoto = new BankPhoto(iContext);
        EXBankCardInfo bankCardInfo = bankPhoto.photoRec(bitmap);
        if (bankCardInfo.strNumbers != null) {
            if (photoCallBack != null) {
                photoCallBack.onPhotoRecSuccess(bankCardInfo);
            }
        } else {
            if (photoCallBack != null) {
                photoCallBack.onPhotoRecFailed(bitmap);
            }
        }
    }

    /**
     * 检测银行卡信息
     *
     * @param bankNum 卡号
     * @return null 不包含此卡信息 ，否则返回查询信息
     */
    public EXBankCardInfo QueryBankInfo(String bankNum) {
        // getBytes uses the platform default charset, and a null number throws
        // NullPointerException before the native call.
        byte[] bankNumC = bankNum.getBytes();
        // 1024 bytes is more than the 64 + 32 + 32 = 128 bytes DecodeResultV2 reads.
        byte[] BankInfo = new byte[1024];
        EXBankCardReco.nativeQueryBankInfo(bankNumC, bankNumC.length, BankInfo, BankInfo.length);
        EXBankCardInfo info = new EXBankCardInfo();
        // The result depends only on whether a non-empty bank name decodes; the native call's
        // return value is not consulted.
        if (DecodeResultV2(BankInfo, BankInfo.length, info)) {
            return info;
        }
        return null;
    }

    /**
     * The camera opens and a parameter round trip is done to detect a denied or busy camera. If
     * open() succeeds, the camera is released here whether or not the parameter calls throw.
     */
    private boolean hardwareSupportCheck() {
        Camera camera = null;
        boolean canUse = true;
        try {
            camera = Camera.open();
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }

        // A null camera means open() itself threw, so there is nothing to release and the check
        // fails.
        if (camera == null) {
            return false;
        }
        camera.release();
        return canUse;
    }

    private void startDeteted() {
        // Card info is kept if the activity already stored one, so only a missing object is
        // created here.
        if (manageCardInfo == null) {
            manageCardInfo = new EXBankCardInfo();
        }
        bCamera = hardwareSupportCheck();
        // When the camera check fails, both DataCallBack and ViewEvent receive onCameraDenied if
        // set, since either may be registered from an earlier call.
        if (bCamera) {
            Intent intent = new Intent(this.mContext, CardRecoActivity.class);
            mContext.startActivity(intent);
        } else {
            if (mDataCallBack != null) {
                mDataCallBack.onCameraDenied();
            }
            if (this.mViewEvent != null) {
                mViewEvent.onCameraDenied();
            }
        }
    }

    /**
     * Decode bankcard info
     *
     * @param BankCardList byte
     * @param length       length
     * @param cardinfo     info
     * @return true or false
     */
    private static boolean DecodeResultV2(byte[] BankCardList, int length, EXBankCardInfo cardinfo) {
        if (cardinfo == null) {
            return false;
        }

        // The 72-byte scratch buffer is reused for all three fields and holds the largest one, 64
        // bytes.
        byte[] buffer = new byte[9 * 8];

        int idx = 0;
        int bt = 0;
        int eb = -1;

        // Fields sit back to back from offset 0: bank name at bytes 0–63, card name at 64–95, card
        // type at 96–127. The input must therefore hold at least 128 bytes, or indexing throws
        // ArrayIndexOutOfBoundsException.
        int bc_bank_name_length = 64;
        int bc_card_name_length = 32;
        int bc_card_type_len = 32;
        //BankName
        for (idx = 0; idx < bc_bank_name_length; idx++) {
            buffer[idx] = BankCardList[bt];
            bt++;
            if (buffer[idx] != 0) {
                // eb marks the last nonzero byte, so trailing zero padding is dropped but embedded
                // zeros are kept. If every byte is zero, eb stays -1 and nothing is decoded,
                // which gives an empty string.
                eb = idx;
            }
        }
        try {
            cardinfo.strBankName = new String(buffer, 0, eb + 1, "GBK");
        } catch (UnsupportedEncodingException ex) {
            return false;
        }

        // eb is reset for each field so that one field's last nonzero index cannot carry into the
        // next field's length.
        eb = -1;
        //CardName
        for (idx = 0; idx < bc_card_name_length; idx++) {
            buffer[idx] = BankCardList[bt];
            bt++;
            if (buffer[idx] != 0) {
                eb = idx;
            }
        }
        try {
            cardinfo.strCardName = new String(buffer, 0, eb + 1, "GBK");
        } catch (UnsupportedEncodingException ex) {
            return false;
        }

        eb = -1;
        //CardType
        for (idx = 0; idx < bc_card_type_len; idx++) {
            buffer[idx] = BankCardList[bt];
            bt++;
            if (buffer[idx] != 0) {
                eb = idx;
            }
        }
        try {
            cardinfo.strCardType = new String(buffer, 0, eb + 1, "GBK");
        } catch (UnsupportedEncodingException ex) {
            return false;
        }

        // An empty bank name counts as "not found", even if the card name and type decoded; the
        // info object may still hold those partial strings when false is returned.
        if (cardinfo.strBankName.equals("")) {
            return false;
        }
        return true;
    }


}
