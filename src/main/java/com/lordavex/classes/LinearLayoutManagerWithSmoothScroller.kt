/*
 * LinearLayoutManager that replaces only smoothScrollToPosition, creating a new
 * LinearSmoothScroller for each call, aimed at the requested position. All other layout and
 * scrolling behaviour is inherited unchanged.
 */
package com.lordavex.classes

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager whose smoothScrollToPosition scrolls slowly and stops with the target item
 * at the start of the list.
 */
class LinearLayoutManagerWithSmoothScroller(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int {
                // SNAP_TO_START lines the target's leading edge up with the start of the list in
                // either orientation.
                return SNAP_TO_START
            }

            override fun getHorizontalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Milliseconds per pixel equal 100 divided by densityDpi, so at 480 dpi a pixel
                // takes about 0.21 ms and an inch takes 100 ms on any screen.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
        }
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 100f
    }
}
