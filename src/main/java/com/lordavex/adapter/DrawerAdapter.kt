/*
 * Builds navigation drawer rows from two parallel lists, titles and image resource IDs, which are
 * matched by index. onBindViewHolder sets the title and icon for each row. It shows the
 * subscription row's contents only when the stored primary hostel key equals "1". A tap passes the
 * row's title and position to DrawerItemClick.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.DrawerItemClick
import java.util.ArrayList

/**
 * The item count comes from drawerTitles alone, so drawerImages needs at least as many entries.
 * Otherwise the lookup at the Glide call throws, the exception is caught and printed, and that row
 * is left with no icon and no click listener.
 */
class DrawerAdapter(val context: Context, val drawerTitles: ArrayList<String>, val drawerImages: ArrayList<Int>, val onItemClick: DrawerItemClick) : RecyclerView.Adapter<DrawerAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val pHelper: PreferenceHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.drawer_item_layout, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            holder.tvDrawerTitle.text = drawerTitles[position]
            // The tag lets code holding only the clicked view read which entry it belongs to.
            holder.linearDrawer.tag = drawerTitles[position]
            // The subscription entry is only shown for the primary hostel
            if (holder.tvDrawerTitle.text == context.getString(R.string.drawer_subscription)) {
                // Any value other than "1" hides the row's text and icon. The linearDrawer
                // container itself stays visible and keeps its click listener.
                if (pHelper.primaryHostelKey.equals("1")) {
                    holder.ivDrawerMenu.visibility = View.VISIBLE
                    holder.tvDrawerTitle.visibility = View.VISIBLE
                } else {
                    holder.ivDrawerMenu.visibility = View.GONE
                    holder.tvDrawerTitle.visibility = View.GONE
                }
            } else {
                // Visibility is restored here because a recycled holder may last have shown a
                // hidden subscription row.
                holder.ivDrawerMenu.visibility = View.VISIBLE
                holder.tvDrawerTitle.visibility = View.VISIBLE
            }
            // The image is loaded from the resource ID in drawerImages, with place_holder shown
            // while it loads.
            Glide.with(context).load(drawerImages[position]).apply(RequestOptions().placeholder(R.drawable.place_holder)).into(holder.ivDrawerMenu)

            holder.linearDrawer.setOnClickListener {
                // drawerTitles[position] is read when the row is tapped, not when it is bound, so
                // a change to the list in between changes the reported title.
                onItemClick.onDrawerClick(drawerTitles[position], position)

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return drawerTitles.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearDrawer: LinearLayout = itemView.findViewById(R.id.linearDrawer)
        var tvDrawerTitle: TextView = itemView.findViewById(R.id.tvDrawerTitle)
        var ivDrawerMenu: ImageView = itemView.findViewById(R.id.ivDrawerMenu)

    }
}
