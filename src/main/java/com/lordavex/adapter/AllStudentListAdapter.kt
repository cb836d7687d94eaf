/*
 * Binds a list of student records into RecyclerView rows that show the student's name, term, paid
 * and pending amounts, check-in and check-out dates and profile image, plus floor, room and bed
 * for occupied students. onCreateViewHolder inflates one row layout, and ViewHolder looks up its
 * child views once so each onBindViewHolder call only fills them for a position. Taps on the row
 * and on the popup menu go back through the one SingleItemClick callback as a string plus the
 * position, so the receiver tells the actions apart by that string.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetAllStudentResponse

class AllStudentListAdapter(
    val context: Context,
    private val allStudentList: ArrayList<GetAllStudentResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<AllStudentListAdapter.ViewHolder>() {
    private val pHelper: PreferenceHelper = PreferenceHelper(context)
    /**
     * Holds every child view found once when the row is created, so binding a recycled row does no
     * view lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintAllStudent = view.findViewById<ConstraintLayout>(R.id.constraintAllStudent)
        val txtPaidAmount = view.findViewById<TextView>(R.id.txtPaidAmount)
        val txtPendingAmount = view.findViewById<TextView>(R.id.txtPendingAmount)
        val txttermLength = view.findViewById<TextView>(R.id.txttermLength)
        val txtUserName = view.findViewById<TextView>(R.id.txtUserName)
        val imgMenu = view.findViewById<ImageView>(R.id.imgMenu)
        val txtFloorNumber = view.findViewById<TextView>(R.id.txtFloorNumber)
        val txtRoomNumber = view.findViewById<TextView>(R.id.txtRoomNumber)
        val txtRoom = view.findViewById<TextView>(R.id.txtRoom)
        val txtBed = view.findViewById<TextView>(R.id.txtBed)
        val txtBedNumber = view.findViewById<TextView>(R.id.txtBedNumber)
        val txtCheckInDate = view.findViewById<TextView>(R.id.txtCheckInDate)
        val txtCheckoutDate = view.findViewById<TextView>(R.id.txtCheckoutDate)
        val imgProfile = view.findViewById<ImageView>(R.id.imgProfile)
        val view2 = view.findViewById<View>(R.id.view2)
        val view1 = view.findViewById<View>(R.id.view1)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AllStudentListAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_studentlist_item, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AllStudentListAdapter.ViewHolder, position: Int) {
        val item = allStudentList[position]
        try {
            // Occupancy is compared as a string, so only exactly "1" shows the location views and
            // any other value, including "0" or null, hides them. Both branches set visibility
            // because holders are reused, and a row last bound to an occupied student would
            // otherwise keep its location views.
            if (item.is_occupied != "1") {
                holder.txtFloorNumber.visibility = View.GONE
                holder.txtRoomNumber.visibility = View.GONE
                holder.txtBedNumber.visibility = View.GONE
                holder.view1.visibility = View.GONE
                holder.view2.visibility = View.GONE
                holder.txtRoom.visibility = View.GONE
                holder.txtBed.visibility = View.GONE
            } else {
                holder.txtFloorNumber.visibility = View.VISIBLE
                holder.txtRoomNumber.visibility = View.VISIBLE
                holder.txtBedNumber.visibility = View.VISIBLE
                holder.view1.visibility = View.VISIBLE
                holder.view2.visibility = View.VISIBLE
                holder.txtRoom.visibility = View.VISIBLE
                holder.txtBed.visibility = View.VISIBLE
            }
            // The three name parts are joined with single spaces.
            holder.txtUserName.text = item.first_name + " " + item.middle_name + " " + item.last_name
            holder.txtFloorNumber.text = item.floor_name
            holder.txtRoomNumber.text = item.room_name
            holder.txtBedNumber.text = item.bed_name
            holder.txttermLength.text = item.termname

            // The amount is turned into a string, formatted by Utility.decimalFormate, and
            // prefixed with the currency symbol.
            holder.txtPaidAmount.text =
                AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(item.paid_amount.toString())
            // Zero or negative pending amounts skip formatting and show the symbol followed by
            // "0", so a pending amount of -50 displays as that symbol and "0".
            if (item.pending_amount <= 0){
                holder.txtPendingAmount.text = AppConstants.CURRENCRY_SYMBOL + "0"
            }else{
                holder.txtPendingAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(item.pending_amount.toString())
            }

            // Only non-empty dates are converted; otherwise the view's text is cleared.
            if (!item.checkin.isNullOrEmpty()) {
                holder.txtCheckInDate.text = Utility.convertDate(item.checkin!!)
            } else {
                // Setting empty text clears any date left over from the student this recycled row
                // showed before.
                holder.txtCheckInDate.text = ""
            }
            if (!item.checkout.isNullOrEmpty())
                holder.txtCheckoutDate.text = Utility.convertDate(item.checkout!!)
            else
                holder.txtCheckoutDate.text = ""
            // The placeholder icon is shown while the image loads, and it stays if the load gives
            // no image.
            Glide.with(context).load(item.profile_image).apply(
                RequestOptions()
                    .placeholder(R.drawable.user_profile_icon)
            ).into(holder.imgProfile)

            // The row tap sends the student's first name, and the menu sends constants, through
            // the same callback with the position of this bind.
            holder.constraintAllStudent.setOnClickListener {
                itemClick.onItemClick(item.first_name!!, position)
            }
            holder.imgMenu.setOnClickListener {
                val menu = PopupMenu(context, holder.imgMenu)
                menu.inflate(R.menu.student_menu)
                // Each menu id maps to one AppConstants string, and other ids send nothing.
                // Returning false reports the click as not consumed.
                menu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.callStudent -> {
                          itemClick.onItemClick(AppConstants.CALL_STUDENT, position)
                        }
                        R.id.edit -> {
                            itemClick.onItemClick(AppConstants.EDIT, position)
                        }
                    }
                    false
                }
                menu.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return allStudentList.size
    }
}
