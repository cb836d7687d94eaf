// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// complaint/*: a student raises complaints in the hostel they live in (and edits or deletes them
// while open), the owner assigns them to a staff member, staff resolve them, the student reopens
// a resolved one. Status ids are AppConstants.open / assigned / resolved / reOpened.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object ComplaintRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {} -> ComplainTypeListResponse: the complaint types (configuration).
        server.route("complaint/complaintTypeList") { req ->
            ok(req.state.config.complaintTypes.map { linkedMapOf("id" to it.id, "name" to it.name) }, "Complaint types")
        }

        // {VERSION} -> ComplainStatusListResponse: the complaint statuses (configuration).
        server.route("complaint/complaintStatusList") { req ->
            ok(req.state.config.complaintStatusNames.map { (id, name) -> linkedMapOf("id" to id, "name" to name) }, "Complaint statuses")
        }

        // {PROPERTY_ID} -> ComplaintListResponse, newest first: a student's own complaints, all of
        // the owner's hostel, or those assigned to the staff member.
        server.route("complaint/complaintList") { req ->
            val s = req.state
            val user = req.requireUser()
            val property = req.requireProperty(user)
            val rows = s.complaints.filter { c ->
                c.propertyId == property.id && !c.deleted && when (user.role) {
                    AppConstants.STUDENT -> c.studentId == user.id
                    AppConstants.STAFF -> c.assignedStaffId == user.id
                    else -> true
                }
            }.sortedWith(compareByDescending<Complaint> { it.createdAt }.thenByDescending { it.id })
            ok(rows.map { item(s, it) }, if (rows.isEmpty()) "No complaints found" else "Complaints")
        }

        // {COMPLAINT_ID, PROPERTY_ID} -> ComplaintDetailResponse.
        server.route("complaint/getComplaintDetail") { req ->
            val s = req.state
            val user = req.requireUser()
            ok(detail(s, find(req, user)), "Complaint detail")
        }

        // Multipart {COMPLAINT_TYPE, COMPLAINT_TITLE, COMPLAINT_DESCRIPTION, PROPERTY_ID,
        // [COMPLAINT_ID, COMPLAINT_IMAGE_EXISTING], [file COMPLAINT_IMAGE]} -> AddUpdateComplaintResponse.
        // The title is kept only for the AppConstants.OTHERS type. On edit (open complaints only) a
        // new file replaces the picture (an empty one changes nothing); without a file part, a blank
        // COMPLAINT_IMAGE_EXISTING removes it.
        server.route("complaint/addEditComplaint") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            if (s.activeMembership(user.id, property.id)?.bedId == null)
                throw ApiError(Codes.FORBIDDEN, "You can raise a complaint once a bed is allotted to you.")
            val type = s.config.complaintType(req.int(AppConstants.COMPLAINT_TYPE))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select a complaint type")
            val title = if (type.name == AppConstants.OTHERS) req.require(AppConstants.COMPLAINT_TITLE, "the complaint title") else ""
            val description = req.require(AppConstants.COMPLAINT_DESCRIPTION, "the complaint description")
            val part = req.files[AppConstants.COMPLAINT_IMAGE]
            val upload = part?.takeIf { it.bytes.isNotEmpty() }
            val editing = req.text(AppConstants.COMPLAINT_ID).isNotEmpty()
            val c = if (editing) {
                val c = find(req, user)
                if (c.statusId != AppConstants.open) throw ApiError(Codes.CONFLICT, "Only an open complaint can be edited.")
                if (part == null && req.text(AppConstants.COMPLAINT_IMAGE_EXISTING).isEmpty()) c.attachment = null
                c.typeId = type.id
                c.title = title
                c.description = description
                c.updatedAt = s.now()
                c
            } else {
                s.complaints.insert { id -> Complaint(id, property.id, user.id, type.id, title, description, s.now()) }
            }
            if (upload != null) c.attachment = s.storeFile(upload)
            if (!editing) notifyAll(s, c, listOf(property.ownerId), "New complaint",
                "${user.fullName.ifBlank { user.mobile }} raised a complaint: ${titleOf(s, c)}")
            ok(item(s, c), if (editing) "Complaint updated successfully" else "Complaint added successfully")
        }

        // {COMPLAINT_ID, PROPERTY_ID} -> ComplaintListResponse (code, msg). Own open complaints only.
        server.route("complaint/deleteComplaint") { req ->
            val c = find(req, req.requireUser(AppConstants.STUDENT))
            if (c.statusId != AppConstants.open) throw ApiError(Codes.CONFLICT, "Only an open complaint can be deleted.")
            c.deleted = true
            c.updatedAt = req.state.now()
            ok(null, "Complaint deleted successfully")
        }

        // {COMPLAINT_ID, STAFF_ID, PROPERTY_ID} -> CommonResponse. The owner hands an open or
        // reopened complaint to a staff member of the hostel.
        server.route("complaint/assignComplaint") { req ->
            val s = req.state
            val c = find(req, req.requireUser(AppConstants.OWNER))
            val staffId = req.requireInt(AppConstants.STAFF_ID, "staff member")
            val staff = s.users[staffId]?.takeIf { s.staffJob(staffId, c.propertyId) != null && !it.deleted }
                ?: throw ApiError(Codes.NOT_FOUND, "This staff member does not work in this hostel.")
            if (c.statusId != AppConstants.open && c.statusId != AppConstants.reOpened)
                throw ApiError(Codes.CONFLICT, "This complaint is already ${statusName(s, c).lowercase()}.")
            c.statusId = AppConstants.assigned
            c.assignedStaffId = staff.id
            c.updatedAt = s.now()
            notifyAll(s, c, listOf(staff.id), "Complaint assigned", "A complaint was assigned to you: ${titleOf(s, c)}")
            notifyAll(s, c, listOf(c.studentId), "Complaint assigned",
                "Your complaint \"${titleOf(s, c)}\" was assigned to ${staff.fullName.ifBlank { staff.mobile }}")
            ok(null, "Complaint assigned successfully")
        }

        // {COMPLAINT_ID, PROPERTY_ID} -> ComplaintDetailResponse (code, msg). Staff resolve any
        // complaint of their hostel that is not resolved yet.
        server.route("complaint/resolveComplaint") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STAFF)
            val c = find(req, user)
            if (c.statusId == AppConstants.resolved) throw ApiError(Codes.CONFLICT, "This complaint is already resolved.")
            c.statusId = AppConstants.resolved
            c.resolvedBy = user.id
            c.updatedAt = s.now()
            val owner = s.properties[c.propertyId]?.ownerId
            notifyAll(s, c, listOfNotNull(c.studentId, owner), "Complaint resolved", "The complaint \"${titleOf(s, c)}\" was resolved.")
            ok(detail(s, c), "Complaint resolved successfully")
        }

        // {COMPLAINT_ID, PROPERTY_ID} -> ComplaintDetailResponse (code, msg). The student reopens
        // their own resolved complaint; it keeps its staff member.
        server.route("complaint/reopenComplaint") { req ->
            val s = req.state
            val c = find(req, req.requireUser(AppConstants.STUDENT))
            if (c.statusId != AppConstants.resolved) throw ApiError(Codes.CONFLICT, "Only a resolved complaint can be reopened.")
            c.statusId = AppConstants.reOpened
            c.updatedAt = s.now()
            val owner = s.properties[c.propertyId]?.ownerId
            notifyAll(s, c, listOfNotNull(owner, c.assignedStaffId), "Complaint reopened", "The complaint \"${titleOf(s, c)}\" was reopened.")
            ok(detail(s, c), "Complaint reopened successfully")
        }
    }

    /** COMPLAINT_ID in the hostel [user] works in, when the user may see it: its student, the owner, the hostel's staff. */
    private fun find(req: Request, user: User): Complaint {
        val property = req.requireProperty(user)
        val c = req.state.complaints[req.requireInt(AppConstants.COMPLAINT_ID, "complaint id")]
        if (c == null || c.deleted || c.propertyId != property.id || (user.role == AppConstants.STUDENT && c.studentId != user.id))
            throw ApiError(Codes.NOT_FOUND, "Complaint not found")
        return c
    }

    private fun titleOf(s: State, c: Complaint): String = c.title.ifBlank { s.config.complaintType(c.typeId)?.name ?: "Complaint" }

    private fun statusName(s: State, c: Complaint): String = s.config.complaintStatusNames[c.statusId] ?: ""

    private fun notifyAll(s: State, c: Complaint, userIds: List<Int>, title: String, message: String) {
        for (id in userIds.distinct()) s.notify(id, AppConstants.NOTIFICATION_TYPE_COMPLAINT, title, message, c.id, c.propertyId)
    }

    /** The fields ComplaintListResponse.Data and ComplaintDetailResponse.Data share; ids of the student's bed added by the callers. */
    private fun common(s: State, c: Complaint): LinkedHashMap<String, Any?> {
        val student = s.users[c.studentId]
        val property = s.properties[c.propertyId]
        return linkedMapOf(
            "id" to c.id,
            "person_id" to c.studentId,
            "complaints_area_id" to c.typeId,
            "complaints_area" to (s.config.complaintType(c.typeId)?.name ?: ""),
            "complaints_status_id" to c.statusId,
            "complaints_status" to statusName(s, c),
            "title" to titleOf(s, c),
            "description" to c.description,
            "attachment" to (c.attachment ?: ""),
            "attachment_link" to s.fileUrl(c.attachment),
            "owner_or_staff_attachment" to (c.resolutionAttachment ?: ""),
            "owner_or_staff_attachment_link" to s.fileUrl(c.resolutionAttachment),
            "first_name" to (student?.firstName ?: ""),
            "middle_name" to (student?.middleName ?: ""),
            "last_name" to (student?.lastName ?: ""),
            "profile_image" to s.fileUrl(student?.profileImage),
            "property_id" to c.propertyId.toString(),
            "property" to (property?.name ?: ""),
            "property_name" to (property?.name ?: ""),
            "update_at" to s.fmt(c.updatedAt)
        )
    }

    /** The student's bed, room and floor in the complaint's hostel. */
    private fun place(s: State, c: Complaint): Triple<Bed?, Room?, Floor?> {
        val bed = s.beds[s.activeMembership(c.studentId, c.propertyId)?.bedId]
        val room = s.rooms[bed?.roomId]
        return Triple(bed, room, s.floors[room?.floorId])
    }

    /** ComplaintListResponse.Data (its bed, room and floor ids are Strings). */
    fun item(s: State, c: Complaint): Map<String, Any?> {
        val (bed, room, floor) = place(s, c)
        return common(s, c).apply {
            put("bed_id", bed?.id?.toString() ?: "")
            put("bed_name", bed?.name ?: "")
            put("room_id", room?.id?.toString() ?: "")
            put("room_name", room?.name ?: "")
            put("floor_id", floor?.id?.toString() ?: "")
            put("floor_name", floor?.name ?: "")
        }
    }

    /** ComplaintDetailResponse.Data (Int bed, room and floor ids) with the assigned staff member. */
    fun detail(s: State, c: Complaint): Map<String, Any?> {
        val (bed, room, floor) = place(s, c)
        val staff = s.users[c.assignedStaffId]
        return common(s, c).apply {
            put("bed_id", bed?.id ?: 0)
            put("bed_name", bed?.name ?: "")
            put("room_id", room?.id ?: 0)
            put("room_name", room?.name ?: "")
            put("floor_id", floor?.id ?: 0)
            put("floor_name", floor?.name ?: "")
            put("assigned_staff_id", staff?.id?.toString() ?: "")
            put("assigned_staff_name", staff?.let { it.fullName.ifBlank { it.mobile } } ?: "")
            put("assigned_staff_number", staff?.mobile ?: "")
        }
    }
}
