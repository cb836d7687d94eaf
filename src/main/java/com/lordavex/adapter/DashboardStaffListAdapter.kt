/*
 * Shows each staff entry as a circular avatar, and shows special marker entries at either end of
 * the list as fixed icons instead. The adapter keeps the caller's list as given, so the caller
 * must notify the adapter after changing it. onCreateViewHolder inflates one row layout for every
 * entry. onBindViewHolder decides per position whether the plus icon view or the avatar view is
 * visible. Every tap on a row is passed to FrirndListClick with the row's position.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.FrirndListClick
import com.lordavex.model.response.OwnerDashboardResponse
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class DashboardStaffListAdapter(private val context: Context, private val staffList: ArrayList<OwnerDashboardResponse.MyStaffList>, val frirndListClick: FrirndListClick) : RecyclerView.Adapter<DashboardStaffListAdapter.ViewHolder>() {
    private val pHelper: PreferenceHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.adapter_dash__owner_list, parent, false)
        return ViewHolder(viewHolder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = staffList[position]
        // With five entries lastPosition is 4, so an entry with id -1 gets the "all" icon only
        // when it sits at index 4; at any other index it is bound as an ordinary avatar.
        val lastPosition: Int = staffList.size - 1
        try {
            // Marker entries: id 0 at the start shows the plus icon, id -1 at the end shows the "all" icon
            if (position == 0 && data.id == 0)
            {
                holder.imgPlus.visibility = View.VISIBLE
                holder.imgPlus.setImageResource(R.drawable.plus_icon)
                holder.imgStaff.visibility = View.GONE
            } else if (position == lastPosition && data.id == -1)
            {
                holder.imgPlus.visibility = View.VISIBLE
                holder.imgPlus.setImageResource(R.drawable.all_icon)
                holder.imgStaff.visibility = View.GONE
            } else {
                // Every branch sets both image views' visibility because holders are recycled: a
                // holder that last showed a marker icon must hide it again before an avatar is
                // shown.
                holder.imgPlus.visibility = View.GONE
                holder.imgStaff.visibility = View.VISIBLE
                // Glide shows user_profile_icon in imgStaff while profile_image loads.
                Glide.with(context).load(data.profile_image).apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(holder.imgStaff)
            }

            // The listener is replaced on every bind and captures the bound position, so a row
            // that is moved without being rebound still reports its old index. The first argument
            // is always the same text, so receivers can tell rows apart only by position.
            holder.llFriendChat.setOnClickListener()
            {
                frirndListClick.onFriendClick("Sample", position)
            }

        } catch (e: Exception) {
            // Any exception is only printed, so a row can be left partly bound, for example
            // without a click listener.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return staffList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llFriendChat = view.findViewById<ConstraintLayout>(R.id.llFriendChat)
        val imgStaff = view.findViewById<CircleImageView>(R.id.imgStaff)
        val imgPlus = view.findViewById<CircleImageView>(R.id.imgPlus)
    }
}
