/*
 * Exercises the food poll screens. Owners, staff and residents sign in, open polls from the
 * drawer, and create, vote on, rate and delete polls. Results are checked both on screen and in
 * the server's poll, option, vote and rating tables. form fills the add screen through its own
 * widgets and pickers. poll inserts polls straight into server state for cases a user cannot
 * create, such as polls that have already ended. options reads a listed poll's percentages.
 */
package com.lordavex.money

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RatingBar
import android.widget.TextView
import com.lordavex.R
import com.lordavex.activities.AddPollActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.stub.server.Poll
import com.lordavex.stub.server.PollOption
import com.lordavex.stub.server.PollVote
import com.lordavex.stub.server.Property
import com.lordavex.stub.server.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Calendar

/** J22: polls: list, create with 2 to 4 options and an expiry, vote, rate, delete. */
class PollTest : MoneyTest() {

    /** Fills the poll form: question, options (a third or fourth row is added first), expiry [inDays] days on at hh:mm. */
    private fun form(add: AddPollActivity, options: List<String>, inDays: Int, hour: Int, minute: Int) {
        add.findViewById<EditText>(R.id.txtQuestion).setText("Sunday dinner?")
        // Only two option rows are shown at first; drop(2) taps Add once for each extra option, so
        // three options mean one tap. zip stops at the shorter list, so unused option fields keep
        // whatever text they had.
        options.drop(2).forEach { _ -> click(add, R.id.llAddOption) }
        listOf(R.id.txtOptionOne, R.id.txtOptionTwo, R.id.txtOptionThree, R.id.txtOptionFour).zip(options)
            .forEach { (id, text) -> add.findViewById<EditText>(id).setText(text) }
        click(add, R.id.llExpirationDate)
        // The expiry day is today plus inDays in the device's calendar.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, inDays) }
        // ShadowDialog keeps dialogs shown earlier, including pickers from a previous call, so the
        // newest one is taken.
        ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last().apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        click(add, R.id.llExpirationTime)
        ShadowDialog.getShownDialogs().filterIsInstance<TimePickerDialog>().last().apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        waitUntil { true }
    }

    /**
     * Inserts a poll and its options directly; the poll's second time field is set one day before
     * endsAt.
     */
    private fun poll(p: Property, endsAt: Long, vararg options: String): Poll {
        val poll = s.polls.insert { Poll(it, p.id, p.ownerId, "Movie night?", endsAt, endsAt - State.DAY_MS) }
        options.forEach { name -> s.pollOptions.insert { PollOption(it, poll.id, name) } }
        return poll
    }

    /**
     * Waits for the poll row at pos through row, then reads its first three percentage labels.
     */
    private fun options(screen: Activity, pos: Int = 0): List<String> {
        val row = row(screen, R.id.rvPollList, pos)
        return listOf(R.id.txtAnsPercentage1, R.id.txtAnsPercentage2, R.id.txtAnsPercentage3).map { row.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun theOwnerCreatesAPollAResidentVotesAndTheVoteCountsInItsResult() {
        val hostel = owner()
        resident("9200000001", "Asha", hostel, room(hostel, 1).first())

        val owned = drawer(login("9100000001"), R.string.drawer_foodPoll) as PollsActivity
        assertEquals(View.VISIBLE, owned.findViewById<View>(R.id.btnAddPoll).visibility)
        click(owned, R.id.btnAddPoll)
        val add = next() as AddPollActivity
        // Three options expiring tomorrow at 20:30, so the Add tap for a third row is needed.
        form(add, listOf("Biryani", "Pulao", "Khichdi"), 1, 20, 30)
        click(add, R.id.btnCreatePoll)
        // Dismissing the success alert lets the add screen finish, which the next assertion
        // checks.
        confirm()
        assertTrue(add.isFinishing)
        val poll = s.polls.single()
        // Reading endsAt back in the local calendar must give the hour and minute picked.
        val ends = Calendar.getInstance().apply { timeInMillis = poll.endsAt }
        assertEquals(listOf(20, 30), listOf(ends[Calendar.HOUR_OF_DAY], ends[Calendar.MINUTE]))
        assertEquals(listOf("Biryani", "Pulao", "Khichdi"), s.pollOptions.filter { it.pollId == poll.id }.map { it.name })

        val voting = drawer(login("9200000001", student = true), R.string.drawer_foodPoll) as PollsActivity
        // Asha's vote for the second option is the only one, so the result becomes 0%, 100%, 0%.
        row(voting, R.id.rvPollList).findViewById<View>(R.id.txtoption2).performClick()
        waitUntil { options(voting) == listOf("0%", "100%", "0%") }
        assertEquals("Pulao", s.pollOptions[s.pollVotes.single().optionId]!!.name)

        // The owner signs in again and must see the same percentages, now loaded from the server.
        val results = drawer(login("9100000001"), R.string.drawer_foodPoll) as PollsActivity
        waitUntil { options(results) == listOf("0%", "100%", "0%") }
        row(results, R.id.rvPollList).findViewById<View>(R.id.imgPopUp).performClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu's listener is called through its shadow, with the delete item, instead of
        // tapping a shown menu.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
        waitUntil { results.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        // The poll object is expected to be flagged as deleted rather than removed from the table.
        assertTrue(poll.deleted)
    }

    @Test
    fun aPollNeedsAFutureExpiryAndEveryShownOptionFilledAndDifferent() {
        owner()
        val polls = drawer(login("9100000001"), R.string.drawer_foodPoll) as PollsActivity
        click(polls, R.id.btnAddPoll)
        val add = next() as AddPollActivity
        // Today at 00:00 has already passed, so the first Create is refused.
        form(add, listOf("Tea", "Coffee", ""), 0, 0, 0)
        click(add, R.id.btnCreatePoll)      // midnight today has passed
        // Only two options are given this time, but the third row shown by the first call stays
        // visible with its empty text.
        form(add, listOf("Tea", "Coffee"), 1, 0, 0)
        click(add, R.id.btnCreatePoll)      // the third option is shown but empty
        waitUntil { true }
        // Neither refused attempt may reach the server.
        assertTrue(s.polls.none())
        click(add, R.id.ivCancelOption3)
        // " tea" is expected to clash with "Tea", so a leading space and letter case must not make
        // options differ.
        add.findViewById<EditText>(R.id.txtOptionTwo).setText(" tea")
        click(add, R.id.btnCreatePoll)
        assertEquals("The options must be different", confirm())
        add.findViewById<EditText>(R.id.txtOptionTwo).setText("Coffee")
        click(add, R.id.btnCreatePoll)
        confirm()
        // Only the two options left after the third row was removed are stored.
        assertEquals(listOf("Tea", "Coffee"), s.pollOptions.map { it.name })
    }

    @Test
    fun staffNeedTheAddPollPermissionAndEndedPollsShowTheirResultTakeOneRatingAndNoVotes() {
        val hostel = owner()
        val (b1, b2) = room(hostel, 2)
        resident("9200000001", "Asha", hostel, b1)
        val bina = resident("9200000002", "Bina", hostel, b2)
        // A poll that ended three days ago, with Bina's single vote for the last option inserted
        // so far, its "Drama".
        val ended = poll(hostel, s.now() - 3 * State.DAY_MS, "Comedy", "Drama")
        s.pollVotes.insert { PollVote(it, ended.id, bina.studentId, s.pollOptions.last().id, s.now()) }
        // A poll that ended an hour ago, listed first and shown as recently ended.
        poll(hostel, s.now() - 3_600_000, "Cricket", "Football")
        staff("9300000001", hostel, 2)   // a manager sees polls but may not add them
        staff("9300000002", hostel, 5)   // a cook may add them

        val managing = drawer(login("9300000001"), R.string.drawer_foodPoll) as PollsActivity
        // Waiting for both rows ensures the screen has loaded before the add button is checked.
        row(managing, R.id.rvPollList, 1)
        assertEquals(View.GONE, managing.findViewById<View>(R.id.btnAddPoll).visibility)
        val cooking = drawer(login("9300000002"), R.string.drawer_foodPoll) as PollsActivity
        assertEquals(View.VISIBLE, cooking.findViewById<View>(R.id.btnAddPoll).visibility)

        val polls = drawer(login("9200000001", student = true), R.string.drawer_foodPoll) as PollsActivity
        val recent = row(polls, R.id.rvPollList, 0)
        // A recently ended poll shows its status and no rating row.
        assertEquals(listOf(polls.getString(R.string.recently_ended), View.GONE), listOf(recent.findViewById<TextView>(R.id.txtStatus).text.toString(), recent.findViewById<View>(R.id.llRating).visibility))
        val old = row(polls, R.id.rvPollList, 1)
        // The older poll shows its winner, Drama, from Bina's only vote.
        assertEquals("Drama", old.findViewById<TextView>(R.id.txtFinalFoodName).text.toString())
        old.findViewById<View>(R.id.txtoption1).performClick()
        assertEquals("This poll has ended", confirm())
        // The vote on the ended poll was refused, so the one seeded vote is all there is.
        assertEquals(1, s.pollVotes.size)
        old.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        old.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("Thank you for your feedback", confirm())
        assertEquals(4, s.pollRatings.single().rating)
    }
}
