/*
 * Reacts to the complaint showcase that ChildAttachStateListener builds, and reaches the activity
 * through that listener's outer reference. When the showcase appears it unlocks the drawer. When
 * it is dismissed it scrolls the first dashboard row to its outpass view and, after a delay,
 * passes that view to ShowcaseDismissedRunnable for the next hint.
 */
package com.lordavex.activities.student

import android.os.Handler
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.drawerlayout.widget.DrawerLayout

import com.lordavex.R

import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class ChildAttachShowcaseListener(val outer: ChildAttachStateListener) : IShowcaseListener {
    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
        Handler().postDelayed({
            outer.activity.drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }, 200)

    }

    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
        // Both views are read from the first child of rvListData, so a row must already be laid
        // out.
        val scrollView = outer.activity.rvListData.getChildAt(0).findViewById<View>(R.id.nestedScroll) as HorizontalScrollView
        val outpassView = outer.activity.rvListData.getChildAt(0).findViewById<View>(R.id.llOutpass) as LinearLayout
        scrollView.requestChildFocus(outpassView, outpassView)
        scrollView.scrollTo(outpassView.left, outpassView.top)
        Handler().postDelayed(ShowcaseDismissedRunnable(this, outpassView)
                , 200)
    }

}
