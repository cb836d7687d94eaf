package com.lordavex.owner.people

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.owner.AllStudentListActivity
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.FeeConfig
import com.lordavex.stub.server.FeePayment
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.State
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.io.FileOutputStream

/**
 * An owner's registered hostel stored straight into the server: floor "First" with rooms 101
 * (beds A, B) and 102 (bed D), floor "Second" with room 201 (bed C); rent 3000 in two-bed rooms,
 * 5000 in one-bed rooms.
 */
class Hostel(val s: State) {
    val owner = s.newUser("9200000001", AppConstants.OWNER).apply { firstName = "Olga"; profileFilled = true }
    val property = s.properties.insert { Property(it, owner.id, "Lake View", "MG Road", 1, true, s.now()) }
    val first = s.floors.insert { Floor(it, property.id, "First", s.now()) }
    val second = s.floors.insert { Floor(it, property.id, "Second", s.now()) }
    val room101 = s.rooms.insert { Room(it, property.id, first.id, "101", s.now()) }
    val room102 = s.rooms.insert { Room(it, property.id, first.id, "102", s.now()) }
    val room201 = s.rooms.insert { Room(it, property.id, second.id, "201", s.now()) }
    val bedA = s.beds.insert { Bed(it, property.id, room101.id, "A", s.now()) }
    val bedB = s.beds.insert { Bed(it, property.id, room101.id, "B", s.now()) }
    val bedC = s.beds.insert { Bed(it, property.id, room201.id, "C", s.now()) }
    val bedD = s.beds.insert { Bed(it, property.id, room102.id, "D", s.now()) }

    init {
        s.feeConfigs.insert { FeeConfig(it, property.id, 2, 3000.0, s.now()) }
        s.feeConfigs.insert { FeeConfig(it, property.id, 1, 5000.0, s.now()) }
    }

    /** A student admitted [monthsAgo] months ago onto [bed] (none: no bed) who paid [paidMonths] months then. */
    fun resident(name: String, phone: String, bed: Bed?, monthsAgo: Int = 0, paidMonths: Int = 1): Membership {
        val u = s.newUser(phone, AppConstants.STUDENT).apply { firstName = name; email = "$name@mail.com"; occupation = 1; occupationTitle = "Work"; profileFilled = true }
        val start = s.plusMonths(s.now(), -monthsAgo)
        val m = s.memberships.insert {
            Membership(it, property.id, u.id, MembershipStatus.ACTIVE, s.now(), bedId = bed?.id, startAt = start, termId = 2,
                monthlyFee = 3000.0, monthsPaid = paidMonths, paidUntil = if (paidMonths > 0) s.plusMonths(start, paidMonths) else null)
        }
        if (paidMonths > 0) s.feePayments.insert {
            FeePayment(it, property.id, u.id, u.id, "TXN$it", 3000.0 * paidMonths, paidMonths, s.now(), status = 1)
        }
        return m
    }
}

/** The owner's steps on the student and staff screens, shared by this package's tests. */
abstract class PeopleScreens : AppTest() {

    fun hostel(): Hostel = synchronized(server.state) { Hostel(server.state) }

    /** The owner of [h] logs in and lands on the dashboard. */
    fun ownerDashboard(h: Hostel): OwnerDashboardActivity = signIn(h.owner.mobile, student = false) as OwnerDashboardActivity

    fun studentList(h: Hostel): AllStudentListActivity {
        val dashboard = ownerDashboard(h)
        click(dashboard, R.id.rlStudent)
        return next() as AllStudentListActivity
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Picks the spinner entry at [position] once the app has loaded its entries; the calls it starts are answered on return. */
    fun pick(spinner: Spinner, position: Int) {
        waitUntil { (spinner.adapter?.count ?: 0) > position }
        allAnswersIn()          // an earlier choice's answer could land after this one's
        spinner.setSelection(position)
        waitUntil { spinner.selectedItemPosition == position }
        allAnswersIn()
    }

    /** The row at [position] of a list once it is drawn. */
    fun row(list: RecyclerView, position: Int): View {
        waitUntil { (list.adapter?.itemCount ?: 0) > position }
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts of every drawn row of [list]. */
    fun rows(list: RecyclerView): List<String> =
        (0 until (list.adapter?.itemCount ?: 0)).map { texts(row(list, it)).joinToString(" ") }

    /** Taps [item] of the popup menu the row's menu icon opened. */
    fun menu(item: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        popup.menu.performIdentifierAction(item, 0)
        waitUntil { true }
    }

    private val answered = HashSet<Dialog>()

    /** Waits for a SweetAlertDialog not answered before and taps its confirm button; returns its text. */
    fun confirmDialog(): String {
        fun open() = ShadowDialog.getShownDialogs().lastOrNull { it is SweetAlertDialog && it.isShowing && it !in answered }
        waitUntil { open() != null }
        val dialog = open()!!
        answered += dialog
        val text = texts(dialog.window!!.decorView).joinToString(" | ")
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitUntil { true }
        return text
    }

    /** Picks [year]-[month]-[day] in the date picker that tapping [id] opens. */
    fun pickDate(activity: Activity, id: Int, year: Int, month: Int, day: Int) {
        click(activity, id)
        val dialog = latestDialog() as DatePickerDialog
        dialog.updateDate(year, month - 1, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Taps [id] (the photo), chooses the gallery and returns a picture from it; the app crops it
     * (CropImageActivity) and keeps the result.
     */
    fun pickPhoto(activity: Activity, id: Int) {
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity, id)
        latestDialog()!!.findViewById<View>(R.id.tvGallery).performClick()
        val gallery = shadowOf(activity).nextStartedActivityForResult
        shadowOf(app).nextStartedActivity
        val file = File(app.cacheDir, "photo.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = next()
        shadowOf(activity).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** Taps the drawer entry titled [title] and opens the screen it starts. */
    fun drawer(activity: Activity, title: Int): Activity {
        val name = activity.getString(title)
        waitUntil { activity.window.decorView.findViewWithTag<View>(name) != null }
        activity.window.decorView.findViewWithTag<View>(name).performClick()
        return next()
    }

    /** Hands the result [child] finished with back to [caller], as Android does. */
    fun returnResult(caller: Activity, child: Activity) {
        waitUntil { child.isFinishing }
        shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitUntil { true }
    }
}
