/*
 * Keeps one shared configuration and the state of the current identity-card recognition, and
 * passes results to the caller's callbacks. recognize checks that the camera can be opened, stores
 * the DataCallBack and starts CaptureActivity; other classes in the package then fill in status,
 * result, images and vertex through the package-private setters and call nativeOnDetected to
 * deliver the outcome. recPhoto instead recognizes a single bitmap on the calling thread and
 * reports through a PhotoCallBack. Both paths turn each RecoItem of a CardInfo into the matching
 * field and rectangle of an EXIDCardResult. Public setters change options that the capture flow
 * reads later through the package-private getters.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import dalravex.engine.DataCallBack;
import dalravex.engine.PhotoCallBack;
import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.util.ArrayList;
import java.util.List;

public class RecCardManager {

    private Bitmap fullImage, detectedImage;
    private double[] vertex;
    private Status status;
    private DataCallBack callBack;
    private String packageName;
    /**
     * Static, so it is the one slot that recPhoto, setResult and nativeOnDetected all read and
     * write; nativeOnDetected sets it to null after each delivery.
     */
    private static CardInfo result;
    private boolean useLog;
    private int errorTextSize;
    private String pointErrorText;
    private String angleErrorText;
    private String areaErrorText;

    private boolean isShowLogo;
    private boolean showPhoto;
    private boolean real;
    private cardType mCardType;
    private boolean isSave;
    private boolean isNative; // true 是本地识别
    private boolean autoFlash;
    private boolean photoRecUseOriginalImg;

    // 导出图片模式的标志位，可按位组合
    private final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 1;
    /**
     * Single-bit flags, so modes combine with bitwise OR: FAST is 1, FINE is 2, BOARDER is 4 and
     * DETECT is 8.
     */
    private final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 1 << 1;
    private final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 1 << 2;
    private final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 1 << 3;



    /**
     * Private, so getInstance is the only way to get an instance. It sets the defaults: logging,
     * logo, photo display, auto flash, saving and native recognition are on; the error prompts are
     * Chinese texts about a missing corner, too much distortion and too much distance; status
     * starts as SCAN_SUCCESS; and the shared result is replaced by an empty CardInfo.
     */
    private RecCardManager() {
        useLog = true;

        errorTextSize = 40;
        pointErrorText = "缺角，请放置到屏幕中间";
        angleErrorText = "变形过大，请放正一点";
        areaErrorText = "距离太远，请靠近屏幕一些";
        isShowLogo = true;
        showPhoto = true;
        autoFlash = true;
        photoRecUseOriginalImg = false;
        real = false;
        mCardType = cardType.DALRAVEXCardTypeIDCARD;

        isSave = true;
        isNative = true;

        allActivity = new ArrayList<Activity>();

        fullImage = null;
        detectedImage = null;
        vertex = null;
        status = Status.SCAN_SUCCESS;
        packageName = null;
        result = new CardInfo();


    }

    /**
     * The JVM initializes LazyHolder only on the first getInstance call, so the singleton is built
     * lazily and exactly once under class-initialization locking.
     */
    private static class LazyHolder {
        private static RecCardManager INSTANCE = new RecCardManager();
    }

    public static RecCardManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns false when the camera cannot be opened or its parameters cannot be read and written
     * back. The camera is released whenever it was opened, so the capture screen can open it
     * afterwards.
     */
    private static boolean hardwareSupportCheck() {

        Camera mCamera = null;
        boolean result = true;
        try {
            mCamera = Camera.open();// 打开摄像头
            Camera.Parameters mParameters = mCamera.getParameters(); // 获取相机参数
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            result = false;
        }

        // Camera.open returns null when the device has no back-facing camera, so getParameters
        // throws a NullPointerException, which the catch absorbs, and this check returns false.
        // When getParameters or setParameters fails after a successful open, mCamera is not null,
        // so the camera is still released and the false result is returned.
        if (mCamera == null) {
            return false;
        }

        mCamera.release();// 释放相机资源

        return result;

    }

    //----------------------------------接口----------------------------------------------------
    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public void setErrorTextSize(int errorTextSize) {
        this.errorTextSize = errorTextSize;
    }

    public void setPointErrorText(String pointErrorText) {
        this.pointErrorText = pointErrorText;
    }

    public void setAngleErrorText(String angleErrorText) {
        this.angleErrorText = angleErrorText;
    }

    public void setAreaErrorText(String areaErrorText) {
        this.areaErrorText = areaErrorText;
    }

    public void setShowLogo(boolean isShowLogo) {
        this.isShowLogo = isShowLogo;
    }

    public void setShowPhoto(boolean showPhoto) {
        this.showPhoto = showPhoto;
    }

    public void setAutoFlash(boolean autoFlash) {
        this.autoFlash = autoFlash;
    }

    public void setPhotoRecUseOriginalImg(boolean photoRecUseOriginalImg) {
        this.photoRecUseOriginalImg = photoRecUseOriginalImg;
    }

    /**
     * Has a single constant, so the default branches in recPhoto and nativeOnDetected are reached
     * only for a null-free value outside it; in those branches particularInfo stays null.
     */
    public enum cardType {
        DALRAVEXCardTypeIDCARD,
    }

    public enum scanMode {
        IMAGEMODE_LOW,
        IMAGEMODE_MEDIUM,
        IMAGEMODE_HIGH
    }

    // 设置导出图片的模式
    public void setScanMode(scanMode scanMode) {
        // A null scanMode throws a NullPointerException at the switch. IMAGEMODE_HIGH and any
        // later constant fall to default, which sends FINE | BOARDER | DETECT = 2 | 4 | 8 = 14 to
        // the engine.
        switch (scanMode) {
            case IMAGEMODE_LOW:
                DALRAVEXEngine.nativeSetExtractImageMode(EXTRACT_IDCARD_IMAGE_MODE_FAST);
                break;
            case IMAGEMODE_MEDIUM:
                DALRAVEXEngine.nativeSetExtractImageMode(EXTRACT_IDCARD_IMAGE_MODE_FINE);
                break;
            default:
                DALRAVEXEngine.nativeSetExtractImageMode(EXTRACT_IDCARD_IMAGE_MODE_FINE | EXTRACT_IDCARD_IMAGE_MODE_BOARDER | EXTRACT_IDCARD_IMAGE_MODE_DETECT);
                break;
        }
    }

    //------------------------------------本地识别------------------------------------------------

    public void recognize(DataCallBack callBack, Context context, cardType type) {
        // The card type, the native flag and the callback must be stored before the capture screen
        // starts, because the scan outcome is later delivered to this callBack by
        // nativeOnDetected.
        mCardType = type;
        setNative(true);
        this.callBack = callBack;
        if (hardwareSupportCheck()) {
            Intent cameraIntent = new Intent(context, CaptureActivity.class);
            context.startActivity(cameraIntent);
        } else {
            // Unlike the other callback uses in this class, this one has no null check, so a null
            // callBack throws here.
            callBack.onCameraDenied();
        }
    }

    //------------------------------------照片识别------------------------------------------------

    public void recPhoto(PhotoCallBack callBack, Bitmap bmp, cardType type) {
        // A null info means the photo was not recognized. The shared result is overwritten even
        // then.
        CardInfo info = QuadPhoto.photoRec(bmp, type);
        result = info;
        if (info != null) { // 照片识别成功
            EXIDCardResult particularInfo = null;
                /* 身份证照片识别成功 */
            switch (type) {
                case DALRAVEXCardTypeIDCARD:
                    particularInfo = new EXIDCardResult();
                    particularInfo.setBitmap(result.cardImg, result.cardImg);
                    // Copies hasShadow into isComplete exactly as it is, with no inversion.
                    particularInfo.isComplete = result.hasShadow;
                    // Each item is matched by exact KeyWord. Its rect string is split on commas
                    // into left, top, right and bottom: "10,20,110,60" gives Rect(10, 20, 110,
                    // 60). Fewer than four parts throws ArrayIndexOutOfBoundsException and a
                    // non-integer part throws NumberFormatException; either escapes recPhoto
                    // before any callback runs. If a keyword repeats, the last matching item wins.
                    for (RecoItem item : result.itemArray) {
                        if (item.KeyWord.equals("姓名")) {
                            // type becomes 1 for the name item and 2 for the issuing-office item.
                            // If both appear, the one later in itemArray decides.
                            particularInfo.type = 1;
                            particularInfo.name = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtName = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("性别")) {
                            particularInfo.sex = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtSex = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("民族")) {
                            particularInfo.nation = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtNation = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("住址")) {
                            particularInfo.address = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtAddress = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("公民身份号码")) {
                            particularInfo.cardnum = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtIDNum = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        // The birth date keeps only its text; no rectangle is parsed for it.
                        if (item.KeyWord.equals("出生日期")) {
                            particularInfo.birth = item.OCRText;
                        }
                        if (item.KeyWord.equals("人脸区域")) {
                            String[] cor = item.rect.split(",");
                            particularInfo.rtFace = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("签发机关")) {
                            particularInfo.type = 2;
                            particularInfo.office = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtOffice = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                        if (item.KeyWord.equals("有效日期")) {
                            particularInfo.validdate = item.OCRText;
                            String[] cor = item.rect.split(",");
                            particularInfo.rtValid = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                        }
                    }
                    Log.i("TAG", "" + particularInfo.name);
                    break;
                default:

                    break;
            }

            // The general result is delivered before the parsed one, the reverse of the order used
            // in nativeOnDetected. particularInfo can be null here.
            if (callBack != null) {
                callBack.onPhotoRecSuccess(info);
                callBack.onPhotoRecParticularSuccess(particularInfo);
            }


        } else {
            // On failure the caller gets its own input bitmap back.
            if (callBack != null)
                callBack.onPhotoRecFailed(bmp);
        }

    }

    // ----------------------内部方法---------------------//

    void setReal(boolean real) {
        this.real = real;
    }

    boolean isReal() {
        return this.real;
    }

    boolean isAutoFlash() {
        return this.autoFlash;
    }

    boolean isPhotoRecUseOriginalImg() {
        return this.photoRecUseOriginalImg;
    }

    boolean isShowPhoto() {
        return this.showPhoto;
    }

    boolean isShowLogo() {
        return this.isShowLogo;
    }

    boolean isUseLog() {
        return this.useLog;
    }

    boolean isNative() {
        return this.isNative;
    }

    boolean isSave() {
        return this.isSave;
    }

    cardType getmCardType() {

        return this.mCardType;
    }

    Bitmap getFullImage() {
        return this.fullImage;
    }

    Bitmap getDetectedImage() {
        return this.detectedImage;
    }

    double[] getVertex() {
        return this.vertex;
    }

    String getPointErrorText() {
        return this.pointErrorText;
    }

    String getAreaErrorText() {
        return this.areaErrorText;
    }

    String getAngleErrorText() {
        return this.angleErrorText;
    }

    int getErrorTextSize() {
        return this.errorTextSize;
    }

    String getPackageName() {
        return this.packageName;
    }

    void setNative(boolean isNative) {
        this.isNative = isNative;
    }

    /**
     * The capture flow must set this, along with the result through setResult, before it calls
     * nativeOnDetected, which chooses its branch from this value.
     */
    void setStatus(Status status) {
        this.status = status;
    }

    void setFullImage(Bitmap fullImage) {
        this.fullImage = fullImage;
    }

    void setDetectedImage(Bitmap detectedImage) {
        this.detectedImage = detectedImage;
    }

    void setVertex(double[] vertex) {
        this.vertex = vertex;
    }

    void setResult(CardInfo result) {
        RecCardManager.result = result;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    void setSave(boolean isSave) {
        this.isSave = isSave;
    }

    /**
     * Delivers the stored status and result to the DataCallBack from recognize. A null status
     * throws at the switch. SCAN_SUCCESS reads result.itemArray, so the result must have been set
     * first; the rect parsing throws exactly as it does in recPhoto.
     */
    void nativeOnDetected() {
        switch (status) {

            case SCAN_SUCCESS:
                EXIDCardResult particularInfo = null;
                /* 身份证扫描识别成功 */
                switch (mCardType) {
                    case DALRAVEXCardTypeIDCARD:
                        particularInfo = new EXIDCardResult();
                        // Unlike recPhoto, which passes cardImg twice, this path passes cardImg
                        // and kernelImg as separate images.
                        particularInfo.setBitmap(result.cardImg, result.kernelImg);
                        particularInfo.isComplete = result.hasShadow;
                        for (RecoItem item : result.itemArray) {
                            if (item.KeyWord.equals("姓名")) {
                                particularInfo.type = 1;
                                particularInfo.name = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtName = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("性别")) {
                                particularInfo.sex = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtSex = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("民族")) {
                                particularInfo.nation = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtNation = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("住址")) {
                                particularInfo.address = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtAddress = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("公民身份号码")) {
                                particularInfo.cardnum = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtIDNum = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("出生日期")) {
                                particularInfo.birth = item.OCRText;
                            }
                            if (item.KeyWord.equals("人脸区域")) {
                                String[] cor = item.rect.split(",");
                                particularInfo.rtFace = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("签发机关")) {
                                particularInfo.type = 2;
                                particularInfo.office = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtOffice = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                            if (item.KeyWord.equals("有效日期")) {
                                particularInfo.validdate = item.OCRText;
                                String[] cor = item.rect.split(",");
                                particularInfo.rtValid = new Rect(Integer.parseInt(cor[0]), Integer.parseInt(cor[1]), Integer.parseInt(cor[2]), Integer.parseInt(cor[3]));
                            }
                        }
                        break;
                    default:
                        break;
                }

                // The parsed result goes before the general one here.
                if (callBack != null) {
                    callBack.onRecParticularSuccess(status, particularInfo);
                    callBack.onRecSuccess(status, result);
                }

                break;

            case SCAN_FAILED:
                if (callBack != null) {
                    callBack.onRecFailed(status, null);
                }
                break;

            case SCAN_CANCEL:
                if (callBack != null) {
                    callBack.onRecCanceled(status);
                }
                break;
        }
        // The reset runs after every branch, so a second call without a new setStatus and
        // setResult reports SCAN_FAILED instead of sending the old result again.
        RecCardManager.result = null;
        setStatus(Status.SCAN_FAILED);
    }

    //--------------------------------------------------Activity资源管理-------------------------------------
    List<Activity> allActivity;

    /**
     * Registers an activity so that finishAll can close it. The list is not deduplicated, so an
     * activity added twice is finished twice.
     */
    void addAcivity(Activity activity) {
        allActivity.add(activity);
    }

    /**
     * Finishes every registered activity in the order it was added, then empties the list so later
     * calls do not finish them again.
     */
    void finishAll() {
        if (!allActivity.isEmpty()) {
            for (Activity activity : allActivity) {
                activity.finish();
            }
        }
        allActivity.clear();
    }

}
