/*
 * Draws the scanner overlay entirely in onDraw from one shared Paint. The geometry is computed in
 * onSizeChanged, and the scan line is driven by a ValueAnimator that runs while the view is
 * attached. Colours, drawables and hint texts come from setters and are read on the next draw,
 * while setDark redraws at once. The flashlight state lightOn lives only in this view:
 * onTouchEvent flips it and then notifies the ScanBoxClickListener.
 */
package com.bririlor.scanner2.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.bririlor.scanner2.DisplayUtil

/**
 * The overlay over the camera preview: a mask around a centred square scan box, its border and
 * corners, a scan line moving down the box, and, when the scene is dark, a flashlight icon with its
 * hint inside the box. Tapping the icon switches it between off and on and tells the listener.
 */
class ScanBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface ScanBoxClickListener {
        fun onFlashLightClick()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val box = Rect()
    /**
     * Set in onSizeChanged to an icon-sized square, centred in the box, one icon height above its
     * bottom edge.
     */
    private val flashLightRect = Rect()
    private var maskColor = 0
    private var cornerColor = 0
    private var borderColor = 0
    /**
     * Drawn as a gradient only with two or more colours; an empty or single-colour list draws no
     * scan line.
     */
    private var scanLineColors: List<Int> = emptyList()
    private var flashLightOffDrawable = 0
    private var flashLightOnDrawable = 0
    private var flashLightOffText = ""
    private var flashLightOnText = ""
    private var dark = false
    /**
     * Flips on each tap and is never reset, so it survives setDark(false) and back.
     */
    private var lightOn = false
    private var listener: ScanBoxClickListener? = null
    private var lineFraction = 0f

    var animator: ValueAnimator? = null
        private set

    fun setMaskColor(color: Int) { maskColor = color }

    fun setCornerColor(color: Int) { cornerColor = color }

    fun setBorderColor(color: Int) { borderColor = color }

    fun setScanLineColor(colors: List<Int>) { scanLineColors = colors }

    fun setFlashLightOffDrawable(id: Int) { flashLightOffDrawable = id }

    fun setFlashLightOnDrawable(id: Int) { flashLightOnDrawable = id }

    /** The hint shown while the light is on: a tap turns it off. */
    fun setFlashLightOffText(text: String) { flashLightOffText = text }

    /** The hint shown while the light is off: a tap turns it on. */
    fun setFlashLightOnText(text: String) { flashLightOnText = text }

    /** A dark scene shows the flashlight icon. */
    fun setDark(dark: Boolean) {
        this.dark = dark
        invalidate()
    }

    fun setScanBoxClickListener(listener: ScanBoxClickListener) { this.listener = listener }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Example at 1080x1920 and density 3: 4/5 of 1080 is 864, which is under the 900 px cap,
        // so the box runs from 108,528 to 972,1392.
        val side = (minOf(w, h) * 4 / 5).coerceAtMost(DisplayUtil.dpToPx(context, 300f))
        box.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
        val icon = DisplayUtil.dpToPx(context, 32f)
        // In the same example the icon is 96 px, giving a flashlight area from 492,1200 to
        // 588,1296.
        flashLightRect.set(box.centerX() - icon / 2, box.bottom - icon * 2, box.centerX() + icon / 2, box.bottom - icon)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh animator is made on each attach: it moves from top to bottom in 2 s, restarts at
        // the top forever, and requests a redraw every frame.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                lineFraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        paint.shader = null
        paint.style = Paint.Style.FILL
        paint.color = maskColor
        // The top and bottom strips span the full width, while the side strips cover only the
        // box's rows, so no area is painted twice.
        canvas.drawRect(0f, 0f, width.toFloat(), box.top.toFloat(), paint)
        canvas.drawRect(0f, box.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)
        canvas.drawRect(0f, box.top.toFloat(), box.left.toFloat(), box.bottom.toFloat(), paint)
        canvas.drawRect(box.right.toFloat(), box.top.toFloat(), width.toFloat(), box.bottom.toFloat(), paint)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DisplayUtil.dpToPx(context, 1f).toFloat()
        paint.color = borderColor
        canvas.drawRect(box, paint)

        paint.style = Paint.Style.FILL
        paint.color = cornerColor
        val len = DisplayUtil.dpToPx(context, 16f)
        val thick = DisplayUtil.dpToPx(context, 3f)
        // Each corner is an L of two filled bars, len long and thick wide; this loop draws the
        // horizontal bars and the next loop the vertical ones.
        for (x in intArrayOf(box.left, box.right - len)) {
            canvas.drawRect(Rect(x, box.top, x + len, box.top + thick), paint)
            canvas.drawRect(Rect(x, box.bottom - thick, x + len, box.bottom), paint)
        }
        for (x in intArrayOf(box.left, box.right - thick)) {
            canvas.drawRect(Rect(x, box.top, x + thick, box.top + len), paint)
            canvas.drawRect(Rect(x, box.bottom - len, x + thick, box.bottom), paint)
        }

        // LinearGradient needs at least two colours, hence the size check; null positions spread
        // the colours evenly across the box width.
        if (scanLineColors.size > 1) {
            // Example: halfway through, with the box above, y is 528 + 0.5 * 864 = 960.
            val y = box.top + lineFraction * box.height()
            paint.shader = LinearGradient(box.left.toFloat(), y, box.right.toFloat(), y,
                    scanLineColors.toIntArray(), null, Shader.TileMode.CLAMP)
            canvas.drawRect(box.left.toFloat(), y, box.right.toFloat(), y + thick, paint)
            paint.shader = null
        }

        if (dark) {
            context.getDrawable(if (lightOn) flashLightOnDrawable else flashLightOffDrawable)?.let {
                it.bounds = flashLightRect
                it.draw(canvas)
            }
            paint.color = Color.WHITE
            paint.textSize = DisplayUtil.dpToPx(context, 12f).toFloat()
            paint.textAlign = Paint.Align.CENTER
            // The text is centred, with its baseline two line-thicknesses above the box bottom,
            // below the icon.
            canvas.drawText(if (lightOn) flashLightOffText else flashLightOnText,
                    box.centerX().toFloat(), (box.bottom - thick * 2).toFloat(), paint)
        }
    }

    /** A tap on the flashlight icon switches it; any other touch goes to the views beneath. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dark || !flashLightRect.contains(event.x.toInt(), event.y.toInt())) {
            return false
        }
        if (event.action == MotionEvent.ACTION_UP) {
            lightOn = !lightOn
            invalidate()
            listener?.onFlashLightClick()
        }
        // Every event inside the icon is consumed, including ACTION_DOWN, and that is what makes
        // the later ACTION_UP arrive here.
        return true
    }
}
