// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// notifications/*: the session user's notifications (other routes create them with State.notify).
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object NotificationRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PROPERTY_ID} -> NotificationUnreadCountResponse {count}.
        server.route("notifications/getUnreadNotificationCount") { req ->
            val user = req.requireUser()
            val count = req.state.notificationsOf(user.id, req.propertyIdParam).count { !it.isRead }
            ok(linkedMapOf("count" to count), "Unread notifications")
        }

        // {PAGE_NO, LIMIT, PROPERTY_ID} -> NotificationListingResponse, newest first, one page.
        server.route("notifications/notificationsList") { req ->
            val s = req.state
            val user = req.requireUser()
            val rows = req.paged(s.notificationsOf(user.id, req.propertyIdParam))
            ok(rows.map { Views.notification(s, it) }, if (rows.isEmpty()) "No notifications found" else "Notifications")
        }

        // {NOTIFICATIONID, PROPERTY_ID} -> NotificationDetailResponse; marks the notification read.
        server.route("notifications/getNotificationDetail") { req ->
            val s = req.state
            val user = req.requireUser()
            val id = req.requireInt(AppConstants.NOTIFICATIONID, "notification id")
            val n = s.notifications[id]?.takeIf { it.userId == user.id }
                ?: throw ApiError(Codes.NOT_FOUND, "Notification not found")
            n.isRead = true
            ok(Views.notification(s, n), "Notification detail")
        }
    }

    /**
     * The push the backend sends for [n] to the user's device (FCM data message): its "data" entry
     * holds the JSON that MyFirebaseMessagingService reads.
     */
    fun push(s: State, n: Notification): Map<String, String> = mapOf("data" to Reply.gson.toJson(linkedMapOf(
        "title" to n.title,
        "message" to n.message,
        "image" to s.fileUrl(n.image),
        "notificationtype" to n.type.toString(),
        "relatedid" to n.relatedId,
        AppConstants.PROPERTY_ID to (n.propertyId?.toString() ?: "")
    )))
}
