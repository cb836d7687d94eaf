// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// JSON shapes that several routes send: the session's user data (OtpVerifyResponse.Data), the
// dashboard cards (complaint, out-pass, poll), expense and notification items. Each map uses
// the model's keys; Int model fields are put in as Int, String model fields as String.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants
import kotlin.math.roundToInt

object Views {

    /** A rupee amount as text: "1500" for whole amounts, else "1500.50". */
    fun money(value: Double): String =
        if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString()
        else String.format(java.util.Locale.US, "%.2f", value)

    fun flag(b: Boolean): Int = if (b) 1 else 0

    /**
     * OtpVerifyResponse.Data for [user] (user/verify, user/getUserdetails): every field the
     * Splash and OTP screens store, computed for the hostel the user works in ([requestedPropertyId]
     * when it is theirs). [token] is the session's login_token.
     */
    fun userData(s: State, user: User, token: String, requestedPropertyId: Int?): Map<String, Any?> {
        val property = s.currentProperty(user, requestedPropertyId)
        val plan = when {
            property != null -> s.planStatus(property)
            user.role == AppConstants.OWNER -> s.planStatus(null)
            else -> PlanStatus(0, 0, 0, 0, null)
        }
        val membership = if (user.role == AppConstants.STUDENT && property != null) s.activeMembership(user.id, property.id) else null
        val request = if (user.role == AppConstants.STUDENT) s.pendingRequest(user.id) else null
        val registered = when (user.role) {
            AppConstants.STUDENT -> membership != null
            AppConstants.STAFF -> property != null
            else -> property != null && plan.isActive == 1
        }
        return linkedMapOf(
            "login_token" to token,
            "id" to user.id,
            "role" to user.role,
            "mobile" to user.mobile,
            "first_name" to user.firstName,
            "last_name" to user.lastName,
            "email" to user.email,
            "dob" to user.dob,
            "gender" to user.gender,
            "profile_image" to s.fileUrl(user.profileImage),
            "occupation" to user.occupation,
            "occupation_title" to user.occupationTitle,
            "occupation_address" to user.occupationAddress,
            "guardian_name" to user.guardianName,
            "guardian_relation" to user.guardianRelation,
            "guardian_contact_no" to user.guardianContact,
            "guardian_email" to user.guardianEmail,
            "device_id" to user.deviceId,
            "device_token" to user.deviceToken,
            "device_type" to (user.deviceType.toIntOrNull() ?: 0),
            "status" to 1,
            "is_deleted" to 0,
            "is_profile_filled" to flag(user.profileFilled),
            "is_registered" to flag(registered),
            "isSubscribed" to plan.isSubscribed,
            "isSubscriptionActive" to plan.isActive,
            "isNeedToExpireWarning" to plan.needsExpireWarning,
            "remainingDays" to plan.remainingDays.toString(),
            "selectedHostelId" to ((request ?: membership)?.propertyId?.toString() ?: ""),
            "payfromapp" to (if (membership?.payFromApp == true) "1" else "0"),
            "is_owner_primary" to (if (user.role == AppConstants.OWNER && (property == null || property.ownerId == user.id)) "1" else "0"),
            "security_deposit" to (membership?.let { money(it.securityDeposit) } ?: ""),
            "pemission" to s.permissionsOf(user, property),
            "guest_user_messages" to linkedMapOf(
                "owner_msg" to ownerMessage(s, user, property, plan),
                "student_msg" to studentMessage(s, user, membership, request)
            ),
            "hostel" to hostel(s, property, membership)
        )
    }

    /** OtpVerifyResponse.Hostel: an empty object when the user has no hostel (the app then keeps its stored one). */
    fun hostel(s: State, property: Property?, membership: Membership?): Map<String, Any?> {
        if (property == null) return emptyMap()
        val out = linkedMapOf<String, Any?>(
            "id" to property.id,
            "name" to property.name,
            "address" to property.address,
            "isFeesConfigured" to flag(s.isFeesConfigured(property.id)),
            "is_primary_property" to flag(property.isPrimary)
        )
        val bed = s.beds[membership?.bedId]
        if (bed != null) {
            val room = s.rooms[bed.roomId]
            val floor = s.floors[room?.floorId]
            out["bed_id"] = bed.id
            out["bed_name"] = bed.name
            out["room_id"] = room?.id ?: 0
            out["room_name"] = room?.name ?: ""
            out["floor_id"] = floor?.id ?: 0
            out["floor_name"] = floor?.name ?: ""
        }
        return out
    }

    /** Shown to owners and staff when is_registered is 0. */
    private fun ownerMessage(s: State, user: User, property: Property?, plan: PlanStatus): String = when (user.role) {
        AppConstants.OWNER -> when {
            property == null -> "Please complete your profile to register your hostel first."
            plan.isActive == 0 -> "The subscription of ${property.name} has expired. Please subscribe to continue managing your hostel."
            else -> "Your hostel ${property.name} is registered."
        }
        AppConstants.STAFF ->
            if (property == null) "You are not added to any hostel yet. Please ask your hostel owner to add you."
            else "You are a staff member of ${property.name}."
        else -> "This is available to hostel owners only."
    }

    /** Shown to students who are not enrolled in a hostel. */
    private fun studentMessage(s: State, user: User, membership: Membership?, request: Membership?): String = when {
        user.role != AppConstants.STUDENT -> "This is available to students only."
        membership != null -> "You are enrolled in ${s.properties[membership.propertyId]?.name ?: "your hostel"}."
        request != null -> "Your request to join ${s.properties[request.propertyId]?.name ?: "the hostel"} is pending. " +
            "The hostel owner will admit you soon, or you can choose another hostel."
        else -> "You are not enrolled in any hostel yet. Please select your hostel to continue."
    }

    /** Complaint card of the dashboards; an empty object (no title) when there is none. */
    fun complaintCard(s: State, c: Complaint?): Map<String, Any?> {
        if (c == null) return emptyMap()
        val type = s.config.complaintType(c.typeId)
        return linkedMapOf(
            "id" to c.id,
            "title" to c.title.ifBlank { type?.name ?: "Complaint" },
            "icon" to complaintIcon(s, c.typeId),
            "complaints_area_id" to c.typeId,
            "complaints_area_name" to (type?.name ?: ""),
            "complaints_status_id" to c.statusId,
            "complaints_status_name" to (s.config.complaintStatusNames[c.statusId] ?: ""),
            "created_at" to s.fmt(c.createdAt)
        )
    }

    fun complaintIcon(s: State, typeId: Int): String = s.baseUrl + "icons/complaint-$typeId.png"

    /** Out-pass card of the dashboards; an empty object (outpass_reason_id 0) when there is none. */
    fun outPassCard(s: State, o: OutPass?): Map<String, Any?> {
        if (o == null) return emptyMap()
        return linkedMapOf(
            "id" to o.id,
            "outpass_reason_id" to o.reasonId,
            "outpass_reason_name" to (s.config.outPassReason(o.reasonId)?.name ?: ""),
            "reason_description" to o.description,
            "requested_checkout" to s.fmt(o.outAt),
            "requested_checkin" to s.fmt(o.inAt),
            "status" to (OutpassRoutes.statusOf(s, o).toIntOrNull() ?: 0),
            "property_name" to (s.properties[o.propertyId]?.name ?: "")
        )
    }

    fun pollIsActive(s: State, p: Poll): Boolean = s.now() < p.endsAt

    /** Options with whole-number percentages of the votes cast ({id, name, percentage}). */
    fun pollOptions(s: State, p: Poll): List<Map<String, Any?>> {
        val options = s.pollOptions.filter { it.pollId == p.id }
        val votes = s.pollVotes.filter { it.pollId == p.id }
        return options.map { o ->
            val n = votes.count { it.optionId == o.id }
            linkedMapOf<String, Any?>(
                "id" to o.id,
                "name" to o.name,
                "percentage" to if (votes.isEmpty()) 0 else (n * 100.0 / votes.size).roundToInt()
            )
        }
    }

    /** The option with the most votes as {id, name}; an empty object while nobody has voted. */
    fun pollResult(s: State, p: Poll): Map<String, Any?> {
        val votes = s.pollVotes.filter { it.pollId == p.id }
        if (votes.isEmpty()) return emptyMap()
        val options = s.pollOptions.filter { it.pollId == p.id }
        val best = options.maxByOrNull { o -> votes.count { it.optionId == o.id } } ?: return emptyMap()
        return linkedMapOf("id" to best.id, "name" to best.name)
    }

    /**
     * A poll as the dashboards and poll lists show it to [viewer]: selected_option_id and
     * rating_by_person are the viewer's own vote and rating ("" when none).
     */
    fun poll(s: State, p: Poll, viewer: User): MutableMap<String, Any?> {
        val vote = s.pollVotes.firstOrNull { it.pollId == p.id && it.userId == viewer.id }
        val rating = s.pollRatings.firstOrNull { it.pollId == p.id && it.userId == viewer.id }
        return linkedMapOf(
            "id" to p.id,
            "user_id" to p.creatorId,
            "subject" to p.subject,
            "is_active" to flag(pollIsActive(s, p)),
            "options" to pollOptions(s, p),
            "selected_option_id" to (vote?.optionId?.toString() ?: ""),
            "rating_by_person" to (rating?.rating?.toString() ?: ""),
            "feedback_question" to p.feedbackQuestion.ifBlank { "How was \"${p.subject}\"?" },
            "result" to pollResult(s, p)
        )
    }

    /** GetExpensesResponse.Data. */
    fun expense(s: State, e: Expense): Map<String, Any?> {
        val owner = s.users[e.userId]
        val complaint = s.complaints[e.complaintId]
        val out = linkedMapOf<String, Any?>(
            "id" to e.id,
            "user_id" to e.userId,
            "title" to e.title,
            "description" to e.description,
            "amount" to money(e.amount),
            "isPaid" to e.isPaid.toString(),
            "property_id" to e.propertyId.toString(),
            "property_name" to (s.properties[e.propertyId]?.name ?: ""),
            "file_name" to s.fileUrl(e.attachment),
            "attachment_name" to (e.attachment ?: ""),
            "first_name" to (owner?.firstName ?: ""),
            "last_name" to (owner?.lastName ?: ""),
            "created_at" to s.fmt(e.createdAt)
        )
        if (complaint != null) {
            out["complaint_id"] = complaint.id.toString()
            out["complaint_title"] = complaint.title
            out["complaint_description"] = complaint.description
            out["complaint_area_name"] = s.config.complaintType(complaint.typeId)?.name ?: ""
            out["complaints_status_id"] = complaint.statusId.toString()
            out["complaints_status"] = s.config.complaintStatusNames[complaint.statusId] ?: ""
        }
        return out
    }

    /** NotificationListingResponse.Data / NotificationDetailResponse.Data. */
    fun notification(s: State, n: Notification): Map<String, Any?> = linkedMapOf(
        "id" to n.id,
        "title" to n.title,
        "message" to n.message,
        "image" to s.fileUrl(n.image),
        "is_read" to (if (n.isRead) "1" else "0"),
        "notification_type" to n.type,
        "notification_type_text" to (s.config.notificationTypeNames[n.type.toString()] ?: ""),
        "type_id" to n.relatedId,
        "created_at" to s.fmt(n.createdAt)
    )
}
