/*
 * A WebView that clips its drawing to a rounded rectangle with separate radii for each corner,
 * read from XML attributes. initAttrs reads the four dimensions and hands them to setRadius.
 * setRadius packs them as x/y pairs into the eight-value array that Path.addRoundRect takes.
 * onMeasure stores the measured size, which onDraw combines with the scroll offsets so that the
 * clip follows the visible part of the page.
 */
package com.ixvaza.unionpay.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.webkit.WebView
import com.ixvaza.unionpay.R

class RoundWebview : WebView {
    private var topLeftRadius: Float = 0.toFloat()
    private var topRightRadius: Float = 0.toFloat()
    private var bottomLeftRadius: Float = 0.toFloat()
    private var bottomRightRadius: Float = 0.toFloat()
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var currentScrollX: Int = 0
    private var currentScrollY: Int = 0
    private var cornerPaint: Paint? = null
    private var clearPaint: Paint? = null
    /**
     * Two equal values per corner, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private val corners = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        cornerPaint = Paint()
        cornerPaint?.color=(Color.WHITE)
        cornerPaint?.isAntiAlias=(true)
        cornerPaint?.xfermode=(PorterDuffXfermode(PorterDuff.Mode.DST_OUT))
        clearPaint = Paint()
        clearPaint?.xfermode=null
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundWebview)
        // Attribute indices within R.styleable.roundWebview
        topLeftRadius = typedArray.getDimension(2, 0f)
        topRightRadius = typedArray.getDimension(3, 0f)
        bottomLeftRadius = typedArray.getDimension(0, 0f)
        bottomRightRadius = typedArray.getDimension(1, 0f)
        // Arguments follow setRadius's order, so bottom-right comes before bottom-left.
        setRadius(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
    }

    override fun onDraw(canvas: Canvas) {
        currentScrollX = scrollX
        currentScrollY = scrollY
        // Clip the visible (scrolled) area to a rounded rectangle
        val path = Path()
        // The canvas is in scrolled content coordinates, so the rectangle is moved by the scroll
        // offset. For example, with viewHeight 800 and scrollY 300 it spans 300 to 1100
        // vertically, which is the on-screen area.
        path.addRoundRect(RectF(0f, currentScrollY.toFloat(), viewWidth + currentScrollX.toFloat(), viewHeight + currentScrollY.toFloat()), corners, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth
        viewHeight = measuredHeight
    }

    /**
     * Does not invalidate the view, so new radii show on the next draw.
     */
    fun setRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        corners[0] = topLeft
        corners[1] = topLeft
        corners[2] = topRight
        corners[3] = topRight
        corners[4] = bottomRight
        corners[5] = bottomRight
        corners[6] = bottomLeft
        corners[7] = bottomLeft
    }
}
