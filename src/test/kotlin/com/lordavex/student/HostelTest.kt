/*
 * Runs a student without a hostel from the dashboard's first tile, through a paged and searchable
 * hostel list, to a join request, then checks what the server and the saved preferences hold.
 * Twelve hostels are seeded so the list needs a second page, and one of them has its own owner so
 * the notification can be traced to it. Each dialog must be confirmed in turn, since each confirm
 * is what moves the screens on.
 */
package com.lordavex.student

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.student.HostelListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J13: a student with no hostel browses, searches and asks to join one. */
class HostelTest : StudentAppTest() {

    @Test
    fun aStudentWithoutAHostelFindsOneAndAsksToJoinIt() {
        (1..11).forEach { hostel("Hostel %02d".format(it)) }
        // The twelfth hostel; its separate owner number gives it an ownerId that no other hostel
        // shares.
        val green = hostel("Green Nest", owner = "9800000001")
        student("9000000301", "Kiran")
        val home = dashboard("9000000301")
        // With no membership, the first tile answers with a dialog instead of opening its screen.
        tap(rows(home.rvListData)[0].findViewById(R.id.llCompaint))
        val ask = sweet()
        assertTrue(message(ask), "not enrolled" in message(ask))
        confirm(ask)
        val list = next() as HostelListActivity
        val rv = find<RecyclerView>(list, R.id.rvHostelList)
        // The first page holds 10 of the 12 hostels.
        waitUntil { rv.adapter!!.itemCount == 10 }
        rv.scrollToPosition(9)
        waitUntil { rv.adapter!!.itemCount == 12 }      // the next page arrives on scrolling

        val search = find<EditText>(list, R.id.edtSearch)
        search.setText("green")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { rv.adapter!!.itemCount == 1 }
        // The row shows the address, which hostel() builds as the name plus " Road".
        assertTrue("Green Nest Road" in texts(rows(rv)[0]))
        tap(rows(rv)[0])
        val sure = sweet()
        assertTrue(message(sure), "enroll" in message(sure))
        confirm(sure)
        // The first confirm answers the "enroll" question; a second dialog follows and must be
        // confirmed before the list closes.
        confirm(sweet())
        assertTrue(list.isFinishing)

        val kiran = s.studentByPhone("9000000301")!!
        assertEquals(green.id, s.pendingRequest(kiran.id)!!.propertyId)
        // Exactly one notification: to the chosen hostel's owner, of the hostel type, carrying the
        // student's id as text.
        val note = s.notifications.single()
        assertEquals(listOf(green.ownerId, AppConstants.NOTIFICATION_TYPE_HOSTEL.toInt(), kiran.id.toString()),
            listOf(note.userId, note.type, note.relatedId))
        val prefs = PreferenceHelper(app)
        assertEquals(green.id.toString(), prefs.selectedHostel)
        assertTrue(prefs.errorMessageForStudent!!, "pending" in prefs.errorMessageForStudent!!)
    }
}
