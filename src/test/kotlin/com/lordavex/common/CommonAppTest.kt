package com.lordavex.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Notification
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Request
import com.lordavex.stub.server.StaffMember
import com.lordavex.stub.server.State
import com.lordavex.stub.server.User
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Common and staff screens. Hostels, staff and admissions are other jobs' data, so tests put them
 * straight into the server's state and then sign in through the app.
 */
abstract class CommonAppTest : AppTest() {
    val s: State get() = server.state

    /** An owner with a filled profile and a hostel [name] created [daysAgo] days ago (trial: 30 days). */
    fun hostel(name: String = "Lake View", owner: String = "9800000000", daysAgo: Int = 0): Property = synchronized(s) {
        val o = s.ownerByPhone(owner) ?: s.newUser(owner, AppConstants.OWNER).apply { firstName = "Olga"; lastName = "Owner"; profileFilled = true }
        s.properties.insert { Property(it, o.id, name, "$name Road", 1, true, s.now() - daysAgo * State.DAY_MS) }
    }

    /** A staff account added to [p] by its owner with Config role [roleId] (1 warden: every permission). */
    fun staff(phone: String, p: Property, roleId: Int = 1, filled: Boolean = true): User = synchronized(s) {
        val u = s.newUser(phone, AppConstants.STAFF).apply { if (filled) { firstName = "Sam"; lastName = "Staff"; profileFilled = true } }
        s.staffMembers.insert { StaffMember(it, p.id, u.id, roleId, p.ownerId, s.now()) }
        u
    }

    /** A student with a filled profile living in [p]. */
    fun student(phone: String, p: Property, first: String): User = synchronized(s) {
        val u = s.newUser(phone, AppConstants.STUDENT).apply { firstName = first; lastName = "Rao"; profileFilled = true }
        s.memberships.insert { Membership(it, p.id, u.id, MembershipStatus.ACTIVE, s.now()) }
        u
    }

    fun notify(u: User, type: String, title: String, related: Any = "", p: Property? = null): Notification =
        synchronized(s) { s.notify(u.id, type, title, "$title details", related, p?.id ?: s.propertiesOf(u).firstOrNull()?.id) }

    /** Calls a route as [u] would from another phone. */
    fun callAs(u: User, path: String, vararg fields: Pair<String, String>) = server.call("POST", path) { st ->
        val token = synchronized(st) { st.createSession(u, "other-phone").token }
        Request("POST", path, emptyMap(), mapOf(*fields), emptyMap(), null, token, st)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Each row of a list as it is drawn (bound one by one, so rows off screen count too). */
    @Suppress("UNCHECKED_CAST")
    fun rowViews(rv: RecyclerView): List<View> {
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
    }

    fun rows(rv: RecyclerView): List<List<String>> = rowViews(rv).map { texts(it) }

    fun rows(a: Activity, id: Int) = rows(a.findViewById<RecyclerView>(id))

    /** Taps the row of [rv] that shows [text] (on its clickable part). */
    fun clickRow(rv: RecyclerView, text: String) {
        val row = rowViews(rv).first { text in texts(it) }
        clickable(row)!!.performClick()
        idle()
    }

    private fun clickable(v: View): View? {
        if (v.hasOnClickListeners()) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) clickable(v.getChildAt(i))?.let { return it }
        return null
    }

    /** The drawer's titles as shown, and a tap on one of them. */
    fun drawer(a: Activity) = rows(a, R.id.rvDrawer).map { it.joinToString() }.filter { it.isNotEmpty() }

    fun openFromDrawer(a: Activity, title: String) = clickRow(a.findViewById(R.id.rvDrawer), title)

    private val answered = HashSet<SweetAlertDialog>()

    /** The SweetAlert dialog on screen not answered yet (loaders may have opened since), once there is one. */
    fun alert(): SweetAlertDialog {
        fun open() = ShadowDialog.getShownDialogs().lastOrNull { it is SweetAlertDialog && it.isShowing && it !in answered }
        waitUntil { open() != null }
        return open() as SweetAlertDialog
    }

    /** Answers the SweetAlert dialog on screen with its confirm (or cancel) button. */
    fun answer(yes: Boolean = true) {
        val d = alert()
        answered += d
        d.findViewById<View>(if (yes) cn.pedant.SweetAlert.R.id.confirm_button else cn.pedant.SweetAlert.R.id.cancel_button).performClick()
        idle()
    }

    fun started() = shadowOf(app).nextStartedActivity

    /** The app's next start of [cls] (starts of other screens before it are passed over). */
    fun startedOf(cls: Class<*>): Intent {
        while (true) {
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            val i = started()
            if (i.component?.className == cls.name) return i
        }
    }

    /** Opens the app's next start of [cls], as Android would. */
    fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, startedOf(cls)).setup().get()
}
