/*
 * Returns decoded barcode or QR text to the caller, either from the live camera preview in a
 * CaptureFragment or from an image picked from the album. Both paths end in the same
 * analyzeCallback, which packs a CodeUtils result type and string into the result intent and
 * finishes the activity. The album path runs through onActivityResult, which loads the picked
 * image and hands it to analyzeBitmap for a one-shot ZXing decode.
 */
package com.ixvaza.unionpay.main.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.uuzuche.lib_zxing.camera.BitmapLuminanceSource
import com.uuzuche.lib_zxing.decoding.DecodeFormatManager
import com.ixvaza.unionpay.R
import com.ixvaza.unionpay.component.common.base.BaseActivity
import java.util.Hashtable
import java.util.Vector

class ScanningActivity : BaseActivity() {

    /**
     * Request code that lets onActivityResult tell the album pick apart from other results.
     */
    private val albumRequestCode = 0x20

    override fun getLayoutId(): Int = R.layout.activity_scanning

    override fun initData() {
        setCenterTitleText(R.string.text_scann)
        setLeftButtonIcon(R.drawable.icon_nav_back)
        // The album button text is set only when the caller passes albumAvailable as true, but
        // initListeners attaches the click listener either way.
        if (intent.getBooleanExtra("albumAvailable", false)) {
            setRightButtonText(R.string.text_album)
        }
    }

    override fun initListeners() {
        // CodeUtils.setFragmentArgs gives the fragment the custom camera layout, and replace puts
        // it into the container.
        val fragment = CaptureFragment()
        CodeUtils.setFragmentArgs(fragment, R.layout.my_camera)
        fragment.setAnalyzeCallback(analyzeCallback)
        this.supportFragmentManager.beginTransaction().replace(R.id.id_activity_scanning_container, fragment).commit()
        setRightButtonListener(View.OnClickListener {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            startActivityForResult(i, albumRequestCode)
        })
    }

    override fun readExtras() {}

    /**
     * 二维码解析回调函数
     */
    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            val resultIntent = Intent()
            val bundle = Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            this@ScanningActivity.finish()
        }

        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
            bundle.putString(CodeUtils.RESULT_STRING, "")
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            this@ScanningActivity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No check of resultCode is made, so any returned intent is enough to try decoding.
        if (requestCode == albumRequestCode && data != null) {
            val uri = data.data
            val resolver = contentResolver
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(resolver, uri)
                analyzeBitmap(bitmap, analyzeCallback)
                // Recycled once analyzeBitmap has returned, because the callback only uses the
                // decoded text.
                bitmap?.recycle()
            } catch (e: Exception) {
                // Any exception while loading the picked image is reported to the caller as a
                // failed scan.
                analyzeCallback.onAnalyzeFailed()
            }

        }
    }

    /**
     * 解析图片
     */
    fun analyzeBitmap(bitmap: Bitmap, callback: CodeUtils.AnalyzeCallback?) {
        val multiFormatReader = MultiFormatReader()
        // 解码的参数
        val hints = Hashtable<DecodeHintType, Any>(2)
        // 可以解析的编码类型
        var decodeFormats = Vector<Any>()
        // The vector is created empty just above, so this branch runs on every call and adds the
        // 1D, QR and Data Matrix formats.
        if (decodeFormats.isEmpty()) {
            decodeFormats = Vector<Any>()

            // 这里设置可扫描的类型
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        multiFormatReader.setHints(hints);
        var rawResult: Result? = null
        try {
            // HybridBinarizer turns the bitmap's luminance into black and white for the reader. A
            // decode that finds nothing throws, which leaves rawResult null.
            rawResult = multiFormatReader.decodeWithState(BinaryBitmap(com.google.zxing.common.HybridBinarizer(BitmapLuminanceSource(bitmap))))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null result, whether from a throw or from no match, goes to onAnalyzeFailed. Nothing
        // is reported when callback is null.
        if (rawResult != null) {
            if (callback != null) {
                callback.onAnalyzeSuccess(bitmap, rawResult.text)
            }
        } else {
            if (callback != null) {
                callback.onAnalyzeFailed()
            }
        }
    }
}
