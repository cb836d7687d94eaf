package com.lordavex.outpass

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.student.AddOutPassActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.classes.CustomDialogClass
import com.lordavex.classes.ScannerActivity
import com.lordavex.stub.camera.StubCamera
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.OutPass
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.StaffMember
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar

/**
 * A hostel with its owner, a student in a bed and a security guard (a staff role holding the
 * out-pass permission), all with filled profiles; and the steps the out-pass screens take.
 */
abstract class OutpassTest : AppTest() {
    val studentPhone = "9100000001"
    val ownerPhone = "9100000002"
    val staffPhone = "9100000003"
    var studentId = 0
    lateinit var hostel: Property

    @Before
    fun seedHostel(): Unit = synchronized(server.state) {
        // Spinners pick as on a device: the selection is reported once laid out, with its row view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val s = server.state
        val owner = s.newUser(ownerPhone, AppConstants.OWNER).apply { firstName = "Olga"; lastName = "Owner"; profileFilled = true }
        hostel = s.properties.insert { Property(it, owner.id, "Maple House", "12 Park Road", 1, true, s.now()) }
        val floor = s.floors.insert { Floor(it, hostel.id, "First floor", s.now()) }
        val room = s.rooms.insert { Room(it, hostel.id, floor.id, "101", s.now()) }
        val bed = s.beds.insert { Bed(it, hostel.id, room.id, "A", s.now()) }
        val student = s.newUser(studentPhone, AppConstants.STUDENT).apply { firstName = "Sam"; lastName = "Stone"; profileFilled = true }
        studentId = student.id
        s.memberships.insert { Membership(it, hostel.id, student.id, MembershipStatus.ACTIVE, s.now(), bedId = bed.id) }
        val staff = s.newUser(staffPhone, AppConstants.STAFF).apply { firstName = "Gil"; lastName = "Guard"; profileFilled = true }
        s.staffMembers.insert { StaffMember(it, hostel.id, staff.id, 3, owner.id, s.now()) } // role 3: security guard
        Unit
    }

    @After
    fun clearCamera() {
        StubCamera.frame = null
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** A pass of the student stored as a precondition; [status] approved gives it its QR code. */
    fun storedPass(status: String = AppConstants.OUTPASS_UNDER_REVIEW, outAt: Long = at(1, 10), inAt: Long = at(1, 18)): OutPass =
        synchronized(server.state) {
            val s = server.state
            s.outPasses.insert { OutPass(it, hostel.id, studentId, 2, "Dentist", outAt, inAt, s.now(), status = status) }
                .also { if (status != AppConstants.OUTPASS_UNDER_REVIEW) it.qrCode = "OUTPASS-${it.id}-test" }
        }

    /** [days] from today at [hour]:00. */
    fun at(days: Int, hour: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Signs in afresh (a former user logged out) and opens the out-pass list: the student's dashboard card, the others' drawer. */
    fun openOutpasses(phone: String, student: Boolean = false): OutPassListActivity {
        PreferenceHelper(app).logout()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val home = signIn(phone, student)
        if (student) click(home, R.id.rlOutPass) else drawer(home, app.getString(R.string.drawer_outPass))
        return next() as OutPassListActivity
    }

    /** Taps the drawer row titled [title]. */
    fun drawer(screen: Activity, title: String) {
        val rv = screen.findViewById<RecyclerView>(R.id.rvDrawer)
        waitUntil { children(rv).any { title in texts(it) } }
        find(children(rv).first { title in texts(it) }) { it.hasOnClickListeners() }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun children(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }

    fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (c in children(v)) find(c, test)?.let { return it }
        return null
    }

    /** The list's rows once it shows [count] of them. */
    fun rows(list: OutPassListActivity, count: Int): List<View> {
        val rv = list.findViewById<RecyclerView>(R.id.rvOutPassList)
        waitUntil { list.outPassList.size == count }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        return children(rv)
    }

    /** Fills the apply form: the reason chosen by name, a description, the out and in date-times. */
    fun fill(form: AddOutPassActivity, reason: String?, description: String, outAt: Long, inAt: Long) {
        val types = form.findViewById<Spinner>(R.id.spOutPassType)
        waitUntil { (types.adapter?.count ?: 0) > 1 }
        if (reason != null) types.setSelection((0 until types.adapter.count).first { types.adapter.getItem(it) == reason })
        form.findViewById<EditText>(R.id.edtOutPassDesc).setText(description)
        click(form, R.id.llOutDate); pickDate(outAt)
        click(form, R.id.llOutTime); pickTime(outAt)
        click(form, R.id.llInDate); pickDate(inAt)
        click(form, R.id.llInTime); pickTime(inAt)
    }

    /** The student taps a pass on their list; returns the QR pass screen it opens. */
    fun showPass(list: OutPassListActivity, row: Int, count: Int): CustomDialogClass {
        rows(list, count)[row].findViewById<View>(R.id.constraintComplaint).performClick()
        return next() as CustomDialogClass
    }

    /** Chooses Edit or Delete from a row's menu. */
    fun rowMenu(row: View, item: Int) {
        row.findViewById<View>(R.id.imgMenu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun pickDate(millis: Long) {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        val d = ShadowDialog.getShownDialogs().last { it is DatePickerDialog && it.isShowing } as DatePickerDialog
        d.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun pickTime(millis: Long) {
        val c = Calendar.getInstance().apply { timeInMillis = millis }
        val d = ShadowDialog.getShownDialogs().last { it is TimePickerDialog && it.isShowing } as TimePickerDialog
        d.updateTime(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The showing dialog (the latest such) that says [text]; the app's loaders come and go meanwhile. */
    fun dialogSaying(text: String): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } }

    /** Waits for a SweetAlert dialog saying [text] and taps its button. */
    fun confirm(text: String) {
        waitUntil { dialogSaying(text) != null }
        dialogSaying(text)!!.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The QR bitmap the student's pass screen draws. */
    fun qrOf(pass: CustomDialogClass): Bitmap =
        (pass.findViewById<ImageView>(R.id.imgQR).drawable as BitmapDrawable).bitmap

    /** Points the camera at [frame] and hands the scanner's answer back to [caller], as Android does. */
    fun scan(caller: Activity, frame: Bitmap) {
        StubCamera.frame = frame
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, intent).setup().get()
        waitUntil { scanner.isFinishing }
        shadowOf(caller).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
