/*
 * Unlocks the dashboard drawer when run; it is posted with a delay once the dashboard response is
 * handled.
 */
package com.lordavex.activities.student

import androidx.drawerlayout.widget.DrawerLayout

class DrawerUnlockRunnable(private val outer: StudentDashboardCallback) : Runnable {
    override fun run() {
        outer.activity.drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

}
