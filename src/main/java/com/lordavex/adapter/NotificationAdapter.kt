package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.NotificationListingResponse

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * Shows notifications, colouring unread ones and reporting taps with the notification title and
 * position.
 */
class NotificationAdapter(
    private val ctx: Context,
    private val notifList: ArrayList<NotificationListingResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_notificationlist_item, parent, false)
        )
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = notifList[position]
        // A null created_at or title throws out of the non-null assertions and is caught here, so
        // the remaining steps for that row are skipped.
        try {
            // Unread notifications get a distinct background
            if (item.is_read == "0")
                holder.llMain.setBackgroundColor(ctx.resources.getColor(R.color.notification_unread))
            else
                holder.llMain.setBackgroundColor(ctx.resources.getColor(R.color.background))
            holder.tvTitle.text = item.title
            holder.tvDescription.text = item.message
            holder.tvDate.text = Utility.getDateTimeFromNotification(item.created_at!!)
            // The launcher icon shows while the image loads.
            Glide.with(ctx)
                .load(item.image)
                .apply(RequestOptions().placeholder(R.mipmap.ic_launcher_round))
                .into(holder.ivNotification)

            holder.llMain.setOnClickListener {
                itemClick.onItemClick(item.title!!, position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return notifList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llMain = view.findViewById<LinearLayout>(R.id.llMain)
        val ivNotification = view.findViewById<CircleImageView>(R.id.ivNotification)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
        val tvDate = view.findViewById<TextView>(R.id.tvDate)
    }
}
