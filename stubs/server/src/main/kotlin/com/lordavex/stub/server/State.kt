// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// All server data lives here, in memory: one Table per entity, plus the helpers several route
// groups share (sessions, files, the hostel a user works in, subscription status, notify, dates).
// The server calls every route while holding the lock on its State, so routes need no locking.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import kotlin.random.Random

/** Every stored row has an id that its Table hands out (1, 2, 3, ... per table). */
interface Entity {
    val id: Int
}

/** Rows of one entity in insertion order. Iterating works on a copy, so rows may be removed meanwhile. */
class Table<T : Entity> : Iterable<T> {
    private val rows = LinkedHashMap<Int, T>()
    private var nextId = 1

    /** Builds the row with the next free id and stores it. */
    fun insert(build: (id: Int) -> T): T {
        val row = build(nextId++)
        rows[row.id] = row
        return row
    }

    operator fun get(id: Int?): T? = if (id == null) null else rows[id]

    fun remove(id: Int?): T? = if (id == null) null else rows.remove(id)

    val size: Int get() = rows.size

    override fun iterator(): Iterator<T> = rows.values.toList().iterator()
}

// ---------------------------------------------------------------- people and sessions

/**
 * One account. A phone number has at most one student account and one owner-or-staff account
 * ([role] is AppConstants.STUDENT, OWNER or STAFF). Images are ids of stored files.
 * [dob] is kept as "yyyy-MM-dd"; [gender] is AppConstants.MALE / FEMALE (0 = not given);
 * [occupation] is AppConstants.JOB_STATUS / STUDENT_STATUS (0 = not given).
 * [selectedPropertyId]: for owners and staff, the hostel they last worked in.
 */
data class User(
    override val id: Int,
    var mobile: String,
    var role: Int,
    val createdAt: Long,
    var firstName: String = "",
    var middleName: String = "",
    var lastName: String = "",
    var email: String = "",
    var dob: String = "",
    var gender: Int = 0,
    var address: String = "",
    var occupation: Int = 0,
    var occupationTitle: String = "",
    var occupationAddress: String = "",
    var profileImage: String? = null,
    var kycAttachment: String? = null,
    var guardianName: String = "",
    var guardianRelation: String = "",
    var guardianContact: String = "",
    var guardianEmail: String = "",
    var profileFilled: Boolean = false,
    var deviceId: String = "",
    var deviceToken: String = "",
    var deviceType: String = "",
    var selectedPropertyId: Int? = null,
    var deleted: Boolean = false
) : Entity {
    val fullName: String
        get() = listOf(firstName, middleName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}

/** A login: [token] is what the app sends back raw in the Authorization header. */
data class Session(val token: String, val userId: Int, val createdAt: Long, val deviceId: String)

/** The OTP last sent to [phone], for the account [userId] that the login resolved to. */
data class OtpIssue(val phone: String, val userId: Int, val otp: Int, val isStudent: String, val issuedAt: Long)

// ---------------------------------------------------------------- hostels

/** A hostel. [typeId] is a Config.propertyTypes id; [isPrimary] marks the owner's first hostel. */
data class Property(
    override val id: Int,
    var ownerId: Int,
    var name: String,
    var address: String,
    var typeId: Int,
    var isPrimary: Boolean,
    val createdAt: Long,
    var deleted: Boolean = false
) : Entity

data class Floor(override val id: Int, val propertyId: Int, var name: String, val createdAt: Long) : Entity

data class Room(override val id: Int, val propertyId: Int, var floorId: Int, var name: String, val createdAt: Long) : Entity

/** A bed. Who sleeps in it is not stored here: see Membership.bedId and State.occupant(). */
data class Bed(override val id: Int, val propertyId: Int, var roomId: Int, var name: String, val createdAt: Long) : Entity

enum class MembershipStatus {
    /** A guest student asked to join the hostel; the owner has not admitted them yet. */
    REQUESTED,
    /** Admitted: the student lives in the hostel ([Membership.bedId] may still be null). */
    ACTIVE,
    /** Removed from the hostel, or the request was replaced by another. */
    LEFT
}

/**
 * A student's place in a hostel. [bedId] is the only record of bed occupancy.
 * Money is in rupees. [monthlyFee] is the rent agreed at admission; [paidUntil] the end of the
 * last paid period. [payFromApp] is true while the owner expects the next payment through the
 * app (the student's payfromapp flag); fee routes clear it once such a payment succeeds.
 */
data class Membership(
    override val id: Int,
    val propertyId: Int,
    val studentId: Int,
    var status: MembershipStatus,
    val createdAt: Long,
    var updatedAt: Long = createdAt,
    var bedId: Int? = null,
    var startAt: Long? = null,
    var termId: Int? = null,
    var monthlyFee: Double = 0.0,
    var totalAmount: Double = 0.0,
    var paymentMode: Int = 0,
    var monthsPaid: Int = 0,
    var paidUntil: Long? = null,
    var securityDeposit: Double = 0.0,
    var payFromApp: Boolean = false,
    var leftAt: Long? = null
) : Entity

/** A staff account's job in a hostel. The app's "staff id" is the staff's User id ([userId]). */
data class StaffMember(
    override val id: Int,
    val propertyId: Int,
    val userId: Int,
    var roleId: Int,
    val addedBy: Int,
    val createdAt: Long,
    var deleted: Boolean = false
) : Entity

// ---------------------------------------------------------------- hostel life

/**
 * [typeId] is a Config.complaintTypes id; [title] the title typed for the AppConstants.OTHERS
 * type (blank means the type's name); [statusId] AppConstants.open / assigned / resolved /
 * reOpened; [assignedStaffId] a staff User id. Attachments are stored file ids.
 */
data class Complaint(
    override val id: Int,
    val propertyId: Int,
    val studentId: Int,
    var typeId: Int,
    var title: String,
    var description: String,
    val createdAt: Long,
    var updatedAt: Long = createdAt,
    var attachment: String? = null,
    var statusId: Int = AppConstants.open,
    var assignedStaffId: Int? = null,
    var resolvedBy: Int? = null,
    var resolutionAttachment: String? = null,
    var deleted: Boolean = false
) : Entity

/** [status] is one of AppConstants.OUTPASS_*; [qrCode] the text the student's QR pass shows. */
data class OutPass(
    override val id: Int,
    val propertyId: Int,
    val studentId: Int,
    var reasonId: Int,
    var description: String,
    var outAt: Long,
    var inAt: Long,
    val createdAt: Long,
    var updatedAt: Long = createdAt,
    var status: String = AppConstants.OUTPASS_UNDER_REVIEW,
    var qrCode: String = "",
    var decidedBy: Int? = null,
    var approvedAt: Long? = null,
    var checkedOutAt: Long? = null,
    var checkedInAt: Long? = null,
    var deleted: Boolean = false
) : Entity

/** A poll is active until [endsAt]; options, votes and ratings are rows of their own tables. */
data class Poll(
    override val id: Int,
    val propertyId: Int,
    val creatorId: Int,
    var subject: String,
    var endsAt: Long,
    val createdAt: Long,
    var feedbackQuestion: String = "",
    var deleted: Boolean = false
) : Entity

data class PollOption(override val id: Int, val pollId: Int, var name: String) : Entity

data class PollVote(override val id: Int, val pollId: Int, val userId: Int, var optionId: Int, val createdAt: Long) : Entity

/** [rating] is the whole number of stars (the app reads rating_by_person with toInt()). */
data class PollRating(override val id: Int, val pollId: Int, val userId: Int, var rating: Int, val createdAt: Long) : Entity

/** [isPaid] is AppConstants.paid / unPaid; [complaintId] links an expense to a complaint. */
data class Expense(
    override val id: Int,
    val propertyId: Int,
    val userId: Int,
    var title: String,
    var description: String,
    var amount: Double,
    val createdAt: Long,
    var updatedAt: Long = createdAt,
    var attachment: String? = null,
    var isPaid: Int = AppConstants.unPaid,
    var paidAt: Long? = null,
    var complaintId: Int? = null,
    var deleted: Boolean = false
) : Entity

/** Monthly rent per bed in a room with [numOfBeds] beds (the app's "room type"). */
data class FeeConfig(override val id: Int, val propertyId: Int, val numOfBeds: Int, var price: Double, var updatedAt: Long) : Entity {
    val name: String get() = if (numOfBeds == 1) "Single occupancy" else "$numOfBeds sharing"
}

/**
 * One fee payment (the app's "transaction"). [transactionId] is its public reference;
 * [status] 1 = paid, 0 = pending or failed. [payerId] may differ from [studentId] when a
 * student pays for a hostel-mate. [paymentMode] is AppConstants.PAYMENT_CASH or another mode id.
 */
data class FeePayment(
    override val id: Int,
    val propertyId: Int,
    val studentId: Int,
    val payerId: Int,
    val transactionId: String,
    var amount: Double,
    var months: Int,
    val createdAt: Long,
    var periodStart: Long? = null,
    var periodEnd: Long? = null,
    var paymentMode: Int = AppConstants.PAYMENT_CASH,
    var status: Int = 0,
    var orderId: String? = null,
    var gatewayTransactionId: String? = null,
    var gatewayResponse: String? = null,
    var bedId: Int? = null,
    var isDeposit: Boolean = false
) : Entity

/**
 * [type] is the Int value of an AppConstants.NOTIFICATION_TYPE_*; [relatedId] the id the app
 * opens; [image] a stored file id.
 */
data class Notification(
    override val id: Int,
    val userId: Int,
    val propertyId: Int?,
    val type: Int,
    val title: String,
    val message: String,
    val relatedId: String,
    val createdAt: Long,
    var image: String? = null,
    var isRead: Boolean = false
) : Entity

data class Conversation(override val id: Int, val propertyId: Int, val userA: Int, val userB: Int, val createdAt: Long) : Entity {
    fun other(userId: Int): Int = if (userA == userId) userB else userA
    fun has(userId: Int): Boolean = userA == userId || userB == userId
}

data class ChatMessage(
    override val id: Int,
    val conversationId: Int,
    val senderId: Int,
    val message: String,
    val createdAt: Long,
    var isRead: Boolean = false,
    var deleted: Boolean = false
) : Entity

enum class SubscriptionStatus { PENDING, ACTIVE, FAILED }

/** A bought (or being bought) plan for one hostel, valid from [startAt] until [endAt]. */
data class Subscription(
    override val id: Int,
    val propertyId: Int,
    val ownerId: Int,
    val planId: Int,
    val beds: Int,
    val amount: Double,
    val gstAmount: Double,
    val totalAmount: Double,
    val orderId: String,
    var startAt: Long,
    var endAt: Long,
    val createdAt: Long,
    var status: SubscriptionStatus = SubscriptionStatus.PENDING,
    var gatewayId: String? = null,
    var gatewayResponse: String? = null
) : Entity

/** A payment-gateway order token handed out by gateway/cftoken/order. */
data class GatewayOrder(
    override val id: Int,
    val orderId: String,
    val amount: Double,
    val currency: String,
    val token: String,
    val createdAt: Long
) : Entity

/** An uploaded file, served back at GET files/<id>. */
class StoredFile(val id: String, val name: String, val contentType: String, val bytes: ByteArray)

/** Subscription state of a hostel as the app's flags show it. */
data class PlanStatus(
    val isSubscribed: Int,
    val isActive: Int,
    val remainingDays: Int,
    val needsExpireWarning: Int,
    val current: Subscription?
)

class State(val config: Config = Config()) {
    /** Set by the server when it starts: "http://127.0.0.1:<port>/". */
    var baseUrl: String = "http://127.0.0.1/"

    /** Time source; a test may replace it to move time on. */
    var clock: () -> Long = { System.currentTimeMillis() }

    /** Random source for OTPs, tokens and references; a test may seed it. */
    var random: Random = Random.Default

    val users = Table<User>()
    val sessions = LinkedHashMap<String, Session>()
    /** By phone number: the OTP last issued for it. */
    val otps = LinkedHashMap<String, OtpIssue>()
    val properties = Table<Property>()
    val floors = Table<Floor>()
    val rooms = Table<Room>()
    val beds = Table<Bed>()
    val memberships = Table<Membership>()
    val staffMembers = Table<StaffMember>()
    val complaints = Table<Complaint>()
    val outPasses = Table<OutPass>()
    val polls = Table<Poll>()
    val pollOptions = Table<PollOption>()
    val pollVotes = Table<PollVote>()
    val pollRatings = Table<PollRating>()
    val expenses = Table<Expense>()
    val feeConfigs = Table<FeeConfig>()
    val feePayments = Table<FeePayment>()
    val notifications = Table<Notification>()
    val conversations = Table<Conversation>()
    val chatMessages = Table<ChatMessage>()
    val subscriptions = Table<Subscription>()
    val gatewayOrders = Table<GatewayOrder>()
    val files = LinkedHashMap<String, StoredFile>()

    // ------------------------------------------------------------ time

    fun now(): Long = clock()

    /** The app's date-time format for every date the server sends: "yyyy-MM-dd HH:mm:ss.SSS". */
    fun fmt(millis: Long?): String =
        if (millis == null) "" else SimpleDateFormat(API_FORMAT, Locale.US).format(millis)

    /** "yyyy-MM-dd" (dates of birth, plain dates). */
    fun fmtDate(millis: Long?): String =
        if (millis == null) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis)

    /** Reads a date or date-time in any of the forms the app sends; null when none fits. */
    fun parseDate(text: String?): Long? {
        val t = text?.trim() ?: return null
        if (t.isEmpty()) return null
        for (pattern in INPUT_FORMATS) {
            val f = SimpleDateFormat(pattern, Locale.US)
            f.isLenient = false
            try {
                val pos = java.text.ParsePosition(0)
                val d = f.parse(t, pos)
                if (d != null && pos.index == t.length) return d.time
            } catch (e: ParseException) {
                // try the next form
            }
        }
        return t.toLongOrNull()
    }

    /** [millis] moved on by [months] calendar months. */
    fun plusMonths(millis: Long, months: Int): Long {
        val c = Calendar.getInstance()
        c.timeInMillis = millis
        c.add(Calendar.MONTH, months)
        return c.timeInMillis
    }

    /** Whole days from now until [millis], rounded up, never below 0. */
    fun daysUntil(millis: Long): Int {
        val left = millis - now()
        return if (left <= 0) 0 else ceil(left / DAY_MS.toDouble()).toInt()
    }

    // ------------------------------------------------------------ random values

    fun newOtp(): Int = random.nextInt(1000, 10000)

    fun newToken(): String = (1..32).map { HEX[random.nextInt(16)] }.joinToString("")

    /** A public reference such as "TXN4F2A91C07B": [prefix] plus 10 random upper-case hex digits. */
    fun newReference(prefix: String): String = prefix + (1..10).map { HEX[random.nextInt(16)] }.joinToString("").uppercase()

    // ------------------------------------------------------------ files

    /** Keeps an upload and returns its id (for User.profileImage, Complaint.attachment, ...). */
    fun storeFile(upload: Upload): String {
        val id = newToken().substring(0, 16) + extensionOf(upload.name)
        files[id] = StoredFile(id, upload.name, upload.contentType, upload.bytes)
        return id
    }

    /** The URL the app loads a stored file from, or "" when there is none. */
    fun fileUrl(fileId: String?): String = if (fileId.isNullOrEmpty()) "" else baseUrl + "files/" + fileId

    /** The stored file's original name, or "". */
    fun fileName(fileId: String?): String = files[fileId ?: ""]?.name ?: ""

    private fun extensionOf(name: String): String {
        val dot = name.lastIndexOf('.')
        if (dot < 0) return ""
        val ext = name.substring(dot).lowercase()
        return if (ext.length in 2..6 && ext.drop(1).all { it.isLetterOrDigit() }) ext else ""
    }

    // ------------------------------------------------------------ accounts and sessions

    fun createSession(user: User, deviceId: String): Session {
        val session = Session(newToken(), user.id, now(), deviceId)
        sessions[session.token] = session
        return session
    }

    /** The live account behind an Authorization token, or null. */
    fun userForToken(token: String?): User? {
        if (token.isNullOrBlank()) return null
        val session = sessions[token.trim()] ?: return null
        return users[session.userId]?.takeIf { !it.deleted }
    }

    fun endSession(token: String?): Session? = if (token == null) null else sessions.remove(token.trim())

    fun studentByPhone(phone: String): User? =
        users.firstOrNull { it.mobile == phone && it.role == AppConstants.STUDENT && !it.deleted }

    fun ownerByPhone(phone: String): User? =
        users.firstOrNull { it.mobile == phone && it.role == AppConstants.OWNER && !it.deleted }

    /** The staff account for [phone], if an owner has added it to a hostel (and not removed it). */
    fun staffByPhone(phone: String): User? =
        users.firstOrNull { u ->
            u.mobile == phone && u.role == AppConstants.STAFF && !u.deleted &&
                staffMembers.any { it.userId == u.id && !it.deleted }
        }

    fun newUser(phone: String, role: Int): User = users.insert { id -> User(id, phone, role, now()) }

    // ------------------------------------------------------------ hostels a user works in

    fun ownedProperties(ownerId: Int): List<Property> =
        properties.filter { it.ownerId == ownerId && !it.deleted }

    fun staffJobs(userId: Int): List<StaffMember> = staffMembers.filter { it.userId == userId && !it.deleted }

    fun staffJob(userId: Int, propertyId: Int?): StaffMember? =
        staffMembers.firstOrNull { it.userId == userId && it.propertyId == propertyId && !it.deleted }

    fun staffOf(propertyId: Int): List<StaffMember> =
        staffMembers.filter { it.propertyId == propertyId && !it.deleted && users[it.userId]?.deleted == false }

    fun activeMemberships(studentId: Int): List<Membership> =
        memberships.filter { it.studentId == studentId && it.status == MembershipStatus.ACTIVE }

    fun activeMembership(studentId: Int, propertyId: Int?): Membership? =
        memberships.firstOrNull { it.studentId == studentId && it.propertyId == propertyId && it.status == MembershipStatus.ACTIVE }

    /** The hostel a guest student has asked to join, if any. */
    fun pendingRequest(studentId: Int): Membership? =
        memberships.lastOrNull { it.studentId == studentId && it.status == MembershipStatus.REQUESTED }

    /** Students living in a hostel now. */
    fun residents(propertyId: Int): List<Membership> =
        memberships.filter { it.propertyId == propertyId && it.status == MembershipStatus.ACTIVE && users[it.studentId]?.deleted == false }

    /** The hostels [user] may act in: owned ones, staff jobs, or the student's active memberships. */
    fun propertiesOf(user: User): List<Property> {
        val ids = when (user.role) {
            AppConstants.OWNER -> ownedProperties(user.id).map { it.id }
            AppConstants.STAFF -> staffJobs(user.id).map { it.propertyId }
            else -> activeMemberships(user.id).map { it.propertyId }
        }
        return ids.distinct().mapNotNull { properties[it] }.filter { !it.deleted }
    }

    /**
     * The hostel [user] works in for this request: [requestedId] when the user may act there,
     * else the one they last worked in, else their first (primary) one; null when they have none.
     * Owners' and staff's choice is remembered in User.selectedPropertyId.
     */
    fun currentProperty(user: User, requestedId: Int?): Property? {
        val mine = propertiesOf(user)
        val chosen = mine.firstOrNull { it.id == requestedId }
            ?: mine.firstOrNull { it.id == user.selectedPropertyId }
            ?: mine.firstOrNull { it.isPrimary }
            ?: mine.firstOrNull()
        if (chosen != null && user.role != AppConstants.STUDENT) user.selectedPropertyId = chosen.id
        return chosen
    }

    /** AppConstants.PERMISSION_* values [user] holds in [property]: all for its owner, the role's for staff. */
    fun permissionsOf(user: User, property: Property?): List<String> = when (user.role) {
        AppConstants.OWNER -> config.allPermissions
        AppConstants.STAFF -> config.staffRole(property?.let { staffJob(user.id, it.id) }?.roleId)?.permissions ?: emptyList()
        else -> emptyList()
    }

    // ------------------------------------------------------------ rooms and beds

    fun floorsOf(propertyId: Int): List<Floor> = floors.filter { it.propertyId == propertyId }
    fun roomsOfFloor(floorId: Int): List<Room> = rooms.filter { it.floorId == floorId }
    fun roomsOf(propertyId: Int): List<Room> = rooms.filter { it.propertyId == propertyId }
    fun bedsOfRoom(roomId: Int): List<Bed> = beds.filter { it.roomId == roomId }
    fun bedsOf(propertyId: Int): List<Bed> = beds.filter { it.propertyId == propertyId }

    /** Who sleeps in [bedId] now. */
    fun occupant(bedId: Int?): Membership? =
        if (bedId == null) null
        else memberships.firstOrNull { it.bedId == bedId && it.status == MembershipStatus.ACTIVE }

    /** The monthly rent for [room] from the hostel's fee configuration, or null when not configured. */
    fun feeForRoom(room: Room): FeeConfig? {
        val n = bedsOfRoom(room.id).size
        return feeConfigs.firstOrNull { it.propertyId == room.propertyId && it.numOfBeds == n && it.price > 0 }
    }

    /** 1 when every room type (bed count) in the hostel has a rent configured and there is at least one room. */
    fun isFeesConfigured(propertyId: Int): Boolean {
        val sizes = roomsOf(propertyId).map { bedsOfRoom(it.id).size }.filter { it > 0 }.distinct()
        if (sizes.isEmpty()) return false
        return sizes.all { n -> feeConfigs.any { it.propertyId == propertyId && it.numOfBeds == n && it.price > 0 } }
    }

    // ------------------------------------------------------------ subscription

    /**
     * A hostel runs on a free trial for Config.trialDays from its creation; besides that it is
     * active while an ACTIVE subscription covers now. Without a hostel the trial has not started.
     * isSubscribed is 1 once any subscription of the hostel was paid.
     */
    fun planStatus(property: Property?): PlanStatus {
        if (property == null) return PlanStatus(0, 1, config.trialDays, 0, null)
        val t = now()
        val paid = subscriptions.filter { it.propertyId == property.id && it.status == SubscriptionStatus.ACTIVE }
        val current = paid.filter { it.startAt <= t && t < it.endAt }.maxByOrNull { it.endAt }
        val subscribed = if (paid.isNotEmpty()) 1 else 0
        val trialEnd = property.createdAt + config.trialDays * DAY_MS
        val end = current?.endAt ?: trialEnd.takeIf { t < it }
        val active = end != null && t < end
        val remaining = if (end != null && active) daysUntil(end) else 0
        val warning = if (active && remaining <= config.expireWarningDays) 1 else 0
        return PlanStatus(subscribed, if (active) 1 else 0, remaining, warning, current)
    }

    // ------------------------------------------------------------ notifications

    /**
     * Leaves a notification for [userId]. [type] is an AppConstants.NOTIFICATION_TYPE_* value;
     * [relatedId] the id the app opens from it (complaint, out-pass, poll, ...).
     */
    fun notify(userId: Int, type: String, title: String, message: String, relatedId: Any?, propertyId: Int?): Notification =
        notifications.insert { id ->
            Notification(id, userId, propertyId, type.toInt(), title, message, relatedId?.toString() ?: "", now())
        }

    /** [userId]'s notifications for [propertyId] (plus those tied to no hostel), newest first. */
    fun notificationsOf(userId: Int, propertyId: Int?): List<Notification> =
        notifications.filter { it.userId == userId && (propertyId == null || it.propertyId == null || it.propertyId == propertyId) }
            .sortedWith(compareByDescending<Notification> { it.createdAt }.thenByDescending { it.id })

    companion object {
        const val API_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"
        const val DAY_MS = 24L * 60 * 60 * 1000
        private const val HEX = "0123456789abcdef"
        private val INPUT_FORMATS = listOf(
            API_FORMAT, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd hh:mm a",
            "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
            "dd MMM yyyy hh:mm a", "dd MMM yyyy HH:mm", "dd MMM yyyy", "yyyy-MM-dd", "MM-dd-yy"
        )
    }
}
