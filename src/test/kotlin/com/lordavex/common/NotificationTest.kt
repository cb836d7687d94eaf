/*
 * Checks the notification list, its detail screen and push delivery through the Firebase messaging
 * service. List tests seed notifications for a signed-in user, open the list from the bell, tap
 * rows, and read the started intent to learn which screen and extras were chosen. Push tests build
 * the service directly and fake the process as foreground or background through the
 * ActivityManager shadow. They then feed it a RemoteMessage built from the server's push payload
 * and inspect the single system notification it posts.
 */
package com.lordavex.common

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.NotificationDetailActivity
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.SplashActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.fcm.MyFirebaseMessagingService
import com.lordavex.stub.server.Notification
import com.lordavex.stub.server.NotificationRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J7 notification list and detail, J8 push messages. */
class NotificationTest : CommonAppTest() {

    /**
     * Opens the list the way a user does, through the bell on the home screen.
     */
    private fun openList(home: android.app.Activity): NotificationActivity {
        click(home, R.id.img_notification)
        return open(NotificationActivity::class.java)
    }

    @Test
    fun notificationsArePagedAndOpeningOneMarksItRead() {
        val me = student("9200000001", hostel(), "Asha")
        repeat(12) { notify(me, AppConstants.NOTIFICATION_TYPE_GENRAL, "Notice ${it + 1}") }
        val list = openList(signIn("9200000001", student = true))
        val rv = list.findViewById<RecyclerView>(R.id.rvNotification)
        // The first page holds ten of the twelve rows, with the newest, Notice 12, first as
        // asserted next.
        waitUntil { rv.adapter!!.itemCount == 10 }
        assertEquals(listOf("Notice 12", "Notice 12 details"), rows(rv)[0].take(2))
        // Scrolling to the tenth row brings in the next page, so the list grows to all twelve.
        rv.scrollToPosition(9)
        waitUntil { rv.adapter!!.itemCount == 12 }

        clickRow(rv, "Notice 3")
        val intent = startedOf(NotificationDetailActivity::class.java)
        // The detail screen is built by hand from the captured intent, because Robolectric records
        // started activities without launching them.
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java, intent).setup().get()
        waitUntil { "Notice 3 details" in texts(detail) }
        // Opening the detail marks that notification read on the server.
        assertTrue(s.notifications.first { it.title == "Notice 3" }.isRead)
        // Once the detail's result reaches the list, the stored unread count is expected to drop
        // from 12 to 11.
        shadowOf(list).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null)
        waitUntil { PreferenceHelper(app).notificationCount == 11 }
    }

    /**
     * Opens the list and waits until exactly [rows] rows are loaded.
     */
    private fun notifications(home: android.app.Activity, rows: Int): RecyclerView {
        val rv = openList(home).findViewById<RecyclerView>(R.id.rvNotification)
        waitUntil { rv.adapter!!.itemCount == rows }
        return rv
    }

    /**
     * Empties the queue of started intents first, so the intent returned is the one started by
     * this tap and not an older one.
     */
    private fun tap(rv: RecyclerView, title: String): Intent {
        while (started() != null) { }
        clickRow(rv, title)
        return started()
    }

    /**
     * The started screen's short class name, for example PollsActivity.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')

    /** Each type opens its screen with the id that screen reads; the detail screen gets the row's own id. */
    @Test
    fun aNotificationOpensTheScreenOfItsTypePerRole() {
        val p = hostel()
        val me = student("9200000002", p, "Ravi")
        // A hostel notification with related id 77 opens the detail screen. That screen receives
        // the notification's own id, not 77.
        val hostelNote = notify(me, AppConstants.NOTIFICATION_TYPE_HOSTEL, "Admitted", "77")
        notify(me, AppConstants.NOTIFICATION_TYPE_FEES, "Fee paid", "TXN42")
        notify(me, AppConstants.NOTIFICATION_TYPE_COMPLAINT, "Complaint resolved", "5")
        notify(me, AppConstants.NOTIFICATION_TYPE_POLL, "New poll", "3")
        var rv = notifications(signIn("9200000002", student = true), 4)
        assertEquals("PollsActivity", tap(rv, "New poll").screen())
        // Complaint and fee rows pass their related id under the extra key the target screen
        // reads.
        tap(rv, "Complaint resolved").let { assertEquals("StudentStaffComplainDetailActivity 5", it.screen() + " " + it.getStringExtra(AppConstants.COMPLAINT_ID)) }
        tap(rv, "Fee paid").let { assertEquals("FeesDetailActivity TXN42", it.screen() + " " + it.getStringExtra(AppConstants.TRANSACTIONID)) }
        val detail = tap(rv, "Admitted")
        assertEquals(hostelNote.id.toString(), detail.getStringExtra(AppConstants.NOTIFICATION_ID))
        val screen = Robolectric.buildActivity(NotificationDetailActivity::class.java, detail).setup().get()
        waitUntil { "Admitted details" in texts(screen) }
        // After these taps, every notification in the state so far must be read.
        waitUntil { s.notifications.all { it.isRead } }

        PreferenceHelper(app).logout()
        val guard = staff("9100000004", p)
        notify(guard, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Out-pass to check", "8")
        val expense = notify(guard, AppConstants.NOTIFICATION_TYPE_EXPENSE, "Expense paid", "12")
        rv = notifications(signIn("9100000004", student = false), 2)
        // For staff the out-pass id arrives as an int extra, 8, while an expense row falls back to
        // the detail screen with the notification's id.
        tap(rv, "Out-pass to check").let { assertEquals("OwnerStaffOutPassViewActivity 8", it.screen() + " " + it.getIntExtra(AppConstants.OUTPASS_ID, 0)) }
        tap(rv, "Expense paid").let { assertEquals("NotificationDetailActivity ${expense.id}", it.screen() + " " + it.getStringExtra(AppConstants.NOTIFICATION_ID)) }

        PreferenceHelper(app).logout()
        val owner = s.users[p.ownerId]!!
        notify(owner, AppConstants.NOTIFICATION_TYPE_HOSTEL, "Wants to join", "77")
        notify(owner, AppConstants.NOTIFICATION_TYPE_EXPENSE, "New expense", "12")
        notify(owner, AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION, "Plan ends soon")
        rv = notifications(signIn("9800000000", student = false), 3)
        // For the owner, a hostel row opens AddStudentActivity with id 77 and NEW_STUDENT set to
        // 2.
        tap(rv, "Wants to join").let { assertEquals("AddStudentActivity 77 2", it.screen() + " " + it.getStringExtra(AppConstants.NOTIFICATION_ID) + " " + it.getStringExtra(AppConstants.NEW_STUDENT)) }
        tap(rv, "New expense").let { assertEquals("ExpensesDetailsActivity 12", it.screen() + " " + it.getStringExtra(AppConstants.EXPENSE_ID)) }
        assertEquals("SubscriptionListActivity", tap(rv, "Plan ends soon").screen())
    }

    /** Delivers [n] as FCM would, with the app in the foreground or in the background. */
    private fun push(n: Notification, foreground: Boolean) {
        // Clears earlier system notifications so lastTap can require exactly one.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // This fake process list is all that separates the two cases. Foreground taps below lead
        // to the role's dashboard and background taps to SplashActivity.
        val info = ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            pkgList = arrayOf(app.packageName)
            importance = if (foreground) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            else ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
        }
        shadowOf(service.getSystemService(ActivityManager::class.java)).setProcesses(listOf(info))
        val bundle = Bundle()
        // Each key and value of the server's push payload becomes a string in the message data.
        NotificationRoutes.push(s, n).forEach { (k, v) -> bundle.putString(k, v) }
        service.onMessageReceived(RemoteMessage(bundle))
        idle()
    }

    private fun lastTap(): Intent {
        // Reads the single posted notification's content intent back as the intent it would fire.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        return shadowOf(n.contentIntent).savedIntent
    }

    @Test
    fun aPushShowsANotificationWhoseTapOpensTheScreenOfItsType() {
        val guard = staff("9100000005", hostel())
        // A new token is stored locally before sign-in, and signing in then saves it on the user
        // on the server.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", PreferenceHelper(app).deviceToken)
        signIn("9100000005", student = false)
        assertEquals("token-1", guard.deviceToken)

        push(notify(guard, AppConstants.NOTIFICATION_TYPE_COMPLAINT, "Complaint assigned", "21"), foreground = true)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Complaint assigned", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Complaint assigned details", shown.extras.getString(android.app.Notification.EXTRA_TEXT))
        waitUntil { PreferenceHelper(app).notificationCount == 1 }            // the bell is told
        val tap = lastTap()
        assertEquals(StaffMainActivity::class.java.name, tap.component!!.className)
        // Starting the dashboard with the tap's intent makes it go on to the complaint detail with
        // id 21.
        Robolectric.buildActivity(StaffMainActivity::class.java, tap).setup()
        val opened = startedOf(StudentStaffComplainDetailActivity::class.java)
        assertEquals("21", opened.getStringExtra(AppConstants.COMPLAINT_ID))
        while (started() != null) { }

        push(notify(guard, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Student out", "9"), foreground = false)
        assertEquals(SplashActivity::class.java.name, lastTap().component!!.className)
        // In the background the tap goes through SplashActivity, then the staff dashboard, then
        // the out-pass with id 9.
        launch(SplashActivity::class.java, lastTap())
        open(StaffMainActivity::class.java)
        val outPass = startedOf(OwnerStaffOutPassViewActivity::class.java)
        assertEquals(9, outPass.getIntExtra(AppConstants.OUTPASS_ID, 0))
    }

    /** In the foreground a tap goes to the role's dashboard, carrying what it routes by; a push missing a key shows nothing. */
    @Test
    fun aPushTargetsTheDashboardOfTheStoredRole() {
        // A notification built directly; the extras asserted below expect related id 6 and
        // property id 2 from it.
        val n = Notification(4, 1, 2, AppConstants.NOTIFICATION_TYPE_POLL.toInt(), "New poll", "Vote now", "6", 0L)
        val pref = PreferenceHelper(app)
        for ((role, screen) in mapOf(AppConstants.STUDENT to "StudentDashboardActivity", AppConstants.OWNER to "OwnerDashboardActivity",
                AppConstants.STAFF to "StaffMainActivity")) {
            // Only the stored role changes between pushes: the target dashboard follows the role
            // while the extras stay the same.
            pref.role = role
            push(n, foreground = true)
            val tap = lastTap()
            assertEquals(screen, tap.screen())
            assertEquals(listOf(AppConstants.NOTIFICATION_TYPE_POLL, "6", "2", AppConstants.GoToScreen.DASHBOARD),
                listOf(AppConstants.NOTIFICATION_TYPE, AppConstants.RELATEDID, AppConstants.PROPERTYID, AppConstants.GoToScreen.IS_FOR).map { tap.getStringExtra(it) })
        }
        // After the pushes the stored property id is 2, the value the message carried.
        assertEquals("2", pref.propertyId)
        app.getSystemService(NotificationManager::class.java).cancelAll()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A payload without the message key must post no notification at all.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("data", "{\"title\":\"No message key\"}") }))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
