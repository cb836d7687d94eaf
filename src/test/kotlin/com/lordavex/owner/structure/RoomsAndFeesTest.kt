/*
 * Tests adding rooms and beds, managing them, and setting a monthly fee for each room type (number
 * of beds). addRooms picks a floor, steps both counters to the wanted numbers and taps add.
 * saveFees fills the fee rows in their order and taps update. beds reads bed names straight from
 * the server. The tests mix screen actions with checks on server.state. A fee prompt follows
 * adding rooms only when no fee exists yet for that bed count.
 */
package com.lordavex.owner.structure

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.owner.AddRoomActivity
import com.lordavex.activities.owner.FeesManagementActivity
import com.lordavex.activities.owner.ManageRoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J27: rooms and beds (AddRoomActivity, ManageRoomActivity); J28: fee per room type (FeesManagementActivity). */
class RoomsAndFeesTest : OwnerScreens() {

    /** Adds [rooms] rooms of [beds] beds to the floor at spinner [position] (1 = first floor). */
    private fun addRooms(screen: AddRoomActivity, position: Int, rooms: Int, beds: Int) {
        // Position 0 is the "select floor" entry, which adds nothing, so 1 is the first seeded
        // floor.
        pick(screen.findViewById(R.id.spSelectFloor), position)
        count(screen, R.id.txtCountRoom, R.id.ivPlusRoom, R.id.ivMinusRoom, rooms)
        count(screen, R.id.txtCountBed, R.id.ivPlusBed, R.id.ivMinusBed, beds)
        click(screen, R.id.btnAddRoom)
    }

    /** Taps plus or minus until the counter [text] shows [target]. */
    private fun count(screen: Activity, text: Int, plus: Int, minus: Int, target: Int) {
        // Re-reads the shown number on each check. The loops rely on every tap moving the counter
        // one step toward the target.
        fun now() = screen.findViewById<TextView>(text).text.toString().toInt()
        while (now() < target) click(screen, plus)
        while (now() > target) click(screen, minus)
    }

    /** Types [prices] into the fee rows, in their order, and saves. */
    private fun saveFees(screen: FeesManagementActivity, vararg prices: String) {
        val rows = screen.findViewById<RecyclerView>(R.id.rvFeesManagementList)
        // Waits until exactly one row per price is attached. The rows are taken by child index, so
        // their order is the list's order.
        waitUntil { rows.childCount == prices.size }
        // Example: with fee types "Single occupancy" and "2 sharing", prices "6000" and "" leave
        // the second fee empty.
        prices.forEachIndexed { i, p -> rows.getChildAt(i).findViewById<TextView>(R.id.edtAmount).text = p }
        click(screen, R.id.btnUpdate)
    }

    /**
     * Bed names of one room, in the server's order, used to check additions and deletions.
     */
    private fun beds(room: String) = server.state.rooms.first { it.name == room }.let { r -> server.state.bedsOfRoom(r.id).map { it.name } }

    @Test
    fun theOwnerAddsRoomsThenManagesTheirBeds() {
        val dashboard = registerOwner()
        // A floor with no rooms, so the floor spinner has an entry to pick.
        seedRooms("Ground Floor" to emptyList())
        val add = drawer(dashboard, R.string.drawer_addroom) as AddRoomActivity
        // Two rooms of three beds each become 101 and 102, each with B1, B2 and B3.
        addRooms(add, 1, rooms = 2, beds = 3)
        // No fee is set for rooms of three beds yet: the owner is asked to set it.
        assertTrue(dialogText().contains("Please set the monthly fees"))
        confirmDialog()
        // started() reads the fee screen's class name without opening it, so the add screen stays
        // current for the drawer step.
        assertEquals("FeesManagementActivity", started())
        assertEquals(listOf("B1", "B2", "B3"), beds("101"))
        assertEquals(listOf("B1", "B2", "B3"), beds("102"))

        val manage = drawer(add, R.string.drawer_manage_room) as ManageRoomActivity
        pick(manage.findViewById(R.id.spSelectFloor), 1)
        waitUntil { find(manage.window.decorView, "Room no: 102") != null }
        assertShows(manage, "Room no: 101", "B1", "B2", "B3")
        tap(manage.window.decorView, "B1")
        val sheet = sheet()
        // Add gives the room's next bed name, B4, after B1 to B3.
        tap(sheet, "Add")
        waitUntil { find(sheet, "B4") != null }
        // Tapping an existing bed in the sheet asks for confirmation, then deletes that bed.
        tap(sheet, "B2")
        confirmDialog()
        waitUntil { find(sheet, "B2") == null }
        assertEquals(listOf("B1", "B3", "B4"), beds("101"))

        // inRow climbs from the "Room no: 102" text to the row holding a delete icon, so the right
        // room is deleted.
        inRow<View>(manage.window.decorView, "Room no: 102", R.id.imgDelete).performClick()
        confirmDialog()
        waitUntil { find(manage.window.decorView, "Room no: 102") == null }
        assertEquals(listOf("101"), server.state.rooms.map { it.name })
    }

    @Test
    fun roomsAreNumberedByFloorAndOccupiedRoomsAndBedsStay() {
        val dashboard = registerOwner()
        // Room 101 has one bed. "First Floor" starts empty, so rooms added there begin at 201.
        seedRooms("Ground Floor" to listOf(1), "First Floor" to emptyList())
        val add = drawer(dashboard, R.string.drawer_addroom) as AddRoomActivity
        // Spinner position 2 is "First Floor". Two one-bed rooms are numbered 201 and 202.
        addRooms(add, 2, rooms = 2, beds = 1)
        confirmDialog()
        assertEquals(listOf("101", "201", "202"), server.state.rooms.map { it.name })
        // The "select floor" entry adds nothing.
        shadowOf(app).clearNextStartedActivities()
        add.findViewById<android.widget.Spinner>(R.id.spSelectFloor).setSelection(0)
        waitUntil { true }
        click(add, R.id.btnAddRoom)
        assertShows(add, "Please select a floor")
        // The refused add leaves the three rooms as they were.
        assertEquals(3, server.state.rooms.size)

        // The single bed of room 101, the first room created.
        val occupied = server.state.bedsOfRoom(server.state.rooms.first().id).single()
        admittedStudent("9200000003", "Kiran", bedId = occupied.id)
        val manage = drawer(add, R.string.drawer_manage_room) as ManageRoomActivity
        pick(manage.findViewById(R.id.spSelectFloor), 1)
        inRow<View>(manage.window.decorView, "Room no: 101", R.id.imgDelete).performClick()
        confirmDialog()
        // A room with a student in it is refused only after the delete is confirmed.
        assertTrue(dialogText().contains("Students are staying in room 101"))
        tap(manage.window.decorView, "B1")
        tap(sheet(), "B1")
        confirmDialog()
        assertTrue(dialogText().contains("A student stays in bed B1"))
        // The occupied bed stays too.
        assertEquals(listOf("B1"), beds("101"))
    }

    @Test
    fun theOwnerSetsTheFeeOfEachRoomType() {
        val dashboard = registerOwner()
        // Rooms of 1, 2 and 2 beds give two room types, so the fee screen shows two rows.
        seedRooms("Ground Floor" to listOf(1, 2, 2))
        val fees = drawer(dashboard, R.string.drawer_fees_management) as FeesManagementActivity
        waitUntil { find(fees.window.decorView, "2 sharing") != null }
        assertShows(fees, "Single occupancy", "2 sharing")
        saveFees(fees, "6000", "")
        val error = dialogText()
        assertTrue(error, error.contains("Please enter fees for 2 sharing"))
        // "4,500" is stored as 4500.0 and shown again as "4500".
        saveFees(fees, "6000", "4,500")
        assertTrue(dialogText().contains("Fees updated"))
        // One fee record per bed count, in row order.
        assertEquals(listOf(1 to 6000.0, 2 to 4500.0), server.state.feeConfigs.map { it.numOfBeds to it.price })
        val again = drawer(fees, R.string.drawer_fees_management)
        waitUntil { find(again.window.decorView, "4500") != null }
        assertShows(again, "6000")
    }

    @Test
    fun theFeePromptComesOnlyForARoomTypeWithoutAFee() {
        val dashboard = registerOwner()
        seedRooms("Ground Floor" to emptyList())
        val add = drawer(dashboard, R.string.drawer_addroom) as AddRoomActivity
        addRooms(add, 1, rooms = 1, beds = 2)
        confirmDialog()
        // The fee prompt's confirm opens the fee screen with ISOCCUPIED set to AMOUNT_SET. This
        // screen finishes after saving rather than staying open.
        val fees = next() as FeesManagementActivity
        assertEquals(AppConstants.AMOUNT_SET, fees.intent.getStringExtra(AppConstants.ISOCCUPIED))
        // Only two-bed rooms exist, so there is a single row.
        saveFees(fees, "5000")
        confirmDialog()
        assertTrue(fees.isFinishing)

        addRooms(add, 1, rooms = 1, beds = 2)
        val text = dialogText()
        assertTrue(text, text.contains("1 room with 2 beds each added") && !text.contains("fees"))
        confirmDialog()
        // A second two-bed room already has its fee, so the success message starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity())
        addRooms(add, 1, rooms = 1, beds = 3)
        // Three-bed rooms have no fee yet, so the prompt comes back.
        assertTrue(dialogText().contains("Please set the monthly fees"))
    }
}
