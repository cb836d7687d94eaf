// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// A student paying rent in the app (PayActivity): what each person owes, the hostel-mates one may
// pay for, the order (fees/payFees) and the gateway's answer (fees/payFeesWithGatewayResponse).
//
// The rules other routes can rely on:
// - A resident's monthly rent is the fee configured for their room's type (State.feeForRoom),
//   else the rent agreed at admission (Membership.monthlyFee).
// - Rent is paid a month ahead: periods run from Membership.startAt month by month, and a period
//   is due once it has begun. Membership.paidUntil is the end (exclusive) of the last paid period;
//   unpaid months are the periods begun since then (since startAt when nothing was paid). While
//   Membership.payFromApp is set the next month counts as owed even if it has not begun.
// - payFees leaves FeePayment rows with status 0 (an order); only a gateway answer with txStatus
//   SUCCESS turns them into payments (status 1, periodStart..periodEnd) and moves paidUntil,
//   monthsPaid and clears payFromApp.
package com.lordavex.stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lordavex.Utility.AppConstants
import kotlin.math.abs

object PayRoutes : RouteGroup {

    /** FeePayment.paymentMode of a payment made through the gateway (AppConstants.PAYMENT_CASH is 1). */
    const val PAYMENT_ONLINE = 2

    /** The code answered when the gateway says the payment was not made. */
    const val PAYMENT_FAILED = 402

    override fun register(server: StubServer) {
        // {PERSONIDS (JSON array of student ids), PROPERTY_ID} -> SingleMonthFeesDetailResponse:
        // one row per listed resident of the caller's hostel who has a bed, in the order asked.
        server.route("fees/getSingleMonthFees") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val ids = array(req, AppConstants.PERSONIDS).mapNotNull { it.asString.trim().toDoubleOrNull()?.toInt() }.distinct()
            val rows = ids.mapNotNull { id -> s.activeMembership(id, property.id)?.takeIf { it.bedId != null } }
                .map { feeRow(s, it) }
            ok(rows, if (rows.isEmpty()) "No fees to pay" else "Fees")
        }

        // {PROPERTY_ID} -> GetHostelStudentListResponse: the caller's hostel-mates who have a bed.
        server.route("fees/listofHostelStudents") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val mates = s.residents(property.id).filter { it.studentId != user.id && it.bedId != null }.mapNotNull { s.users[it.studentId] }
            ok(mates.map { u ->
                linkedMapOf("student_id" to u.id, "first_name" to u.firstName, "middle_name" to u.middleName,
                    "last_name" to u.lastName, "profile_image" to s.fileUrl(u.profileImage))
            }, if (mates.isEmpty()) "No students found" else "Students")
        }

        // {FEES (JSON array of {bedId, studentId, noofmonthspaid, amount}), PROPERTY_ID} ->
        // PayFeesResponse {order_id, agreeIds}: an order of unpaid FeePayment rows, checked
        // against what each person owes.
        server.route("fees/payFees") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val items = array(req, AppConstants.FEES).map { it.asJsonObject }
            if (items.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "Please add a student to pay for")
            val orderId = s.newReference("ORD")
            val checked = items.map { item ->
                val studentId = number(item, "studentId")
                val m = s.activeMembership(studentId, property.id)
                    ?: throw ApiError(Codes.NOT_FOUND, "This student does not stay in ${property.name}")
                val name = s.users[studentId]?.fullName ?: ""
                if (m.bedId == null || m.bedId != number(item, "bedId")) throw ApiError(Codes.CONFLICT, "$name does not have this bed any more")
                val months = number(item, "noofmonthspaid")
                val owed = unpaidMonths(s, m)
                if (months < 1 || months > owed) throw ApiError(Codes.BAD_REQUEST, "$name owes $owed month(s); $months cannot be paid")
                val amount = item.get("amount")?.asString?.toDoubleOrNull() ?: -1.0
                val fee = monthlyFee(s, m) ?: throw ApiError(Codes.CONFLICT, "The rent of $name's room is not configured yet")
                if (abs(amount - fee * months) > 0.005) throw ApiError(Codes.BAD_REQUEST, "The amount for $name must be ${Views.money(fee * months)}")
                Triple(m, months, amount)
            }
            val payments = checked.map { (m, months, amount) ->
                s.feePayments.insert { id ->
                    FeePayment(id, property.id, m.studentId, user.id, s.newReference("TXN"), amount, months, s.now(),
                        paymentMode = PAYMENT_ONLINE, orderId = orderId, bedId = m.bedId)
                }
            }
            ok(linkedMapOf("order_id" to orderId, "agreeIds" to payments.map { it.id.toString() }), "Order created")
        }

        // {agreeIds (JSON array), gatewayTransactionAmount, gatewayTransactionId, gateway_response
        // (the gateway's answer as JSON), PROPERTY_ID} -> PayFeesResponse. Records the order's
        // payments only when the answer is for this order, for its amount, with txStatus SUCCESS.
        server.route("fees/payFeesWithGatewayResponse") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val payments = array(req, AppConstants.agreeIds).map { id ->
                s.feePayments[id.asString.trim().toDoubleOrNull()?.toInt()]?.takeIf { it.payerId == user.id }
                    ?: throw ApiError(Codes.NOT_FOUND, "Payment order not found")
            }
            if (payments.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "Please provide the payment order")
            val orderId = payments.first().orderId
            if (payments.any { it.orderId != orderId }) throw ApiError(Codes.BAD_REQUEST, "The payments belong to different orders")
            if (payments.any { it.status == 1 }) throw ApiError(Codes.CONFLICT, "This payment has already been recorded")
            val answer = try {
                JsonParser.parseString(req.text(AppConstants.GATEWAY_RESPONSE)).asJsonObject
            } catch (e: Exception) {
                throw ApiError(Codes.BAD_REQUEST, "Please provide the payment gateway response")
            }
            fun field(key: String) = answer.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: ""
            val total = payments.sumOf { it.amount }
            val order = GatewayRoutes.order(s, orderId)
            if (order == null || field("orderId") != orderId) throw ApiError(Codes.BAD_REQUEST, "The gateway answer is not for this order")
            if (abs(order.amount - total) > 0.005 || abs((field("orderAmount").toDoubleOrNull() ?: -1.0) - total) > 0.005) {
                throw ApiError(Codes.BAD_REQUEST, "The amount paid does not match the order")
            }
            if (field("txStatus") != "SUCCESS") {
                throw ApiError(PAYMENT_FAILED, "Your payment was not completed (${field("txMsg").ifEmpty { field("txStatus") }}). No fees were paid.")
            }
            for (p in payments) {
                val m = s.activeMembership(p.studentId, p.propertyId)
                    ?: throw ApiError(Codes.CONFLICT, "${s.users[p.studentId]?.fullName ?: "A student"} no longer stays in the hostel")
                val from = paidFrom(m)
                p.periodStart = from
                p.periodEnd = s.plusMonths(from, p.months)
                p.status = 1
                p.gatewayTransactionId = field("referenceId").ifEmpty { req.text(AppConstants.gatewayTransactionId) }
                p.gatewayResponse = answer.toString()
                m.paidUntil = p.periodEnd
                m.monthsPaid += p.months
                m.payFromApp = false
                m.updatedAt = s.now()
                s.properties[p.propertyId]?.let { hostel ->
                    s.notify(hostel.ownerId, AppConstants.NOTIFICATION_TYPE_FEES, "Fees received",
                        "${s.users[p.studentId]?.fullName ?: ""} paid ${Views.money(p.amount)} for ${p.months} month(s).",
                        p.transactionId, hostel.id)
                }
            }
            ok(linkedMapOf("order_id" to orderId, "agreeIds" to payments.map { it.id.toString() }),
                "Your payment of ${AppConstants.CURRENCRY_SYMBOL}${Views.money(total)} was successful.")
        }
    }

    /** The monthly rent of [m]'s bed: its room type's configured fee, else the agreed rent; null when neither is set. */
    fun monthlyFee(s: State, m: Membership): Double? {
        val room = s.rooms[s.beds[m.bedId]?.roomId]
        return room?.let { s.feeForRoom(it)?.price } ?: m.monthlyFee.takeIf { it > 0 }
    }

    /** Where the next unpaid period of [m] starts. */
    fun paidFrom(m: Membership): Long = m.paidUntil ?: m.startAt ?: m.createdAt

    /** Months of [m] due and not paid (see the rules at the top of this file). */
    fun unpaidMonths(s: State, m: Membership): Int {
        val from = paidFrom(m)
        var n = 0
        while (s.plusMonths(from, n) <= s.now()) n++
        return if (m.payFromApp) maxOf(n, 1) else n
    }

    /**
     * SingleMonthFeesDetailResponse.Data of [m]. agreement_end is where the unpaid time starts
     * for a pay-from-app row (payfromapp 1), else the last paid day (the app starts a day later).
     */
    fun feeRow(s: State, m: Membership): Map<String, Any?> {
        val u = s.users[m.studentId]
        val bed = s.beds[m.bedId]
        val room = s.rooms[bed?.roomId]
        val floor = s.floors[room?.floorId]
        val from = paidFrom(m)
        return linkedMapOf(
            "id" to m.id,
            "student_id" to m.studentId,
            "first_name" to (u?.firstName ?: ""),
            "middle_name" to (u?.middleName ?: ""),
            "last_name" to (u?.lastName ?: ""),
            "mobile" to (u?.mobile ?: ""),
            "profile_image" to s.fileUrl(u?.profileImage),
            "floor_id" to (floor?.id?.toString() ?: ""),
            "floor_name" to (floor?.name ?: ""),
            "room_id" to (room?.id?.toString() ?: ""),
            "room_name" to (room?.name ?: ""),
            "bed_id" to (bed?.id?.toString() ?: ""),
            "bed_name" to (bed?.name ?: ""),
            "monthlyFee" to Views.money(monthlyFee(s, m) ?: 0.0),
            "no_of_months_unpaid" to unpaidMonths(s, m).toString(),
            "payfromapp" to Views.flag(m.payFromApp),
            "agreement_end" to s.fmt(if (m.payFromApp) from else from - State.DAY_MS)
        )
    }

    /** The field [key] read as a JSON array (of ids or objects); ApiError(BAD_REQUEST) when it is not one. */
    private fun array(req: Request, key: String): JsonArray = try {
        JsonParser.parseString(req.require(key)).asJsonArray
    } catch (e: ApiError) {
        throw e
    } catch (e: Exception) {
        throw ApiError(Codes.BAD_REQUEST, "Please provide a valid $key")
    }

    private fun number(o: JsonObject, key: String): Int {
        val e: JsonElement? = o.get(key)
        return e?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.toDoubleOrNull()?.toInt()
            ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid $key")
    }
}
