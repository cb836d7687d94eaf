/*
 * Lists complaints, with a layout that depends on the role saved in PreferenceHelper. Owners and
 * staff see who filed each complaint and its title, with no menu. Students see the title and
 * description, plus an edit/delete popup only while the complaint is open. Every action goes
 * through the one SingleItemClick callback as a key string plus the row position: EDIT or DELETE
 * from the menu, and the shown name text from a row tap.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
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
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.ComplaintListResponse

class ComplaintListAdapter(val context: Context, private val compaintList: ArrayList<ComplaintListResponse.Data>, val itemClick: SingleItemClick) : RecyclerView.Adapter<ComplaintListAdapter.ViewHolder>() {
    private val pHelper = PreferenceHelper(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_complaintlist_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = compaintList.get(position)
        try {
            // A complaint without an update date shows no date.
            holder.txtDate.text = data.update_at?.let { Utility.convertDate(it) }
            holder.txtComplaintStatus.text = data.complaints_status

            // The role is read on every bind, and a role that matches none of the three constants
            // leaves name, description and popup visibility as the recycled holder last had them.
            if (pHelper.role == AppConstants.OWNER || pHelper.role == AppConstants.STAFF) {
                holder.imgPopUp.visibility = View.GONE
                // String concatenation turns a null part into the word null, so a complaint with
                // no middle name shows as, for example, first null last.
                holder.txtComplaintName.text = data.first_name + " " + data.middle_name + " " + data.last_name
                holder.txtComplaintDisc.text = data.title
            } else if (pHelper.role == AppConstants.STUDENT) {
                holder.txtComplaintName.text = data.title
                holder.txtComplaintDisc.text = data.description
                // Only the open status id shows the menu, so edit and delete cannot be reached
                // from this row for any other status.
                if (data.complaints_status_id == AppConstants.open) {
                    holder.imgPopUp.visibility = View.VISIBLE
                } else {
                    holder.imgPopUp.visibility = View.GONE
                }

            }

            // The listener is set on every bind, including rows where the icon is hidden, and it
            // uses the position passed to this bind rather than the holder's current position.
            holder.imgPopUp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    //creating a popup menu
                    val popup = PopupMenu(context, holder.imgPopUp)
                    //inflating menu from xml resource
                    popup.inflate(R.menu.options_menu)
                    //adding click listener
                    popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.edit -> {

                                    // The status is checked again here, so a complaint that is not
                                    // open sends nothing even if its menu was shown.
                                    if (data.complaints_status_id == AppConstants.open) {
                                        itemClick.onItemClick(AppConstants.EDIT, position)
                                    }

                                }
                                R.id.delete -> {
                                    if (data.complaints_status_id == AppConstants.open) {
                                        itemClick.onItemClick(AppConstants.DELETE, position)
                                    }
                                }
                            }
                            // Returns false for every item, so the click is not reported as
                            // handled, and by then the callback has already run.
                            return false
                        }
                    })
                    //displaying the popup
                    popup.show()
                }

            })

            holder.constraintComplaint.setOnClickListener {
                // Row taps send the row's current name text as the key, where the
                // menu items send EDIT or DELETE.
                itemClick.onItemClick(holder.txtComplaintName.text.toString(), position)
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }


    }

    override fun getItemCount(): Int {
        return compaintList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintComplaint = view.findViewById<ConstraintLayout>(R.id.constraintComplaint)
        val txtComplaintName = view.findViewById<TextView>(R.id.txtComplaintName)
        val txtComplaintDisc = view.findViewById<TextView>(R.id.txtComplaintDisc)
        val txtComplaintStatus = view.findViewById<TextView>(R.id.txtComplaintStatus)
        val txtDate = view.findViewById<TextView>(R.id.txtDate)
        val imgPopUp = view.findViewById<ImageView>(R.id.imgPopUp)


    }


}
