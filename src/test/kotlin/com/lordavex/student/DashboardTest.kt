/*
 * Walks a student's home screen end to end. Hostel, students, a complaint, an out-pass and a poll
 * are first written into the stub state s while holding s's lock. The test then checks the
 * dashboard's texts, friend tiles and banner carousel, and opens a friend's chat. Next come the
 * three first-run showcase steps in order, a vote, and the rating sheet that follows once the poll
 * has closed. A restart at the end must show no showcase.
 */
package com.lordavex.student

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.student.MyFriendChatActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.stub.server.Complaint
import com.lordavex.stub.server.OutPass
import com.lordavex.stub.server.Poll
import com.lordavex.stub.server.PollOption
import com.lordavex.stub.server.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/** J12: the student's home screen, voting and rating from it, and the first-run showcase. */
class DashboardTest : StudentAppTest() {

    /**
     * Looks for a showcase anywhere in the window's view tree; null when none is attached.
     */
    private fun showcase(home: StudentDashboardActivity) = tree(home.window.decorView).filterIsInstance<MaterialShowcaseView>().firstOrNull()

    @Test
    fun theDashboardShowsHostelLifeAndTakesAVoteAndARating() {
        val green = hostel("Green Nest")
        val ravi = student("9000000601", "Ravi")
        admit(ravi, green, bedsOf(green)[0], paid = 1)
        admit(student("9000000602", "Kiran"), green, bedsOf(green)[1], paid = 1)
        val poll = synchronized(s) {
            s.complaints.insert { Complaint(it, green.id, ravi.id, s.config.complaintTypes.first { t -> t.name == "Electricity" }.id, "", "Fan broken", s.now()) }
            s.outPasses.insert { OutPass(it, green.id, ravi.id, 1, "Family visit", s.now() + State.DAY_MS, s.now() + 2 * State.DAY_MS, s.now()) }
            s.polls.insert { Poll(it, green.id, green.ownerId, "Sunday lunch", s.now() + State.DAY_MS, s.now()) }.also { p ->
                listOf("Biryani", "Pasta").forEach { o -> s.pollOptions.insert { PollOption(it, p.id, o) } }
            }
        }
        val home = dashboard("9000000601")
        val seen = texts(home)
        listOf("Ravi Rao", "Green Nest", "Electricity", "Going home", "Sunday lunch", "Biryani").forEach { assertTrue(it, it in seen) }
        assertEquals(2, home.rvStudentData.adapter!!.itemCount)     // Kiran and the "all friends" tile
        assertEquals(2, home.mPager!!.adapter!!.count)              // the hostel's banners
        waitUntil(20000) { home.mPager!!.currentItem == 1 }          // the carousel moves on by itself

        // The first friend tile is Kiran; its chat screen is titled with Kiran's full name.
        tap(rows(home.rvStudentData)[0].findViewById(R.id.llFriendChat))
        val chat = next() as MyFriendChatActivity
        waitUntil { find<TextView>(chat, R.id.textview_title).text.toString() == "Kiran Rao" }

        // First run: the complaint card, then the out-pass card, then the drawer are pointed out.
        val titles = (1..3).map {
            // Each round waits for the next showcase, keeps its first text and taps its only
            // button. Dismissing one lets the next appear.
            waitUntil { showcase(home) != null }
            val shown = showcase(home)!!
            texts(shown).first().also { tap(tree(shown).filterIsInstance<Button>().single()) }
        }
        assertEquals(listOf(R.string.showcase_student_complaints, R.string.showcase_student_outpass, R.string.showcase_student_drawer_title)
            .map { home.getString(it) }, titles)

        tap(rows(home.rvPollList)[0].findViewById(R.id.txtoption1))
        // Ravi's is the only vote, so the chosen option shows 100%.
        waitUntil { "100%" in texts(rows(home.rvPollList)[0]) }
        assertEquals("Biryani", s.pollOptions[s.pollVotes.single { it.userId == ravi.id }.optionId]!!.name)
        assertEquals(2, home.mPager!!.adapter!!.count)              // reloading does not repeat the banners

        // The poll closes: the dashboard asks for a rating, until it is given.
        synchronized(s) { poll.endsAt = s.now() - 1 }
        fun ratingSheet(): BottomSheetDialog {
            // The broadcast makes the dashboard reload. The newest dialog must then be a showing
            // bottom sheet.
            app.sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
            waitUntil { (latestDialog() as? BottomSheetDialog)?.isShowing == true }
            return latestDialog() as BottomSheetDialog
        }
        // Closing without a rating only hides the sheet. The next reload asks again, which is why
        // ratingSheet() is called twice.
        ratingSheet().let { tap(it.findViewById<View>(R.id.ivClose)!!); assertTrue(!it.isShowing) }
        val sheet = ratingSheet()
        sheet.findViewById<RatingBar>(R.id.ratingBar)!!.rating = 4f
        tap(sheet.findViewById<View>(R.id.tvSubmit)!!)
        // The 4-star float rating is stored as the whole number 4 for Ravi.
        waitUntil { s.pollRatings.any { it.userId == ravi.id && it.rating == 4 } }
        assertTrue(message(sweet()), "Thank you" in message(sweet()))

        // The showcase is for the first run only.
        val again = startApp() as StudentDashboardActivity
        // Waits for the data to load, so a missing showcase means the first-run steps are not
        // shown again rather than not shown yet.
        waitUntil { again.dashBoardList.isNotEmpty() }
        waitUntil { true }
        assertNull(showcase(again))
    }
}
