// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// outpass/*: a student applies for leave from the hostel (out and back-in date-time, a reason);
// the owner approves, rejects or moves the times; the approved pass carries a QR code that the
// staff (or owner) scans at the gate: the first scan checks the student out, the next one in.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object OutpassRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PROPERTY_ID} -> OutPassTypeListResponse: the reasons (configuration), newest first
        // (the app reverses the list, so it shows them in configuration order).
        server.route("outpass/getOutpassReasonList") { req ->
            req.requireUser()
            ok(req.state.config.outPassReasons.reversed().map { linkedMapOf("id" to it.id, "name" to it.name) }, "Out-pass reasons")
        }

        // {PAGE_NO, LIMIT, PROPERTY_ID} -> OutPassListResponse, newest first, one page: a student's
        // own passes; every pass of the hostel for its owner and for staff with the out-pass permission.
        server.route("outpass/getOutPasses") { req ->
            val s = req.state
            val user = req.requireUser()
            val property = req.requireProperty(user)
            if (user.role != AppConstants.STUDENT) requireManager(s, user, property)
            val rows = s.outPasses
                .filter { it.propertyId == property.id && !it.deleted && (user.role != AppConstants.STUDENT || it.studentId == user.id) }
                .sortedWith(compareByDescending<OutPass> { it.createdAt }.thenByDescending { it.id })
            val page = req.paged(rows)
            ok(page.map { view(s, it) }, if (rows.isEmpty()) "No out-pass found" else "Out-passes")
        }

        // {OUTPASS_REASON_ID, OUTPASS_REASON_DESC, OUT_DATE_TIME, IN_DATE_TIME, PROPERTY_ID, [OUTPASS_ID]}
        // -> AddOutPassResponse with the saved pass. A student with a bed applies; with OUTPASS_ID
        // they change their own pass while it is under review. Out must be ahead of now, in after out.
        server.route("outpass/addEditOutpass") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            if (s.activeMembership(user.id, property.id)?.bedId == null) {
                throw ApiError(Codes.FORBIDDEN, "You have not been allotted a bed yet, so you cannot apply for an out-pass.")
            }
            val reason = s.config.outPassReason(req.int(AppConstants.OUTPASS_REASON_ID))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select the reason of your out-pass")
            val description = req.require(AppConstants.OUTPASS_REASON_DESC, "the description of your out-pass")
            val outAt = s.parseDate(req.text(AppConstants.OUT_DATE_TIME))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid out date and time")
            val inAt = s.parseDate(req.text(AppConstants.IN_DATE_TIME))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid in date and time")
            checkTimes(s, outAt, inAt)
            val editId = req.int(AppConstants.OUTPASS_ID)
            val pass = if (editId != null) {
                val o = ownPass(s, user, property, editId)
                requireUnderReview(s, o, "edited")
                o.reasonId = reason.id
                o.description = description
                o.outAt = outAt
                o.inAt = inAt
                o.updatedAt = s.now()
                o
            } else {
                s.outPasses.insert { id -> OutPass(id, property.id, user.id, reason.id, description, outAt, inAt, s.now()) }
            }
            val name = user.fullName.ifBlank { user.mobile }
            for (id in managers(s, property)) {
                s.notify(id, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Out-pass request",
                    if (editId != null) "$name changed the out-pass request \"${reason.name}\"."
                    else "$name asked for an out-pass: ${reason.name}.", pass.id, property.id)
            }
            ok(view(s, pass), if (editId != null) "Out-pass updated successfully" else "Out-pass applied successfully")
        }

        // {OUTPASS_ID, PROPERTY_ID} -> CommonResponse. A student withdraws their own pass while it is under review.
        server.route("outpass/deleteOutpass") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val pass = ownPass(s, user, property, req.requireInt(AppConstants.OUTPASS_ID, "out-pass id"))
            requireUnderReview(s, pass, "deleted")
            pass.deleted = true
            pass.updatedAt = s.now()
            ok(null, "Out-pass deleted successfully")
        }

        // {OUTPASS_ID, PROPERTY_ID} -> OutPassDetailResponse: the pass with its student's name,
        // photo, floor and room (its student, the hostel owner, staff with the permission).
        server.route("outpass/getOutpassDetail") { req ->
            val s = req.state
            val user = req.requireUser()
            val property = req.requireProperty(user)
            val pass = if (user.role == AppConstants.STUDENT) {
                ownPass(s, user, property, req.requireInt(AppConstants.OUTPASS_ID, "out-pass id"))
            } else {
                requireManager(s, user, property)
                hostelPass(s, property, req.requireInt(AppConstants.OUTPASS_ID, "out-pass id"))
            }
            ok(view(s, pass), "Out-pass detail")
        }

        // {OUTPASS_ID, OUTPASS_IS_APPROVED (AppConstants.OUTPASS_APPROVED or OUTPASS_REJECTED),
        // PROPERTY_ID} -> CommonResponse. The owner decides a pass under review; an approved pass
        // gets its QR code. The student is told.
        server.route("outpass/approveOrReject") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val pass = hostelPass(s, property, req.requireInt(AppConstants.OUTPASS_ID, "out-pass id"))
            val decision = req.text(AppConstants.OUTPASS_IS_APPROVED)
            if (decision != AppConstants.OUTPASS_APPROVED && decision != AppConstants.OUTPASS_REJECTED) {
                throw ApiError(Codes.BAD_REQUEST, "Please approve or reject the out-pass")
            }
            requireUnderReview(s, pass, "decided")
            pass.status = decision
            pass.decidedBy = user.id
            pass.updatedAt = s.now()
            val approved = decision == AppConstants.OUTPASS_APPROVED
            if (approved) {
                pass.approvedAt = s.now()
                pass.qrCode = "OUTPASS-${pass.id}-${s.newToken()}"
            }
            val word = if (approved) "approved" else "rejected"
            s.notify(pass.studentId, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Out-pass $word",
                "Your out-pass \"${reasonName(s, pass)}\" has been $word.", pass.id, property.id)
            ok(null, "Out-pass $word successfully")
        }

        // {OUTPASS_ID, PROPERTY_ID, OUT_DATE_TIME or IN_DATE_TIME} -> CommonResponse. The owner
        // moves one side of a pass under review; out must stay ahead of now and before in.
        server.route("outpass/editTimeByOwner") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.requireProperty(user)
            val pass = hostelPass(s, property, req.requireInt(AppConstants.OUTPASS_ID, "out-pass id"))
            requireUnderReview(s, pass, "changed")
            val outText = req.text(AppConstants.OUT_DATE_TIME)
            val inText = req.text(AppConstants.IN_DATE_TIME)
            if (outText.isEmpty() && inText.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "Please provide the new out or in time")
            val outAt = if (outText.isEmpty()) pass.outAt
                else s.parseDate(outText) ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid out date and time")
            val inAt = if (inText.isEmpty()) pass.inAt
                else s.parseDate(inText) ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid in date and time")
            if (outText.isNotEmpty() && outAt <= s.now()) throw ApiError(Codes.BAD_REQUEST, "The out time must be later than now")
            if (inAt <= outAt) throw ApiError(Codes.BAD_REQUEST, "The in time must be later than the out time")
            pass.outAt = outAt
            pass.inAt = inAt
            pass.updatedAt = s.now()
            s.notify(pass.studentId, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Out-pass time changed",
                "The hostel changed your out-pass \"${reasonName(s, pass)}\" to ${s.fmt(outAt)} - ${s.fmt(inAt)}.", pass.id, property.id)
            ok(null, "Out-pass time updated successfully")
        }

        // {QR_STRING, PROPERTY_ID} -> OutPassDetailResponse with the new status. Staff with the
        // permission (or the owner) scan a pass of their hostel: approved -> checked out,
        // checked out -> checked in; any other pass is refused.
        server.route("outpass/scanQrCode") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val property = req.requireProperty(user)
            requireManager(s, user, property)
            val code = req.require(AppConstants.QR_STRING, "the QR code")
            val pass = s.outPasses.firstOrNull { it.qrCode == code && it.propertyId == property.id && !it.deleted }
                ?: throw ApiError(Codes.NOT_FOUND, "This QR code is not an out-pass of ${property.name}.")
            val msg = when (statusOf(s, pass)) {
                AppConstants.OUTPASS_APPROVED -> {
                    pass.status = AppConstants.OUTPASS_CHECK_OUT
                    pass.checkedOutAt = s.now()
                    "Checked out successfully"
                }
                AppConstants.OUTPASS_CHECK_OUT -> {
                    pass.status = AppConstants.OUTPASS_CHECK_IN
                    pass.checkedInAt = s.now()
                    "Checked in successfully"
                }
                AppConstants.OUTPASS_EXPIRED -> throw ApiError(Codes.CONFLICT, "This out-pass has expired.")
                AppConstants.OUTPASS_CHECK_IN -> throw ApiError(Codes.CONFLICT, "This out-pass has already been used: the student is checked in.")
                else -> throw ApiError(Codes.CONFLICT, "This out-pass is not approved.")
            }
            pass.updatedAt = s.now()
            s.notify(pass.studentId, AppConstants.NOTIFICATION_TYPE_OUTPASS, "Out-pass scanned",
                "${msg.substringBefore(" successfully")} at ${s.fmt(s.now())}.", pass.id, property.id)
            ok(view(s, pass), msg)
        }
    }

    /**
     * The pass's status now: a pass still under review or approved (not used) when its in time
     * has come is expired from then on.
     */
    fun statusOf(s: State, o: OutPass): String {
        if ((o.status == AppConstants.OUTPASS_UNDER_REVIEW || o.status == AppConstants.OUTPASS_APPROVED) && s.now() >= o.inAt) {
            o.status = AppConstants.OUTPASS_EXPIRED
        }
        return o.status
    }

    /** OutPassListResponse.Data (also the detail, the saved pass and the scan result). */
    fun view(s: State, o: OutPass): Map<String, Any?> {
        val student = s.users[o.studentId]
        val membership = s.memberships.lastOrNull { it.studentId == o.studentId && it.propertyId == o.propertyId && it.bedId != null }
        val room = s.rooms[s.beds[membership?.bedId]?.roomId]
        val status = statusOf(s, o)
        return linkedMapOf(
            "outpass_id" to o.id,
            "student_id" to o.studentId,
            "outpass_reason_id" to o.reasonId,
            "title" to reasonName(s, o),
            "reason_description" to o.description,
            "check_out_time" to s.fmt(o.outAt),
            "check_in_time" to s.fmt(o.inAt),
            "status_id" to status,
            "status_name" to (s.config.outPassStatusNames[status] ?: ""),
            "qr_code" to o.qrCode,
            "first_name" to (student?.firstName ?: ""),
            "middle_name" to (student?.middleName ?: ""),
            "last_name" to (student?.lastName ?: ""),
            "mobile" to (student?.mobile ?: ""),
            "profile_image" to s.fileUrl(student?.profileImage),
            "floor_name" to (s.floors[room?.floorId]?.name ?: ""),
            "room_name" to (room?.name ?: ""),
            "property_name" to (s.properties[o.propertyId]?.name ?: ""),
            "created_at" to s.fmt(o.createdAt),
            "approved_at" to (o.approvedAt?.let { s.fmt(it) } ?: "")
        )
    }

    private fun reasonName(s: State, o: OutPass): String = s.config.outPassReason(o.reasonId)?.name ?: ""

    private fun checkTimes(s: State, outAt: Long, inAt: Long) {
        if (outAt <= s.now()) throw ApiError(Codes.BAD_REQUEST, "The out time must be later than now")
        if (inAt <= outAt) throw ApiError(Codes.BAD_REQUEST, "The in time must be later than the out time")
    }

    private fun requireUnderReview(s: State, o: OutPass, doing: String) {
        val status = statusOf(s, o)
        if (status != AppConstants.OUTPASS_UNDER_REVIEW) {
            throw ApiError(Codes.CONFLICT, "This out-pass is ${s.config.outPassStatusNames[status]?.lowercase() ?: "no longer under review"}, so it cannot be $doing.")
        }
    }

    /** The hostel's owner, or staff of it holding the out-pass permission. */
    private fun requireManager(s: State, user: User, property: Property) {
        if (AppConstants.PERMISSION_OUTPASS !in s.permissionsOf(user, property)) {
            throw ApiError(Codes.FORBIDDEN, "You are not allowed to manage out-passes.")
        }
    }

    /** The users told about a new or changed request: the owner and staff with the permission. */
    private fun managers(s: State, property: Property): List<Int> =
        listOf(property.ownerId) + s.staffOf(property.id).map { it.userId }
            .filter { id -> s.users[id]?.let { AppConstants.PERMISSION_OUTPASS in s.permissionsOf(it, property) } == true }

    private fun ownPass(s: State, user: User, property: Property, id: Int): OutPass =
        s.outPasses[id]?.takeIf { it.studentId == user.id && it.propertyId == property.id && !it.deleted }
            ?: throw ApiError(Codes.NOT_FOUND, "Out-pass not found")

    private fun hostelPass(s: State, property: Property, id: Int): OutPass =
        s.outPasses[id]?.takeIf { it.propertyId == property.id && !it.deleted }
            ?: throw ApiError(Codes.NOT_FOUND, "Out-pass not found")
}
