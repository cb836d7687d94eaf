/*
 * Shows friend rows: profile image loaded with Glide, name, last message time formatted by
 * Utility, and an unread badge. The backing list can be replaced through filterList, so the
 * position a tap reports refers to whichever list was passed last. Each bind sets every field,
 * because holders are reused between friends.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.MyFriendListResponse

/**
 * Hostel friends with their last message time and unread count. A row tap reports the row's
 * position to itemClick, which opens the chat.
 */
class FriendListAdapter(
    private val context: Context,
    private var friendList: ArrayList<MyFriendListResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<FriendListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_friend_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = friendList[position]
        try {
            // The default user icon shows while the profile image loads.
            Glide.with(context).load(friend.profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(holder.imgFriend)
            holder.txtFriendName.text = friend.full_name

            // A friend with no chat yet has no last message time.
            if (friend.lastMessageDateTime.isNullOrEmpty()) {
                // Set explicitly, otherwise a reused row would keep another friend's time.
                holder.txtLastMessageTime.text = ""
            } else {
                holder.txtLastMessageTime.text = Utility.getDateTimeFromNotification(friend.lastMessageDateTime!!)
            }

            // unread_count is a string: null, empty or "0" hide the badge, and any other value,
            // such as "3", is shown as given.
            if (friend.unread_count.isNullOrEmpty() || friend.unread_count == "0") {
                holder.txtUnreadCount.visibility = View.GONE
            } else {
                holder.txtUnreadCount.visibility = View.VISIBLE
                holder.txtUnreadCount.text = friend.unread_count
            }

            // The listener is set again on every bind and reports FRIENDID with this row's
            // position.
            holder.rlFriendList.setOnClickListener {
                itemClick.onItemClick(AppConstants.FRIENDID, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return friendList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlFriendList = view.findViewById<RelativeLayout>(R.id.rlFriendList)
        val imgFriend = view.findViewById<ImageView>(R.id.imgFriend)
        val txtFriendName = view.findViewById<TextView>(R.id.txtFriendName)
        val txtLastMessageTime = view.findViewById<TextView>(R.id.txtLastMessageTime)
        val txtUnreadCount = view.findViewById<TextView>(R.id.txtUnreadCount)
    }

    /**
     * Shows the given list itself, not a copy.
     */
    fun filterList(filterdNames: ArrayList<MyFriendListResponse.Data>) {
        // notifyDataSetChanged redraws every row, since both the count and the contents may
        // change.
        this.friendList = filterdNames
        notifyDataSetChanged()
    }
}
