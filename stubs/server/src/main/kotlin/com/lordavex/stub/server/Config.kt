// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// The fixed lists a real backend would hold as configuration: property types, complaint types,
// out-pass reasons, term types, subscription plans, staff roles with their permissions, banners,
// and the settings the answers are computed against (minimum app version, trial length, ...).
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

data class PropertyType(val id: Int, val name: String)

/** Complaint area; its icon is served at GET icons/complaint-<id>.png in [color]. */
data class ComplaintType(val id: Int, val name: String, val color: Int)

data class OutPassReason(val id: Int, val name: String)

/** Stay term offered at admission: [months] months paid at a time. */
data class TermType(val id: Int, val name: String, val months: Int)

/**
 * A plan is either fixed ([isPlanFixed] 1: [beds] beds for [pricePerPlan]) or priced per bed
 * ([isPlanFixed] 0: [pricePerBed] for each bed the owner asks for), for [months] months.
 */
data class SubscriptionPlan(
    val id: Int,
    val name: String,
    val description: String,
    val beds: Int,
    val pricePerBed: Double,
    val pricePerPlan: Double,
    val months: Int,
    val isPlanFixed: Int,
    val isActive: Int = 1
) {
    val durationText: String get() = if (months == 1) "1 Month" else "$months Months"
}

/** Staff role; [permissions] holds AppConstants.PERMISSION_* values. */
data class StaffRole(val id: Int, val name: String, val displayName: String, val permissions: List<String>)

/** Dashboard banner; its image is served at GET banners/<id>.png in [color]. */
data class Banner(val id: Int, val title: String, val url: String, val color: Int)

class Config(
    /** Lowest app VERSION that settings/checkAppVersion accepts. */
    var minVersion: String = "2.1",
    /** Days a new hostel runs on the free trial before a plan must be bought. */
    var trialDays: Int = 30,
    /** isNeedToExpireWarning turns 1 when this many days or fewer are left. */
    var expireWarningDays: Int = 7,
    /** GST percentage added to subscription prices. */
    var gstPercent: Double = 18.0
) {
    val propertyTypes = mutableListOf(
        PropertyType(1, "Boys Hostel"),
        PropertyType(2, "Girls Hostel"),
        PropertyType(3, "Co-living Hostel"),
        PropertyType(4, "Paying Guest")
    )

    /** Id 1 is AppConstants.OTHERS: the app asks for a typed title when the type id is 1. */
    val complaintTypes = mutableListOf(
        ComplaintType(1, AppConstants.OTHERS, 0x9B9B9B),
        ComplaintType(2, "Electricity", 0xF5A623),
        ComplaintType(3, "Plumbing", 0x4A90E2),
        ComplaintType(4, "Cleaning", 0x7ED321),
        ComplaintType(5, "Furniture", 0x8B572A),
        ComplaintType(6, "Internet", 0x9013FE),
        ComplaintType(7, "Food", 0xD0021B)
    )

    val outPassReasons = mutableListOf(
        OutPassReason(1, "Going home"),
        OutPassReason(2, "Medical"),
        OutPassReason(3, "Personal work"),
        OutPassReason(4, "Outing"),
        OutPassReason(5, "Other")
    )

    val termTypes = mutableListOf(
        TermType(1, "Monthly", 1),
        TermType(2, "Quarterly", 3),
        TermType(3, "Half yearly", 6),
        TermType(4, "Yearly", 12)
    )

    val subscriptionPlans = mutableListOf(
        SubscriptionPlan(1, "Starter", "Up to 25 beds for a month", 25, 0.0, 999.0, 1, 1),
        SubscriptionPlan(2, "Standard", "Up to 100 beds for six months", 100, 0.0, 4999.0, 6, 1),
        SubscriptionPlan(3, "Flexible", "Pay for exactly the beds you run, yearly", 0, 20.0, 0.0, 12, 0)
    )

    val staffRoles = mutableListOf(
        StaffRole(1, "warden", "Warden", listOf(
            AppConstants.PERMISSION_COMPLAINTS, AppConstants.PERMISSION_OUTPASS,
            AppConstants.PERMISSION_POLLS, AppConstants.PERMISSION_ADD_POLL)),
        StaffRole(2, "manager", "Manager", listOf(
            AppConstants.PERMISSION_COMPLAINTS, AppConstants.PERMISSION_OUTPASS, AppConstants.PERMISSION_POLLS)),
        StaffRole(3, "security", "Security Guard", listOf(AppConstants.PERMISSION_OUTPASS)),
        StaffRole(4, "maintenance", "Maintenance", listOf(AppConstants.PERMISSION_COMPLAINTS)),
        StaffRole(5, "cook", "Cook", listOf(AppConstants.PERMISSION_POLLS, AppConstants.PERMISSION_ADD_POLL))
    )

    /** Every permission there is; an owner holds all of them. */
    val allPermissions: List<String> = listOf(
        AppConstants.PERMISSION_POLLS, AppConstants.PERMISSION_OUTPASS,
        AppConstants.PERMISSION_COMPLAINTS, AppConstants.PERMISSION_ADD_POLL
    )

    val banners = mutableListOf(
        Banner(1, "Welcome to your hostel", "", 0x3F51B5),
        Banner(2, "Pay your fees in the app", "", 0x009688)
    )

    val complaintStatusNames = linkedMapOf(
        AppConstants.open to "Open",
        AppConstants.assigned to "Assigned",
        AppConstants.resolved to "Resolved",
        AppConstants.reOpened to "Reopened"
    )

    val outPassStatusNames = linkedMapOf(
        AppConstants.OUTPASS_UNDER_REVIEW to "Under review",
        AppConstants.OUTPASS_APPROVED to "Approved",
        AppConstants.OUTPASS_REJECTED to "Rejected",
        AppConstants.OUTPASS_EXPIRED to "Expired",
        AppConstants.OUTPASS_CHECK_OUT to "Checked out",
        AppConstants.OUTPASS_CHECK_IN to "Checked in"
    )

    val notificationTypeNames = linkedMapOf(
        AppConstants.NOTIFICATION_TYPE_GENRAL to "General",
        AppConstants.NOTIFICATION_TYPE_POLL to "Poll",
        AppConstants.NOTIFICATION_TYPE_OUTPASS to "Out-pass",
        AppConstants.NOTIFICATION_TYPE_COMPLAINT to "Complaint",
        AppConstants.NOTIFICATION_TYPE_CHAT to "Chat",
        AppConstants.NOTIFICATION_TYPE_EXPENSE to "Expense",
        AppConstants.NOTIFICATION_TYPE_FEES to "Fees",
        AppConstants.NOTIFICATION_TYPE_SUBSCRIPTION to "Subscription",
        AppConstants.NOTIFICATION_TYPE_HOSTEL to "Hostel"
    )

    fun complaintType(id: Int?): ComplaintType? = complaintTypes.firstOrNull { it.id == id }
    fun outPassReason(id: Int?): OutPassReason? = outPassReasons.firstOrNull { it.id == id }
    fun termType(id: Int?): TermType? = termTypes.firstOrNull { it.id == id }
    fun plan(id: Int?): SubscriptionPlan? = subscriptionPlans.firstOrNull { it.id == id }
    fun staffRole(id: Int?): StaffRole? = staffRoles.firstOrNull { it.id == id }
    fun propertyType(id: Int?): PropertyType? = propertyTypes.firstOrNull { it.id == id }
}
