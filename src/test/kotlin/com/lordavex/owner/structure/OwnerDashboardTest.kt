/*
 * Checks the owner's dashboard against server state seeded after registration. It covers the
 * complaint and poll cards, fee totals, the staff strip, the subscription banner across trial and
 * paid periods, the tiles, and where tapped notifications lead. The app is restarted with startApp
 * or launch after each change to server state, so the dashboard loads it afresh. Screens started
 * from the dashboard are identified by the short class name of the intent Robolectric records,
 * without running them.
 */
package com.lordavex.owner.structure

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.AppConstants.GoToScreen
import com.lordavex.activities.SplashActivity
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.stub.server.Complaint
import com.lordavex.stub.server.FeeConfig
import com.lordavex.stub.server.FeePayment
import com.lordavex.stub.server.Poll
import com.lordavex.stub.server.PollOption
import com.lordavex.stub.server.State
import com.lordavex.stub.server.Subscription
import com.lordavex.stub.server.SubscriptionStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J24: the owner's dashboard: cards, fee totals, staff strip, subscription banner, tiles, notifications. */
class OwnerDashboardTest : OwnerScreens() {

    @Test
    fun theDashboardShowsTheHostelsCardsAndTotalsAndItsTilesOpenTheirScreens() {
        registerOwner()
        val s = server.state
        val hostel = s.properties.first()
        // One room with one bed on First; the student is admitted onto that bed.
        val room = seedRooms("First" to listOf(1)).single()
        val bed = s.beds.first { it.roomId == room.id }
        // The fee 4850.25 includes paise, and the pending card shows it as ₹4,850 with the paise
        // dropped.
        s.feeConfigs.insert { id -> FeeConfig(id, hostel.id, 1, 4850.25, s.now()) }          // a month with paise due
        val student = admittedStudent("9200000001", "Kiran", bed.id)
        s.complaints.insert { id -> Complaint(id, hostel.id, student.id, 1, "Fan not working", "Room 101", s.now()) }
        val poll = s.polls.insert { id -> Poll(id, hostel.id, s.users.first().id, "Sunday lunch", s.now() + State.DAY_MS, s.now()) }
        listOf("Biryani", "Thali").forEach { o -> s.pollOptions.insert { id -> PollOption(id, poll.id, o) } }
        // A payment of 4500 with status 1, shown on the dashboard as ₹4,500.
        s.feePayments.insert { id -> FeePayment(id, hostel.id, student.id, student.id, "TXN1", 4500.0, 1, s.now(), status = 1) }

        val dashboard = startApp() as OwnerDashboardActivity
        // Complaints and polls load separately, so the wait covers both cards before the shared
        // checks.
        waitUntil { texts(dashboard).contains("Fan not working") && texts(dashboard).contains("Sunday lunch") }
        assertShows(dashboard, "Asha Rao", "Sunrise Hostel", "You are using the", "Trial Version", "₹4,500", "Biryani")
        assertEquals("₹4,850", dashboard.findViewById<android.widget.TextView>(R.id.txtPendingAmount).text.toString())
        // The staff strip starts with the "add staff" entry.
        assertEquals(1, dashboard.findViewById<RecyclerView>(R.id.rvStaff).adapter!!.itemCount)

        // Each tile must start the named screen; started() reads the launch back right after each
        // click.
        val tiles = mapOf(R.id.rlAllocateRoom to "RoomAllotActivity", R.id.rlManageRoom to "ManageRoomActivity",
            R.id.rlStudent to "AllStudentListActivity", R.id.rlFees to "FeesListActivity",
            R.id.clPendingFees to "AllStudentListActivity", R.id.btnSubscribe to "SubscriptionListActivity")
        for ((tile, screen) in tiles) {
            click(dashboard, tile)
            assertEquals(screen, started())
        }
    }

    @Test
    fun theBannerFollowsTheTrialAndTheSubscription() {
        registerOwner()
        val s = server.state
        val hostel = s.properties.first()
        val start = s.now()
        // Starts the app afresh so the dashboard re-reads server state and the clock. Returns
        // "hidden", or the banner's first two texts joined by a space.
        fun banner(): String {
            val d = startApp() as OwnerDashboardActivity
            waitUntil { true }
            return if (d.findViewById<View>(R.id.llSubscribeMenu).visibility != View.VISIBLE) "hidden"
            else texts(d.findViewById(R.id.llSubscribeMenu)).take(2).joinToString(" ")
        }
        assertEquals("You are using the Trial Version", banner())
        // Moving the clock 31 days past registration ends the trial.
        s.clock = { start + 31 * State.DAY_MS }
        assertEquals("Your subscription has Expired", banner())
        // An active subscription running one month from now hides the banner.
        s.subscriptions.insert { id ->
            Subscription(id, hostel.id, hostel.ownerId, 1, 25, 999.0, 180.0, 1179.0, "ORD1", s.now(), s.plusMonths(s.now(), 1), s.now(),
                SubscriptionStatus.ACTIVE)
        }
        assertEquals("hidden", banner())
        // Twenty-six days into that month the banner warns of expiry. The expected count comes
        // from the state's own daysUntil, so it does not depend on month length.
        s.clock = { start + 31 * State.DAY_MS + 26 * State.DAY_MS }
        val left = s.daysUntil(s.subscriptions.first().endAt)
        assertEquals("Your subscription will expire in $left days", banner())
    }

    @Test
    fun aTappedNotificationOpensItsScreenForTheHostelItCameFrom() {
        registerOwner()
        val hostelId = server.state.properties.first().id.toString()
        // Each notification intent carries the related id "7", this hostel's id, and the flags
        // marking it as opened from a notification bound for the dashboard.
        fun notification(type: String) = Intent(app, SplashActivity::class.java)
            .putExtra(AppConstants.NOTIFICATION_TYPE, type).putExtra(AppConstants.RELATEDID, "7")
            .putExtra(AppConstants.PROPERTYID, hostelId)
            .putExtra(GoToScreen.IS_FROM_NOTIFICATION, true).putExtra(GoToScreen.IS_FOR, GoToScreen.DASHBOARD)

        // In the background the push opens the launcher, which hands the extras on to the dashboard.
        launch(SplashActivity::class.java, notification(AppConstants.NOTIFICATION_TYPE_COMPLAINT))
        // The launcher forwards to the dashboard, which then starts the complaint screen with the
        // related id as COMPLAINT_ID plus the hostel id.
        assertEquals(OwnerDashboardActivity::class.java, next().javaClass)
        val complaint = shadowOf(app).nextStartedActivity
        assertEquals("ComplaintOwnerDetailsActivity", complaint.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(listOf("7", hostelId), listOf(complaint.getStringExtra(AppConstants.COMPLAINT_ID), complaint.getStringExtra(AppConstants.PROPERTYID)))

        val screens = mapOf(AppConstants.NOTIFICATION_TYPE_POLL to "PollsActivity", AppConstants.NOTIFICATION_TYPE_OUTPASS to "OwnerStaffOutPassViewActivity",
            AppConstants.NOTIFICATION_TYPE_EXPENSE to "ExpensesDetailsActivity", AppConstants.NOTIFICATION_TYPE_FEES to "FeesDetailActivity",
            AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION to "SubscriptionListActivity", AppConstants.NOTIFICATION_TYPE_HOSTEL to "AddStudentActivity",
            AppConstants.NOTIFICATION_TYPE_GENRAL to "NotificationActivity")
        for ((type, screen) in screens) {
            // Launched directly with the same extras, the dashboard must start each type's own
            // screen. The out-pass id arrives as the int 7 from the string "7", and the property
            // id is checked only where the target carries one.
            launch(OwnerDashboardActivity::class.java, notification(type).setClass(app, OwnerDashboardActivity::class.java))
            val target = shadowOf(app).nextStartedActivity
            assertEquals(screen, target.component!!.shortClassName.substringAfterLast('.'))
            if (type == AppConstants.NOTIFICATION_TYPE_OUTPASS) assertEquals(7, target.getIntExtra(AppConstants.OUTPASS_ID, 0))
            if (type == AppConstants.NOTIFICATION_TYPE_HOSTEL) assertEquals("2", target.getStringExtra(AppConstants.NEW_STUDENT))
            if (target.hasExtra(AppConstants.PROPERTYID)) assertEquals(hostelId, target.getStringExtra(AppConstants.PROPERTYID))
        }
    }
}
