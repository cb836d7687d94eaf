// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// expenses/*: what the owner and staff spend for the hostel. Anyone working in the hostel lists
// and adds expenses; only the one who added an expense edits or deletes it, and only while it is
// unpaid; only the owner marks an expense paid and sees the totals.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants
import java.util.Calendar

object ExpenseRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PAGE_NO, LIMIT, PROPERTY_ID} -> GetExpensesResponse: the hostel's expenses, newest first.
        server.route("expenses/getExpenses") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val property = req.requireProperty(user)
            val rows = req.paged(expensesOf(s, property.id)).map { Views.expense(s, it) }
            ok(rows, if (rows.isEmpty()) "No expenses found" else "Expenses")
        }

        // {PROPERTY_ID} (owner) -> ExpenseSummaryResponse: total, paid and unpaid amounts, overall
        // and for expenses added this calendar month (…Current). Whole rupees, as expenses are.
        server.route("expenses/getExpenseSummary") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val all = expensesOf(s, property.id)
            val monthStart = monthStart(s)
            val now = all.filter { it.createdAt >= monthStart }
            fun sum(rows: List<Expense>, paid: Int?) = Views.money(rows.filter { paid == null || it.isPaid == paid }.sumOf { it.amount })
            ok(linkedMapOf(
                "total" to sum(all, null), "paid" to sum(all, AppConstants.paid), "unpaid" to sum(all, AppConstants.unPaid),
                "totalCurrent" to sum(now, null), "paidCurrent" to sum(now, AppConstants.paid), "unpaidCurrent" to sum(now, AppConstants.unPaid)
            ), "Expense summary")
        }

        // Multipart {TITLE, DESCRIPTION, AMOUNT (a whole number above 0), PROPERTY_ID, EXPENSE_ID
        // (edit only)} + file part `attachment`, or on edit a text part `attachment` holding the
        // kept attachment_name ("" drops it) -> AddUpdateExpenseResponse with the expense.
        server.route("expenses/addEditExpenses") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val property = req.requireProperty(user)
            val title = req.require(AppConstants.TITLE, "the expense title")
            val description = req.require(AppConstants.DESCRIPTION, "the expense description")
            val amount = req.double(AppConstants.AMOUNT)?.takeIf { it > 0 && it == Math.floor(it) && !it.isInfinite() }
                ?: throw ApiError(Codes.BAD_REQUEST, "Please enter a valid amount")
            val upload = req.files[AppConstants.attachment]?.let { s.storeFile(it) }
            val editId = req.text(AppConstants.EXPENSE_ID)
            val expense = if (editId.isEmpty()) {
                s.expenses.insert { id -> Expense(id, property.id, user.id, title, description, amount, s.now(), attachment = upload) }
            } else {
                val e = editable(s, req, user, property)
                e.title = title
                e.description = description
                e.amount = amount
                e.attachment = upload ?: e.attachment.takeIf { req.text(AppConstants.attachment).isNotEmpty() }
                e.updatedAt = s.now()
                e
            }
            ok(Views.expense(s, expense), if (editId.isEmpty()) "Expense added successfully" else "Expense updated successfully")
        }

        // {EXPENSE_ID, PROPERTY_ID} -> ExpenseDetailResponse.
        server.route("expenses/getExpenceDetail") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            ok(Views.expense(s, find(s, req, req.requireProperty(user))), "Expense details")
        }

        // {EXPENSE_ID, PROPERTY_ID} (owner) -> CommonResponse.
        server.route("expenses/markAsPaid") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val e = find(s, req, req.requireProperty(user))
            if (e.isPaid == AppConstants.paid) throw ApiError(Codes.CONFLICT, "This expense is already paid")
            e.isPaid = AppConstants.paid
            e.paidAt = s.now()
            e.updatedAt = s.now()
            if (e.userId != user.id) {
                s.notify(e.userId, AppConstants.NOTIFICATION_TYPE_EXPENSE, "Expense paid",
                    "Your expense \"${e.title}\" of ${Views.money(e.amount)} was paid.", e.id, e.propertyId)
            }
            ok(null, "Expense marked as paid")
        }

        // {EXPENSE_ID, PROPERTY_ID} -> CommonResponse.
        server.route("expenses/deleteExpenses") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            editable(s, req, user, req.requireProperty(user)).deleted = true
            ok(null, "Expense deleted successfully")
        }
    }

    private fun expensesOf(s: State, propertyId: Int): List<Expense> =
        s.expenses.filter { it.propertyId == propertyId && !it.deleted }
            .sortedWith(compareByDescending<Expense> { it.createdAt }.thenByDescending { it.id })

    private fun find(s: State, req: Request, property: Property): Expense =
        s.expenses[req.requireInt(AppConstants.EXPENSE_ID, "expense id")]?.takeIf { it.propertyId == property.id && !it.deleted }
            ?: throw ApiError(Codes.NOT_FOUND, "Expense not found")

    /** The expense of EXPENSE_ID when [user] added it and it is not paid yet. */
    private fun editable(s: State, req: Request, user: User, property: Property): Expense {
        val e = find(s, req, property)
        if (e.userId != user.id) throw ApiError(Codes.FORBIDDEN, "Only the one who added this expense can change it")
        if (e.isPaid == AppConstants.paid) throw ApiError(Codes.CONFLICT, "A paid expense cannot be changed")
        return e
    }

    fun monthStart(s: State): Long = Calendar.getInstance().apply {
        timeInMillis = s.now()
        set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
