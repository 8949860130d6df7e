package com.ixvaza.unionpay.main.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixvaza.unionpay.component.common.Constant
import java.io.FileOutputStream

/**
 * 签名板: draws the finger's strokes on a bitmap and saves it to Constant.signaturePath.
 */
class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        /** Strokes drawn since the last clear; the screens refuse too few. */
        var strokeCount = 0
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
    }
    private val path = Path()
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var prompt: View? = null

    fun setSignaturePrompt(view: View?) {
        prompt = view
    }

    fun initSignature(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            canvas = Canvas(it)
            canvas?.drawColor(Color.WHITE)
        }
        invalidate()
    }

    fun clearSignature(width: Int, height: Int) {
        path.reset()
        initSignature(width, height)
        prompt?.visibility = View.VISIBLE
    }

    /** Writes the signature as PNG (quality as Bitmap.compress takes it) and returns it; null without one. */
    fun saveSignature(quality: Int): Bitmap? {
        val image = bitmap ?: return null
        return try {
            FileOutputStream(Constant.signaturePath).use { image.compress(Bitmap.CompressFormat.PNG, quality, it) }
            image
        } catch (e: Exception) {
            null
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                strokeCount++
                prompt?.visibility = View.GONE
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                canvas?.drawPath(path, paint)
                path.reset()
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        canvas.drawPath(path, paint)
    }
}
