// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// reports/*: the owner's fees or expense report for a date range, made as a CSV file from the
// hostel's rows of those days, stored and served at GET files/<name>; the answer is its URL.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object ReportRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PROPERTY_ID, STARTDATE, ENDDATE (both days included)} -> FeesReportResponse (data = URL):
        // the paid rent and deposit rows received in those days.
        server.route("reports/getFeesReport") { req ->
            report(req, "Fees") { s, property, from, to ->
                val rows = s.feePayments.filter { it.propertyId == property.id && it.status == 1 && it.createdAt in from until to }
                    .sortedBy { it.createdAt }
                val lines = rows.map { p ->
                    val u = s.users[p.studentId]
                    val bed = s.beds[p.bedId]
                    val room = s.rooms[bed?.roomId]
                    listOf(s.fmtDate(p.createdAt), p.transactionId, u?.fullName ?: "", room?.name ?: "", bed?.name ?: "",
                        if (p.isDeposit) "Security deposit" else "${p.months} month(s) ${s.fmtDate(p.periodStart)} to ${s.fmtDate(p.periodEnd)}",
                        if (p.paymentMode == AppConstants.PAYMENT_CASH) AppConstants.CASH else AppConstants.ONLINE, Views.money(p.amount))
                }
                listOf(listOf("Date", "Transaction", "Student", "Room", "Bed", "For", "Mode", "Amount")) + lines +
                    listOf(listOf("Total", "", "", "", "", "", "", Views.money(rows.sumOf { it.amount })))
            }
        }

        // {PROPERTY_ID, STARTDATE, ENDDATE} -> FeesReportResponse (data = URL): the expenses added
        // in those days.
        server.route("reports/getExpenseReport") { req ->
            report(req, "Expense") { s, property, from, to ->
                val rows = s.expenses.filter { it.propertyId == property.id && !it.deleted && it.createdAt in from until to }
                    .sortedBy { it.createdAt }
                val lines = rows.map { e ->
                    listOf(s.fmtDate(e.createdAt), e.title, e.description, s.users[e.userId]?.fullName ?: "",
                        if (e.isPaid == AppConstants.paid) "Paid" else "Unpaid", Views.money(e.amount))
                }
                listOf(listOf("Date", "Title", "Description", "Added by", "Status", "Amount")) + lines +
                    listOf(listOf("Total", "", "", "", "", Views.money(rows.sumOf { it.amount })))
            }
        }
    }

    /** Checks the range, builds the CSV rows with [rows] for [from, to) and answers the stored file's URL. */
    private fun report(req: Request, kind: String, rows: (State, Property, Long, Long) -> List<List<String>>): Reply {
        val s = req.state
        val user = req.requireUser(AppConstants.OWNER)
        val property = req.requireProperty(user)
        val from = s.parseDate(req.require(AppConstants.STARTDATE, "the from date"))
            ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid from date")
        val toDay = s.parseDate(req.require(AppConstants.ENDDATE, "the to date"))
            ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid to date")
        if (from > toDay) throw ApiError(Codes.BAD_REQUEST, "The from date must not be after the to date")
        val csv = rows(s, property, from, toDay + State.DAY_MS)
            .joinToString("\r\n", postfix = "\r\n") { line -> line.joinToString(",") { cell(it) } }
        val name = "${kind}Report_${s.fmtDate(from)}_${s.fmtDate(toDay)}_${s.newToken().take(6)}.csv"
        s.files[name] = StoredFile(name, name, "text/csv", csv.toByteArray(Charsets.UTF_8))
        return ok(s.fileUrl(name), "$kind report is ready")
    }

    private fun cell(v: String): String =
        if (v.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + v.replace("\"", "\"\"") + "\"" else v
}
