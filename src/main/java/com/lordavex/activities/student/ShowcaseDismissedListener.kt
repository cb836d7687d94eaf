/*
 * Listens to the outpass showcase and, when it is dismissed, shows the last hint of the chain: a
 * round showcase on the drawer icon.
 */
package com.lordavex.activities.student

import androidx.appcompat.widget.AppCompatImageView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility

import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class ShowcaseDismissedListener(private val outer: ShowcaseDismissedRunnable) : IShowcaseListener {
    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {

    }

    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {
        // The three outer hops go from ShowcaseDismissedRunnable through
        // ChildAttachShowcaseListener and ChildAttachStateListener to the activity.
        Utility.displayRoundShowCaseView(outer.outer.outer.activity,
                outer.outer.outer.activity.findViewById<AppCompatImageView>(R.id.img_dawer_click),
                AppConstants.SHOWCASE_STUDENT_DRAWER,
                outer.outer.outer.activity.getString(R.string.showcase_student_drawer_title), "", true, false, 100)

    }

}
