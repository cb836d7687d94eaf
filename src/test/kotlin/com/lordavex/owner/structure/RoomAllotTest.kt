/*
 * Tests the allotment screen against the stub server's state. Each test calls registerOwner before
 * seedRooms, because seedRooms builds on the first property, which is the hostel the registration
 * creates. The screen is opened in one of three ways: from the dashboard, from the add-student
 * form, or by launching it with extras. Extras NEW_STUDENT plus PERSON_ID allocate a bed;
 * REALLOCATE_BED_ID plus FLOOR_ID move a student. The results are read from three places: the
 * intents the screen starts, its result code and result intent, and the live membership and
 * occupant records on the server.
 */
package com.lordavex.owner.structure

import android.app.Activity
import android.content.Intent
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.owner.AddStudentActivity
import com.lordavex.activities.owner.RoomAllotActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J29: room allotment (RoomAllotActivity): rooms with allocated/total beds, a room's beds, and what a bed tap does. */
class RoomAllotTest : OwnerScreens() {

    /**
     * Finds a bed by room name and bed name. first throws if either is missing, so it only works
     * after seedRooms. Room names follow seedRooms' numbering: floor 0, room 0 gives (0 + 1) * 100
     * + 0 + 1 = 101.
     */
    private fun bed(room: String, name: String) = server.state.rooms.first { it.name == room }.let { r ->
        server.state.bedsOfRoom(r.id).first { it.name == name }
    }

    /** Opens the beds of [room] on the allotment screen and taps bed [name]. */
    private fun tapBed(screen: Activity, room: String, name: String) {
        // Room rows read "Room <name>". tap waits for that text, so this step also waits for the
        // list to load.
        tap(screen.window.decorView, "Room $room")
        // sheet() takes the newest showing bottom sheet, which is the one the room tap just
        // opened.
        tap(sheet(), name)
    }

    @Test
    fun fromTheDashboardTheOwnerSeesRoomsAndBedsAndOpensAStudentOrAFreeBed() {
        val dashboard = registerOwner()
        // Two rooms on one floor: 101 with beds B1 and B2, and 102 with B1 only.
        seedRooms("Ground Floor" to listOf(2, 1))
        val kiran = admittedStudent("9200000004", "Kiran", bedId = bed("101", "B1").id)
        click(dashboard, R.id.rlAllocateRoom)
        val allot = next() as RoomAllotActivity
        waitUntil { find(allot.window.decorView, "Room 102") != null }
        // The filter keeps each room title and the all-digit counts after it: allocated, then
        // total. Kiran on 101/B1 gives 1 of 2 for room 101 and 0 of 1 for room 102.
        assertEquals(listOf("Room 101", "1", "2", "Room 102", "0", "1"),
            texts(allot.findViewById(R.id.rvRoomAllot)).filter { it.startsWith("Room") || it.all(Char::isDigit) })

        tapBed(allot, "101", "B2")
        // nextStartedActivity consumes the intent, so the read after the second tap sees only that
        // tap's intent.
        val admit = shadowOf(app).nextStartedActivity
        assertEquals("AddStudentActivity", admit.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(listOf(bed("101", "B2").id, "101", "B2", "Ground Floor"), listOf(admit.getIntExtra(AppConstants.BED_ID, 0),
            admit.getStringExtra(AppConstants.ROOM_NAME), admit.getStringExtra(AppConstants.BED_NAME), admit.getStringExtra(AppConstants.FLOOR_NAME)))
        // A free bed opened from the dashboard carries no student, only where the bed is.
        assertFalse(admit.hasExtra(AppConstants.PERSON_ID))

        tapBed(allot, "101", "B1")
        val open = shadowOf(app).nextStartedActivity
        // An occupied bed opens that student instead: the person id goes as a string and
        // ISOCCUPIED as "1".
        assertEquals(listOf(kiran.id.toString(), "1"), listOf(open.getStringExtra(AppConstants.PERSON_ID), open.getStringExtra(AppConstants.ISOCCUPIED)))
    }

    @Test
    fun aNewStudentsAllocatePicksAFreeBedForTheAdmissionForm() {
        val dashboard = registerOwner()
        seedRooms("Ground Floor" to listOf(2))
        admittedStudent("9200000005", "Kiran", bedId = bed("101", "B1").id)
        val students = drawer(dashboard, R.string.drawer_students)
        click(students, R.id.btnAddStudent)
        val form = next() as AddStudentActivity
        click(form, R.id.btnAllocate)
        val allot = next() as RoomAllotActivity
        tapBed(allot, "101", "B1")
        // An occupied bed is no choice here, so the screen stays open.
        assertFalse(allot.isFinishing)
        tap(sheet(), "B2")
        assertTrue(allot.isFinishing)
        // The screen hands the free bed back to the form with result code 101 and extra "112",
        // without writing to the server.
        assertEquals(101, shadowOf(allot).resultCode)
        assertEquals("112", shadowOf(allot).resultIntent.getStringExtra(AppConstants.ALLOCATES_SUCCESS))
        // The result is passed to the form by hand, using the screen's own result code and intent.
        shadowOf(form).receiveResult(allot.intent, shadowOf(allot).resultCode, shadowOf(allot).resultIntent)
        assertShows(form, "Ground Floor", "101", "B2")
        // Only picked: the bed is taken by the admission itself.
        assertNull(server.state.occupant(bed("101", "B2").id))
    }

    @Test
    fun allocatingAndMovingABedAreStoredAndAnswer110And111() {
        registerOwner()
        seedRooms("Ground Floor" to listOf(3))
        admittedStudent("9200000005", "Kiran", bedId = bed("101", "B1").id)
        val neha = admittedStudent("9200000006", "Neha")
        // This is the server's record itself, so later reads of bedId see what the screen has
        // written.
        val membership = server.state.activeMembership(neha.id, server.state.properties.first().id)!!

        // A student without a bed: the bed is allocated on the server ("110").
        val allocate = launch(RoomAllotActivity::class.java, Intent(app, RoomAllotActivity::class.java)
            .putExtra(AppConstants.NEW_STUDENT, 111).putExtra(AppConstants.PERSON_ID, neha.id.toString())
            .putExtra(AppConstants.NEW_STUDENT_BED_ALLOTE, "2"))
        tapBed(allocate, "101", "B2")
        waitUntil { allocate.isFinishing }
        assertEquals("110", shadowOf(allocate).resultIntent.getStringExtra(AppConstants.ALLOCATES_SUCCESS))
        // The allocation is stored at once: Neha's membership now points at B2.
        assertEquals(bed("101", "B2").id, membership.bedId)

        // Re-allocate moves her to another free bed ("111"); the old one is free again.
        val move = launch(RoomAllotActivity::class.java, Intent(app, RoomAllotActivity::class.java)
            .putExtra(AppConstants.REALLOCATE_BED_ID, 1).putExtra(AppConstants.FLOOR_ID, server.state.floors.first().id)
            .putExtra(AppConstants.PERSON_ID, neha.id.toString()))
        // In move mode the room is tapped directly. B2 is now Neha's, so B3 is the only free bed
        // left in 101.
        tap(move.window.decorView, "Room 101")
        tap(sheet(), "B3")
        waitUntil { move.isFinishing }
        assertEquals("111", shadowOf(move).resultIntent.getStringExtra(AppConstants.ALLOCATES_SUCCESS))
        assertEquals(bed("101", "B3").id, membership.bedId)
        // Moving frees the old bed: B2 has no occupant afterwards.
        assertNull(server.state.occupant(bed("101", "B2").id))
    }

    @Test
    fun aBedTakenMeanwhileIsRefusedAndTheScreenStays() {
        registerOwner()
        seedRooms("Ground Floor" to listOf(2))
        val neha = admittedStudent("9200000007", "Neha")
        val allocate = launch(RoomAllotActivity::class.java, Intent(app, RoomAllotActivity::class.java)
            .putExtra(AppConstants.NEW_STUDENT, 111).putExtra(AppConstants.PERSON_ID, neha.id.toString())
            .putExtra(AppConstants.NEW_STUDENT_BED_ALLOTE, "2"))
        tap(allocate.window.decorView, "Room 101")
        // Kiran takes B1 after the sheet has loaded, so the sheet still offers B1 as free and the
        // server has to refuse it.
        admittedStudent("9200000008", "Kiran", bedId = bed("101", "B1").id)
        tap(sheet(), "B1")
        assertTrue(dialogText().contains("Bed B1 is already occupied"))
        assertFalse(allocate.isFinishing)
        // The refusal leaves Neha's membership without a bed.
        assertNull(server.state.activeMembership(neha.id, server.state.properties.first().id)!!.bedId)
    }
}
