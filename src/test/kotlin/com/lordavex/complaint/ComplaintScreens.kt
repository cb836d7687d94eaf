package com.lordavex.complaint

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.student.AddNewComplaintActivity
import com.lordavex.activities.student.ComplaintsListActivity
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.Complaint
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.StaffMember
import com.lordavex.stub.server.State
import com.lordavex.stub.server.User
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/**
 * The people the complaint jobs need, stored straight into the server (their own jobs are tested
 * elsewhere): an owner with a hostel, a student in bed A of room 101 on the first floor, and a
 * maintenance staff member (role 4, complaints permission).
 */
class Hostel(val s: State) {
    val owner = s.newUser("9100000001", AppConstants.OWNER).apply { firstName = "Olga"; lastName = "Owner"; profileFilled = true }
    val property = s.properties.insert { Property(it, owner.id, "Sunrise Hostel", "MG Road", 1, true, s.now()) }
    val floor = s.floors.insert { Floor(it, property.id, "First", s.now()) }
    val room = s.rooms.insert { Room(it, property.id, floor.id, "101", s.now()) }
    val bed = s.beds.insert { Bed(it, property.id, room.id, "A", s.now()) }
    val student = s.newUser("9100000002", AppConstants.STUDENT).apply { firstName = "Sam"; lastName = "Student"; profileFilled = true }
    val membership = s.memberships.insert { Membership(it, property.id, student.id, MembershipStatus.ACTIVE, s.now(), bedId = bed.id) }
    val staff = s.newUser("9100000003", AppConstants.STAFF).apply { firstName = "Tom"; lastName = "Fixer"; profileFilled = true }
    val job = s.staffMembers.insert { StaffMember(it, property.id, staff.id, 4, owner.id, s.now()) }

    /** An "Others" complaint of the student titled [title], in [status]; assigned to the staff member unless open. */
    fun complaint(status: Int, title: String, attachment: String? = null): Complaint = synchronized(s) {
        s.complaints.insert {
            Complaint(it, property.id, student.id, 1, title, "Please see to it", s.now(), attachment = attachment, statusId = status,
                assignedStaffId = if (status == AppConstants.open) null else staff.id)
        }
    }
}

/** Steps the complaint tests share. */
abstract class ComplaintScreens : AppTest() {
    lateinit var h: Hostel

    @Before
    fun seed() { h = Hostel(server.state) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * [user] signs in (whoever was signed in has logged out) and opens the complaint list: a
     * student from the dashboard's Complaints tile, owners and staff from the drawer.
     */
    fun listOf(user: User): ComplaintsListActivity {
        PreferenceHelper(app).logout()
        home = signIn(user.mobile, user.role == AppConstants.STUDENT)
        if (user.role == AppConstants.STUDENT) click(home, R.id.rlComplaint)
        else tap(home.findViewById(R.id.rvDrawer), app.getString(R.string.drawer_complaints), R.id.linearDrawer)
        return loaded(next() as ComplaintsListActivity)
    }

    /** The dashboard the last [listOf] signed in to. */
    lateinit var home: Activity

    /** The texts of the complaint card on [home]'s dashboard. */
    fun card(): List<String> {
        val cards = home.findViewById<RecyclerView>(R.id.rvList)
        waitUntil { (cards.adapter?.itemCount ?: 0) > 0 }
        return texts(rows(cards)[0].findViewById<View>(R.id.llCompaint))
    }

    /** Taps the row of [list] showing [text]; returns the detail screen once it shows [text]. */
    fun detail(list: ComplaintsListActivity, text: String): Activity {
        tap(list.rvComplaintList, text, R.id.constraintComplaint)
        val screen = next()
        waitUntil { text in texts(screen) }
        return screen
    }

    /** Changes a complaint as another user's device would meanwhile. */
    fun meanwhile(change: () -> Unit) = synchronized(server.state) { change() }

    /** [list] once its first answer has arrived (rows or the no-complaint message shown). */
    fun loaded(list: ComplaintsListActivity): ComplaintsListActivity {
        waitUntil { list.llNoData.visibility == View.VISIBLE || list.complaintList.isNotEmpty() }
        return list
    }

    /** Every row of [rv] bound as the adapter binds it (off-screen rows too). */
    @Suppress("UNCHECKED_CAST")
    fun rows(rv: RecyclerView): List<View> {
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
    }

    fun rows(list: ComplaintsListActivity) = rows(list.rvComplaintList)

    /** Taps [id] inside the row of [rv] showing [text]. */
    fun tap(rv: RecyclerView, text: String, id: Int) {
        rows(rv).first { text in texts(it) }.findViewById<View>(id).performClick()
        idle()
    }

    /** Picks [item] (R.id.edit / R.id.delete) from the menu of the list row showing [text]. */
    fun menu(list: ComplaintsListActivity, text: String, item: Int) {
        tap(list.rvComplaintList, text, R.id.imgPopUp)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }

    private val answered = HashSet<SweetAlertDialog>()

    /**
     * The SweetAlert dialog on screen not answered yet, once there is one (the loaders are plain
     * dialogs; an answered success dialog stays up while its finished screen is not destroyed).
     */
    fun alert(): SweetAlertDialog {
        fun open() = ShadowDialog.getShownDialogs().lastOrNull { it is SweetAlertDialog && it.isShowing && it !in answered }
        waitUntil { open() != null }
        return open() as SweetAlertDialog
    }

    /** Taps the confirm button of the SweetAlert dialog on screen; returns its message. */
    fun confirm(): String {
        val d = alert()
        answered += d
        val text = d.findViewById<android.widget.TextView>(cn.pedant.SweetAlert.R.id.content_text).text.toString()
        d.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        idle()
        return text
    }

    /** Fills the complaint form: the type shown as [type], the Others [title], the description. */
    fun fill(form: AddNewComplaintActivity, type: String?, title: String, description: String) {
        val types = form.findViewById<Spinner>(R.id.spComplaintType)
        waitUntil { (types.adapter?.count ?: 0) > 1 }
        if (type != null) {
            val position = form.complaintList.indexOfFirst { it.name == type }
            types.setSelection(position)
            waitUntil { form.selectedComplaintId == form.complaintList[position].id }
        }
        form.findViewById<EditText>(R.id.edtOtherComplaint).setText(title)
        form.findViewById<EditText>(R.id.edtComplaintDesc).setText(description)
    }

    /** Attaches a picture from the gallery to the open complaint form. */
    fun attachFromGallery(form: AddNewComplaintActivity, name: String) {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        click(form, R.id.llAddImage)
        latestDialog()!!.findViewById<View>(R.id.tvGallery).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        val pic = File(app.cacheDir, name).apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pic)))
    }

    /** Waits until the app starts a screen of [cls] and returns its intent, passing over others. */
    fun startedOf(cls: Class<*>): Intent {
        while (true) {
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            val i = shadowOf(app).nextStartedActivity
            if (i.component?.className == cls.name) return i
        }
    }

    /** The complaint notifications [userId] has received, by title. */
    fun notified(userId: Int): List<String> = server.state.notifications
        .filter { it.userId == userId && it.type.toString() == AppConstants.NOTIFICATION_TYPE_COMPLAINT }.map { it.title }
}
