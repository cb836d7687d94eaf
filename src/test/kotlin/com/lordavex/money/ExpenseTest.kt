/*
 * Runs the expense screens for the owner and staff against the stub server's state. Expenses are
 * either seeded straight into s or added through the form. They are then checked in the list
 * totals, the row menus, the detail screen and the stored records. Photos are supplied by
 * answering the screen's gallery request with a PNG written to the cache directory.
 */
package com.lordavex.money

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.AddExpenseActivity
import com.lordavex.activities.ExpensesDetailsActivity
import com.lordavex.activities.ExpensesListActivity
import com.lordavex.stub.server.Expense
import com.lordavex.stub.server.StoredFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** J21: expenses of the owner and staff: list with totals, add or edit with photo, pay, delete, detail. */
class ExpenseTest : MoneyTest() {

    /**
     * Sets each EditText, named by its view id, to its paired text.
     */
    private fun fill(screen: Activity, vararg values: Pair<Int, String>) =
        values.forEach { (id, v) -> screen.findViewById<EditText>(id).setText(v) }

    /** Returns a picture the test wrote as the gallery's answer to the screen's pick. */
    private fun pickPicture(screen: Activity) {
        // Takes the gallery request the screen started off the queue of started activities.
        val started = shadowOf(app).nextStartedActivity
        val file = File(app.cacheDir, "receipt.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers that request with RESULT_OK and the file URI of a 40 × 30 PNG, as the gallery
        // would.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun menu(item: Int) {
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Invokes the latest popup's item listener directly with the chosen item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    @Test
    fun staffAddAnExpenseWithAPhotoAndTheOwnerPaysIt() {
        val hostel = owner()
        staff("9300000001", hostel, 1)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        val list = drawer(login("9300000001"), R.string.drawer_expense) as ExpensesListActivity
        waitUntil { true }
        // Staff see no totals block.
        assertEquals(View.GONE, list.findViewById<View>(R.id.llTotalExpense).visibility)
        click(list, R.id.btnAddNewExpense)
        val add = next() as AddExpenseActivity
        fill(add, R.id.edtExpenseTitle to "Gas refill", R.id.edtExpenseDesc to "Kitchen cylinder", R.id.edtExpenseAmount to "1250")
        click(add, R.id.llAddImage)
        latestDialog()!!.findViewById<View>(R.id.tvGallery).performClick()
        pickPicture(add)
        click(add, R.id.btnNewExpense)
        confirm()
        assertTrue(add.isFinishing)
        val e = s.expenses.single()
        // The amount is stored as a Double, so 1250 reads back as 1250.0; isPaid is read before
        // any payment.
        assertEquals(listOf("Gas refill", "1250.0", "0"), listOf(e.title, e.amount.toString(), e.isPaid.toString()))
        assertTrue(s.files.getValue(e.attachment!!).bytes.isNotEmpty())
        assertTrue(texts(row(list, R.id.rvExpensesList)).contains("Gas refill"))

        val owned = drawer(login("9100000001"), R.string.drawer_expense) as ExpensesListActivity
        val paid = row(owned, R.id.rvExpensesList).findViewById<TextView>(R.id.txtPaid)
        // Totals count paid expenses only, so the owner's total starts at ₹ 0.
        waitUntil { text(owned, R.id.tvTotalExpense) == "₹ 0" }
        assertEquals(owned.getString(R.string.mark_as_paid), paid.text.toString())
        paid.performClick()
        // Marking the expense paid moves its 1,250 into the total, shown with a grouping comma.
        waitUntil { text(owned, R.id.tvTotalExpense) == "₹ 1,250" }
        // Because it was created now, it counts in this month's total too.
        assertEquals("₹ 1,250", text(owned, R.id.tvTotalmonthExpense))
        assertEquals(AppConstants.paid, e.isPaid)

        row(owned, R.id.rvExpensesList).findViewById<View>(R.id.llExpense).performClick()
        val detail = next() as ExpensesDetailsActivity
        waitUntil { text(detail, R.id.txtExpensePrice) == "₹ 1,250" }
        assertEquals(listOf("Gas refill", "Kitchen cylinder"), listOf(text(detail, R.id.txtExpenseTitle), text(detail, R.id.txtExpensesDesc)))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.imgExpense).visibility)
    }

    @Test
    fun totalsCountPaidExpensesAndOnlyTheAdderEditsOrDeletesAnUnpaidOne() {
        val hostel = owner()
        val sam = staff("9300000001", hostel, 1)
        s.files["bill.png"] = StoredFile("bill.png", "bill.png", "image/png", byteArrayOf(1, 2, 3))
        // The date is s.now() minus daysAgo × 40 days, plus the row id to keep the dates apart.
        // With daysAgo 1, an expense lies 40 days back, which is always outside the current month.
        fun expense(by: Int, title: String, amount: Double, paid: Int, daysAgo: Int, photo: String? = null) = s.expenses.insert {
            Expense(it, hostel.id, by, title, "Hall", amount, s.now() - daysAgo * 40L * 86_400_000 + it, attachment = photo, isPaid = paid)
        }
        expense(hostel.ownerId, "Curtains", 400.0, AppConstants.paid, 1)
        expense(sam.id, "Broom", 300.0, AppConstants.paid, 0)
        val mine = expense(hostel.ownerId, "Fan", 1250.0, AppConstants.unPaid, 0, "bill.png")

        val list = drawer(login("9100000001"), R.string.drawer_expense) as ExpensesListActivity
        // Only paid expenses count: Curtains 400 + Broom 300 = 700 in all. Curtains lies 40 days
        // back, so the month total is Broom's 300 alone. The unpaid Fan counts in neither.
        waitUntil { text(list, R.id.tvTotalExpense) == "₹ 700" }
        assertEquals("₹ 300", text(list, R.id.tvTotalmonthExpense))
        // Only the owner's own unpaid expense offers edit and delete.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { row(list, R.id.rvExpensesList, it).findViewById<View>(R.id.imgMenu).visibility })

        row(list, R.id.rvExpensesList).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.edit)
        val edit = next() as AddExpenseActivity
        // The form shows the amount grouped; the entered "1,100" is saved as 1100.0.
        assertEquals("1,250", edit.findViewById<EditText>(R.id.edtExpenseAmount).text.toString())
        fill(edit, R.id.edtExpenseAmount to "1,100")
        click(edit, R.id.btnNewExpense)
        confirm()
        // An edit without a new picture keeps the attachment key.
        assertEquals(listOf("1100.0", "bill.png"), listOf(mine.amount.toString(), mine.attachment))
        waitUntil { texts(row(list, R.id.rvExpensesList)).contains("₹ 1,100") }

        row(list, R.id.rvExpensesList).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.delete)
        confirm()
        waitUntil { mine.deleted }
        // After the delete, the list holds the two paid expenses, and the staff member's Broom is
        // left untouched.
        waitUntil { list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvExpensesList).adapter!!.itemCount == 2 }
        assertNotNull(s.expenses.firstOrNull { it.title == "Broom" && !it.deleted })
    }
    @Test
    fun anEditAfterTheSecondPageReloadsTheListFromTheFirst() {
        val hostel = owner()
        // Twelve owner expenses, each a minute older than the one before, so Item 0 is the newest.
        repeat(12) { n -> s.expenses.insert { Expense(it, hostel.id, hostel.ownerId, "Item $n", "Hall", 10.0, s.now() - n * 60_000L) } }
        val list = drawer(login("9100000001"), R.string.drawer_expense) as ExpensesListActivity
        row(list, R.id.rvExpensesList, 9)
        // Row 9 is bound first, then the test waits until expensesList holds all 12.
        waitUntil { list.expensesList.size == 12 }
        row(list, R.id.rvExpensesList).findViewById<View>(R.id.imgMenu).performClick()
        menu(R.id.edit)
        val edit = next() as AddExpenseActivity
        fill(edit, R.id.edtExpenseAmount to "20")
        click(edit, R.id.btnNewExpense)
        confirm()
        // Once the list has reloaded, the edited first row shows the new amount of ₹ 20.
        waitUntil { texts(row(list, R.id.rvExpensesList)).contains("₹ 20") }
    }
}
