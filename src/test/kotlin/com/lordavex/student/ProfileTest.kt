/*
 * Fills the student profile form in two ways: a new number registering with a hostel, a date of
 * birth, a photo and a KYC document, and an admitted student adding guardian details. Pictures go
 * through the gallery chooser and then a crop screen, and the test hands each screen's result back
 * to the form. After the save dialog is confirmed the dashboard opens, and the tests read the
 * stored user, the uploaded files, the join request and the owner notifications.
 */
package com.lordavex.student

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.student.HostelListActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.activities.student.StudentProfileActivity
import com.lordavex.stub.server.MembershipStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J11: the student's profile form. */
class ProfileTest : StudentAppTest() {

    /** Picks a [color] picture from the gallery for the view [id], as the user does, and lets the crop screen answer. */
    private fun pickFromGallery(form: Activity, id: Int, color: Int) {
        tap(form.findViewById(id))
        // The tapped view opens a sheet whose gallery option starts a chooser.
        tap(latestDialog()!!.findViewById(R.id.tvGallery))
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        // Each colour gets its own file, so the two picks don't overwrite each other; the 60 by 40
        // bitmap is filled with the colour and saved as PNG.
        val file = File(app.cacheDir, "pick$color.png")
        file.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked file's Uri comes back as the chooser's result, after which the form starts
        // the crop screen.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = next()
        // The crop screen's result is handed back to the form the same way.
        shadowOf(form).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        waitUntil { true }
    }

    private fun type(a: Activity, id: Int, text: String) = find<EditText>(a, id).setText(text)

    @Test
    fun aNewStudentRegistersWithHostelPhotoAndKyc() {
        // A second hostel gives the list two rows, so the pick below must find the right one by
        // name.
        hostel("Blue Bay")
        val green = hostel("Green Nest")
        // Granting these up front means a permission check finds nothing missing and reports
        // granted at once, with no request screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A new number signed in as a student lands on the form in register mode, with its mobile
        // field filled from the sign-in.
        val form = signIn("9000000101", student = true) as StudentProfileActivity
        assertEquals("Register", find<TextView>(form, R.id.btnUpdate).text.toString())
        assertEquals("9000000101", find<EditText>(form, R.id.edtMobileNumber).text.toString())
        type(form, R.id.edtFirstName, "Asha")
        type(form, R.id.edtLastName, "Verma")
        type(form, R.id.edtEmail, "asha@mail.com")
        type(form, R.id.edtAddress, "12 Lake Road")
        tap(find(form, R.id.imgFemale))
        tap(find(form, R.id.imgStudent))
        type(form, R.id.edtOccupationTitle, "City College")
        tap(find(form, R.id.txtDOB))
        val picker = latestDialog() as DatePickerDialog
        // DatePicker months count from 0, so 2 is March: it is shown as "05 Mar 2001" and stored
        // as "2001-03-05".
        picker.updateDate(2001, 2, 5)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("05 Mar 2001", find<TextView>(form, R.id.txtDOB).text.toString())

        tap(find(form, R.id.txtSelectHostel))
        val list = next() as HostelListActivity
        val rv = find<RecyclerView>(list, R.id.rvHostelList)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // Picking a row closes the list and writes the hostel's name into the form's hostel field.
        tap(rows(rv).first { "Green Nest" in texts(it) })
        assertTrue(list.isFinishing)
        assertEquals("Green Nest", find<TextView>(form, R.id.txtSelectHostel).text.toString())

        pickFromGallery(form, R.id.imgEditProfile, 0xFFFF0000.toInt())
        pickFromGallery(form, R.id.txtAddDocument, 0xFF0000FF.toInt())
        // The document list appears once a document has been added.
        assertEquals(View.VISIBLE, find<View>(form, R.id.rvImage).visibility)

        tap(find(form, R.id.btnUpdate))
        val done = sweet()
        assertTrue(message(done), "registered" in message(done))
        confirm(done)
        assertTrue(next() is StudentDashboardActivity)

        val asha = s.studentByPhone("9000000101")!!
        assertEquals(listOf("Asha", "Verma", "asha@mail.com", "2001-03-05", "12 Lake Road", "City College"),
            listOf(asha.firstName, asha.lastName, asha.email, asha.dob, asha.address, asha.occupationTitle))
        // These come from the imgFemale and imgStudent taps above.
        assertEquals(listOf(AppConstants.FEMALE, AppConstants.STUDENT_STATUS), listOf(asha.gender, asha.occupation))
        assertTrue(asha.profileFilled)
        // The cropped pictures were uploaded: the profile photo and the KYC document.
        assertTrue(s.files.getValue(asha.profileImage!!).bytes.isNotEmpty())
        assertTrue(s.files.getValue(asha.kycAttachment!!).bytes.isNotEmpty())
        // The hostel picked became a request to join it, which its owner is told of.
        assertEquals(green.id, s.pendingRequest(asha.id)!!.propertyId)
        val note = s.notifications.single { it.userId == green.ownerId }
        assertEquals(AppConstants.NOTIFICATION_TYPE_HOSTEL.toInt(), note.type)
        // Registration also saves the profile-filled marker in the preferences.
        assertEquals(AppConstants.profileField, PreferenceHelper(app).isProfileField)
    }

    @Test
    fun aRegisteredStudentUpdatesTheProfileWithGuardianDetails() {
        val green = hostel("Green Nest")
        // This student is already registered, with dob, gender and occupation set straight in the
        // state, so the form opens in update mode.
        val ravi = student("9000000102", "Ravi").apply { dob = "2000-01-31"; gender = AppConstants.MALE; occupation = AppConstants.JOB_STATUS; occupationTitle = "Clerk" }
        // The deposit lives on the membership; the form shows it with a thousands separator.
        admit(ravi, green, bedsOf(green)[0]).securityDeposit = 2500.0
        val home = dashboard("9000000102")
        tap(find(home, R.id.ivUserImage))
        val form = next() as StudentProfileActivity
        // The form fills in after loading, so the test waits until the first name appears.
        waitUntil { find<EditText>(form, R.id.edtFirstName).text.toString() == "Ravi" }
        assertEquals("Update", find<TextView>(form, R.id.btnUpdate).text.toString())
        // The stored "2000-01-31" is shown as "31 Jan 2000"; in update mode the hostel section is
        // hidden and the mobile number can't be edited.
        assertEquals("31 Jan 2000", find<TextView>(form, R.id.txtDOB).text.toString())
        assertTrue(find<TextView>(form, R.id.txtSecurityDepositeAmount).text.toString().endsWith("2,500"))
        assertEquals(View.GONE, find<View>(form, R.id.llHostels).visibility)
        assertTrue(!find<EditText>(form, R.id.edtMobileNumber).isEnabled)

        type(form, R.id.edtGuardianFullName, "Meena Rao")
        type(form, R.id.edtRelationWithGuardian, "Mother")
        type(form, R.id.edtGuardianContanctNo, "9811111111")
        type(form, R.id.edtGuardianEmail, "meena@mail")
        tap(find(form, R.id.btnUpdate))
        assertEquals("", ravi.guardianName)     // an invalid guardian email is refused by the form
        type(form, R.id.edtGuardianEmail, "meena@mail.com")
        tap(find(form, R.id.btnUpdate))
        confirm(sweet())
        assertTrue(next() is StudentDashboardActivity)
        // The dob and occupation title survive the save unchanged next to the new guardian
        // details.
        assertEquals(listOf("Meena Rao", "Mother", "9811111111", "meena@mail.com", "2000-01-31", "Clerk"),
            listOf(ravi.guardianName, ravi.guardianRelation, ravi.guardianContact, ravi.guardianEmail, ravi.dob, ravi.occupationTitle))
        // Updating without a hostel leaves the student where they live.
        assertEquals(MembershipStatus.ACTIVE, s.activeMembership(ravi.id, green.id)!!.status)
        // No hostel was picked, so there is no join request and no owner notification.
        assertTrue(s.notifications.none { it.userId == green.ownerId })
    }
}
