// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// The owner's students (AllStudentListActivity, SearchStudentActivity, AddStudentActivity):
// admission onto a bed (student/addstudent), the list with its floor, room, search and
// pending-fees filters, one student's record and its edit, freeing the bed, removal from the
// hostel, the stay terms, a room's monthly fee and the pending-fee alert.
//
// Rules:
// - An admitted student is an ACTIVE Membership; Membership.bedId is the bed they sleep in.
//   Admitting a guest who asked to join the hostel (a REQUESTED Membership) turns that request
//   into the admission; their requests to other hostels are replaced (LEFT).
// - The rent is the monthly fee configured for the room's type; months paid at admission are a
//   paid FeePayment and move Membership.paidUntil. What is pending follows PayRoutes' rules:
//   the unpaid months (PayRoutes.unpaidMonths) times the rent (PayRoutes.monthlyFee).
// - TERM_ID_STAY is what the app's stay-duration spinner sends: the chosen term's months.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants
import kotlin.math.roundToInt

object AdmissionRoutes : RouteGroup {

    /** PAYMENT_MODE of "pay from app": nothing is paid at admission; the student pays in the app. */
    const val PAY_FROM_APP = 3

    private val PHONE = Regex("\\d{10,15}")

    override fun register(server: StubServer) {
        // {} -> MonthTimeResponse: the stay terms (configuration).
        server.route("student/getTermsTypes") { req ->
            req.requireUser()
            ok(req.state.config.termTypes.map { linkedMapOf("id" to it.id, "months" to it.months, "name" to it.name) }, "Terms")
        }

        // {ROOM_ID, PROPERTY_ID} -> SingleMonthFeeResponse {monthlyFee}: the rent of the room's type.
        server.route("fees/getSingleMonthFeesByRoom") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val room = s.rooms[req.int(AppConstants.ROOM_ID)]?.takeIf { it.propertyId == p.id }
                ?: throw ApiError(Codes.NOT_FOUND, "Room not found")
            ok(linkedMapOf("monthlyFee" to Views.money(rent(s, room))), "Monthly fee")
        }

        // Multipart {FIRST_NAME, MIDDLE_NAME, LAST_NAME, EMAIL, GENDER, DOB, OCCUPATION,
        // OCCUPATION_TITLE, OCCUPATION_ADDRESS, MOBILE, FLOOR_ID_1, ROOM_ID_1, BED_ID_1, START_AT,
        // TERM_ID_STAY, PAYMENT_MODE, NO_OF_MONTH_PAID, TOTAL_AMOUNT, SECURITY_DEPOSIT,
        // GUARDIAN_*, PROPERTY_ID} + optional file PROFILE_IMAGE -> CommonResponse. Admits the
        // student with that mobile number (an account is made for a new number) onto the free bed.
        server.route("student/addstudent") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val first = req.require(AppConstants.FIRST_NAME, "the student's first name")
            val mobile = req.require(AppConstants.MOBILE, "the student's mobile number").replace(" ", "")
            if (!PHONE.matches(mobile)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid mobile number")
            val bed = s.beds[req.int(AppConstants.BED_ID_1)]?.takeIf { it.propertyId == p.id }
                ?: throw ApiError(Codes.BAD_REQUEST, "Please allocate a bed first")
            if (s.occupant(bed.id) != null) throw ApiError(Codes.CONFLICT, "Bed ${bed.name} is already occupied. Please choose another bed.")
            val fee = rent(s, s.rooms[bed.roomId]!!)
            val start = s.parseDate(req.text(AppConstants.START_AT))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select the start date")
            val term = s.config.termTypes.firstOrNull { it.months == req.int(AppConstants.TERM_ID_STAY) }
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select the stay duration")
            val mode = req.int(AppConstants.PAYMENT_MODE)?.takeIf { it in 1..PAY_FROM_APP }
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select the payment method")
            val months = if (mode == PAY_FROM_APP) 0 else req.int(AppConstants.NO_OF_MONTH_PAID) ?: 0
            if (mode != PAY_FROM_APP && months < 1) throw ApiError(Codes.BAD_REQUEST, "Please select the months paid")
            if (months > term.months) throw ApiError(Codes.BAD_REQUEST, "Months paid cannot be more than the stay of ${term.name}")
            val deposit = deposit(req)
            val dob = dob(req)
            val student = s.studentByPhone(mobile)
            student?.let { u ->
                s.activeMemberships(u.id).firstOrNull()?.let {
                    throw ApiError(Codes.CONFLICT, "${u.fullName.ifBlank { mobile }} already stays in ${s.properties[it.propertyId]?.name ?: "a hostel"}")
                }
            }
            val u = student ?: s.newUser(mobile, AppConstants.STUDENT)
            details(req, u, first, dob)
            req.files[AppConstants.PROFILE_IMAGE]?.let { u.profileImage = s.storeFile(it) }
            u.profileFilled = true
            val requests = s.memberships.filter { it.studentId == u.id && it.status == MembershipStatus.REQUESTED }
            requests.filter { it.propertyId != p.id }.forEach { it.status = MembershipStatus.LEFT; it.updatedAt = s.now() }
            val m = requests.lastOrNull { it.propertyId == p.id }
                ?: s.memberships.insert { id -> Membership(id, p.id, u.id, MembershipStatus.REQUESTED, s.now()) }
            m.status = MembershipStatus.ACTIVE
            m.updatedAt = s.now()
            m.bedId = bed.id
            m.startAt = start
            m.termId = term.id
            m.monthlyFee = fee
            m.paymentMode = mode
            m.monthsPaid = months
            m.payFromApp = mode == PAY_FROM_APP
            if (deposit != null) depositPaid(s, m, deposit)
            if (months > 0) {
                val amount = req.double(AppConstants.TOTAL_AMOUNT) ?: (fee * months)
                m.totalAmount = amount
                m.paidUntil = s.plusMonths(start, months)
                s.feePayments.insert { id ->
                    FeePayment(id, p.id, u.id, u.id, s.newReference("TXN"), amount, months, s.now(), periodStart = start,
                        periodEnd = m.paidUntil, paymentMode = mode, status = 1, bedId = bed.id)
                }
            }
            ok(null, "${u.fullName} has been admitted to bed ${bed.name}")
        }

        // {FLOOR_ID_1, ROOM_ID_1 ("" = any), isPendingFeesStudentOnly ("1" = only those owing
        // fees), SEARCH_STRING (name or mobile), PROPERTY_ID} -> GetAllStudentResponse, by name.
        server.route("student/getAllstudents") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val floorId = req.int(AppConstants.FLOOR_ID_1)?.takeIf { it != 0 }
            val roomId = req.int(AppConstants.ROOM_ID_1)?.takeIf { it != 0 }
            val pendingOnly = req.text(AppConstants.isPendingFeesStudentOnly) == "1"
            val search = req.text(AppConstants.SEARCH_STRING).lowercase()
            val rows = s.residents(p.id).filter { m ->
                val u = s.users[m.studentId]!!
                val room = s.rooms[s.beds[m.bedId]?.roomId]
                (floorId == null || room?.floorId == floorId) && (roomId == null || room?.id == roomId) &&
                    (!pendingOnly || pending(s, m) > 0) &&
                    (search.isEmpty() || u.fullName.lowercase().contains(search) || u.mobile.contains(search))
            }.sortedBy { s.users[it.studentId]!!.fullName.lowercase() }
            val msg = when {
                rows.isNotEmpty() -> "Students"
                search.isNotEmpty() -> "No student matches \"${req.text(AppConstants.SEARCH_STRING)}\""
                pendingOnly -> "No student has pending fees"
                else -> "No students found"
            }
            ok(rows.map { student(s, it) }, msg)
        }

        // {PERSON_ID, PROPERTY_ID} -> GetStudentDetailsResponse: a resident's record, or the
        // profile of a guest who asked to join the hostel.
        server.route("student/getStudentDetails") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val id = req.requireInt(AppConstants.PERSON_ID, "student")
            val m = s.activeMembership(id, p.id)
                ?: s.memberships.lastOrNull { it.studentId == id && it.propertyId == p.id && it.status == MembershipStatus.REQUESTED }
                ?: throw ApiError(Codes.NOT_FOUND, "This student is not in ${p.name}")
            val data = student(s, m).toMutableMap()
            for (key in listOf("floor_id", "room_id", "bed_id")) data[key] = data[key].toString() // Strings in this model
            ok(data, "Student details")
        }

        // {PERSON_ID, FIRST_NAME, MIDDLE_NAME, LAST_NAME, EMAIL, GENDER, DOB, OCCUPATION,
        // OCCUPATION_TITLE, OCCUPATION_ADDRESS, SECURITY_DEPOSIT, GUARDIAN_*, PROPERTY_ID} -> CommonResponse.
        server.route("student/updateProfileByOwner") { req ->
            val s = req.state
            val (u, m) = resident(req)
            val first = req.require(AppConstants.FIRST_NAME, "the student's first name")
            val deposit = deposit(req)
            val dob = dob(req)
            details(req, u, first, dob)
            if (deposit != null) depositPaid(s, m, deposit)
            m.updatedAt = s.now()
            ok(null, "${u.fullName}'s details have been updated")
        }

        // {FLOOR_ID_1, ROOM_ID_1, BED_ID_1, PERSON_ID, PROPERTY_ID} -> CommonResponse: the student
        // stays admitted without a bed.
        server.route("student/deallocateBed") { req ->
            val s = req.state
            val (u, m) = resident(req)
            val bed = s.beds[m.bedId] ?: throw ApiError(Codes.CONFLICT, "${u.fullName} has no bed")
            if (req.int(AppConstants.BED_ID_1) != bed.id) throw ApiError(Codes.CONFLICT, "${u.fullName} is not on this bed")
            m.bedId = null
            m.updatedAt = s.now()
            ok(null, "Bed ${bed.name} has been de-allocated from ${u.fullName}")
        }

        // {PERSON_ID, PROPERTY_ID} -> CommonResponse: the student leaves the hostel and frees the bed.
        server.route("student/removeFromHostel") { req ->
            val s = req.state
            val (u, m) = resident(req)
            m.status = MembershipStatus.LEFT
            m.bedId = null
            m.leftAt = s.now()
            m.updatedAt = s.now()
            ok(null, "${u.fullName} has been removed from ${s.properties[m.propertyId]?.name ?: "the hostel"}")
        }

        // {STUDENT_ID, PROPERTY_ID} -> CommonResponse: notifies a resident who owes fees.
        server.route("fees/sendPendingFeesAlert") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val m = s.activeMembership(req.requireInt(AppConstants.STUDENT_ID, "student"), p.id)
                ?: throw ApiError(Codes.NOT_FOUND, "This student is not in ${p.name}")
            val u = s.users[m.studentId]!!
            val due = pending(s, m)
            if (due <= 0) throw ApiError(Codes.CONFLICT, "${u.fullName} has no pending fees")
            s.notify(u.id, AppConstants.NOTIFICATION_TYPE_GENRAL, "Fees pending",
                "Your fees of ${AppConstants.CURRENCRY_SYMBOL}${Views.money(due)} at ${p.name} are pending. Please pay them soon.", null, p.id)
            ok(null, "Pending fee alert sent to ${u.fullName}")
        }
    }

    /** What [m] owes now: the unpaid months times the rent (nothing while without a bed). */
    fun pending(s: State, m: Membership): Double =
        if (m.bedId == null) 0.0 else PayRoutes.unpaidMonths(s, m) * (PayRoutes.monthlyFee(s, m) ?: 0.0)

    /** What [m] has paid in fees since admission (deposits aside). */
    fun paid(s: State, m: Membership): Double = s.feePayments.filter {
        it.studentId == m.studentId && it.propertyId == m.propertyId && it.status == 1 && !it.isDeposit && it.createdAt >= m.createdAt
    }.sumOf { it.amount }

    /** [m]'s security deposit, kept on the membership and as its paid deposit FeePayment (made or changed). */
    private fun depositPaid(s: State, m: Membership, amount: Double) {
        m.securityDeposit = amount
        val row = s.feePayments.lastOrNull {
            it.studentId == m.studentId && it.propertyId == m.propertyId && it.isDeposit && it.createdAt >= m.createdAt
        }
        if (row != null) row.amount = amount
        else s.feePayments.insert { id ->
            FeePayment(id, m.propertyId, m.studentId, m.studentId, s.newReference("TXN"), amount, 0, s.now(),
                paymentMode = if (m.paymentMode == PAY_FROM_APP) AppConstants.PAYMENT_CASH else m.paymentMode, status = 1,
                bedId = m.bedId, isDeposit = true)
        }
    }

    private fun rent(s: State, room: Room): Double = s.feeForRoom(room)?.price
        ?: throw ApiError(Codes.CONFLICT, "The monthly fee of rooms with ${s.bedsOfRoom(room.id).size} beds is not set. Please set it in Fees Management.")

    private fun deposit(req: Request): Double? {
        if (req.text(AppConstants.SECURITY_DEPOSIT).isEmpty()) return null
        return req.double(AppConstants.SECURITY_DEPOSIT)?.takeIf { it > 0 }
            ?: throw ApiError(Codes.BAD_REQUEST, "Please enter a valid security deposit")
    }

    /** DOB as stored ("yyyy-MM-dd"); null when none was picked. */
    private fun dob(req: Request): String? {
        if (req.text(AppConstants.DOB).isEmpty()) return null
        return req.state.fmtDate(req.state.parseDate(req.text(AppConstants.DOB))
            ?: throw ApiError(Codes.BAD_REQUEST, "Please enter a valid date of birth"))
    }

    /** The form's personal details (name, contact, birth date, occupation, guardian) onto [u]. */
    private fun details(req: Request, u: User, first: String, dob: String?) {
        u.firstName = first
        u.middleName = req.text(AppConstants.MIDDLE_NAME)
        u.lastName = req.text(AppConstants.LAST_NAME)
        u.email = req.text(AppConstants.EMAIL)
        if (dob != null) u.dob = dob
        u.gender = req.int(AppConstants.GENDER) ?: u.gender
        u.occupation = req.int(AppConstants.OCCUPATION) ?: u.occupation
        u.occupationTitle = req.text(AppConstants.OCCUPATION_TITLE)
        u.occupationAddress = req.text(AppConstants.OCCUPATION_ADDRESS)
        guardian(req, u)
    }

    private fun guardian(req: Request, u: User) {
        u.guardianName = req.text(AppConstants.GUARDIAN_NAME)
        u.guardianRelation = req.text(AppConstants.GUARDIAN_RELATION)
        u.guardianContact = req.text(AppConstants.GUARDIAN_CONTECT_NUMBER)
        u.guardianEmail = req.text(AppConstants.GUARDIAN_CONTECT_EMAIL)
    }

    /** PERSON_ID's account and membership, when they live in the owner's hostel. */
    private fun resident(req: Request): Pair<User, Membership> {
        val s = req.state
        val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
        val m = s.activeMembership(req.requireInt(AppConstants.PERSON_ID, "student"), p.id)
            ?: throw ApiError(Codes.NOT_FOUND, "This student is not in ${p.name}")
        return s.users[m.studentId]!! to m
    }

    /** GetAllStudentResponse.Data / GetStudentDetailsResponse.Data of [m]. */
    private fun student(s: State, m: Membership): Map<String, Any?> {
        val u = s.users[m.studentId]!!
        val bed = s.beds[m.bedId]
        val room = s.rooms[bed?.roomId]
        val floor = s.floors[room?.floorId]
        val term = s.config.termType(m.termId)
        val admitted = m.status == MembershipStatus.ACTIVE
        return linkedMapOf(
            "id" to u.id,
            "first_name" to u.firstName,
            "middle_name" to u.middleName,
            "last_name" to u.lastName,
            "mobile" to u.mobile,
            "email" to u.email,
            "dob" to u.dob,
            "gender" to u.gender,
            "occupation" to u.occupation.toString(),
            "occupation_title" to u.occupationTitle,
            "occupation_address" to u.occupationAddress,
            "address" to u.address,
            "profile_image" to s.fileUrl(u.profileImage),
            "guardian_name" to u.guardianName,
            "guardian_relation" to u.guardianRelation,
            "guardian_contact_no" to u.guardianContact,
            "guardian_email" to u.guardianEmail,
            "property_id" to m.propertyId,
            "property_name" to (s.properties[m.propertyId]?.name ?: ""),
            "is_occupied" to (if (bed != null) "1" else "0"),
            "floor_id" to (floor?.id ?: 0),
            "floor_name" to (floor?.name ?: ""),
            "room_id" to (room?.id ?: 0),
            "room_name" to (room?.name ?: ""),
            "bed_id" to (bed?.id ?: 0),
            "bed_name" to (bed?.name ?: ""),
            "termname" to (term?.name ?: ""),
            "termIdStay" to (term?.months?.toString() ?: ""),
            "checkin" to s.fmt(m.startAt),
            "checkout" to s.fmt(m.startAt?.let { start -> term?.let { s.plusMonths(start, it.months) } }),
            "payment_mode" to m.paymentMode,
            "no_of_months_paid" to m.monthsPaid,
            "total_amount" to Views.money(m.totalAmount),
            "paid_amount" to (if (admitted) paid(s, m).roundToInt() else 0),
            "pending_amount" to (if (admitted) pending(s, m).roundToInt() else 0),
            "security_deposit" to Views.money(m.securityDeposit)
        )
    }
}
