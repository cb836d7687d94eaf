// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// staff/*: the owner's staff (StaffListActivity, AddStaffActivty, StaffDialogClass) and the
// staff roles with their permissions. A staff member is a STAFF account (User) with a
// StaffMember job in the hostel; user/userLoginRegister lets that phone log in as staff.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object StaffRoutes : RouteGroup {

    private val PHONE = Regex("\\d{10,15}")
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    /** How the roles dialog names each AppConstants.PERMISSION_* value. */
    private val permissionNames = linkedMapOf(
        AppConstants.PERMISSION_COMPLAINTS to "Complaints",
        AppConstants.PERMISSION_OUTPASS to "Out-passes",
        AppConstants.PERMISSION_POLLS to "Polls",
        AppConstants.PERMISSION_ADD_POLL to "Create polls"
    )

    override fun register(server: StubServer) {
        // {} -> StaffRoleResponse: the roles (configuration).
        server.route("staff/getStaffRole") { req ->
            req.requireUser()
            ok(req.state.config.staffRoles.map { linkedMapOf("id" to it.id, "display_name" to it.displayName) }, "Staff roles")
        }

        // {} -> StaffDialogRolesResponse: the roles with the names of their permissions.
        server.route("staff/getStaffRoleWithPermissions") { req ->
            req.requireUser()
            ok(req.state.config.staffRoles.map { r ->
                linkedMapOf("id" to r.id, "display_name" to r.displayName, "permissions" to r.permissions.map { permissionNames[it] ?: it })
            }, "Staff roles")
        }

        // {PROPERTY_ID, IS_WARDON} -> StaffMemberListResponse, in the order added. IS_WARDON "1"
        // (the staff screen) lists everyone; otherwise (assigning a complaint) only the staff whose
        // role handles complaints.
        server.route("staff/staffMembersList") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val everyone = req.text(AppConstants.IS_WARDON) == "1"
            val rows = s.staffOf(p.id).filter {
                everyone || AppConstants.PERMISSION_COMPLAINTS in (s.config.staffRole(it.roleId)?.permissions ?: emptyList())
            }
            ok(rows.map { staff(s, it) }, if (rows.isEmpty()) "No staff members added yet" else "Staff members")
        }

        // Multipart {FIRST_NAME, LAST_NAME, EMAIL, MOBILE, ADDRESS, STAFF_ROLE_TYPE (role id),
        // PROPERTY_ID, USER_ID (edit only)} + optional file PROFILE_IMAGE -> AddNewStaffResponse.
        server.route("staff/addEditStaffMember") { req ->
            val s = req.state
            val owner = req.requireUser(AppConstants.OWNER)
            val p = req.requireProperty(owner)
            val first = req.require(AppConstants.FIRST_NAME, "the staff member's first name")
            val mobile = req.require(AppConstants.MOBILE, "the staff member's mobile number").replace(" ", "")
            if (!PHONE.matches(mobile)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid mobile number")
            val email = req.text(AppConstants.EMAIL)
            if (email.isNotEmpty() && !EMAIL.matches(email)) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid email")
            val role = s.config.staffRole(req.int(AppConstants.STAFF_ROLE_TYPE))
                ?: throw ApiError(Codes.BAD_REQUEST, "Please select the staff role")
            val editId = req.int(AppConstants.USER_ID)
            val job = if (editId != null) {
                s.staffJob(editId, p.id) ?: throw ApiError(Codes.NOT_FOUND, "This staff member is not in ${p.name}")
            } else null
            val other = s.users.firstOrNull {
                it.mobile == mobile && it.role != AppConstants.STUDENT && !it.deleted && it.id != job?.userId
            }
            when {
                other == null -> Unit
                job != null -> throw ApiError(Codes.CONFLICT, "$mobile belongs to another account")
                other.role == AppConstants.OWNER && s.ownedProperties(other.id).isNotEmpty() ->
                    throw ApiError(Codes.CONFLICT, "$mobile belongs to a hostel owner")
                s.staffJob(other.id, p.id) != null -> throw ApiError(Codes.CONFLICT, "$mobile is already a staff member of ${p.name}")
            }
            // A new number gets a staff account; a staff member of another hostel (or an owner
            // account that never registered a hostel) is taken on as it is.
            val u = s.users[job?.userId] ?: other?.also { it.role = AppConstants.STAFF } ?: s.newUser(mobile, AppConstants.STAFF)
            u.mobile = mobile
            u.firstName = first
            u.lastName = req.text(AppConstants.LAST_NAME)
            u.email = email
            u.address = req.text(AppConstants.ADDRESS)
            req.files[AppConstants.PROFILE_IMAGE]?.let { u.profileImage = s.storeFile(it) }
            val saved = job ?: s.staffMembers.insert { id -> StaffMember(id, p.id, u.id, role.id, owner.id, s.now()) }
            saved.roleId = role.id
            ok(staff(s, saved), if (job == null) "${u.fullName} has been added as ${role.displayName}" else "${u.fullName}'s details have been updated")
        }

        // {USER_ID, PROPERTY_ID} -> CommonResponse: the staff member no longer works in the hostel.
        server.route("staff/deleteStaffMember") { req ->
            val s = req.state
            val p = req.requireProperty(req.requireUser(AppConstants.OWNER))
            val job = s.staffJob(req.requireInt(AppConstants.USER_ID, "staff member"), p.id)
                ?: throw ApiError(Codes.NOT_FOUND, "This staff member is not in ${p.name}")
            job.deleted = true
            ok(null, "${s.users[job.userId]?.fullName ?: "The staff member"} has been removed from ${p.name}")
        }
    }

    /** StaffMemberListResponse.Data: the app's staff id is the staff's User id. */
    fun staff(s: State, job: StaffMember): Map<String, Any?> {
        val u = s.users[job.userId]!!
        return linkedMapOf(
            "id" to u.id,
            "first_name" to u.firstName,
            "last_name" to u.lastName,
            "full_name" to u.fullName,
            "mobile" to u.mobile,
            "email" to u.email,
            "address" to u.address,
            "profile_image" to s.fileUrl(u.profileImage),
            "role_id" to job.roleId,
            "staff_role_type" to (s.config.staffRole(job.roleId)?.displayName ?: "")
        )
    }
}
