// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// Fee transactions and fee totals, read from the FeePayment rows that in-app payments (PayRoutes)
// and admissions leave, and from each resident's dues (PayRoutes.unpaidMonths / monthlyFee).
//
// A "transaction" is one payment as the payer made it: the FeePayment rows of one gateway order
// (same orderId), or a single row without an order (e.g. paid in cash at admission). It is paid
// (transaction_status "1") once every row is; an order whose gateway answer never said paid stays "0".
// Security deposits (FeePayment.isDeposit) are listed as transactions but are not rent.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object FeesRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PAGE_NO, LIMIT, SEARCHSTRING, PROPERTY_ID} -> FeesListResponse, newest first. A student
        // sees the transactions they paid or were paid for; the owner sees the hostel's, filtered
        // by SEARCHSTRING (transaction id, or a payer's or student's name or mobile).
        server.route("fees/getFeesTransactions") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT, AppConstants.OWNER)
            val property = req.requireProperty(user)
            val search = req.text(AppConstants.SEARCHSTRING).lowercase()
            val groups = transactions(s, property.id)
                .filter { g -> user.role == AppConstants.OWNER || g.any { it.payerId == user.id || it.studentId == user.id } }
                .filter { g -> search.isEmpty() || matches(s, g, search) }
            val rows = req.paged(groups).map { g ->
                val first = g.first()
                val payer = s.users[first.payerId]
                linkedMapOf(
                    "id" to first.id,
                    "student_id" to first.payerId,
                    "transaction_id" to first.transactionId,
                    "first_name" to (payer?.firstName ?: ""),
                    "middle_name" to (payer?.middleName ?: ""),
                    "last_name" to (payer?.lastName ?: ""),
                    "gateway_transaction_amount" to Views.money(g.sumOf { it.amount }),
                    "transaction_status" to status(g),
                    "created_at" to s.fmt(first.createdAt)
                )
            }
            ok(rows, if (rows.isEmpty()) "No transactions found" else "Fee transactions")
        }

        // {TRANSACTIONID (any row's transaction id, or the order id), PROPERTY_ID} ->
        // GetFeeTransactionResponse: the whole transaction with one line per student paid for.
        server.route("fees/getTransactionDetails") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT, AppConstants.OWNER)
            val ref = req.require(AppConstants.TRANSACTIONID, "the transaction id")
            val hostels = s.propertiesOf(user).map { it.id }
            val group = transactions(s, null).firstOrNull { g -> g.any { it.transactionId == ref || it.orderId == ref } }
                ?.takeIf { g -> g.first().propertyId in hostels }
                ?.takeIf { g -> user.role == AppConstants.OWNER || g.any { it.payerId == user.id || it.studentId == user.id } }
                ?: throw ApiError(Codes.NOT_FOUND, "Transaction not found")
            val first = group.first()
            ok(linkedMapOf(
                "amount" to Views.money(group.sumOf { it.amount }),
                "transaction_status" to status(group),
                "transactionid" to first.transactionId,
                "date" to s.fmt(first.createdAt),
                "payment_mode" to first.paymentMode,
                "transDetail" to group.map { p -> line(s, p) }
            ), "Transaction details")
        }

        // {PROPERTY_ID} (student) -> StudentFeesSummaryResponse: rent paid so far, rent due now
        // (unpaid months x monthly rent), their sum, and the security deposit.
        server.route("student/studentFeeSummary") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val m = s.activeMembership(user.id, property.id)
                ?: throw ApiError(Codes.NOT_FOUND, "You are not enrolled in any hostel yet.")
            val paid = rentPaid(s, property.id) { it.studentId == user.id }
            val unpaid = due(s, m)
            ok(linkedMapOf(
                "total" to Views.money(paid + unpaid),
                "paid" to Views.money(paid),
                "unpaid" to Views.money(unpaid),
                "security_deposit" to Views.money(m.securityDeposit)
            ), "Fee summary")
        }

        // {PROPERTY_ID} (owner) -> FeesDataListResponse: rent collected ever plus rent due now
        // (total), collected this calendar month, and due now from the residents (unpaid).
        server.route("fees/getFeesSummary") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val monthStart = ExpenseRoutes.monthStart(s)
            val collected = rentPaid(s, property.id) { true }
            val unpaid = s.residents(property.id).sumOf { due(s, it) }
            ok(linkedMapOf(
                "total" to Views.money(collected + unpaid),
                "collectedCurrentMonth" to Views.money(rentPaid(s, property.id) { it.createdAt >= monthStart }),
                "unpaid" to Views.money(unpaid)
            ), "Fee summary")
        }
    }

    /** The hostel's transactions (all hostels when [propertyId] is null), newest first. */
    fun transactions(s: State, propertyId: Int?): List<List<FeePayment>> =
        s.feePayments.filter { propertyId == null || it.propertyId == propertyId }
            .groupBy { it.orderId ?: it.transactionId }.values
            .sortedWith(compareByDescending<List<FeePayment>> { g -> g.first().createdAt }.thenByDescending { g -> g.first().id })

    /** Rent (not deposits) paid in the hostel by the rows [which] picks. */
    private fun rentPaid(s: State, propertyId: Int, which: (FeePayment) -> Boolean): Double =
        s.feePayments.filter { it.propertyId == propertyId && it.status == 1 && !it.isDeposit && which(it) }.sumOf { it.amount }

    /** Rent [m] owes now. */
    private fun due(s: State, m: Membership): Double =
        if (m.bedId == null) 0.0 else PayRoutes.unpaidMonths(s, m) * (PayRoutes.monthlyFee(s, m) ?: 0.0)

    private fun status(g: List<FeePayment>): String = if (g.all { it.status == 1 }) "1" else "0"

    private fun matches(s: State, g: List<FeePayment>, search: String): Boolean = g.any { p ->
        p.transactionId.lowercase().contains(search) || listOf(p.payerId, p.studentId).any { id ->
            val u = s.users[id]
            u != null && (u.fullName.lowercase().contains(search) || u.mobile.contains(search))
        }
    }

    /** GetFeeTransactionResponse.TransDetail of one row. */
    private fun line(s: State, p: FeePayment): Map<String, Any?> {
        val u = s.users[p.studentId]
        val bed = s.beds[p.bedId]
        val room = s.rooms[bed?.roomId]
        val floor = s.floors[room?.floorId]
        return linkedMapOf(
            "student_id" to p.studentId,
            "first_name" to (u?.firstName ?: ""),
            "middle_name" to (u?.middleName ?: ""),
            "last_name" to (u?.lastName ?: ""),
            "mobile" to (u?.mobile ?: ""),
            "profile_image" to s.fileUrl(u?.profileImage),
            "amount_paid" to Views.money(p.amount),
            "total_amount" to Views.money(p.amount),
            // A deposit or an unpaid order covers no months: its own day stands for the period.
            "durationStart" to s.fmt(p.periodStart ?: p.createdAt),
            "durationEnd" to s.fmt(p.periodEnd ?: p.createdAt),
            "payment_mode" to p.paymentMode,
            "transactionid" to p.transactionId,
            "created_at" to s.fmt(p.createdAt),
            "bed_id" to (bed?.id ?: 0),
            "bed_name" to (bed?.name ?: ""),
            "room_id" to (room?.id ?: 0),
            "room_name" to (room?.name ?: ""),
            "floor_id" to (floor?.id ?: 0),
            "floor_name" to (floor?.name ?: ""),
            "property_name" to (s.properties[p.propertyId]?.name ?: ""),
            "isActivated" to Views.flag(s.activeMembership(p.studentId, p.propertyId) != null)
        )
    }
}
