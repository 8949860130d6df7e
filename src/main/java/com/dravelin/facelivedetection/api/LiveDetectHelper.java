/*
 * Runs face detection, lighting and quality checks, and action-based liveness detection on camera
 * frames, with all state held in static fields shared by every caller. initSdk must run first: it
 * creates the native face detector, the illumination detector and the FaceLiveDetectWrapper, fills
 * the point and rect buffers, and configures the first action. Each frame then goes through
 * qualityCheckForGuide, which checks that the face sits inside a guide box and counts passing
 * frames, and later through startLiveDetect, which feeds the frame to the wrapper and maps the
 * returned movement state to the matching callback. Counters such as guidePassNum, noFaceNum and
 * multiFaceNum carry over between frames until a pass, a fired callback or an explicit reset
 * clears them.
 */
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.dravelin.FaceSDK.FaceLiveDetect;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.IllumineDetect;
import com.dravelin.facedetectv1small.LiveDetect;
import com.dravelin.matching.UvcInputAPI;
import com.livedetect.data.ValueUtils;
import com.livedetect.utils.FileUtils;
import com.livedetect.utils.LogUtil;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Its methods and state are static, while the callback setters are instance methods that write
 * static fields, so a callback set through any instance replaces it for all callers.
 */
public class LiveDetectHelper {

	private static final String TAG = LiveDetectHelper.class.getSimpleName();

	/**
	 * Action codes are passed as the first element of the method parameter arrays; the values are
	 * not contiguous (6 is IDLE, 5 is the 3D check, and 8 is not defined here).
	 */
	public static final int ACTION_GAZE = 0;// 注视
	public static final int ACTION_IDLE = 6;
	public static final int ACTION_SHAKE = 1; // 摇头
	public static final int ACTION_NOD = 2;   // 点头 
	public static final int ACTION_LEFT = 3;  // 转头
	public static final int ACTION_RIGHT = 4; // 回头
	
	public static final int ACTION_3DDECT_IN_MOVE = 5;// 3D活体检测
	
	public static final int ACTION_OPENMOUTH = 7;     // 张嘴
	public static final int ACTION_BLINK = 9;         // 眨眼

	/**
	 * Makes the pass callback fire only once per action. startLiveDetect sets it on a pass,
	 * liveDetectSetMethod sets it for IDLE and clears it for any other action, and initSdk clears
	 * it.
	 */
	private static boolean isActioned = false;

	/**
	 * This class only resets it to 0 when liveness passes; other changes come through setFps.
	 */
	private static int fps = 0;
	/**
	 * Only the deprecated qualityCheckForGuide overload writes this, with the face count from its
	 * last detection.
	 */
	private static int faceNum = 0;
	/**
	 * Counts valid guide frames; any failing frame sets it back to 0, and so does reaching the
	 * threshold, so the success callback fires once every threshold-many valid frames.
	 */
	private static int guidePassNum = 0;
	/**
	 * Both face counters are reset only when a frame has exactly one face or when their own
	 * callback fires, so NoFace frames accumulate across multi-face frames and the reverse.
	 */
	private static int multiFaceNum = 0; // 多人脸次数
	private static int noFaceNum = 0; // 无人脸次数

	private static FaceLiveDetectWrapper mFaceLiveDetectWrapper;
	private static FaceDetect mFaceDetect;
	private static IllumineDetect mIllumineDetect;

	private static boolean hasSetMethod = false;
	/**
	 * initSdk replaces this with the caller's array; only element 0 is read in this class.
	 */
	private static int[] positions = new int[] { ACTION_GAZE, ACTION_SHAKE, ACTION_NOD }; // 随机动作，自己设定的
	/**
	 * 10 matches no action code and marks that no action is active; startLiveDetect sets it back
	 * to 10 after a pass.
	 */
	private static int curActionIndex = 10; // 初始化当前活体检测动作

	private static BadMovementCallback badMovementCallback = null;
	private static NotSingleFaceCallback notSingleFaceCallback = null;
	private static NoFaceCallBack noFaceCallback = null;
	private static BadColorCallback badColorCallback = null;
	private static Bad3DStructureCallback bad3dStructureCallback = null;
	private static BadContinuityCallback badContinuityCallback = null;
	private static NotLiveCallback notLiveCallback = null;
	private static LiveDetectPassCallback liveDetectPassCallback = null;

	private static QualityCheckValidCallback qualityCheckValidCallback = null;
	private static UnderExposureCallback underExposureCallback = null;
	private static OverExposureCallback overExposureCallback = null;
	private static QualityCheckFailCallback qualityCheckFailCallback = null;
	private static QualityCheckSucessCallback qualityCheckSucessCallback = null;

	/**
	 * initSdk fills point and rect with objects; liveDetecting writes landmarks and face boxes
	 * into them each frame. The guide check replaces rect with a fresh 20-element array, so its
	 * length can be 10 or 20.
	 */
	private static PointF[] point = new PointF[10];// 记录人脸关键点坐标数据
	private static FaceDetect.THIDFaceRect[] rect = new FaceDetect.THIDFaceRect[10]; // 人脸框

	/**
	 * While the current action is GAZE, a true value makes startLiveDetect treat a one-face frame
	 * as a pass even when the state is not IsLive.
	 */
	private static boolean gazeSucceed = false;

	public interface BadMovementCallback {
		void onBadMovementTypeResult();
	}

	public interface NotSingleFaceCallback {
		void onNotSingleFaceResult();
	}

	public interface NoFaceCallBack {
		void onNoFaceResult();
	}

	public interface BadColorCallback {
		void onBadColorResult();
	}

	public interface Bad3DStructureCallback {
		void onBad3DStructureResult();
	}

	public interface BadContinuityCallback {
		void onBadContinuityResult();
	}

	public interface NotLiveCallback {
		void onNotLiveCallback();
	}

	public interface LiveDetectPassCallback {
		void onLiveDetectPass();
	}

	public interface QualityCheckValidCallback {
		void onQualityCheckValid();
	}

	public interface UnderExposureCallback {
		void onUnderExposure();
	}

	public interface OverExposureCallback {
		void onOverExposure();
	}

	public interface QualityCheckFailCallback {
		void onQualityCheckFail();
	}

	public interface QualityCheckSucessCallback {
		void onQualityCheckSucess();
	}

	public interface QualityCheckCallback {

		public void onResult(int result);

		public void onResult();
	}

	public interface LiveDetectHelperNewCallback {
		public void onResult(int status, Object data);

		public void onResult(int result);
	}

	public void setBadMovementCallback(BadMovementCallback callback) {
		badMovementCallback = callback;
	}

	public void setNotSingleFaceCallback(NotSingleFaceCallback callback) {
		notSingleFaceCallback = callback;
	}

	public void setNoFaceCallback(NoFaceCallBack callback) {
		noFaceCallback = callback;
	}

	public void setBadColorCallback(BadColorCallback callback) {
		badColorCallback = callback;
	}

	public void setBad3dStructureCallback(Bad3DStructureCallback callback) {
		bad3dStructureCallback = callback;
	}

	public void setBadContinuityCallback(BadContinuityCallback callback) {
		badContinuityCallback = callback;
	}

	public void setNotLiveCallback(NotLiveCallback callback) {
		notLiveCallback = callback;
	}

	public void setLiveDetectPassCallback(LiveDetectPassCallback callback) {
		liveDetectPassCallback = callback;
	}

	public void setQualityCheckValidCallback(QualityCheckValidCallback callback) {
		qualityCheckValidCallback = callback;
	}

	public void setUnderExposureCallback(UnderExposureCallback callback) {
		underExposureCallback = callback;
	}

	public void setOverExposureCallback(OverExposureCallback callback) {
		overExposureCallback = callback;
	}

	public void setQualityCheckFailCallback(QualityCheckFailCallback callback) {
		qualityCheckFailCallback = callback;
	}

	public void setQualityCheckSucessCallback(QualityCheckSucessCallback callback) {
		qualityCheckSucessCallback = callback;
	}

	/**
	 * No-op completion handler handed to savePicByBlur by the deprecated guide check, which
	 * decodes the saved file right after that call returns.
	 */
	static FileUtils.FileCallback mFileCallback = new FileUtils.FileCallback() {
		public void onResult() {
		};
	};

	/**
	 * Stored and exposed only; nothing in this class reads it.
	 */
	public static boolean isHasSetMethod() {
		return hasSetMethod;
	}

	public static void setHasSetMethod(boolean hasSetMethod) {
		LiveDetectHelper.hasSetMethod = hasSetMethod;
	}

	public static int getFps() {
		return fps;
	}

	public static void setFps(int fps) {
		LiveDetectHelper.fps = fps;
	}

	public static int getFaceNum() {
		return faceNum;
	}

	/**
	 * Returns the live static buffer itself, so its contents change with the next processed frame.
	 */
	public static FaceDetect.THIDFaceRect[] getRect() {
		return rect;
	}

	public static FaceLiveDetectWrapper getmFaceLiveDetectWrapper() {
		return mFaceLiveDetectWrapper;
	}

	public static int getCurActionIndex() {
		return curActionIndex;
	}

	public static void setCurActionIndex(int curActionIndex) {
		LiveDetectHelper.curActionIndex = curActionIndex;
	}

	public static boolean isGazeSucceed() {
		return gazeSucceed;
	}

	public static void setGazeSucceed(boolean gazeSucceed) {
		LiveDetectHelper.gazeSucceed = gazeSucceed;
	}

	public static void setmFaceLiveDetectWrapper(FaceLiveDetectWrapper mFaceLiveDetectWrapper) {
		LiveDetectHelper.mFaceLiveDetectWrapper = mFaceLiveDetectWrapper;
	}

	/**
	 * Assumes 4 bytes per pixel: a 480x640 bitmap gives a 1,228,800-byte buffer and 307,200 gray
	 * bytes. copyPixelsToBuffer throws if the bitmap holds more pixel bytes than that, and
	 * mFaceDetect must already exist from initSdk.
	 */
	private static byte[] bitmapToGrayByteArray(Bitmap srcBitmap, int imageWidth, int imageHeight) {
		byte[] grayData = new byte[imageWidth * imageHeight];
		byte[] bitmapByteArray = null;
		ByteBuffer buffer = ByteBuffer.allocate(imageWidth * imageHeight * 4);
		srcBitmap.copyPixelsToBuffer(buffer);
		bitmapByteArray = buffer.array();
		mFaceDetect.ARGBtoGray(bitmapByteArray, grayData, imageWidth, imageHeight);
		srcBitmap = null;
		buffer = null;
		bitmapByteArray = null;
		System.gc();
		return grayData;
	}

	/**
	 * srcBitmap : 摄像头采集的图片
	 * savePath： 人脸抠图保存的全路径
	 * 
	 * @param srcBitmap
	 * @param savePath
	 */
	public static boolean faceClipping(Bitmap srcBitmap, String savePath) {
		// Detects faces on the whole bitmap, crops the first face with getFaceCutImage and saves
		// the crop to savePath, returning false when the detector gives an all-zero first box.
		byte[] bitmapByteArray = null;
		ByteBuffer buffer = ByteBuffer.allocate(srcBitmap.getWidth() * srcBitmap.getHeight() * 4);
		srcBitmap.copyPixelsToBuffer(buffer);
		bitmapByteArray = buffer.array();
		byte[] grayData = new byte[srcBitmap.getWidth() * srcBitmap.getHeight()];
		mFaceDetect.ARGBtoGray(bitmapByteArray, grayData, srcBitmap.getWidth(), srcBitmap.getHeight());
		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = srcBitmap.getWidth();
		stSearchRect.bottom = srcBitmap.getHeight();
		int brightMean = srcBitmap.getWidth();
		// The count starts at 20, the capacity of prt, and the detector writes the number of faces
		// found back into it.
		int[] pFaceNum = new int[] { 20 };
		int detectFlag = 1;
		FaceDetect.THIDFaceRect[] prt = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			prt[i] = new FaceDetect.THIDFaceRect();
		}
		mFaceDetect.THIDFaceDetectVer(detectFlag, grayData, srcBitmap.getWidth(), srcBitmap.getHeight(), stSearchRect, 40,
				brightMean, prt, pFaceNum);
		// Success is judged by the first box being all zeros, not by pFaceNum.
		int left = prt[0].left;
		int top = prt[0].top;
		int right = prt[0].right;
		int bottom = prt[0].bottom;
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			return false;
		} else {
			float[] brightmean = new float[1];
			brightmean[0] = 0f;
			float[] overexposure = new float[1];
			overexposure[0] = 0f;
			float[] variance = new float[1];
			variance[0] = 0f;
			float[] underexposure = new float[1];
			underexposure[0] = 0f;
			// 人脸特征抠图保存
			Bitmap bm = getFaceCutImage(srcBitmap, prt[0]);
			int qulity = 6;
			FileUtils.savePicBySizeAndPath(bm, qulity, savePath);
		}
		bitmapByteArray = null;
		grayData = null;
		srcBitmap = null;
		System.gc();
		return true;
	}

	/**
	 * Enlarges the face box to 1.2 times the width and 1.5 times the height around its centre,
	 * then clamps it to a 480x640 frame. Example: box 100,200,300,400 gives width and height 200,
	 * widthplus 240, heightplus 300, and a 50-pixel vertical margin, so top 200-50-10=140 and
	 * bottom 400+50-10=440; the 20-pixel horizontal margin gives left 80 and right 320, a 240x300
	 * crop.
	 */
	private static Bitmap getFaceCutImage(Bitmap srcBitmap, FaceDetect.THIDFaceRect rect) {
		if (srcBitmap == null || rect == null) {
			return null;
		}
		int left = rect.left;
		int top = rect.top;
		int right = rect.right;
		int bottom = rect.bottom;
		// These copies exist only for the log line.
		int t = rect.top;
		int b = rect.bottom;
		int l = rect.left;
		int r = rect.right;
		LogUtil.i("info", "人脸特征框t=" + t + "b=" + b + "l=" + l + "r=" + r);
		int width = right - left;
		int height = bottom - top;

		// 宽度扩大为1.2倍，高度扩大为1.5倍
		int widthplus = (int) (width * 1.2);
		int heightplus = (int) (height * 1.5);
		int addpixel = 10;// 上下补充的像素宽度
		int tempHeightPlus = (heightplus - height) / 2;
		top -= tempHeightPlus;
		top -= addpixel;
		bottom += tempHeightPlus;
		// Subtracting addpixel here as well as at the top moves the whole box up by 10 pixels
		// instead of adding height.
		bottom -= addpixel;
		int tempRightPlus = (widthplus - width) / 2;
		right += tempRightPlus;
		left -= tempRightPlus;

		// 按480x640的图像范围控制裁剪框不溢出
		if (top < 0) {
			top = 0;
			bottom = heightplus;
		}
		// If top was clamped, bottom becomes heightplus. A bottom past 640 moves the box up while
		// keeping its height: with heightplus 300 and bottom 700, the result is top 340 and bottom
		// 640.
		if (bottom > 640) {
			bottom = 640;
			// 高度越界则裁剪框整体上移
			top = 640 - heightplus;
			if (top < 0) {
				top = 0;
			}
		}
		// 若左右范围大于原始图范围,左右直接取边
		if (left < 0) {
			// Left is treated the same way as top: when it goes negative, the box is pinned to the
			// left edge with width widthplus.
			left = 0;
			right = widthplus;
		}
		// 控制图像不越界
		if (right > 480) {
			// A right edge past 480 moves the box left while keeping its width; left is then
			// clamped at 0 if widthplus is larger than 480.
			right = 480;
			// 宽度越界则裁剪框整体左移
			left = 480 - widthplus;
			if (left < 0) {
				left = 0;
			}
		}
		// createBitmap throws if the region extends past srcBitmap, so the clamping only fits
		// sources of at least 480x640.
		srcBitmap = Bitmap.createBitmap(srcBitmap, left, top, right - left, bottom - top);
		return srcBitmap;
	}

	/**
	 * Decodes the file, detects faces in gray, and crops the first face through
	 * FileUtils.getCutImage. Returns null when decoding fails or no face is found, and recycles
	 * the decoded source in both of the later cases.
	 */
	public static Bitmap getCuttedBitmap(String bestPicPath) {
		Bitmap srcBitmap = FileUtils.getBitmapByPath(bestPicPath);
		if (srcBitmap == null) {
			return null;
		}
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		byte[] grayData = bitmapToGrayByteArray(srcBitmap, width, height);
		// Debug builds also dump the gray data and the crop to fixed locations on external
		// storage.
		if (ValueUtils.isDebug()) {
			FileUtils.saveImageByByteAndPath(grayData, "/sdcard/raw_pic");
		}
		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = width;
		stSearchRect.bottom = height;
		Bitmap bm = null;
		int[] pFaceNum = new int[] { 20 };
		int detectFlag = 1;
		FaceDetect.THIDFaceRect[] prt = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			prt[i] = new FaceDetect.THIDFaceRect();
		}
		mFaceDetect.THIDFaceDetectVer(detectFlag, grayData, width, height, stSearchRect, 40, width,
				prt, pFaceNum);
		if (pFaceNum[0] > 0) {
			LogUtil.i(TAG, " +++ 341 ++++ faceNum[0] = " + pFaceNum[0]);
			// 人脸特征抠图保存
			bm = FileUtils.getCutImage(bestPicPath, prt[0]);
			if (ValueUtils.isDebug()) {
				FileUtils.bitmapToJpeg(bm, "/sdcard/Pictures/1.jpg");
			}
		}
		srcBitmap.recycle();
		srcBitmap = null;
		return bm;
	}

	/**
	 * 初始化人脸检测与活体检测
	 * @param context
	 * @param newpositions 动作序列，第一个为首个检测动作
	 * @return
	 */
	public static int initSdk(Context context, int[] newpositions) {
		// newpositions must hold at least one element, because positions[0] is read below. The
		// array is kept by reference, so changes the caller makes to it later are visible here.
		int nRet = -1;

		positions = newpositions;
		for (int i = 0; i < positions.length; i++) {
			LogUtil.i(TAG, "48 positions["+i+"] = " + positions[i]);
		}

		// Refills the shared buffers on every call so that liveDetecting always receives non-null
		// elements.
		for (int i = 0; i < 10; i++) {
			point[i] = new PointF();
		}
		for (int i = 0; i < 10; i++) {
			rect[i] = new FaceDetect.THIDFaceRect();
		}

		// The native detectors and the wrapper are created only once, while the parameters below
		// are sent again on every call.
		if (null == mFaceDetect) {
			mFaceDetect = new FaceDetect();
			mFaceDetect.THIDInitFaceDetect();
		}

		if (null == mIllumineDetect) {
			mIllumineDetect = new IllumineDetect();
		}

		if (null == mFaceLiveDetectWrapper) {
			mFaceLiveDetectWrapper = new FaceLiveDetectWrapper();
		}

		FaceLiveDetectWrapper.LiveDetectParamStruct liveDetectParamStruct = new FaceLiveDetectWrapper.LiveDetectParamStruct();
		// The frame size is fixed at 480x640, the size that the guide check and the crop clamping
		// also assume.
		liveDetectParamStruct.imageWidth = 480;
		liveDetectParamStruct.imageHeight = 640;
		liveDetectParamStruct.ProcessMaxFrames = ValueUtils.getProcessMaxFrames();
		liveDetectParamStruct.MaxEyeDis = ValueUtils.getMaxEyeDis();
		int[] pos = new int[] { positions[0] };
		LogUtil.i(TAG, "LiveDetectHelperNew---第一个动作--" + pos[0]);
		isActioned = false;
		nRet = mFaceLiveDetectWrapper.liveDetectInit(context, liveDetectParamStruct, pos);
		
		// Slot 0 holds the first action, slots 1-4 hold tuning values from ValueUtils, slot 5 is
		// fixed at 10 and the rest stay 0. This reset runs after init and before the result of
		// init is returned.
		int methodParams[] = new int[10]; 
		methodParams[0] = pos[0];
		methodParams[1] = ValueUtils.getCurProcessMaxNum();
		methodParams[2] = ValueUtils.getFrameScale();
		methodParams[3] = ValueUtils.getActiveMovementScale();
		methodParams[4] = ValueUtils.getUnActiveMovementScale();
		methodParams[5] = 10;
		mFaceLiveDetectWrapper.liveDetectResetMethod(methodParams);
		
		return nRet;
	}

	/**
	 * 对图片灰度数据执行活体检测处理，返回结果值
	 * @param bitmap
	 * @return
	 */
	public static int liveDetectForCheck(Bitmap bitmap) {
		// Returns 0 for a null bitmap; otherwise it converts the bitmap to gray, which needs
		// mFaceDetect from initSdk. The native process receives a 34-int array seeded with 1,0,0,
		// and the value it leaves in slot 2 is returned.
		if (null == bitmap) {
			return 0;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		byte[] grayData = bitmapToGrayByteArray(bitmap, width, height);

		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = width;
		stSearchRect.bottom = height;

		int[] pFaceNum = { 20 };
		int detectFlag = 1;
		FaceDetect.THIDFaceRect[] prt = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			prt[i] = new FaceDetect.THIDFaceRect();
		}
		int[] mResult = new int[34];
		mResult[0] = 1;
		mResult[1] = 0;
		mResult[2] = 0;
		FaceLiveDetect.jniLiveDetectProcess(grayData, mResult);

		return mResult[2];
	}
	
	/**
	 * param[0] is an action code. It is stored as the current action before being forwarded, so
	 * the index and isActioned change even when the wrapper is missing. Setting IDLE marks the
	 * action as already done, so startLiveDetect cannot report a pass while idle.
	 */
	public static void liveDetectSetMethod(int[] param) {
		LogUtil.i(TAG, "328  methodIdx[0] = " + param[0]);
		if (LiveDetectHelper.ACTION_IDLE == param[0]) {
			isActioned = true;
		} else {
			isActioned = false;
		}
    	setCurActionIndex(param[0]);
		if (null != mFaceLiveDetectWrapper) {
			mFaceLiveDetectWrapper.liveDetectSetMethod(param);
		} else {
			LogUtil.i(TAG, "mFaceLiveDetectWrapper is null");
		}
	}

	/**
	 * 已废弃，不做任何处理
	 */
	@Deprecated
	public static void unInitSdk() {
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	public static int qualityCheck(QualityCheckCallback callback) {
		// Returns 0 when the best picture cannot be loaded, and otherwise the number of faces the
		// detector reports.
		int nRet = 0;
		String bestPicPath = FileUtils.getBestPicPathForSdcard();
		Bitmap srcBitmap = FileUtils.getBitmapByPathAndScale(bestPicPath, 1);
		if (srcBitmap == null)
			return nRet;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		byte[] grayData = bitmapToGrayByteArray(srcBitmap, width, height);
		System.gc();
		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = width;
		stSearchRect.bottom = height;
		int[] pFaceNum = new int[] { 20 };
		int detectFlag = 1;
		FaceDetect.THIDFaceRect[] prt = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			prt[i] = new FaceDetect.THIDFaceRect();
		}
		nRet = mFaceDetect.THIDFaceDetectVer(detectFlag, grayData, width, height, stSearchRect, 40,
				width, prt, pFaceNum);
		LogUtil.i(TAG, "197 faceDetectSDK nRet=" + nRet + "FaceNum=" + pFaceNum[0] + " rect[0].left = " + prt[0].left
				+ " rect[0].top = " + prt[0].top + " rect[0].right = " + prt[0].right + " rect[0].bottom = "
				+ prt[0].bottom);
		if (pFaceNum[0] > 0) {
			float[] brightmean = new float[1];
			brightmean[0] = 0f;
			float[] overexposure = new float[1];
			overexposure[0] = 0f;
			float[] variance = new float[1];
			variance[0] = 0f;
			float[] underexposure = new float[1];
			underexposure[0] = 0f;

			Bitmap grayBitmap = null;
			// The illumination check runs on the face crop or on the full picture, depending on
			// ValueUtils.isCuttable; its figures are only logged here.
			if (ValueUtils.isCuttable()) {
				grayBitmap = FileUtils.getCutImage(FileUtils.getBestPicPathForSdcard(), prt[0]);
			} else {
				grayBitmap = FileUtils.getBitmapByPathAndScale(FileUtils.getBestPicPathForSdcard(), 1);
			}

			int beginfilewidth = grayBitmap.getWidth();
			int beginfileheight = grayBitmap.getHeight();
			byte[] bitmapByteArray = bitmapToGrayByteArray(grayBitmap, beginfilewidth,
					beginfileheight);
			mIllumineDetect.THIDIllumineDetect(bitmapByteArray, beginfilewidth, beginfileheight, brightmean, variance,
					overexposure, underexposure);
			LogUtil.i(TAG, "平均=" + brightmean[0] + "方差=" + variance[0] + "\n过曝=" + overexposure[0] + " 欠曝=" + underexposure[0]);

			int pixSize = width * height;// 像素个数
			ByteBuffer buffer = ByteBuffer.allocate(pixSize * 4);// argb
			srcBitmap.copyPixelsToBuffer(buffer);
			byte[] bufferArray = buffer.array();
			byte[] rgbInputArray = new byte[(width * height * 3)];// 每个像素只取前3个字节
			int Read = 0;
			int Write = 0;
			// Keeps the first 3 of every 4 bytes: pixel 2 is read from offset 8 and written at
			// offset 6.
			for (int i = 0; i < pixSize; i++) {
				System.arraycopy(bufferArray, Read, rgbInputArray, Write, 3);
				Read += 4;
				Write += 3;
			}
			grayBitmap.recycle();
			grayBitmap = null;
		}
		srcBitmap.recycle();
		srcBitmap = null;
		System.gc();
		return pFaceNum[0];
	}

	/**
	 * 引导阶段的人脸质量检测，isGuide为false时只返回质量分数
	 * @param guideTHIDFaceRect
	 * @param data
	 * @param isGuide
	 * @return
	 */
	public static FaceDetect.THIDFaceQualityScore qualityCheckForGuide(FaceDetect.THIDFaceRect guideTHIDFaceRect,
			byte[] data, boolean isGuide) {
		byte[] rgbData;
		// If the native library is not loaded, the frame cannot be converted and null is
		// returned.
		if (UvcInputAPI.isSoLoaded) {
			// The frame is converted at a fixed 480x640, so the input data must match that size.
			rgbData = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(480, 640, data, rgbData);
		} else {
			return null;
		}
		byte[] grayData = new byte[480 * 640];
		mFaceDetect.ARGBtoGray(rgbData, grayData, 480, 640);
		FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
		// Runs the liveness step on this same frame only to read its movement state for the
		// continuity test below; it also writes into the static rect and point before rect is
		// replaced.
		mFaceLiveDetectWrapper.liveDetecting(data, result, rect, point);
		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = 480;
		stSearchRect.bottom = 640;
		int[] pFaceNum = new int[] { 20 };
		// Replacing the static array means getRect and later startLiveDetect calls use these 20
		// boxes from now on.
		rect = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			rect[i] = new FaceDetect.THIDFaceRect();
		}
		mFaceDetect.THIDFaceDetectVer(1, grayData, 480, 640, stSearchRect, 40, 480, rect, pFaceNum);
		FaceDetect.THIDFaceQualityScore score = new FaceDetect.THIDFaceQualityScore();
		int[] faceRect = { rect[0].left, rect[0].top, rect[0].right, rect[0].bottom };
		mFaceDetect.THIDGetFaceQualityFast(grayData, faceRect, score, 480, 640);
		// A non-guide call returns the score without touching callbacks or guidePassNum.
		if (!isGuide) {
			return score;
		}
		// A frame counts only when at least one face is found and the liveness step did not report
		// BadContinuity.
		if (pFaceNum[0] > 0 && LiveDetect.THIDMovementLiveState.BadContinuity != result.movementLiveState) {
			// 人脸框左右坐标按图像宽度翻转后与引导框比较
			int left = 480 - rect[0].right;
			int right = 480 - rect[0].left;
			if (guideTHIDFaceRect.left <= left && guideTHIDFaceRect.top <= rect[0].top
					&& guideTHIDFaceRect.right >= right && guideTHIDFaceRect.bottom >= rect[0].bottom) {
				// Any positive brightness mean counts as a valid frame; otherwise it is reported
				// as under-exposure and the count restarts.
				if (score.brightMean > 0.0f) {
					if (qualityCheckValidCallback != null) {
						qualityCheckValidCallback.onQualityCheckValid();
					}
					guidePassNum++;
				} else {
					guidePassNum = 0;
					if (underExposureCallback != null) {
						underExposureCallback.onUnderExposure();
					}
				}
				if (guidePassNum >= ValueUtils.getThresholdFacesNum()) {
					guidePassNum = 0;
					Log.e("result", "引导通过");
					if (qualityCheckSucessCallback != null) {
						qualityCheckSucessCallback.onQualityCheckSucess();
					}
				}
				// The score is returned whenever the face is inside the guide box; every failing
				// path returns null.
				return score;
			}
			guidePassNum = 0;
			Log.e("result", "引导不通过，矩形框不在指定范围内");
			if (qualityCheckFailCallback != null) {
				qualityCheckFailCallback.onQualityCheckFail();
			}
			return null;
		}
		guidePassNum = 0;
		Log.e("result", "引导不通过，无人脸");
		if (qualityCheckFailCallback != null) {
			qualityCheckFailCallback.onQualityCheckFail();
		}
		return null;
	}

	/**
	 * IDLE动作，仅用于引导
	 * @param data
	 * @param guideTHIDFaceRect
	 * @param callback
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	public static void qualityCheckForGuide(byte[] data, FaceDetect.THIDFaceRect guideTHIDFaceRect, QualityCheckCallback callback) {
		// Saves the frame as 0.jpg in the cache, decodes it, detects a face, checks the mirrored
		// box against the guide, and rates the lighting of the cropped face. Under-exposure is
		// checked before over-exposure, and only a frame that passes both adds to guidePassNum.
		FileUtils.setmSaveBitmapIndex(0); // 重置引导帧缓存图片序号
		FileUtils.savePicByBlur(data, mFileCallback);
		Bitmap srcBitmap = BitmapFactory.decodeFile(FileUtils.getCachePath() + File.separator + "0.jpg");
		if (srcBitmap == null)
			return;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		byte[] grayData = bitmapToGrayByteArray(srcBitmap, width, height);
		System.gc();
		Rect stSearchRect = new Rect();
		stSearchRect.left = 0;
		stSearchRect.top = 0;
		stSearchRect.right = width;
		stSearchRect.bottom = height;
		int[] pFaceNum = new int[] { 20 };
		int detectFlag = 1;
		FaceDetect.THIDFaceRect[] prt = new FaceDetect.THIDFaceRect[20];
		for(int i = 0; i < 20; i++) {
			prt[i] = new FaceDetect.THIDFaceRect();
		}
		int nRet = mFaceDetect.THIDFaceDetectVer(detectFlag, grayData, width, height, stSearchRect,
				40, width, prt, pFaceNum);
		faceNum = pFaceNum[0];
		LogUtil.i(TAG, "233 faceNum[0] = " + pFaceNum[0]);
		if (pFaceNum[0] > 0) {
			// Mirrors the box using the decoded bitmap's own width, not the fixed 480.
			int left = width - prt[0].right;
			int right = width - prt[0].left;
			LogUtil.i(TAG, "198 left= " + left + " right =  " + right);
			if (guideTHIDFaceRect.left <= left && guideTHIDFaceRect.top <= prt[0].top
					&& guideTHIDFaceRect.right >= right && guideTHIDFaceRect.bottom >= prt[0].bottom) {
				Bitmap bitmap = getCuttedBitmap(FileUtils.getCachePath() + File.separator + "0.jpg");
				// Returning here skips the recycling and cache-file deletion at the end of the
				// method.
				if (null == bitmap) {
					return;
				}
				
				int beginfilewidth = bitmap.getWidth();
				int beginfileheight = bitmap.getHeight();
				byte[] bitmapByteArray = bitmapToGrayByteArray(bitmap, beginfilewidth, beginfileheight);
				System.gc();
				float[] brightmean = new float[1];
				brightmean[0] = 0f;
				float[] variance = new float[1];
				variance[0] = 0f;
				float[] overexposure = new float[1];
				overexposure[0] = 0f;
				float[] underexposure = new float[1];
				underexposure[0] = 0f;
				mIllumineDetect.THIDIllumineDetect(bitmapByteArray, beginfilewidth, beginfileheight, brightmean,
						variance, overexposure, underexposure);
				LogUtil.i(TAG, "平均=" + brightmean[0] + " 方差=" + variance[0] + " 过曝=" + overexposure[0]
						+ " 欠曝=" + underexposure[0]);
				
				// 过曝、欠曝区分开阈值
				if (Build.MODEL.equals("MX4")) {
					// The device model matched here gets a looser under-exposure test: with a
					// minimum mean of 80 it fails only below 70, and its under-exposure ratio
					// limit is raised by 0.1. The over-exposure test is the same on every device.
					boolean isUnderExposure = (brightmean[0] < ValueUtils.getThresholdBrightMeanMin() - 10) || underexposure[0] > ValueUtils.getThresholdUnderExposure() + 0.1;
					if (isUnderExposure) {
						guidePassNum = 0;
						if (underExposureCallback != null) {
							underExposureCallback.onUnderExposure();
						}
					} else {
						boolean isOverExposure = (brightmean[0] > ValueUtils.getThresholdBrightMeanMax()) || overexposure[0] > ValueUtils.getThresholdOverExposure();
						if (isOverExposure) {
							guidePassNum = 0;
							if (overExposureCallback != null) {
								overExposureCallback.onOverExposure();
							}
						} else {
							if (qualityCheckValidCallback != null) {
								qualityCheckValidCallback.onQualityCheckValid();
							}
							guidePassNum++;
						}
					}
				} else {
					boolean isUnderExposure = (brightmean[0] < ValueUtils.getThresholdBrightMeanMin()) || underexposure[0] > ValueUtils.getThresholdUnderExposure();
					if (isUnderExposure) {
						guidePassNum = 0;
						if (underExposureCallback != null) {
							underExposureCallback.onUnderExposure();
						}
					} else {
						boolean isOverExposure = (brightmean[0] > ValueUtils.getThresholdBrightMeanMax()) || overexposure[0] > ValueUtils.getThresholdOverExposure();
						if (isOverExposure) {
							guidePassNum = 0;
							if (overExposureCallback != null) {
								overExposureCallback.onOverExposure();
							}
						} else {
							if (qualityCheckValidCallback != null) {
								qualityCheckValidCallback.onQualityCheckValid();
							}
							guidePassNum++;
						}
					}
				}
				
				// Reaching the threshold fires success once and starts the count again from zero.
				if (guidePassNum >= ValueUtils.getThresholdFacesNum()) {
					guidePassNum = 0;
					Log.e("result", "引导通过");
					if (qualityCheckSucessCallback != null) {
						qualityCheckSucessCallback.onQualityCheckSucess();
					}
				}
			} else {
				guidePassNum = 0;
				Log.e("result", "引导不通过，矩形框不在指定范围内");
				if (qualityCheckFailCallback != null) {
					qualityCheckFailCallback.onQualityCheckFail();
				}
			}
		} else {
			guidePassNum = 0;
			Log.e("result", "引导不通过，无人脸");
			if (qualityCheckFailCallback != null) {
				qualityCheckFailCallback.onQualityCheckFail();
			}
		}
		LogUtil.i(TAG, "198 rect[0].left = " + prt[0].left + " rect[0].top = " + prt[0].top + " rect[0].right = "
				+ prt[0].right + " rect[0].bottom = " + prt[0].bottom + "faceDetectSDK nRet=" + nRet + " FaceNum="
				+ pFaceNum[0]);
		srcBitmap.recycle();
		srcBitmap = null;
		System.gc();
		FileUtils.setmSaveBitmapIndex(0); // 重置引导帧缓存图片序号
		// Deletes the cached frame so the next call writes a fresh 0.jpg.
		FileUtils.deleteFile(FileUtils.getCachePath(), "0.jpg");
		LogUtil.i(TAG, "198 guideTHIDFaceRect.left = " + guideTHIDFaceRect.left + " guideTHIDFaceRect.top = "
				+ guideTHIDFaceRect.top + " guideTHIDFaceRect.right = " + guideTHIDFaceRect.right
				+ " guideTHIDFaceRect.bottom = " + guideTHIDFaceRect.bottom);
	}

	/**
	 * Lets callers start a new guide round with no valid frames counted.
	 */
	public static void resetGuilderCount() {
		guidePassNum = 0;
	}

	/**
	 * 活体检测
	 */
	public static void startLiveDetect(byte[] yuv, final LiveDetectHelperNewCallback callback) {
		
		// If the wrapper is null, result keeps whatever RetValueFromAlgo's constructor sets, and
		// the branches below read those values.
		FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
		if (null != mFaceLiveDetectWrapper) {
			mFaceLiveDetectWrapper.liveDetecting(yuv, result, rect, point);
		} else {
			Log.d(TAG, "startLiveDetect(), mFaceLiveDetectWrapper is null");
		}
		int mCurIdx = getCurActionIndex();

		// A NoFace frame fires its callback only when the count goes above
		// ValueUtils.getNoFaceNum() and interruption is enabled: with a limit of 5, the sixth
		// counted frame fires it and the count restarts. Multi-face frames are handled the same
		// way with their own counter.
		if (LiveDetect.THIDMovementLiveState.NoFace == result.movementLiveState) {
			noFaceNum++;
			if (noFaceNum > ValueUtils.getNoFaceNum() && ValueUtils.isNoFaceInterrupted()) {
				Log.e("result", "活检不通过，无人脸");
				if (noFaceCallback != null) {
					noFaceCallback.onNoFaceResult();
				}
				noFaceNum = 0;
			}
		} else if (LiveDetect.THIDMovementLiveState.NotSingleFace == result.movementLiveState) {
			multiFaceNum++;
			if (multiFaceNum > ValueUtils.getMultiFaceNum() && ValueUtils.isMultiFaceInterrupted()) {
				Log.e("result", "活检不通过，多人脸");
				if (notSingleFaceCallback != null) {
					notSingleFaceCallback.onNotSingleFaceResult();
				}
				multiFaceNum = 0;
			}
		} else if (1 == result.faceNum) {
			noFaceNum = 0;
			multiFaceNum = 0;
			// After the first pass, isActioned blocks further passes. The action index also
			// becomes 10, so the GAZE shortcut stops matching until a new action is set.
			if (LiveDetect.THIDMovementLiveState.IsLive == result.movementLiveState || (ACTION_GAZE == mCurIdx && gazeSucceed)) {
				if (!isActioned) { // 频繁调用
					isActioned = true;
					Log.e("result", "活检通过");
					Log.e("gaze", "活检通过   gazeSucceed = " + gazeSucceed + " , ACTION_GAZE = " + ACTION_GAZE);
					fps = 0;
					setCurActionIndex(10);
					FileUtils.setTmpIndex(0);
					if (liveDetectPassCallback != null) {
						liveDetectPassCallback.onLiveDetectPass();
					}
				}
			} else if (LiveDetect.THIDMovementLiveState.Bad3DStructure == result.movementLiveState) {
				Log.e("result", "活检不通过，3d检测失败");
				if (bad3dStructureCallback != null) {
					bad3dStructureCallback.onBad3DStructureResult();
				}
			} else if (LiveDetect.THIDMovementLiveState.BadColor == result.movementLiveState) {
				Log.e("result", "活检不通过，肤色检测失败");
				if (badColorCallback != null) {
					badColorCallback.onBadColorResult();
				}
			} else if (LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState) {
				Log.e("result", "活检不通过，连续性检测失败");
				if (badContinuityCallback != null) {
					badContinuityCallback.onBadContinuityResult();
				}
			} else if (LiveDetect.THIDMovementLiveState.FaceDetectError == result.movementLiveState
					|| LiveDetect.THIDMovementLiveState.BadMovementType == result.movementLiveState
					|| LiveDetect.THIDMovementLiveState.LiveDetectError == result.movementLiveState) {
				Log.e("result", "活检不通过，互斥动作 result.movementLiveState = " + result.movementLiveState.ordinal());
				if (badMovementCallback != null) {
					badMovementCallback.onBadMovementTypeResult();
				}
			} 
		}
	}
}
