// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// user/updateOwnerOrStaffProfile: the profile form of owners (OwnerProfileActivity) and staff
// (StaffProfileActivity). An owner's first save also registers their first hostel, which starts
// its free trial (State.planStatus counts it from the hostel's creation).
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object OwnerRoutes : RouteGroup {

    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    override fun register(server: StubServer) {
        // Multipart {firstName, lastName, dob, email, gender, address (staff), property_name,
        // property_address, hostel_type (owner)} + optional file updateProfileImage ->
        // OwnerProfileResponse for the hostel the user works in.
        server.route("user/updateOwnerOrStaffProfile") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val firstName = req.require(AppConstants.firstName, "your first name")
            val email = req.text(AppConstants.EMAIL)
            if (email.isNotEmpty() && !EMAIL.matches(email)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid email")
            val dobText = req.text(AppConstants.dob)
            val dob = if (dobText.isEmpty()) null else s.parseDate(dobText)
                ?: throw ApiError(Codes.BAD_REQUEST, "Please enter a valid date of birth")
            var property = req.property(user)
            if (user.role == AppConstants.OWNER && property == null) {
                val name = req.require(AppConstants.PROPERTY_NAME, "your hostel name")
                val address = req.require(AppConstants.PROPERTY_ADDRESS, "your hostel address")
                val type = s.config.propertyType(req.int(AppConstants.HOSTEL_TYPE))?.id
                    ?: throw ApiError(Codes.BAD_REQUEST, "Please select hostel type")
                property = s.properties.insert { id -> Property(id, user.id, name, address, type, true, s.now()) }
                user.selectedPropertyId = property.id
            }
            user.firstName = firstName
            user.lastName = req.text(AppConstants.lastName)
            user.email = email
            user.dob = s.fmtDate(dob)
            user.gender = req.int(AppConstants.GENDER)?.takeIf { it == AppConstants.MALE || it == AppConstants.FEMALE } ?: user.gender
            if (req[AppConstants.ADDRESS] != null) user.address = req.text(AppConstants.ADDRESS)
            req.files[AppConstants.updateProfileImage]?.let { user.profileImage = s.storeFile(it) }
            val first = !user.profileFilled
            user.profileFilled = true
            ok(UserRoutes.ownerOrStaffProfile(s, user, property), if (first) "Your profile has been registered" else "Your profile has been updated")
        }
    }
}
