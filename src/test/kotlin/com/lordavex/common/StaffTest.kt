/*
 * Checks the staff profile form and the staff dashboard. The profile test signs in staff with an
 * empty profile and fills the form field by field. It picks a gallery photo and passes it through
 * the crop screen by delivering each activity result by hand. It then saves, reads the user back
 * from server state, and reopens the form from the drawer to update it. The dashboard test seeds a
 * complaint, an out-pass and expenses, checks which cards and menu buttons a role sees, edits and
 * deletes an expense, and restarts after raising the role.
 */
package com.lordavex.common

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.activities.AddExpenseActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.Utility.AppConstants
import com.lordavex.model.response.GetExpensesResponse
import com.lordavex.stub.server.Complaint
import com.lordavex.stub.server.Expense
import com.lordavex.stub.server.OutPass
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** J36 staff profile, J37 staff dashboard. */
class StaffTest : CommonAppTest() {

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * Saving asks for confirmation, and only after confirming does the app move on to [then].
     */
    private fun save(form: StaffProfileActivity, then: Class<out Activity>) {
        click(form, R.id.btnRegister)
        answer()
        open(then)
    }

    @Test
    fun newStaffRegistersWithACroppedPhotoThenUpdates() {
        // With filled set to false the profile stays empty, so sign-in lands on the form in
        // register mode.
        val u = staff("9100000010", hostel(), filled = false)
        val form = signIn("9100000010", student = false) as StaffProfileActivity
        assertEquals(app.getString(R.string.register), form.findViewById<Button>(R.id.btnRegister).text)
        text(form, R.id.edtFirstName, "Sunil")
        text(form, R.id.edtLastName, "Kumar")
        text(form, R.id.edtEmail, "sunil@mail.com")
        text(form, R.id.edtAddress, "Gate 2")
        // An empty mobile number must stop the save with a snackbar.
        text(form, R.id.edtMobileNumber, "")
        click(form, R.id.btnRegister)
        snackbar(form, app.getString(R.string.snackbar_empty_number))
        text(form, R.id.edtMobileNumber, "9100000010")
        // The picker counts months from zero, so updateDate(1990, 4, 17) is 17 May 1990, stored as
        // 1990-05-17.
        click(form, R.id.txtDOB)
        (latestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        click(form, R.id.imgFemale)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Drains earlier starts so the intent read after the Gallery tap is the pick request.
        while (started() != null) { }
        click(form, R.id.llProfile)
        latestDialog()!!.findViewById<TextView>(R.id.tvGallery).performClick()
        val pick = started()
        val picture = File(app.cacheDir, "me.jpg")
        // A 300 by 200 JPEG in the cache is returned as the picked image. Its sides differ, so the
        // square check after saving shows the crop took effect.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val cropIntent = started()
        // The crop screen runs with the intent the form started, and its result code and data are
        // handed back to the form by hand.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        shadowOf(form).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        save(form, StaffMainActivity::class.java)
        assertEquals(listOf("Sunil", "Kumar", "sunil@mail.com", "1990-05-17", "Gate 2"), listOf(u.firstName, u.lastName, u.email, u.dob, u.address))
        assertEquals(AppConstants.FEMALE, u.gender)
        // Decodes the uploaded file from the server's stored bytes; equal width and height show a
        // square crop was saved.
        val photo = s.files[u.profileImage]!!.bytes.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(photo.width, photo.height)

        val home = startApp()
        openFromDrawer(home, app.getString(R.string.drawer_profile))
        val edit = open(StaffProfileActivity::class.java)
        waitUntil { edit.findViewById<EditText>(R.id.edtFirstName).text.toString() == "Sunil" }
        // In edit mode the stored 1990-05-17 is shown as 17 May 1990.
        assertEquals("17 May 1990", edit.findViewById<TextView>(R.id.txtDOB).text.toString())
        assertEquals(app.getString(R.string.update), edit.findViewById<Button>(R.id.btnRegister).text)
        text(edit, R.id.edtFirstName, "Anil")
        save(edit, StaffMainActivity::class.java)
        assertEquals("Anil", u.firstName)
        // Updating without picking a new photo keeps the same profile image.
        assertEquals(u.profileImage, s.users[u.id]!!.profileImage)
    }

    @Test
    fun dashboardShowsPermittedCardsAndOwnExpensesToEditOrDelete() {
        val p = hostel()
        val guard = staff("9100000011", p, roleId = 3)        // out-passes only
        val kid = student("9200000030", p, "Asha")
        synchronized(s) {
            s.complaints.insert { Complaint(it, p.id, kid.id, 1, "Fan broken", "Room 101", s.now(), assignedStaffId = guard.id) }
            // The out-pass starts an hour from now and ends a day from now.
            s.outPasses.insert { OutPass(it, p.id, kid.id, 1, "Wedding", s.now() + 3_600_000, s.now() + 86_400_000, s.now()) }
            // Two unpaid and one paid expense belong to the guard. The owner's expense added next
            // must not appear, so the strip shows three rows.
            listOf("Bulbs" to AppConstants.unPaid, "Paint" to AppConstants.unPaid, "Taxi" to AppConstants.paid).forEach { (t, paid) ->
                s.expenses.insert { Expense(it, p.id, guard.id, t, "$t bought", 120.0, s.now(), isPaid = paid) }
            }
            s.expenses.insert { Expense(it, p.id, p.ownerId, "Owner's", "not staff's", 5.0, s.now()) }
        }
        val home = signIn("9100000011", student = false) as StaffMainActivity
        val strip = home.findViewById<RecyclerView>(R.id.rvExpense)
        waitUntil { strip.adapter!!.itemCount == 3 }
        val card = rowViews(home.findViewById(R.id.rvList)).single()
        // Role 3 shows only the out-pass part of the card.
        assertEquals(View.GONE, card.findViewById<View>(R.id.llCompaint).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.llOutpass).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.cardPollView).visibility)
        assertTrue("Going home" in texts(card))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llBottom).visibility)
        val menus = rowViews(strip).map { it.findViewById<View>(R.id.imgMenu).visibility }
        // Two rows show the menu button and one hides it. VISIBLE is 0 and GONE is 8, so sorting
        // puts the two visible ones first whatever the row order.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), menus.sortedBy { it })

        // Opens a row's popup menu and fires the chosen item through the shadow's listener, then
        // lets the main looper run.
        fun menu(title: String, item: Int) {
            rowViews(strip).first { title in texts(it) }.findViewById<View>(R.id.imgMenu).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
            idle()
        }
        menu("Paint", R.id.edit)
        val edit = startedOf(AddExpenseActivity::class.java)
        // Edit hands the expense row to AddExpenseActivity as a serializable extra.
        assertEquals("Paint", (edit.getSerializableExtra(AppConstants.EXPENSE_LIST) as GetExpensesResponse.Data).title)

        menu("Bulbs", R.id.delete)
        answer()
        waitUntil { strip.adapter!!.itemCount == 2 }
        // The deleted expense stays on the server flagged deleted, while the strip drops to two
        // rows.
        assertTrue(s.expenses.single { it.title == "Bulbs" }.deleted)

        synchronized(s) { s.staffMembers.first { it.userId == guard.id }.roleId = 1 }   // warden: every card
        val again = startApp() as StaffMainActivity
        waitUntil { again.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 1 }
        val all = rowViews(again.findViewById(R.id.rvList)).single()
        // With every permission, all three parts of the card are visible, and the complaint text
        // appears.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(R.id.llCompaint, R.id.llOutpass, R.id.cardPollView).map { all.findViewById<View>(it).visibility })
        assertTrue("Fan broken" in texts(all))
    }
}
