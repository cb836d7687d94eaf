// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// myfriends/*: a student's hostel-mates and the one-to-one chats between them. Messages are
// stored as the app sends them (Base64 text); each one leaves a chat notification for the other.
package com.lordavex.stub.server

import com.lordavex.Utility.AppConstants

object ChatRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {PAGE_NO, LIMIT, SEARCHSTRING, PROPERTY_ID} -> MyFriendListResponse: the other students
        // living in the caller's hostel whose name or number holds SEARCHSTRING, latest chat first,
        // then by name. conversationId is "" while the two have not chatted.
        server.route("myfriends/getMyFriends") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val property = req.requireProperty(user)
            val search = req.text(AppConstants.SEARCHSTRING).lowercase()
            val rows = s.residents(property.id)
                .filter { it.studentId != user.id }
                .mapNotNull { s.users[it.studentId] }
                .filter { search.isEmpty() || nameOf(it).lowercase().contains(search) || it.mobile.contains(search) }
                .map { friend ->
                    val conversation = conversationOf(s, property.id, user.id, friend.id)
                    val messages = conversation?.let { c -> messagesOf(s, c) } ?: emptyList()
                    Triple(friend, conversation, messages)
                }
                .sortedWith(compareByDescending<Triple<User, Conversation?, List<ChatMessage>>> { it.third.firstOrNull()?.createdAt ?: 0L }
                    .thenBy { nameOf(it.first).lowercase() })
            val page = req.paged(rows).map { (friend, conversation, messages) ->
                linkedMapOf<String, Any?>(
                    "conversationId" to (conversation?.id?.toString() ?: ""),
                    "full_name" to nameOf(friend),
                    "lastMessageDateTime" to s.fmt(messages.firstOrNull()?.createdAt),
                    "person_id" to friend.id,
                    "profile_image" to s.fileUrl(friend.profileImage),
                    "unread_count" to messages.count { it.senderId == friend.id && !it.isRead }.toString()
                )
            }
            ok(page, if (page.isEmpty()) "No friends found" else "Friends")
        }

        // {CONVERSATIONID, PAGE_NO, LIMIT, PROPERTY_ID} -> ChatHistoryResponse: the friend and one
        // page of messages, newest first. The friend's messages count as read from now on. An empty
        // CONVERSATIONID (no chat yet) gives an empty history.
        server.route("myfriends/getChatHistory") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            if (req.text(AppConstants.CONVERSATIONID).isEmpty()) {
                return@route ok(linkedMapOf("history" to emptyList<Any>()), "No messages yet")
            }
            val conversation = requireConversation(req, user)
            val friend = s.users[conversation.other(user.id)]
            val messages = messagesOf(s, conversation)
            messages.filter { it.senderId != user.id }.forEach { it.isRead = true }
            ok(linkedMapOf(
                "friendId" to friend?.id,
                "friendName" to friend?.let { nameOf(it) },
                "friendImage" to s.fileUrl(friend?.profileImage),
                "history" to req.paged(messages).map { message(s, it) }
            ), "Chat history")
        }

        // {CONVERSATIONID, MESSAGE, FRIENDID, PROPERTY_ID} -> SendChatMessageResponse [the message].
        // Without a CONVERSATIONID the chat with FRIENDID (a hostel-mate) is found or started.
        server.route("myfriends/sendMessage") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val text = req.require(AppConstants.MESSAGE, "a message")
            val conversation = if (req.text(AppConstants.CONVERSATIONID).isNotEmpty()) {
                requireConversation(req, user)
            } else {
                val property = req.requireProperty(user)
                val friendId = req.requireInt(AppConstants.FRIENDID, "friend")
                if (friendId == user.id || s.activeMembership(friendId, property.id) == null) {
                    throw ApiError(Codes.NOT_FOUND, "This student is not in your hostel.")
                }
                conversationOf(s, property.id, user.id, friendId)
                    ?: s.conversations.insert { id -> Conversation(id, property.id, user.id, friendId, s.now()) }
            }
            val friendId = conversation.other(user.id)
            if (s.activeMembership(friendId, conversation.propertyId) == null || s.activeMembership(user.id, conversation.propertyId) == null) {
                throw ApiError(Codes.FORBIDDEN, "You can chat only with students of your hostel.")
            }
            val sent = s.chatMessages.insert { id -> ChatMessage(id, conversation.id, user.id, text, s.now()) }
            s.notify(friendId, AppConstants.NOTIFICATION_TYPE_CHAT, nameOf(user), text, conversation.id, conversation.propertyId)
            ok(listOf(message(s, sent)), "Message sent")
        }

        // {CONVERSATIONID, MESSAGE_ID, PROPERTY_ID} -> CommonResponse. Only the sender may delete a message.
        server.route("myfriends/deleteMessage") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.STUDENT)
            val found = s.chatMessages[req.requireInt(AppConstants.MESSAGE_ID, "message")]?.takeIf { !it.deleted }
            val conversation = s.conversations[found?.conversationId]
            val asked = req.text(AppConstants.CONVERSATIONID)
            if (found == null || conversation == null || !conversation.has(user.id) || (asked.isNotEmpty() && asked != conversation.id.toString())) {
                throw ApiError(Codes.NOT_FOUND, "Message not found")
            }
            if (found.senderId != user.id) throw ApiError(Codes.FORBIDDEN, "You can delete only your own messages.")
            found.deleted = true
            ok(null, "Message deleted")
        }
    }

    private fun nameOf(u: User): String = u.fullName.ifBlank { u.mobile }

    private fun conversationOf(s: State, propertyId: Int, a: Int, b: Int): Conversation? =
        s.conversations.firstOrNull { it.propertyId == propertyId && it.has(a) && it.has(b) }

    /** The CONVERSATIONID's chat when the caller takes part in it, else ApiError(NOT_FOUND). */
    private fun requireConversation(req: Request, user: User): Conversation =
        req.state.conversations[req.int(AppConstants.CONVERSATIONID)]?.takeIf { it.has(user.id) }
            ?: throw ApiError(Codes.NOT_FOUND, "Conversation not found")

    /** The chat's messages, newest first. */
    private fun messagesOf(s: State, c: Conversation): List<ChatMessage> =
        s.chatMessages.filter { it.conversationId == c.id && !it.deleted }
            .sortedWith(compareByDescending<ChatMessage> { it.createdAt }.thenByDescending { it.id })

    /** ChatMessageData. */
    private fun message(s: State, m: ChatMessage): Map<String, Any?> = linkedMapOf(
        "message_id" to m.id,
        "sender_id" to m.senderId,
        "conversation_id" to m.conversationId,
        "message" to m.message,
        "created_at" to s.fmt(m.createdAt),
        "is_read" to (if (m.isRead) "1" else "0"),
        "type" to 1
    )
}
