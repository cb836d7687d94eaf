/*
 * Shows staff roles in a RecyclerView, with each row holding the role's display name and its
 * permissions, one per line. onCreateViewHolder inflates adapter_staff_roles_item.
 * onBindViewHolder fills the two text views from the Data item at that position, and getItemCount
 * follows arrayList's size.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.StaffDialogRolesResponse

class StaffDialogRolesAdapter(private val context: Context, private var arrayList: ArrayList<StaffDialogRolesResponse.Data>, val itemClick: SingleItemClick) :
    RecyclerView.Adapter<StaffDialogRolesAdapter.ViewHolder?>() {
    private val pHelper = PreferenceHelper(context)
    /**
     * Overwritten on every bind with the position just bound, so it tracks the last row
     * RecyclerView drew, not a user choice.
     */
    var currentPosition : Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_staff_roles_item, parent, false)
        return ViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: ViewHolder, rvPosition: Int) {

        val data = arrayList[rvPosition]
        currentPosition = rvPosition

        try {
            holder.tvRoleName.text = data.display_name

            // Example: permissions ["view", "edit"] give "view\nedit". A null or empty list leaves
            // the text empty, which also clears text left in a recycled row.
            var perm = ""

            if (!data.permissions.isNullOrEmpty()) {
                (0 until data.permissions!!.size).forEach {
                    // The first entry has no leading newline, so the text never starts with a
                    // blank line.
                    if (it == 0) {
                        perm += "${data.permissions!![it]}"
                    } else {
                        perm += "\n${data.permissions!![it]}"
                    }
                }
            }

            holder.tvPermissions.text = perm

        } catch (e: Exception) {
            // An exception is only printed, and the row keeps whatever was already set.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRoleName: TextView = view.findViewById(R.id.tvRoleName)
        val tvPermissions: TextView = view.findViewById(R.id.tvPermissions)
    }
}
