/*
 * Tests friends and chat end to end: the friend list holds only mates of the same hostel, search
 * narrows it, and a sent message reaches the other side while the reply comes back through a push.
 * It also checks the chat screen's day headers, own-row layout, read marking and deleting. Message
 * text is stored and sent Base64-encoded, so each check decodes it with Utility before comparing.
 */
package com.lordavex.common

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.activities.student.MyFriendChatActivity
import com.lordavex.activities.student.MyfriendListActivity
import com.lordavex.fcm.MyFirebaseMessagingService
import com.lordavex.stub.server.ChatMessage
import com.lordavex.stub.server.Conversation
import com.lordavex.stub.server.NotificationRoutes
import com.lordavex.stub.server.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J16 friends and chat. */
class ChatTest : CommonAppTest() {

    /**
     * Opens the friend list through the drawer entry labelled drawer_friend and returns the
     * activity that starts.
     */
    private fun friends(home: android.app.Activity): MyfriendListActivity {
        openFromDrawer(home, app.getString(R.string.drawer_friend))
        return open(MyfriendListActivity::class.java)
    }

    /**
     * The first text of each friend row, which is the friend's full name.
     */
    private fun names(list: MyfriendListActivity) = rows(list, R.id.rvFreindList).map { it.first() }

    @Test
    fun friendsAreHostelMatesAndAChatReachesTheOtherSide() {
        val p = hostel()
        val me = student("9200000010", p, "Asha")
        val ravi = student("9200000011", p, "Ravi")
        student("9200000012", p, "Meera")
        // Zed lives in another hostel with another owner, so he must never appear among Asha's
        // friends.
        student("9200000013", hostel("Hill Top", owner = "9800000001"), "Zed")
        val list = friends(signIn("9200000010", student = true))
        // Only the other two mates of Asha's hostel are listed, Meera before Ravi; Asha herself
        // and Zed are left out.
        waitUntil { names(list) == listOf("Meera Rao", "Ravi Rao") }
        // The search runs on the IME search action. "rav" must leave only Ravi, so the match
        // ignores case.
        list.findViewById<EditText>(R.id.edtSearch).apply { setText("rav"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitUntil { names(list) == listOf("Ravi Rao") }

        clickRow(list.findViewById(R.id.rvFreindList), "Ravi Rao")
        val chat = open(MyFriendChatActivity::class.java)
        // The pair has no conversation yet, so the chat opens on its empty state.
        waitUntil { chat.findViewById<View>(R.id.llNoData).visibility == View.VISIBLE }
        chat.findViewById<EditText>(R.id.edtText).setText("Hello Ravi")
        click(chat, R.id.imgSend)
        // The newest message is the first row.
        waitUntil { rows(chat, R.id.rvChat).firstOrNull()?.first() == "Hello Ravi" }
        val sent = s.chatMessages.single()
        // The stored text is Base64, and decoding it gives back exactly what was typed.
        assertEquals("Hello Ravi", Utility.decodeBase64(sent.message))
        val note = s.notifications.single { it.userId == ravi.id }
        assertEquals(AppConstants.NOTIFICATION_TYPE_CHAT.toInt(), note.type)
        // The push for Ravi carries the same encoded text as the stored message.
        assertEquals(sent.message, note.message)
        // The chat screen takes on the conversation id that the server created on the first send.
        assertEquals(sent.conversationId.toString(), chat.conversationid)
        // The friend list behind the chat also learns the new id for its only row, Ravi, who was
        // left there by the search.
        waitUntil { list.friendList[0].conversationId == chat.conversationid }

        // Ravi answers from his phone; the push reaches the open chat and the system tray.
        callAs(ravi, "myfriends/sendMessage", AppConstants.CONVERSATIONID to chat.conversationid,
            AppConstants.MESSAGE to Utility.encodeBase64("Hi Asha"), AppConstants.PROPERTY_ID to p.id.toString())
        val bundle = Bundle()
        // The push made for Asha by Ravi's reply is copied into a Bundle and handed to a freshly
        // created messaging service, just as a delivered message would be.
        NotificationRoutes.push(s, s.notifications.last { it.userId == me.id }).forEach { (k, v) -> bundle.putString(k, v) }
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        // The reply goes to the top of the open chat.
        waitUntil { rows(chat, R.id.rvChat).first().first() == "Hi Asha" }
        // Exactly one notification is in the tray, and it holds the decoded reply.
        val tray = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Hi Asha", tray.extras.getString(android.app.Notification.EXTRA_TEXT))
        // The server's history, read as Ravi, holds both messages oldest first.
        assertEquals(listOf("Hello Ravi", "Hi Asha"), callAsHistory(ravi, chat.conversationid))
    }

    private fun callAsHistory(u: com.lordavex.stub.server.User, conversation: String): List<String> {
        val body = String(callAs(u, "myfriends/getChatHistory", AppConstants.CONVERSATIONID to conversation).body)
        // Pulls each message value out of the raw JSON with a regex and decodes it. The regex can
        // stop at the first quote because Base64 text has no quotes. The result is reversed
        // because the history arrives newest first.
        return Regex("\"message\":\"([^\"]*)\"").findAll(body).map { Utility.decodeBase64(it.groupValues[1]) }.toList().reversed()
    }

    /** Headers go above each day's messages (3 days in one page), own rows on the right, delete drops an emptied day. */
    @Test
    fun chatDaysOwnRowsAndDeletingTheLastMessageOfADay() {
        val p = hostel()
        val me = student("9200000020", p, "Asha")
        val ravi = student("9200000021", p, "Ravi")
        // Sets today's time to 00:00. The seconds of now are kept, but these stay under one
        // minute, so one minute added lands safely inside the intended day.
        val midnight = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }.timeInMillis
        // day(n) formats 00:01 of the day n days ago; for example, day(1) is yesterday's date as
        // dd MMM yyyy, the form the headers use.
        val day = { n: Int -> SimpleDateFormat("dd MMM yyyy", Locale.US).format(midnight - n * State.DAY_MS + 60_000) }
        // The rows are inserted under a lock, so no server request reads the conversation before
        // its messages are in.
        synchronized(s) {
            val c = s.conversations.insert { Conversation(it, p.id, me.id, ravi.id, midnight - 3 * State.DAY_MS) }
            // Five messages over three days. The message at index i is stamped i+1 minutes after
            // its day's midnight: a1 at 00:01 two days ago, and so on up to c1 at 00:05 today.
            // This keeps the order within a day the same as the list order.
            listOf(Triple(2, me, "a1"), Triple(2, ravi, "a2"), Triple(1, ravi, "b1"), Triple(1, me, "b2"), Triple(0, me, "c1"))
                .forEachIndexed { i, (ago, who, text) ->
                    s.chatMessages.insert { ChatMessage(it, c.id, who.id, Utility.encodeBase64(text).trim(), midnight - ago * State.DAY_MS + 60_000 * (i + 1)) }
                }
        }
        val list = friends(signIn("9200000020", student = true))
        waitUntil { rows(list, R.id.rvFreindList).firstOrNull()?.contains("2") == true }    // Ravi's two unread messages
        clickRow(list.findViewById(R.id.rvFreindList), "Ravi Rao")
        val chat = open(MyFriendChatActivity::class.java)
        val rv = chat.findViewById<RecyclerView>(R.id.rvChat)
        waitUntil { rv.adapter!!.itemCount > 0 }
        // In adapter order the rows run newest first, and each day's header follows that day's
        // messages: c1 then today's header, b2 and b1 then yesterday's, a2 and a1 then the header
        // from two days back.
        assertEquals(listOf("c1", day(0), "b2", "b1", day(1), "a2", "a1", day(2)), rows(rv).map { it.first() })
        val mine = rowViews(rv).map { it.findViewById<View>(R.id.llMyMessage).visibility == View.VISIBLE }
        // Own rows are Asha's c1, b2 and a1. Header rows and Ravi's rows show no own layout.
        assertEquals(listOf(true, false, true, false, false, false, true, false), mine)
        // Opening the chat marks every message from Ravi as read on the server.
        assertTrue(s.chatMessages.filter { it.senderId == ravi.id }.all { it.isRead })

        // A long press on the newest row reveals its delete icon.
        rowViews(rv)[0].findViewById<View>(R.id.llChatMain).performLongClick()
        rowViews(rv)[0].findViewById<View>(R.id.imgDelete).let { assertEquals(View.VISIBLE, it.visibility); it.performClick() }
        // Deleting c1, today's only message, also removes today's header.
        waitUntil { rows(rv).map { it.first() } == listOf("b2", "b1", day(1), "a2", "a1", day(2)) }
        // The server keeps the message row and flags it as deleted.
        assertTrue(s.chatMessages.single { Utility.decodeBase64(it.message) == "c1" }.deleted)
    }
}
