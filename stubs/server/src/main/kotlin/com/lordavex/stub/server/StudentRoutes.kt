// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// The student's own side: the profile form (user/updateStudentProfile) and choosing a hostel
// (student/getHostelList, student/selectHostelByGuestStudent). Admission onto a bed is the
// owner's student/addstudent; a student only asks to join.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object StudentRoutes : RouteGroup {

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    override fun register(server: StubServer) {
        // Multipart {firstName, middleName, lastName, dob, email, gender, address, occupation,
        // occupationTitle, occupationAddress, propertyid, guardian_*} + files updateProfileImage,
        // kycAttachment -> StudentStaffProfileResponse. Fills the profile; a hostel id (the one
        // picked while registering) becomes a request to join it.
        server.route("user/updateStudentProfile") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val first = req.require(AppConstants.firstName, "your first name")
            val email = req.require(AppConstants.EMAIL, "your email")
            if (!EMAIL.matches(email)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid email")
            val dob = req.text(AppConstants.dob)
            val dobAt = if (dob.isEmpty()) null else s.parseDate(dob)
                ?: throw ApiError(Codes.BAD_REQUEST, "Please enter a valid date of birth")
            val hostel = req.int(AppConstants.PROPERTYID)?.let { id ->
                s.properties[id]?.takeIf { !it.deleted } ?: throw ApiError(Codes.NOT_FOUND, "Hostel not found")
            }
            val wasFilled = user.profileFilled
            user.firstName = first
            user.middleName = req.text(AppConstants.middleName)
            user.lastName = req.text(AppConstants.lastName)
            user.email = email
            user.dob = s.fmtDate(dobAt)
            user.gender = req.int(AppConstants.GENDER) ?: user.gender
            user.address = req.text(AppConstants.ADDRESS)
            user.occupation = req.int(AppConstants.OCCUPATION) ?: user.occupation
            user.occupationTitle = req.text(AppConstants.occupationTitle)
            user.occupationAddress = req.text(AppConstants.occupationAddress)
            user.guardianName = req.text(AppConstants.GUARDIAN_NAME)
            user.guardianRelation = req.text(AppConstants.GUARDIAN_RELATION)
            user.guardianContact = req.text(AppConstants.GUARDIAN_CONTECT_NUMBER)
            user.guardianEmail = req.text(AppConstants.GUARDIAN_CONTECT_EMAIL)
            // An empty part (a camera left without a picture) keeps the stored image.
            req.files[AppConstants.updateProfileImage]?.takeIf { it.bytes.isNotEmpty() }?.let { user.profileImage = s.storeFile(it) }
            req.files[AppConstants.kycAttachment]?.takeIf { it.bytes.isNotEmpty() }?.let { user.kycAttachment = s.storeFile(it) }
            user.profileFilled = true
            if (hostel != null && s.activeMembership(user.id, hostel.id) == null) requestToJoin(s, user, hostel)
            ok(profile(s, user, req.property(user)), if (wasFilled) "Profile updated successfully" else "Profile registered successfully")
        }

        // {PAGE_NO, LIMIT, SEARCHHOSTEL} -> HostelListDataResponse: hostels whose name or address
        // holds the search text, one page.
        server.route("student/getHostelList") { req ->
            val s = req.state
            req.requireUser()
            val search = req.text(AppConstants.SEARCHHOSTEL).lowercase()
            val rows = s.properties.filter { !it.deleted }
                .filter { search.isEmpty() || it.name.lowercase().contains(search) || it.address.lowercase().contains(search) }
            ok(req.paged(rows).map { p ->
                linkedMapOf("id" to p.id, "name" to p.name, "address" to p.address, "type" to (s.config.propertyType(p.typeId)?.name ?: ""))
            }, if (rows.isEmpty()) "No hostels found" else "Hostels")
        }

        // {PROPERTY_ID} -> HostelListResponse {selectedHostelId, message}: asks to join the hostel
        // (a guest request the owner is notified of), replacing an earlier request.
        server.route("student/selectHostelByGuestStudent") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val hostel = s.properties[req.requireInt(AppConstants.PROPERTY_ID, "hostel")]?.takeIf { !it.deleted }
                ?: throw ApiError(Codes.NOT_FOUND, "Hostel not found")
            if (s.activeMembership(user.id, hostel.id) != null) throw ApiError(Codes.CONFLICT, "You are already enrolled in ${hostel.name}.")
            requestToJoin(s, user, hostel)
            val message = "Your request to join ${hostel.name} is pending. " +
                "The hostel owner will admit you soon, or you can choose another hostel."
            ok(linkedMapOf("selectedHostelId" to hostel.id.toString(), "message" to message),
                "Your request has been sent to ${hostel.name}.")
        }
    }

    /**
     * [user]'s pending request to join [hostel]: an earlier request for another hostel is
     * replaced (LEFT); the owner gets a NOTIFICATION_TYPE_HOSTEL notification whose related id is
     * the student's id. Asking again for the same hostel changes nothing.
     */
    fun requestToJoin(s: State, user: User, hostel: Property): Membership {
        val pending = s.pendingRequest(user.id)
        if (pending != null && pending.propertyId == hostel.id) return pending
        s.memberships.filter { it.studentId == user.id && it.status == MembershipStatus.REQUESTED }.forEach {
            it.status = MembershipStatus.LEFT
            it.updatedAt = s.now()
        }
        val request = s.memberships.insert { id -> Membership(id, hostel.id, user.id, MembershipStatus.REQUESTED, s.now()) }
        val name = user.fullName.ifBlank { user.mobile }
        s.notify(hostel.ownerId, AppConstants.NOTIFICATION_TYPE_HOSTEL, "New hostel request",
            "$name wants to join ${hostel.name}.", user.id, hostel.id)
        return request
    }

    /** StudentStaffProfileResponse.Data for [user] ([property]: their hostel, for the deposit). */
    fun profile(s: State, user: User, property: Property?): Map<String, Any?> {
        val membership = property?.let { s.activeMembership(user.id, it.id) }
        return linkedMapOf(
            "id" to user.id,
            "first_name" to user.firstName,
            "middle_name" to user.middleName,
            "last_name" to user.lastName,
            "dob" to user.dob,
            "gender" to (if (user.gender == 0) "" else user.gender.toString()),
            "email" to user.email,
            "mobile" to user.mobile,
            "address" to user.address,
            "occupation" to (if (user.occupation == 0) "" else user.occupation.toString()),
            "occupation_title" to user.occupationTitle,
            "occupation_address" to user.occupationAddress,
            "profile_image" to s.fileUrl(user.profileImage),
            "attachment_name" to s.fileUrl(user.kycAttachment),
            "is_profile_filled" to Views.flag(user.profileFilled),
            "security_deposit" to (membership?.let { Views.money(it.securityDeposit) } ?: "0"), // the form shows it as a number
            "guardian_name" to user.guardianName,
            "guardian_relation" to user.guardianRelation,
            "guardian_contact_no" to user.guardianContact,
            "guardian_email" to user.guardianEmail
        )
    }
}
