package com.lordavex.money

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.adapter.DrawerAdapter
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.FeeConfig
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.StaffMember
import com.lordavex.stub.server.User
import org.junit.Before
import org.robolectric.shadows.ShadowDialog

/**
 * Accounts of other jobs (a registered owner and hostel, residents with beds, staff) are put in
 * the server's state as preconditions; each user then signs in through Login and OTP and moves
 * through the app's own screens.
 */
abstract class MoneyTest : AppTest() {
    val s get() = server.state

    private val opened = ArrayList<Activity>()

    @Before
    fun trackScreens() {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) { opened += a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }

    fun owner(phone: String = "9100000001"): Property {
        val o = account(phone, AppConstants.OWNER, "Olga", "Rao")
        return s.properties.insert { Property(it, o.id, "Sunrise Hostel", "MG Road", 1, true, s.now()) }
    }

    fun account(phone: String, role: Int, first: String, last: String): User =
        s.newUser(phone, role).apply { firstName = first; lastName = last; profileFilled = true }

    /** A floor with one room of [beds] beds, rented at [rent] a month each. */
    fun room(p: Property, beds: Int, rent: Double = 5000.0): List<Bed> {
        val f = s.floors.insert { Floor(it, p.id, "First", s.now()) }
        val r = s.rooms.insert { Room(it, p.id, f.id, "101", s.now()) }
        s.feeConfigs.insert { FeeConfig(it, p.id, beds, rent, s.now()) }
        return (1..beds).map { n -> s.beds.insert { Bed(it, p.id, r.id, "B$n", s.now()) } }
    }

    fun resident(phone: String, first: String, p: Property, bed: Bed, startAt: Long = s.now()): Membership {
        val u = account(phone, AppConstants.STUDENT, first, "Kumar")
        return s.memberships.insert { Membership(it, p.id, u.id, MembershipStatus.ACTIVE, s.now(), bedId = bed.id, startAt = startAt, monthlyFee = 5000.0) }
    }

    fun staff(phone: String, p: Property, roleId: Int): User {
        val u = account(phone, AppConstants.STAFF, "Sam", "Das")
        s.staffMembers.insert { StaffMember(it, p.id, u.id, roleId, p.ownerId, s.now()) }
        return u
    }

    /** Signs [phone] in (the account exists) and returns the dashboard the app opens. */
    fun login(phone: String, student: Boolean = false): Activity {
        // The previous user's screens are left behind, as on logging out; their dialogs no longer count.
        opened.forEach { it.finish() }
        PreferenceHelper(app).logout()
        return signIn(phone, student)
    }

    /** Taps the drawer row [title] of a BaseActivity screen and opens what it starts. */
    fun drawer(screen: Activity, title: Int): Activity {
        val rv = screen.findViewById<RecyclerView>(R.id.rvDrawer)
        val adapter = rv.adapter as DrawerAdapter
        val name = screen.getString(title)
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, adapter.drawerTitles.indexOf(name))
        holder.itemView.findViewWithTag<View>(name).performClick()
        return next()
    }

    /** The row [pos] of a list once the server's answer has filled it. */
    fun row(screen: Activity, list: Int, pos: Int = 0): View {
        val rv = screen.findViewById<RecyclerView>(list)
        waitUntil { (rv.adapter?.itemCount ?: 0) > pos }
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private val answered = HashSet<SweetAlertDialog>()

    /** The newest SweetAlert dialog showing and not answered yet (the loaders are plain dialogs). */
    private fun alert(): SweetAlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<SweetAlertDialog>()
        .lastOrNull { it.isShowing && it !in answered && !screenOf(it.context).isFinishing }

    private fun screenOf(c: Context): Activity = c as? Activity ?: screenOf((c as ContextWrapper).baseContext)

    /** Waits for a SweetAlert dialog and taps its confirm button; returns the dialog's message. */
    fun confirm(): String {
        waitUntil { alert() != null }
        val dialog = alert()!!
        answered += dialog
        val message = dialog.findViewById<TextView>(cn.pedant.SweetAlert.R.id.content_text).text.toString()
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitUntil { true }
        return message
    }
}
