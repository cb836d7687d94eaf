package com.lordavex.classes

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An ImageView that zooms with a pinch (1x to 5x, around the pinch point). A double tap is not
 * handled; pinching back in returns to 1x.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private val MIN_SCALE = 1f
    private val MAX_SCALE = 5f
    private var scaleFactor = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor = (scaleFactor * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            pivotX = detector.focusX
            pivotY = detector.focusY
            scaleX = scaleFactor
            scaleY = scaleFactor
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        return true
    }
}
