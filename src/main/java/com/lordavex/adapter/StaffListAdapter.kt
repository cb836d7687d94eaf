/*
 * Shows staff members as rows with name and role type, each with an overflow icon that opens an
 * edit/delete popup menu. The menu choices are not handled here. They are passed on through
 * SingleItemClick as an EDIT or DELETE tag with the row's position, so the caller looks the member
 * up in its own list.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.StaffMemberListResponse

import java.util.ArrayList

class StaffListAdapter constructor(
    val context: Context,
    private val staffList: ArrayList<StaffMemberListResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<StaffListAdapter.ViewHolder>() {

    private val pHelper : PreferenceHelper = PreferenceHelper(context)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintStaff: ConstraintLayout = view.findViewById(R.id.constraintStaff)
        val txtStaffMemberName: TextView = view.findViewById(R.id.txtStaffMemberName)
        val imgPopUp: ImageView = view.findViewById(R.id.imgPopUp)
        val txtStaffDesc: TextView = view.findViewById(R.id.txtStaffDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_staff_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            val data = staffList[position]
            holder.txtStaffMemberName.text = data.full_name
            holder.txtStaffDesc.text = data.staff_role_type


            // A new PopupMenu is built on every tap and anchored to the icon, so no menu state
            // lasts beyond one showing.
            holder.imgPopUp.setOnClickListener {
                val menu = PopupMenu(context, holder.imgPopUp)
                menu.inflate(R.menu.options_menu)

                menu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.edit -> {
                            // The position passed is the one captured at bind time, so it is this
                            // row's index when it was last bound.
                            itemClick.onItemClick(AppConstants.EDIT, position)
                        }

                        R.id.delete -> {
                            itemClick.onItemClick(AppConstants.DELETE, position)
                        }
                    }
                    // Returning false reports the click as not consumed by this listener; the
                    // callback has already run in either case.
                    false
                }
                menu.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return staffList.size
    }
}
