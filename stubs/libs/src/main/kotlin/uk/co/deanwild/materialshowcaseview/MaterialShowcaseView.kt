// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), written for this
// project from the app's calls only. It is not the library's code.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A dimmed overlay added to the activity's decor view: it outlines the target (rectangle or
 * circle) and shows the title, the content text and a dismiss button. With singleUse(id) it is
 * shown only once per id (remembered in SharedPreferences). The listener hears
 * onShowcaseDisplayed when it appears and onShowcaseDismissed when it goes.
 */
class MaterialShowcaseView(context: Context) : FrameLayout(context) {

    companion object {
        private const val PREFS_NAME = "material_showcaseview_prefs"
        private const val PREFS_KEY_PREFIX = "fired_"
    }

    private var target: View? = null
    private var rectangleShape = false
    private var dismissOnTouch = false
    private var dismissOnTargetTouch = false
    private var targetTouchable = false
    private var delayInMillis = 0
    private var singleUseId: String? = null
    private var listener: IShowcaseListener? = null
    private val titleView = TextView(context)
    private val contentView = TextView(context)
    private val dismissButton = Button(context)
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dismissed = false

    init {
        setBackgroundColor(Color.argb(200, 0, 0, 0))
        setWillNotDraw(false)
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.color = Color.WHITE
        outlinePaint.strokeWidth = dp(3f)
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        contentView.setTextColor(Color.WHITE)
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        dismissButton.text = "GOT IT"
        dismissButton.setOnClickListener { dismiss() }
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val padding = dp(24f).toInt()
        column.setPadding(padding, padding, padding, padding)
        column.addView(titleView)
        column.addView(contentView)
        column.addView(dismissButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(column, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    /** The target's bounds in this overlay's coordinates, or null without a placed target. */
    private fun targetBounds(): Rect? {
        val view = target ?: return null
        if (view.width == 0 && view.height == 0) return null
        val targetLocation = IntArray(2)
        val ownLocation = IntArray(2)
        view.getLocationInWindow(targetLocation)
        getLocationInWindow(ownLocation)
        val left = targetLocation[0] - ownLocation[0]
        val top = targetLocation[1] - ownLocation[1]
        return Rect(left, top, left + view.width, top + view.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bounds = targetBounds() ?: return
        if (rectangleShape) {
            canvas.drawRect(bounds, outlinePaint)
        } else {
            val radius = Math.max(bounds.width(), bounds.height()) / 2f + dp(8f)
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, outlinePaint)
        }
    }

    /**
     * A touch on the target dismisses when dismissOnTargetTouch is set and reaches the target only
     * when it is touchable; a touch elsewhere dismisses when dismissOnTouch is set. The overlay
     * keeps every other touch from the screen below. Removal is posted, never done mid-dispatch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bounds = targetBounds()
        val onTarget = bounds != null && bounds.contains(event.x.toInt(), event.y.toInt())
        if (onTarget) {
            if (event.action == MotionEvent.ACTION_DOWN && dismissOnTargetTouch) {
                post { dismiss() }
            }
            if (targetTouchable) {
                return false
            }
        } else if (event.action == MotionEvent.ACTION_UP && dismissOnTouch) {
            post { dismiss() }
        }
        return true
    }

    private fun hasFired(): Boolean {
        val id = singleUseId ?: return false
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_KEY_PREFIX + id, false)
    }

    private fun setFired() {
        val id = singleUseId ?: return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREFS_KEY_PREFIX + id, true).apply()
    }

    /** Adds the overlay (after the delay) unless this singleUse id was already shown. */
    internal fun show(activity: Activity): Boolean {
        if (hasFired()) {
            return false
        }
        setFired()
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing && !dismissed) {
                val decor = activity.window.decorView as ViewGroup
                decor.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                listener?.onShowcaseDisplayed(this)
            }
        }, delayInMillis.toLong())
        return true
    }

    private fun dismiss() {
        if (dismissed) return
        dismissed = true
        val parent = parent as? ViewGroup
        if (parent != null) {
            parent.removeView(this)
            listener?.onShowcaseDismissed(this)
        }
    }

    class Builder(private val activity: Activity) {
        private val showcaseView = MaterialShowcaseView(activity)

        fun setTarget(target: View): Builder {
            showcaseView.target = target
            return this
        }

        fun setTitleText(text: CharSequence?): Builder {
            showcaseView.titleView.text = text
            return this
        }

        fun setContentText(text: CharSequence?): Builder {
            showcaseView.contentView.text = text
            return this
        }

        fun setDismissOnTouch(dismissOnTouch: Boolean): Builder {
            showcaseView.dismissOnTouch = dismissOnTouch
            return this
        }

        fun setDismissOnTargetTouch(dismissOnTargetTouch: Boolean): Builder {
            showcaseView.dismissOnTargetTouch = dismissOnTargetTouch
            return this
        }

        fun setTargetTouchable(targetTouchable: Boolean): Builder {
            showcaseView.targetTouchable = targetTouchable
            return this
        }

        fun setDelay(delayInMillis: Int): Builder {
            showcaseView.delayInMillis = delayInMillis
            return this
        }

        fun singleUse(showcaseId: String): Builder {
            showcaseView.singleUseId = showcaseId
            return this
        }

        fun withRectangleShape(): Builder {
            showcaseView.rectangleShape = true
            return this
        }

        /** The overlay is always added to the decor view, which already covers the navigation bar area. */
        fun renderOverNavigationBar(): Builder = this

        fun setListener(listener: IShowcaseListener): Builder {
            showcaseView.listener = listener
            return this
        }

        fun show(): MaterialShowcaseView {
            showcaseView.show(activity)
            return showcaseView
        }
    }
}
