/*
 * Shows friends' profile images, where the last row becomes an entry for all friends.
 * onBindViewHolder loads each image with Glide and a placeholder and switches views depending on
 * whether the row is last. It also attaches click listeners that report through FrirndListClick,
 * using AppConstants.FRIENDID or ALL_FRIEND together with the row position. The receiver tells the
 * two actions apart by that key.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.FrirndListClick
import com.lordavex.model.response.StudentDashboardResponse

class DashboardFriendListAdapter(
    private val context: Context,
    private val friendList: ArrayList<StudentDashboardResponse.MyFriendsList>,
    val frirndListClick: FrirndListClick
) : RecyclerView.Adapter<DashboardFriendListAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardFriendListAdapter.ViewHolder {
        val inflatedView: View
        inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_dash__staff_list, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: DashboardFriendListAdapter.ViewHolder, position: Int) {
        val item: StudentDashboardResponse.MyFriendsList = friendList[position]
        try {
            // Glide loads profile_image into imgStaff and shows user_profile_icon while the image
            // loads.
            Glide.with(context).load(item.profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(holder.imgStaff)

            // The listener is reattached on every bind, so the position it captures matches the
            // row currently shown.
            holder.llFriendChat.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    frirndListClick.onFriendClick(AppConstants.FRIENDID, position)

                }

            })

            // The last position, for example 4 out of 5 friends, hides the photo and shows the
            // all-friends icon, the sample image and the label, so that friend's own image is not
            // displayed.
            if (friendList.size - 1 == position) {

                holder.imgStaff.visibility = View.GONE
                holder.imgAllStaff.visibility = View.VISIBLE
                holder.imgSample.visibility = View.VISIBLE
                holder.txtAll.visibility = View.VISIBLE

            } else {
                // Each branch sets all four views, so a recycled holder does not keep the other
                // row kind's visibility.
                holder.imgStaff.visibility = View.VISIBLE
                holder.imgAllStaff.visibility = View.GONE
                holder.imgSample.visibility = View.GONE
                holder.txtAll.visibility = View.GONE
            }

            // This listener is attached on every row, but imgAllStaff is visible only on the last
            // one.
            holder.imgAllStaff.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    frirndListClick.onFriendClick(AppConstants.ALL_FRIEND, position)
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount() = friendList.size


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val llFriendChat = view.findViewById<ConstraintLayout>(R.id.llFriendChat)
        val imgStaff = view.findViewById<ImageView>(R.id.imgStaff)
        val imgAllStaff = view.findViewById<ImageView>(R.id.imgAllStaff)
        val txtAll = view.findViewById<TextView>(R.id.txtAll)
        val imgSample = view.findViewById<ImageView>(R.id.imgSample)
    }
}
