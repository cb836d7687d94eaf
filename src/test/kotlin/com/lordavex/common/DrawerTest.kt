/*
 * Checks the navigation drawer, its header, the notification bell and logout for staff, owners and
 * students, driving the app through sign-in and reading what the screens show. Each test seeds
 * server state through the base helpers, signs in, and compares the drawer titles with the
 * resource string arrays minus the entries a role should not see. The role and subscription tests
 * change state on the server and then call startApp again before reading the drawer.
 */
package com.lordavex.common

import android.widget.ImageView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.BaseActivity
import com.lordavex.activities.LoginActivity
import com.lordavex.activities.owner.FloorManageActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.classes.MultipleHostelActivity
import com.lordavex.stub.server.State
import com.lordavex.stub.server.Subscription
import com.lordavex.stub.server.SubscriptionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J5 drawer, header and bell; J6 logout. */
class DrawerTest : CommonAppTest() {

    /**
     * Reads a string array resource as a list so drawer titles can be compared with it and
     * subtracted from it.
     */
    private fun titles(array: Int) = app.resources.getStringArray(array).toList()
    private fun str(vararg ids: Int) = ids.map { app.getString(it) }

    @Test
    fun staffDrawerHeaderAndBell() {
        // Role 3 is expected to lose the complaints and food poll entries, as asserted below.
        val guard = staff("9100000001", hostel(), roleId = 3)       // security guard: out-passes only
        notify(guard, AppConstants.NOTIFICATION_TYPE_GENRAL, "Water cut")
        // Marking the second notification read leaves one unread, so the badge count waited for
        // below is 1.
        notify(guard, AppConstants.NOTIFICATION_TYPE_GENRAL, "Old news").isRead = true
        val home = signIn("9100000001", student = false) as StaffMainActivity
        waitUntil { PreferenceHelper(app).notificationCount == 1 }
        val bell = home.findViewById<ImageView>(R.id.img_notification)
        // With a non-zero unread count, the bell must show the with-count icon.
        assertEquals(R.drawable.notification_with_count_icon, shadowOf(bell.drawable).createdFromResId)

        val shown = drawer(home)
        assertEquals(titles(R.array.drawer_staff) - str(R.string.drawer_complaints, R.string.drawer_foodPoll), shown)
        val all = titles(R.array.drawer_staff)
        // Icons are looked up by each shown title's index in the full array, so drawerImages must
        // be filtered in step with the titles.
        val icons = app.resources.obtainTypedArray(R.array.drawer_staff_images).let { ta -> all.indices.map { ta.getResourceId(it, 0) } }
        assertEquals(shown.map { icons[all.indexOf(it)] }, home.drawerImages)

        click(home, R.id.ivUserImage)
        open(StaffProfileActivity::class.java)
        click(home, R.id.img_notification)
        val list = open(NotificationActivity::class.java)
        waitUntil { rows(list, R.id.rvNotification).size == 2 }
    }

    @Test
    fun ownerManagementWaitsForRegistrationAndHostelNameSwitchesHostel() {
        // Forty days exceeds the 30-day trial, and with no subscription the owner's management
        // screens are expected to be blocked.
        val p = hostel(daysAgo = 40)                                    // trial over, nothing bought
        val home = signIn("9800000000", student = false) as BaseActivity
        assertEquals(titles(R.array.drawer_Owner), drawer(home))
        // Drains earlier starts so that the assertNull below sees only what the drawer tap
        // started.
        while (started() != null) { }
        openFromDrawer(home, app.getString(R.string.drawer_floor_managment))
        assertNull(started())
        // Instead of opening the floor screen, the app shows an alert whose text mentions expired.
        assertTrue(texts(alert().window!!.decorView).any { "expired" in it })

        click(home, R.id.rlHostel)
        open(MultipleHostelActivity::class.java)

        synchronized(s) {
            // An active subscription running from yesterday to 30 days ahead lifts the block once
            // the app is restarted.
            s.subscriptions.insert { Subscription(it, p.id, p.ownerId, 1, 25, 999.0, 179.82, 1178.82, "ORD1",
                s.now() - State.DAY_MS, s.now() + 30 * State.DAY_MS, s.now(), SubscriptionStatus.ACTIVE) }
        }
        val again = startApp()
        openFromDrawer(again, app.getString(R.string.drawer_floor_managment))
        open(FloorManageActivity::class.java)
    }

    /** The filter removes what a role lacks and keeps titles and icons paired; students have no list. */
    @Test
    fun drawerFollowsTheStaffRole() {
        val p = hostel()
        val u = staff("9100000003", p, roleId = 1)
        signIn("9100000003", student = false)
        val all = titles(R.array.drawer_staff)
        val hidden = mapOf(
            1 to emptyList(),
            5 to str(R.string.drawer_complaints, R.string.drawer_outPass),
            4 to str(R.string.drawer_outPass, R.string.drawer_foodPoll)
        )
        for ((role, gone) in hidden) {
            // For each role the server rights change and the app restarts: role 1 hides nothing,
            // while roles 5 and 4 hide two titles each. The icon count must match the title count.
            synchronized(s) { s.staffMembers.first { it.userId == u.id }.roleId = role }
            val home = startApp() as BaseActivity
            assertEquals("role $role", all - gone, drawer(home))
            assertEquals(all.size - gone.size, home.drawerImages.size)
        }
        // Logs out before signing in as a student, who gets the student array unfiltered.
        PreferenceHelper(app).logout()
        student("9200000003", p, "Asha")
        assertEquals(titles(R.array.drawer_student), drawer(signIn("9200000003", student = true)))
    }

    @Test
    fun logoutAsksFirstThenEndsTheSession() {
        staff("9100000002", hostel())
        val home = signIn("9100000002", student = false)
        val logout = app.getString(R.string.drawer_logout)
        openFromDrawer(home, logout)
        // Cancelling must keep both the local login flag and the session on the server.
        answer(yes = false)
        waitUntil { true }
        assertTrue(PreferenceHelper(app).isLoggedIn)
        assertEquals(1, s.sessions.size)

        openFromDrawer(home, logout)
        // Confirming leads to the login screen, clears the login flag and removes the server
        // session. The stored role must also no longer read staff.
        answer(yes = true)
        open(LoginActivity::class.java)
        assertFalse(PreferenceHelper(app).isLoggedIn)
        assertTrue(s.sessions.isEmpty())
        assertNotEquals(AppConstants.STAFF, PreferenceHelper(app).role)
    }
}
