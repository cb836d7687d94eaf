package com.lordavex.student

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.AppTest
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.FeeConfig
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.State
import com.lordavex.stub.server.User
import cn.pedant.SweetAlert.SweetAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Student screens against the stand-in server. Hostels, beds, rents and admissions are other
 * jobs' data (the owner's screens), so tests put them straight into the server's state.
 */
abstract class StudentAppTest : AppTest() {
    val s: State get() = server.state

    /** A hostel of [owner] with one room of [beds] beds on a floor, its rent per bed [fee] a month. */
    fun hostel(name: String, beds: Int = 2, fee: Double = 4000.0, owner: String = "9800000000"): Property = synchronized(s) {
        val o = s.ownerByPhone(owner) ?: s.newUser(owner, AppConstants.OWNER).apply { firstName = "Olga"; profileFilled = true }
        val p = s.properties.insert { Property(it, o.id, name, "$name Road", 1, s.ownedProperties(o.id).isEmpty(), s.now()) }
        val floor = s.floors.insert { Floor(it, p.id, "Ground", s.now()) }
        val room = s.rooms.insert { Room(it, p.id, floor.id, "101", s.now()) }
        repeat(beds) { i -> s.beds.insert { Bed(it, p.id, room.id, "B${i + 1}", s.now()) } }
        s.feeConfigs.insert { FeeConfig(it, p.id, beds, fee, s.now()) }
        p
    }

    fun bedsOf(p: Property): List<Bed> = s.bedsOf(p.id)

    /** A student account with a filled profile. */
    fun student(phone: String, first: String, last: String = "Rao"): User = synchronized(s) {
        s.newUser(phone, AppConstants.STUDENT).apply {
            firstName = first; lastName = last; email = "${first.lowercase()}@mail.com"; profileFilled = true
        }
    }

    /**
     * [u] admitted to [p] on [bed] (none: no bed), staying since [monthsAgo] months and a few hours,
     * so that monthsAgo + 1 months are due (rent is paid ahead); [paid] months are paid.
     */
    fun admit(u: User, p: Property, bed: Bed?, monthsAgo: Int = 0, paid: Int = 0, payFromApp: Boolean = false): Membership = synchronized(s) {
        val start = s.plusMonths(s.now(), -monthsAgo) - 6 * 3600_000L
        s.memberships.insert {
            Membership(it, p.id, u.id, MembershipStatus.ACTIVE, s.now(), bedId = bed?.id, startAt = start,
                monthsPaid = paid, paidUntil = if (paid > 0) s.plusMonths(start, paid) else null, payFromApp = payFromApp)
        }
    }

    /** Signs [phone] in as a student whose profile is filled and waits for the dashboard's data. */
    fun dashboard(phone: String): StudentDashboardActivity {
        val home = signIn(phone, student = true) as StudentDashboardActivity
        waitUntil { home.dashBoardList.isNotEmpty() }
        return home
    }

    /** The rows a RecyclerView shows, laid out. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun tap(view: View) {
        view.performClick()
        waitUntil { true }
    }

    private val answered = mutableSetOf<Dialog>()

    private fun showing(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it is SweetAlertDialog && it.isShowing && it !in answered }

    /** The newest app dialog (SweetAlertDialog) showing and not answered yet; waits for it. */
    fun sweet(): Dialog {
        waitUntil { showing() != null }
        return showing()!!
    }

    fun message(d: Dialog): String = texts(d.window!!.decorView).joinToString(" | ")

    fun confirm(d: Dialog) {
        answered += d
        tap(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button))
    }

    fun cancel(d: Dialog) {
        answered += d
        tap(d.findViewById(cn.pedant.SweetAlert.R.id.cancel_button))
    }

    fun <T : View> find(a: Activity, id: Int): T = a.findViewById(id)

    /** Every view at or below [root]. */
    fun tree(root: View): List<View> =
        listOf(root) + (if (root is ViewGroup) (0 until root.childCount).flatMap { tree(root.getChildAt(it)) } else emptyList())
}
