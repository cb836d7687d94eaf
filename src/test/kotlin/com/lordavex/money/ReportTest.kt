/*
 * Exercises the owner's report screen, reached from the fees or expenses list. The tests seed
 * payments or expenses a set number of days back and pick a date range in the screen's date
 * pickers. They then tap Download and read the CSV the app queued with DownloadManager. The shadow
 * DownloadManager records each request; its URI is read back as text, so the assertions run on the
 * report's own rows.
 */
package com.lordavex.money

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.DialogInterface
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.ExpensesListActivity
import com.lordavex.activities.FeesListActivity
import com.lordavex.classes.FeesDataActivity
import com.lordavex.stub.server.Expense
import com.lordavex.stub.server.FeePayment
import com.lordavex.stub.server.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.util.Calendar

/** J20: the owner's fees and expense reports for a date range, downloaded. */
class ReportTest : MoneyTest() {

    /**
     * The shadow records every download request the app enqueues.
     */
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /** Picks the day [daysAgo] days back in the date picker that tapping [field] opens. */
    private fun pick(screen: Activity, field: Int, daysAgo: Int) {
        click(screen, field)
        val dialog = latestDialog() as DatePickerDialog
        // Today moved back daysAgo days in the device's calendar.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }
        dialog.updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** Picks the range, taps Download and returns the downloaded report's text. */
    private fun download(screen: FeesDataActivity, fromDaysAgo: Int, toDaysAgo: Int): String {
        pick(screen, R.id.txtFromDate, fromDaysAgo)
        pick(screen, R.id.txtToDate, toDaysAgo)
        click(screen, R.id.btnDownload)
        // The request is queued only after the report is built, so the test waits for it and then
        // reads the newest one.
        waitUntil { downloads.requestCount > 0 }
        val request = downloads.getRequest(downloads.requestCount - 1L)
        return URL(shadowOf(request).uri.toString()).readText()
    }

    @Test
    fun theOwnerDownloadsTheFeesReportOfADateRange() {
        val hostel = owner()
        val m = resident("9200000001", "Asha", hostel, room(hostel, 1).first())
        // Payments from 40 days ago and today; only today's falls inside a range of 7 days back to
        // today.
        val (old, recent) = listOf(40, 0).map { daysAgo ->
            s.feePayments.insert { id ->
                FeePayment(id, hostel.id, m.studentId, m.studentId, s.newReference("TXN"), 5000.0, 1, s.now() - daysAgo * State.DAY_MS, status = 1, bedId = m.bedId)
            }
        }
        // Storage permissions are granted up front, so the download needs no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val fees = drawer(login("9100000001"), R.string.drawer_fees) as FeesListActivity
        click(fees, R.id.img_search)
        val report = next() as FeesDataActivity
        assertEquals(report.getString(R.string.fees_report), text(report, R.id.txtFeesReport))
        val csv = download(report, 7, 0).lines()
        assertEquals("Date,Transaction,Student,Room,Bed,For,Mode,Amount", csv[0])
        assertTrue(csv[1].contains(recent.transactionId) && csv[1].endsWith(",Cash,5000"))
        assertFalse(csv.any { it.contains(old.transactionId) })
        // The total row sums only the payment inside the range.
        assertEquals("Total,,,,,,,5000", csv[2])
    }

    @Test
    fun aRangeMustNotRunBackwardsAndTheExpenseReportListsThatRangesExpenses() {
        val hostel = owner()
        // Two 750 expenses, from today and from 20 days back.
        listOf(0 to "Bulbs", 20 to "Paint").forEach { (daysAgo, title) ->
            s.expenses.insert { Expense(it, hostel.id, hostel.ownerId, title, "For the hall", 750.0, s.now() - daysAgo * State.DAY_MS, isPaid = AppConstants.paid) }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val expenses = drawer(login("9100000001"), R.string.drawer_expense) as ExpensesListActivity
        click(expenses, R.id.img_search)
        val report = next() as FeesDataActivity
        // From today to three days back runs backwards, so Download must queue nothing.
        pick(report, R.id.txtFromDate, 0)
        pick(report, R.id.txtToDate, 3)
        click(report, R.id.btnDownload)
        waitUntil { true }
        assertEquals(0, downloads.requestCount)

        // Five days back to today holds only Bulbs; the 20-day-old Paint is left out, and the
        // total is its 750.
        val csv = download(report, 5, 0).lines()
        assertEquals(listOf("Date,Title,Description,Added by,Status,Amount", "Total,,,,,750"), listOf(csv[0], csv[2]))
        // "Added by" is the owner's account name, Olga Rao.
        assertTrue(csv[1].endsWith(",Bulbs,For the hall,Olga Rao,Paid,750"))
    }
}
