/*
 * Binds the chat list into one row layout that holds a day header, a friend bubble and an own
 * bubble, and each row shows exactly one of them. onBindViewHolder chooses the part from type and
 * sender_id, decodes the message text and sets up long-press selection. Selection is kept in each
 * item's is_selected field, so it is shared by the whole list and survives redraws; a long press
 * clears every item and redraws all rows. Deleting is left to itemClick, which receives DELETE and
 * the row position.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.ChatMessageData

/**
 * Chat rows. type 2 is a day header whose created_at already holds the day ("dd MMM yyyy");
 * type 1 is a message, drawn on the right when sender_id is the logged-in user and on the left
 * otherwise. Messages travel Base64-encoded and are decoded here. A long press on an own message
 * selects it (is_selected) and shows its delete icon; tapping the icon reports DELETE with the
 * position to itemClick.
 */
class FriendChatAdapter(
    private val context: Context,
    private val chatList: ArrayList<ChatMessageData>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<FriendChatAdapter.ViewHolder>() {

    /**
     * Supplies userID, which is compared with each message's sender_id to choose the side a
     * message is drawn on.
     */
    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_friend_chat_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = chatList[position]
        try {
            // Every branch sets all three parts, because holders are reused between row kinds.
            if (chat.type == 2) {
                holder.llDateHeader.visibility = View.VISIBLE
                holder.llFriendMessage.visibility = View.GONE
                holder.llMyMessage.visibility = View.GONE
                // The header text is shown exactly as stored, with no date formatting here.
                holder.txtChatDate.text = chat.created_at
                holder.llChatMain.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                // Clears a listener left from an earlier binding of this holder as an own message,
                // so a long press on a header selects nothing.
                holder.llChatMain.setOnLongClickListener(null)
                return
            }

            holder.llDateHeader.visibility = View.GONE
            // A null message is passed to the decoder as an empty string, not as null.
            val message = Utility.decodeBase64(chat.message ?: "")
            // A missing created_at leaves the time blank instead of calling the formatter.
            val time = if (chat.created_at != null) Utility.getTimeFromDate(chat.created_at!!) else ""

            if (chat.sender_id == pHelper.userID) {
                holder.llFriendMessage.visibility = View.GONE
                holder.llMyMessage.visibility = View.VISIBLE
                holder.txtMyMessage.text = message
                holder.txtMyTime.text = time

                // Both the delete icon and the grey background follow is_selected, so the look is
                // rebuilt from model state on every redraw.
                if (chat.is_selected) {
                    holder.imgDelete.visibility = View.VISIBLE
                    holder.llChatMain.setBackgroundColor(ContextCompat.getColor(context, R.color.grey1))
                } else {
                    holder.imgDelete.visibility = View.GONE
                    holder.llChatMain.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }

                // Only one message is selected at a time.
                holder.llChatMain.setOnLongClickListener {
                    for (data in chatList) {
                        data.is_selected = false
                    }
                    chat.is_selected = true
                    // Every row is redrawn because the row that was selected before may be
                    // anywhere in the list.
                    notifyDataSetChanged()
                    true
                }

                holder.imgDelete.setOnClickListener {
                    // The flag is cleared before reporting, but the adapter neither removes the
                    // item nor redraws; the caller acts on DELETE with the position this row was
                    // bound with.
                    chat.is_selected = false
                    itemClick.onItemClick(AppConstants.DELETE, position)
                }
            } else {
                holder.llMyMessage.visibility = View.GONE
                holder.llFriendMessage.visibility = View.VISIBLE
                holder.txtFriendMessage.text = message
                holder.txtFriendTime.text = time
                // Friend messages cannot be selected: the icon is hidden, the background reset and
                // any listener left from reuse is removed.
                holder.imgDelete.visibility = View.GONE
                holder.llChatMain.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                holder.llChatMain.setOnLongClickListener(null)
            }
        } catch (e: Exception) {
            // An exception while binding is printed, and the row keeps whatever it had been set to
            // up to that point.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    /**
     * Looks up every view once per inflated row, so binding only assigns values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llChatMain = view.findViewById<LinearLayout>(R.id.llChatMain)
        val llDateHeader = view.findViewById<LinearLayout>(R.id.llDateHeader)
        val txtChatDate = view.findViewById<TextView>(R.id.txtChatDate)
        val llFriendMessage = view.findViewById<LinearLayout>(R.id.llFriendMessage)
        val txtFriendMessage = view.findViewById<TextView>(R.id.txtFriendMessage)
        val txtFriendTime = view.findViewById<TextView>(R.id.txtFriendTime)
        val llMyMessage = view.findViewById<LinearLayout>(R.id.llMyMessage)
        val txtMyMessage = view.findViewById<TextView>(R.id.txtMyMessage)
        val txtMyTime = view.findViewById<TextView>(R.id.txtMyTime)
        val imgDelete = view.findViewById<ImageView>(R.id.imgDelete)
    }
}
