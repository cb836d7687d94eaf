/*
 * Starts the chain of first-run showcase hints on the student dashboard each time a row of
 * rvListData attaches. The complaint hint built here hands off to ChildAttachShowcaseListener,
 * which leads to the outpass hint and then the drawer hint.
 */
package com.lordavex.activities.student

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class ChildAttachStateListener(val activity: StudentDashboardActivity) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewDetachedFromWindow(view: View) {

    }

    override fun onChildViewAttachedToWindow(view: View) {
        // Rows exist only once dashBoardList holds data, so an empty list skips the hint.
        if (activity.dashBoardList.size >= 1) {
            try {

                val complaintView = activity.rvListData.getChildAt(0).findViewById<View>(R.id.llCompaint)
                // singleUse with the complaint key makes the library show this hint only once,
                // even though this method runs on every attach.
                MaterialShowcaseView.Builder(activity)
                        .setTarget(complaintView)
                        .withRectangleShape()
                        .setTitleText(activity.getString(R.string.showcase_student_complaints))
                        .setContentText("")
                        .setDelay(100)
                        .setDismissOnTouch(true)
                        .singleUse(AppConstants.SHOWCASE_STUDENT_COMPLAINT)
                        .renderOverNavigationBar()
                        .setDismissOnTargetTouch(false)
                        .setListener(ChildAttachShowcaseListener(this))
                        .show()


            } catch (e: Exception) {
                // A failure here, such as a missing first child, is printed and the hint is not
                // shown.
                e.printStackTrace()
            }

        }
    }
}
