/*
 * Covers the profile form used at first sign-in and afterwards. For a new owner it saves the
 * profile and creates the first, primary hostel. Opened later from the drawer, it hides the hostel
 * fields, labels its button Update and saves name, birth date and photo without adding a hostel. A
 * missing hostel type blocks registration. A staff member signing in saves through the same route,
 * and no hostel is created.
 */
package com.lordavex.owner.structure

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.StaffMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J23: the profile form registers the owner with the first hostel, then updates the profile and photo. */
class OwnerProfileTest : OwnerScreens() {

    @Test
    fun aNewOwnerRegistersWithTheFirstHostelAndLaterUpdatesTheProfileAndPhoto() {
        val dashboard = registerOwner()
        // The test reads the server's user object directly, so later asserts see the saved
        // changes.
        val owner = server.state.users.first { it.mobile == "9100000001" }
        val hostel = server.state.properties.single()
        assertTrue(owner.profileFilled)
        // The first hostel is saved with type id 1, marked primary, and made the current property.
        assertEquals(listOf("Sunrise Hostel", "12 MG Road, Pune", 1, true), listOf(hostel.name, hostel.address, hostel.typeId, hostel.isPrimary))
        assertEquals(hostel.id.toString(), PreferenceHelper(app).propertyId)
        assertShows(dashboard, "Asha Rao", "Sunrise Hostel")

        val profile = drawer(dashboard, R.string.drawer_profile) as OwnerProfileActivity
        waitUntil { profile.findViewById<EditText>(R.id.edtEmail).text.toString() == "asha@example.com" }
        assertEquals("Update", profile.findViewById<Button>(R.id.btnRegister).text.toString())
        assertEquals(View.GONE, profile.findViewById<View>(R.id.llHostelName).visibility)
        type(profile, R.id.edtLastName, "Mehta")
        click(profile, R.id.txtDOB)
        // This pickDate takes a zero-based month: 4 is May, saved as "1990-05-12" and shown back
        // as "12 May 1990".
        pickDate(1990, 4, 12)
        pickPhoto(profile, R.id.imgEditProfile)
        click(profile, R.id.btnRegister)
        confirmDialog()
        // Saving returns to a fresh dashboard that shows the new surname.
        val home = next() as OwnerDashboardActivity
        assertShows(home, "Asha Mehta")
        assertEquals(listOf("Mehta", "1990-05-12"), listOf(owner.lastName, owner.dob))
        assertNotNull(server.state.files[owner.profileImage!!])
        // Updating the profile adds no hostel.
        assertEquals(1, server.state.properties.size)

        // The saved date of birth comes back in the form as the date picked.
        val again = drawer(home, R.string.drawer_profile)
        waitUntil { again.findViewById<android.widget.TextView>(R.id.txtDOB).text.toString() == "12 May 1990" }
    }

    @Test
    fun registrationWithoutAHostelTypeIsRefused() {
        val form = signIn("9100000002", student = false) as OwnerProfileActivity
        type(form, R.id.edtFirstName, "Ravi")
        type(form, R.id.edtEmail, "ravi@example.com")
        type(form, R.id.edtHostelName, "Lake View")
        type(form, R.id.edtHostelAddress, "Baner, Pune")
        // The type spinner holds more than one entry only once the types have loaded. Submitting
        // then, without picking one, is refused.
        waitUntil { (form.findViewById<android.widget.Spinner>(R.id.spSelectHostelType).adapter?.count ?: 0) > 1 }
        click(form, R.id.btnRegister)
        assertShows(form, "Please select a hostel type")
        assertEquals(0, server.state.properties.size)
        // No hostel is created, and the owner's profile stays unfilled.
        assertFalse(server.state.users.first { it.mobile == "9100000002" }.profileFilled)
    }

    @Test
    fun aStaffMemberSavesTheirProfileThroughTheSameRouteWithoutAHostel() {
        val s = server.state
        // The owner, hostel and staff record are seeded directly, so the staff user's first
        // sign-in lands on the staff profile form.
        val owner = s.newUser("9100000001", AppConstants.OWNER).apply { profileFilled = true }
        val hostel = s.properties.insert { id -> Property(id, owner.id, "Sunrise Hostel", "Pune", 1, true, s.now()) }
        val staff = s.newUser("9100000003", AppConstants.STAFF)
        s.staffMembers.insert { id -> StaffMember(id, hostel.id, staff.id, 1, owner.id, s.now()) }

        val form = signIn("9100000003", student = false) as StaffProfileActivity
        type(form, R.id.edtFirstName, "Meena")
        type(form, R.id.edtLastName, "Joshi")
        type(form, R.id.edtEmail, "meena@example.com")
        type(form, R.id.edtAddress, "Kothrud, Pune")
        click(form, R.id.imgFemale)
        click(form, R.id.txtDOB)
        // Month 0 is January, saved as "1988-01-03"; tapping imgFemale saves AppConstants.FEMALE
        // as the gender.
        pickDate(1988, 0, 3)
        click(form, R.id.btnRegister)
        confirmDialog()
        assertTrue(next() is StaffMainActivity)
        assertEquals(listOf("Meena", "Joshi", "Kothrud, Pune", "1988-01-03", AppConstants.FEMALE, true),
            listOf(staff.firstName, staff.lastName, staff.address, staff.dob, staff.gender, staff.profileFilled))
        // The staff route creates no hostel and records the profile as filled in preferences as
        // "1".
        assertEquals(1, s.properties.size)
        assertEquals("1", PreferenceHelper(app).isProfileField)
    }
}
