// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// dashboard/*: the home screen of each role, computed from the hostel the user works in.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object DashboardRoutes : RouteGroup {

    /** How many of the staff member's own expenses the staff dashboard lists. */
    const val STAFF_RECENT_EXPENSES = 5

    private val newestFirst = compareByDescending<Entity> { createdAtOf(it) }.thenByDescending { it.id }

    override fun register(server: StubServer) {
        // {PROPERTY_ID} -> StudentDashboardResponse: hostel-mates, banners, the student's latest
        // complaint and out-pass, the hostel's latest poll. Cards are empty objects when there is none.
        server.route("dashboard/getStudentDashboard") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.property(user)
            val friends = if (property == null) emptyList() else s.residents(property.id)
                .filter { it.studentId != user.id }
                .mapNotNull { s.users[it.studentId] }
                .map { friend ->
                    val conversation = s.conversations.firstOrNull { it.has(user.id) && it.has(friend.id) }
                    linkedMapOf<String, Any?>(
                        "id" to friend.id,
                        "full_name" to friend.fullName.ifBlank { friend.mobile },
                        "profile_image" to s.fileUrl(friend.profileImage),
                        "conversation_id" to (conversation?.id?.toString() ?: "") // "" (never null): the chat screen reads it with !!
                    )
                }
            val data = linkedMapOf<String, Any?>(
                "myFriendsList" to friends,
                "bannerList" to s.config.banners.map {
                    linkedMapOf("banner_image" to s.baseUrl + "banners/${it.id}.png", "url" to it.url)
                },
                "recentComplaint" to Views.complaintCard(s, property?.let { p ->
                    latest(s.complaints.filter { it.propertyId == p.id && it.studentId == user.id && !it.deleted })
                }),
                "recentOutpass" to Views.outPassCard(s, property?.let { p ->
                    latest(s.outPasses.filter { it.propertyId == p.id && it.studentId == user.id && !it.deleted })
                }),
                "recent_poll" to property?.let { p -> latestPoll(s, p) }?.let { Views.poll(s, it, user) }
            )
            ok(data, "Dashboard")
        }

        // {PROPERTY_ID} -> OwnerDashboardResponse: staff strip, the hostel's latest complaint,
        // out-pass and poll.
        server.route("dashboard/getOwnerDashboard") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val property = req.property(user)
            val data = linkedMapOf<String, Any?>(
                "myStaffList" to (property?.let { s.staffOf(it.id) } ?: emptyList()).map { m ->
                    linkedMapOf("id" to m.userId, "profile_image" to s.fileUrl(s.users[m.userId]?.profileImage))
                },
                "recentComplaint" to Views.complaintCard(s, property?.let { p ->
                    latest(s.complaints.filter { it.propertyId == p.id && !it.deleted })
                }),
                "recentOutpass" to Views.outPassCard(s, property?.let { p ->
                    latest(s.outPasses.filter { it.propertyId == p.id && !it.deleted })
                }),
                "recent_poll" to property?.let { p -> latestPoll(s, p) }?.let { Views.poll(s, it, user) },
                "has_permission" to true
            )
            ok(data, "Dashboard")
        }

        // {PROPERTY_ID} -> StaffDashboardResponse: the latest complaint assigned to this staff
        // member, the hostel's latest out-pass, the staff member's own latest expenses.
        server.route("dashboard/getStaffDashboard") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STAFF)
            val property = req.property(user)
            val data = linkedMapOf<String, Any?>(
                "recentComplaint" to Views.complaintCard(s, property?.let { p ->
                    latest(s.complaints.filter { it.propertyId == p.id && it.assignedStaffId == user.id && !it.deleted })
                }),
                "recentOutpass" to Views.outPassCard(s, property?.let { p ->
                    latest(s.outPasses.filter { it.propertyId == p.id && !it.deleted })
                }),
                "expensesList" to (property?.let { p ->
                    s.expenses.filter { it.propertyId == p.id && it.userId == user.id && !it.deleted }
                        .sortedWith(newestFirst).take(STAFF_RECENT_EXPENSES)
                } ?: emptyList()).map { Views.expense(s, it) }
            )
            ok(data, "Dashboard")
        }
    }

    private fun latestPoll(s: State, p: Property): Poll? = latest(s.polls.filter { it.propertyId == p.id && !it.deleted })

    private fun <T : Entity> latest(rows: List<T>): T? = rows.sortedWith(newestFirst).firstOrNull()

    private fun createdAtOf(e: Entity): Long = when (e) {
        is Complaint -> e.createdAt
        is OutPass -> e.createdAt
        is Poll -> e.createdAt
        is Expense -> e.createdAt
        else -> 0L
    }
}
