/*
 * Exercises the owner's hostel list and floor screen for a freshly registered owner whose first
 * hostel is Sunrise Hostel. Adding or tapping a hostel stores its id as the current property in
 * preferences and reopens the dashboard. The floor screen then shows only that hostel's floors.
 * Validation checks cover a missing hostel type, hostel and floor names that clash regardless of
 * case, and a floor that still houses a student.
 */
package com.lordavex.owner.structure

import android.app.Activity
import android.view.View
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.owner.FloorManageActivity
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.classes.MultipleHostelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J25: the owner's hostels (MultipleHostelActivity); J26: floors (FloorManageActivity). */
class HostelsAndFloorsTest : OwnerScreens() {

    private fun hostels(dashboard: Activity): MultipleHostelActivity {
        click(dashboard, R.id.rlHostel)
        val hostels = next() as MultipleHostelActivity
        waitUntil { hostels.hostelTypeList.isNotEmpty() }     // the types load beside the list; the forms read them
        return hostels
    }

    private fun floors(dashboard: Activity) = drawer(dashboard, R.string.drawer_floor_managment) as FloorManageActivity

    @Test
    fun theOwnerAddsEditsAndSwitchesHostels() {
        val list = hostels(registerOwner())
        waitUntil { find(list.window.decorView, "Sunrise Hostel") != null }
        click(list, R.id.btnAddNewHostel)
        fillAppDialog("Hill Top", "Lonavala", typePosition = 2)
        confirmDialog()
        val onNew = next() as OwnerDashboardActivity
        val hillTop = server.state.properties.first { it.name == "Hill Top" }
        // Type position 2 is saved as type id 2, and a second hostel is not primary.
        assertEquals(listOf("Lonavala", 2, false), listOf(hillTop.address, hillTop.typeId, hillTop.isPrimary))
        // The new hostel becomes the current property in preferences, and the reopened dashboard
        // shows it.
        assertEquals(hillTop.id.toString(), PreferenceHelper(app).propertyId)
        assertShows(onNew, "Hill Top")

        val again = hostels(onNew)
        inRow<View>(again.window.decorView, "Sunrise Hostel", R.id.imgEdit).performClick()
        menu(R.id.edit)
        fillAppDialog("Sunrise Residency", "14 MG Road, Pune")
        confirmDialog()
        assertShows(again, "Sunrise Residency", "14 MG Road, Pune", "Hill Top")
        // The edit renames the first property in place rather than adding one.
        assertEquals("Sunrise Residency", server.state.properties.first().name)

        // Tapping a hostel row switches to it and reopens the dashboard.
        tap(again.window.decorView, "Sunrise Residency")
        val onFirst = next() as OwnerDashboardActivity
        assertShows(onFirst, "Sunrise Residency")
        // The screens now work on the hostel switched to.
        server.state.floors.insert { id -> com.lordavex.stub.server.Floor(id, hillTop.id, "Hill floor", 0L) }
        val fm = floors(onFirst)
        // The wait ends on either outcome, so the absence check below does not race the floor
        // load.
        waitUntil { fm.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE || find(fm.window.decorView, "Hill floor") != null }
        // Hill floor belongs to Hill Top, so the floor screen for Sunrise Residency lists nothing
        // and shows its empty view.
        assertNull(find(fm.window.decorView, "Hill floor"))
        assertEquals(View.VISIBLE, fm.findViewById<View>(R.id.llNoData).visibility)
    }

    @Test
    fun aHostelNeedsATypeAndANameOfItsOwn() {
        val list = hostels(registerOwner())
        waitUntil { find(list.window.decorView, "Sunrise Hostel") != null }
        click(list, R.id.btnAddNewHostel)
        fillAppDialog("Hill Top", "Lonavala")
        // With no type picked, the form shows this message and nothing is added.
        assertShows(list, "Please select a hostel type")
        // The name differs from Sunrise Hostel only by case and is still refused; the server keeps
        // one property.
        fillAppDialog("sunrise hostel", "Baner", typePosition = 1)
        assertTrue(dialogText().contains("already have a hostel named"))
        assertEquals(1, server.state.properties.size)
    }

    @Test
    fun theOwnerAddsRenamesAndDeletesFloors() {
        val fm = floors(registerOwner())
        waitUntil { fm.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        click(fm, R.id.txtAddFloor)
        fillAppDialog("Ground Floor")
        // The first floor, added while the guide is shown, leads on to adding rooms.
        assertEquals("AddRoomActivity", started())
        click(fm, R.id.txtAddFloor)
        fillAppDialog("First Floor")
        assertShows(fm, "Ground Floor", "First Floor")
        // Clears the queued AddRoomActivity start so it cannot be mistaken for a later one.
        shadowOf(app).clearNextStartedActivities()

        // The row's imgDelete view opens a menu offering both edit and delete.
        inRow<View>(fm.window.decorView, "First Floor", R.id.imgDelete).performClick()
        menu(R.id.edit)
        fillAppDialog("Terrace")
        waitUntil { find(fm.window.decorView, "Terrace") != null }
        inRow<View>(fm.window.decorView, "Ground Floor", R.id.imgDelete).performClick()
        menu(R.id.delete)
        confirmDialog()
        waitUntil { find(fm.window.decorView, "Ground Floor") == null }
        assertEquals(listOf("Terrace"), server.state.floors.map { it.name })
    }

    @Test
    fun floorNamesAreUniqueAndAFloorWithAStudentStays() {
        val dashboard = registerOwner()
        // Seeds one room with one bed on Ground Floor, then admits a student onto that bed.
        val room = seedRooms("Ground Floor" to listOf(1)).single()
        admittedStudent("9200000002", "Kiran", bedId = server.state.bedsOfRoom(room.id).single().id)
        val fm = floors(dashboard)
        click(fm, R.id.txtAddFloor)
        fillAppDialog("ground floor")
        // Lower-case "ground floor" clashes with the existing Ground Floor.
        assertTrue(dialogText().contains("ground floor is already added"))
        inRow<View>(fm.window.decorView, "Ground Floor", R.id.imgDelete).performClick()
        menu(R.id.delete)
        confirmDialog()
        // Deleting a floor where a student stays is refused, and the floor remains on screen and
        // on the server.
        assertTrue(dialogText().contains("Students are staying on Ground Floor"))
        assertShows(fm, "Ground Floor")
        assertEquals(1, server.state.floors.size)
    }
}
