/*
 * Shows the outpass showcase on the view that ChildAttachShowcaseListener scrolled into place,
 * once its delay runs out. It reaches the activity through two outer hops. It passes itself to
 * ShowcaseDismissedListener, which continues the chain with the drawer hint, and singleUse with
 * the outpass key limits it to one showing.
 */
package com.lordavex.activities.student

import android.widget.LinearLayout

import com.lordavex.R
import com.lordavex.Utility.AppConstants

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class ShowcaseDismissedRunnable(val outer: ChildAttachShowcaseListener, private val viewLinear: LinearLayout) : Runnable {
    override fun run() {
        MaterialShowcaseView.Builder(outer.outer.activity)
                .setTarget(viewLinear)
                .setDismissOnTouch(true)
                .withRectangleShape()
                .setTitleText(outer.outer.activity.getString(R.string.showcase_student_outpass))
                .setContentText("")
                .setDelay(100)
                .singleUse(AppConstants.SHOWCASE_STUDENT_OUTPASS)
                .renderOverNavigationBar()
                .setDismissOnTargetTouch(false)
                .setListener(ShowcaseDismissedListener(this))
                .show()
    }
    
}
