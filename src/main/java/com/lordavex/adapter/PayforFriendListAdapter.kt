/*
 * Shows a selectable list of hostel students with a photo, full name and a tick when chosen. The
 * selection lives in each data item's isChecked flag rather than in the adapter. That way it
 * survives rebinding and list swaps made through filterList. A tap flips the flag, redraws the
 * list, and then passes the new state and row position to the CheckboxItemClick callback.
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
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.CheckboxItemClick
import com.lordavex.model.response.GetHostelStudentListResponse

class PayforFriendListAdapter(
    private val context: Context,
    private var friendList: ArrayList<GetHostelStudentListResponse.Data>,
    val itemClick: CheckboxItemClick
) :
    RecyclerView.Adapter<PayforFriendListAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_pay_for_friend_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friends = this.friendList[position]
        val isChecked = friends.isChecked
        // Glide shows the placeholder icon in the image view until the profile image has loaded.
        Glide.with(context).load(friends.profile_image).apply(
            RequestOptions().placeholder(
                R.drawable.user_profile_icon
            )
        ).into(holder.imgFriend)
        holder.txtFriendName.text =
            friends.first_name + " " + friends.middle_name + " " + friends.last_name

        // Both branches set visibility because holders are recycled; otherwise a tick left visible
        // from another row would carry over.
        if (!isChecked) {
            holder.imgSelected.visibility = View.GONE
        } else {
            holder.imgSelected.visibility = View.VISIBLE
        }

        // position is the index captured when this row was bound. The whole list is rebound on
        // every tap or filter, so it matches the index in the current friendList. For example,
        // tapping the third row of a filtered list reports 2, an index into the filtered list.
        holder.rlFriendList.setOnClickListener { view: View? ->
            friends.isChecked = !friends.isChecked
            notifyDataSetChanged()
            itemClick.onCheckedItemClick(friends.isChecked, position)
        }
    }


    override fun getItemCount(): Int {
        return friendList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rlFriendList = view.findViewById<RelativeLayout>(R.id.rlFriendList)
        val txtFriendName = view.findViewById<TextView>(R.id.txtFriendName)
        val imgFriend = view.findViewById<ImageView>(R.id.imgFriend)
        val imgSelected = view.findViewById<ImageView>(R.id.imgSelected)
    }

    /**
     * Replaces the shown list with the given one. isChecked travels with each item object, so any
     * item object that also appears in the new list keeps its tick.
     */
    fun filterList(filterdNames: ArrayList<GetHostelStudentListResponse.Data>) {
        this.friendList = filterdNames
        notifyDataSetChanged()
    }
}
