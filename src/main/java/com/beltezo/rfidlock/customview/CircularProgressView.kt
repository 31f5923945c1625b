/*
 * Draws a circular progress indicator: an arc sweeping clockwise from twelve o'clock in proportion
 * to progress, with the percentage as text in its centre. Its size is fixed once in init from the
 * width of the text "100%", and every assignment to progress redraws it.
 */
package com.beltezo.rfidlock.customview

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    private val textPaint: Paint
    private val textBounds: Rect
    private val arcPaint: Paint
    private val arcBounds: RectF

    var progress : Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private var textWidth = 0
    private var textHeight = 0
    private var radius = 0f

    init {
        this.arcBounds = RectF()
        this.arcPaint = Paint()
        this.textPaint = Paint()
        this.textBounds = Rect()
        this.textPaint.textAlign = Paint.Align.CENTER
        this.textPaint.textSize = dpToPx(20f)
        this.textPaint.getTextBounds("100%", 0, "100%".length, this.textBounds)
        this.textWidth = this.textBounds.width()
        this.textHeight = this.textBounds.height()
        // The radius is three quarters of the text width, so a 100 px wide "100%" gives a 60 px
        // radius. The integer halving drops an odd pixel first.
        this.radius = (this.textWidth / 2).toFloat() * 1.5f
    }

    private fun dpToPx(dp: Float): Float {
        // Uses the system display density rather than the density of the view's context.
        return dp * Resources.getSystem().displayMetrics.density
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val centerX = width / 2
        val centerY = height / 2
        this.arcPaint.style = Paint.Style.STROKE
        this.arcPaint.strokeCap = Paint.Cap.ROUND
        this.arcPaint.strokeWidth = dpToPx(2f)
        this.arcBounds.set(
            centerX.toFloat() - this.radius,
            centerY.toFloat() - this.radius,
            centerX.toFloat() + this.radius,
            centerY.toFloat() + this.radius
        )
        // Each percent is 3.6 degrees, so progress 50 sweeps 180 degrees from the top.
        canvas?.drawArc(this.arcBounds, -90f, this.progress * 3.6f, false, this.arcPaint)
        // Moves the baseline down by half the text height so the digits sit roughly centred
        // vertically.
        canvas?.drawText(
            "${this.progress}%", centerX.toFloat(), (height / 2 + this.textHeight / 2).toFloat(), this.textPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Ignores the parent's constraints. The view is always a square of 2.5 radii, which is 150
        // px for a 60 px radius, leaving margin around the stroked circle.
        val size = (this.radius * 2.5).toInt()
        setMeasuredDimension(size, size)
    }

    fun setTextColor(color: Int) {
        this.textPaint.color = color
    }

    fun setPercentageColor(color: Int) {
        this.arcPaint.color = color
    }
}
