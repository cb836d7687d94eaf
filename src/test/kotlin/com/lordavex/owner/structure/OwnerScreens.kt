package com.lordavex.owner.structure

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import com.lordavex.AppTest
import com.lordavex.R
import com.lordavex.classes.AppDialog
import cn.pedant.SweetAlert.SweetAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.stub.server.Bed
import com.lordavex.stub.server.Floor
import com.lordavex.stub.server.Membership
import com.lordavex.stub.server.MembershipStatus
import com.lordavex.stub.server.Room
import com.lordavex.stub.server.User
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Steps an owner takes on the hostel-structure screens, shared by this package's tests. */
abstract class OwnerScreens : AppTest() {

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Picks the spinner entry at [position] once the app has loaded its entries; the calls it starts are answered on return. */
    fun pick(spinner: Spinner, position: Int) {
        waitUntil { (spinner.adapter?.count ?: 0) > position }
        allAnswersIn()          // an earlier choice's answer could land after this one's
        spinner.setSelection(position)
        waitUntil { spinner.selectedItemPosition == position }
        allAnswersIn()
    }

    /** A new owner signs in, fills the profile form with the first hostel and lands on the dashboard. */
    fun registerOwner(phone: String = "9100000001", hostel: String = "Sunrise Hostel"): OwnerDashboardActivity {
        val form = signIn(phone, student = false) as OwnerProfileActivity
        type(form, R.id.edtFirstName, "Asha")
        type(form, R.id.edtLastName, "Rao")
        type(form, R.id.edtEmail, "asha@example.com")
        type(form, R.id.edtHostelName, hostel)
        type(form, R.id.edtHostelAddress, "12 MG Road, Pune")
        pick(form.findViewById(R.id.spSelectHostelType), 1)
        click(form, R.id.btnRegister)
        confirmDialog()
        return next() as OwnerDashboardActivity
    }

    /** The dialogs the app shows now, oldest first (loaders left out once they close). */
    fun showing(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The newest showing dialog of type [T], once there is one. */
    inline fun <reified T : Dialog> dialog(): T {
        waitUntil { showing().any { it is T } }
        return showing().last { it is T } as T
    }

    private val read = HashSet<Dialog>()
    private val confirmed = HashSet<Dialog>()

    /** Waits for a message box (SweetAlertDialog) not read before and returns its text. */
    fun dialogText(): String {
        waitUntil { showing().any { it is SweetAlertDialog && it !in read } }
        val d = showing().last { it is SweetAlertDialog && it !in read }
        read += d
        return texts(d.window!!.decorView).joinToString(" | ")
    }

    /** The bottom sheet the app shows (a room's beds). */
    fun sheet(): View = dialog<com.google.android.material.bottomsheet.BottomSheetDialog>().window!!.decorView

    /** Waits for a message box not confirmed before and taps its confirm button. */
    fun confirmDialog() {
        waitUntil { showing().any { it is SweetAlertDialog && it !in confirmed } }
        val d = showing().last { it is SweetAlertDialog && it !in confirmed }
        read += d
        confirmed += d
        d.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        waitUntil { true }
    }

    /** Taps the drawer entry titled [title] and opens the screen it starts. */
    fun drawer(activity: Activity, title: Int): Activity {
        val name = activity.getString(title)
        waitUntil { activity.window.decorView.findViewWithTag<View>(name) != null }
        activity.window.decorView.findViewWithTag<View>(name).performClick()
        return next()
    }

    /** The visible view showing exactly [text] under [root], or null. */
    fun find(root: View, text: String): View? = when {
        root.visibility != View.VISIBLE -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Waits for [text] under [root] and taps it (or the nearest parent that takes taps). */
    fun tap(root: View, text: String) {
        waitUntil { find(root, text) != null }
        var v = find(root, text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        waitUntil { true }
    }

    /** The view [id] in the list row that shows [text]. */
    fun <T : View> inRow(root: View, text: String, id: Int): T {
        waitUntil { find(root, text) != null }
        var v = find(root, text)!!
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }

    /** Chooses [item] in the popup menu the app just opened. */
    fun menu(item: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        waitUntil { true }
    }

    /** Types [text] into the AppDialog form that is showing and taps its left button. */
    fun fillAppDialog(name: String, address: String? = null, typePosition: Int? = null) {
        val dialog = dialog<AppDialog>()
        dialog.findViewById<EditText>(R.id.etName).setText(name)
        address?.let { dialog.findViewById<EditText>(R.id.etDescription).setText(it) }
        typePosition?.let { pick(dialog.findViewById(R.id.spSelectHostelType), it) }
        dialog.findViewById<View>(R.id.bLeft).performClick()
        waitUntil { true }
    }

    /** Picks a date in the date dialog the app just opened (month counted from 0). */
    fun pickDate(year: Int, month: Int, day: Int) {
        val dialog = dialog<DatePickerDialog>()
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Chooses a picture from the gallery on [screen] (after its photo button) and lets the crop screen answer. */
    fun pickPhoto(screen: Activity, photoButton: Int) {
        shadowOf(app).grantPermissions(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        click(screen, photoButton)
        showing().last().findViewById<View>(R.id.tvGallery).performClick()
        val gallery = shadowOf(app).nextStartedActivity
        val file = File(app.cacheDir, "photo.png")
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val cropIntent = shadowOf(app).nextStartedActivity
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        waitUntil { true }
    }

    /** The started activity's class name, without opening it. */
    fun started(): String {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    }

    fun assertShows(activity: Activity, vararg words: String) {
        try { waitUntil(5000) { texts(activity).joinToString(" | ").let { t -> words.all { t.contains(it) } } } } catch (e: IllegalStateException) {}
        val seen = texts(activity).joinToString(" | ")
        for (w in words) assertTrue("'$w' not in: $seen", seen.contains(w))
    }

    /** A student already admitted to the owner's hostel (another job's work), without a bed unless [bedId]. */
    fun admittedStudent(phone: String, name: String, bedId: Int? = null): User {
        val s = server.state
        val student = s.newUser(phone, com.lordavex.Utility.AppConstants.STUDENT).apply { firstName = name; profileFilled = true }
        val hostel = s.properties.first()
        s.memberships.insert { id -> Membership(id, hostel.id, student.id, MembershipStatus.ACTIVE, s.now(), bedId = bedId) }
        return student
    }

    /** Floors already set up in the owner's hostel (another job's work): per floor, the beds of each room. */
    fun seedRooms(vararg floors: Pair<String, List<Int>>): List<Room> {
        val s = server.state
        val hostel = s.properties.first()
        return floors.withIndex().flatMap { (f, floor) ->
            val fl = s.floors.insert { id -> Floor(id, hostel.id, floor.first, s.now()) }
            floor.second.withIndex().map { (r, beds) ->
                val room = s.rooms.insert { id -> Room(id, hostel.id, fl.id, "${(f + 1) * 100 + r + 1}", s.now()) }
                repeat(beds) { b -> s.beds.insert { id -> Bed(id, hostel.id, room.id, "B${b + 1}", s.now()) } }
                room
            }
        }
    }
}
