// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// user/*: login by phone and OTP, sessions, the session's user data, the first load of each
// role's profile form, and the property types the owner form offers.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object UserRoutes : RouteGroup {

    private val PHONE = Regex("\\d{10,15}")

    override fun register(server: StubServer) {
        // {USERPHONE, DEVICE_TYPE, ISSTUDENT} -> LoginResponse {mobile}. Finds or creates the
        // account: ISSTUDENT "1" = student; "2" = staff when an owner has added the phone as staff,
        // else owner. A fresh 4-digit OTP is stored for the phone; only the SMS carries it.
        server.route("user/userLoginRegister") { req ->
            val s = req.state
            val phone = phoneOf(req)
            val isStudent = req.text(AppConstants.ISSTUDENT)
            val user = when (isStudent) {
                "1" -> s.studentByPhone(phone) ?: s.newUser(phone, AppConstants.STUDENT)
                "2" -> s.staffByPhone(phone) ?: s.ownerByPhone(phone) ?: s.newUser(phone, AppConstants.OWNER)
                else -> throw ApiError(Codes.BAD_REQUEST, "Please choose Student or Owner/Staff")
            }
            if (user.deviceType.isEmpty()) user.deviceType = req.text(AppConstants.DEVICE_TYPE)
            issueOtp(s, phone, user, isStudent)
        }

        // {USERPHONE, OTP, ISSTUDENT, DEVICE_TYPE} -> LoginResponse; a new OTP is stored for the
        // account the last login resolved to.
        server.route("user/resendOtp") { req ->
            val s = req.state
            val phone = phoneOf(req)
            val last = s.otps[phone]
                ?: throw ApiError(Codes.NOT_FOUND, "No OTP was requested for this number. Please login again.")
            val user = s.users[last.userId]?.takeIf { !it.deleted }
                ?: throw ApiError(Codes.NOT_FOUND, "No account found for this number. Please login again.")
            issueOtp(s, phone, user, last.isStudent, "OTP has been resent to your mobile number")
        }

        // {DEVICE_ID, DEVICE_TYPE, USERPHONE, OTP, ISSTUDENT, DEVICE_TOKEN} -> OtpVerifyResponse.
        // Opens a session for the account the phone's last OTP was issued to when OTP is that
        // code; refuses when no OTP was issued for the phone or the code differs.
        server.route("user/verify") { req ->
            val s = req.state
            val phone = phoneOf(req)
            val issue = s.otps[phone]
                ?: throw ApiError(Codes.UNAUTHORIZED, "No OTP was requested for this number. Please login again.")
            if (req.text(AppConstants.OTP) != issue.otp.toString()) throw ApiError(Codes.UNAUTHORIZED, "Please enter a valid OTP")
            val user = s.users[issue.userId]?.takeIf { !it.deleted }
                ?: throw ApiError(Codes.NOT_FOUND, "No account found for this number. Please login again.")
            s.otps.remove(phone)
            user.deviceId = req.text(AppConstants.DEVICE_ID)
            user.deviceToken = req.text(AppConstants.DEVICE_TOKEN)
            req.text(AppConstants.DEVICE_TYPE).takeIf { it.isNotEmpty() }?.let { user.deviceType = it }
            val session = s.createSession(user, user.deviceId)
            ok(Views.userData(s, user, session.token, null), "Login successful")
        }

        // {PROPERTY_ID} + Authorization -> OtpVerifyResponse for the session's user.
        server.route("user/getUserdetails") { req ->
            val user = req.requireUser()
            ok(Views.userData(req.state, user, req.token!!, req.propertyIdParam), "User details")
        }

        // {} + Authorization -> CommonResponse. Ends the session (a session already gone counts as logged out).
        server.route("user/getLogout") { req ->
            val s = req.state
            val session = s.endSession(req.token)
            val user = s.users[session?.userId]
            if (user != null && s.sessions.values.none { it.userId == user.id }) user.deviceToken = ""
            ok(null, "You have been logged out successfully")
        }

        // {PROPERTY_ID} + Authorization (student) -> StudentStaffProfileResponse.
        server.route("user/getStudentProfile") { req ->
            val user = req.requireUser(AppConstants.STUDENT)
            ok(StudentRoutes.profile(req.state, user, req.property(user)), "Profile details")
        }

        // {PROPERTY_ID} + Authorization (owner or staff) -> OwnerProfileResponse.
        server.route("user/getOwnerOrStaffProfile") { req ->
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            ok(ownerOrStaffProfile(req.state, user, req.property(user)), "Profile details")
        }

        // {PROPERTY_ID} -> HostelTypeResponse: the property types (configuration).
        server.route("user/getPropertyTypes") { req ->
            ok(req.state.config.propertyTypes.map { linkedMapOf("id" to it.id, "name" to it.name) }, "Property types")
        }
    }

    /** OwnerProfileResponse.Data for [user] working in [property] (also what the profile update answers). */
    fun ownerOrStaffProfile(s: State, user: User, property: Property?): Map<String, Any?> {
        val plan = if (property != null || user.role == AppConstants.OWNER) s.planStatus(property) else PlanStatus(0, 0, 0, 0, null)
        val registered = if (user.role == AppConstants.OWNER) property != null && plan.isActive == 1 else property != null
        val out = linkedMapOf<String, Any?>(
            "id" to user.id,
            "role" to user.role,
            "first_name" to user.firstName,
            "last_name" to user.lastName,
            "dob" to user.dob,
            "gender" to (if (user.gender == 0) "" else user.gender.toString()),
            "email" to user.email,
            "mobile" to user.mobile,
            "address" to user.address,
            "profile_image" to s.fileUrl(user.profileImage),
            "is_profile_filled" to Views.flag(user.profileFilled),
            "is_registered" to Views.flag(registered),
            "pemission" to s.permissionsOf(user, property),
            "isSubscribed" to plan.isSubscribed,
            "isSubscriptionActive" to plan.isActive,
            "isNeedToExpireWarning" to plan.needsExpireWarning,
            "remainingDays" to plan.remainingDays.toString()
        )
        if (property != null) {
            out["hostel"] = linkedMapOf(
                "id" to property.id,
                "name" to property.name,
                "address" to property.address,
                "hostel_type_id" to property.typeId,
                "type_id" to property.typeId,
                "is_primary_property" to Views.flag(property.isPrimary)
            )
        }
        return out
    }

    private fun phoneOf(req: Request): String {
        val phone = req.require(AppConstants.USERPHONE, "your mobile number").replace(" ", "")
        if (!PHONE.matches(phone)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid mobile number")
        return phone
    }

    private fun issueOtp(s: State, phone: String, user: User, isStudent: String, msg: String = "OTP has been sent to your mobile number"): Reply {
        val otp = s.newOtp()
        s.otps[phone] = OtpIssue(phone, user.id, otp, isStudent, s.now())
        return ok(linkedMapOf("mobile" to phone), msg)
    }
}
