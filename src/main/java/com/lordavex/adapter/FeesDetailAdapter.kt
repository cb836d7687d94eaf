/*
 * Lists fee payment transactions in a RecyclerView, one row per TransDetail, showing the payer's
 * name and photo, amount, floor, room and bed, paid duration, payment method, transaction id and
 * time. Each bind first blanks every text field and cancels any pending image load, then fills the
 * row inside a try block. Because of that order, a failure partway leaves the remaining fields
 * empty instead of showing values from the holder's previous row.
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
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetFeeTransactionResponse

import java.util.ArrayList

class FeesDetailAdapter(
    private val context: Context, private val transDetailList: ArrayList<GetFeeTransactionResponse.TransDetail>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<FeesDetailAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_fees_detail_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = transDetailList[position]
        // Recycled holders carry text from an earlier row, so every field is blanked before the
        // try block can stop early.
        holder.txtUserName.text = ""
        holder.txtAmount.text = ""
        holder.txtFloorNumber.text = ""
        holder.txtRoomNumber.text = ""
        holder.txtBedNumber.text = ""
        holder.txtDurationDate.text = ""
        holder.txtPaymentMethod.text = ""
        holder.txtTransactionid.text = ""
        holder.txtDateAndTime.text = ""
        // Clearing cancels any load still pending on this recycled ImageView, so an earlier row's
        // photo cannot arrive late; the default icon is shown until the new load runs.
        Glide.with(context).clear(holder.imgUser)
        holder.imgUser.setImageResource(R.drawable.user_profile_icon)
        try {
            // For example, first "Ann", middle "B" and last "Lee" give "Ann B Lee".
            holder.txtUserName.text = item.first_name + " " + item.middle_name + " " + item.last_name
            // A null amount_paid throws here and jumps to the catch, so every field after the name
            // stays blank.
            holder.txtAmount.text = AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(item.amount_paid!!)
            // The floor and room texts end in " |", so with floor "Ground", room "12" and bed "3"
            // the three views read "Ground | Room 12 | Bed 3".
            holder.txtFloorNumber.text = item.floor_name + " |"
            holder.txtRoomNumber.text = "Room ${item.room_name} |"
            holder.txtBedNumber.text = "Bed ${item.bed_name}"

            // Both bounds must be non-null; if either is null, the duration, payment method,
            // transaction id and time stay empty.
            val startDate = Utility.convertDate(item.durationStart!!)
            val endDate = Utility.convertDate(item.durationEnd!!)
            holder.txtDurationDate.text = "$startDate - $endDate"

            // Any payment_mode other than PAYMENT_CASH, including null, is shown as ONLINE.
            if (item.payment_mode == AppConstants.PAYMENT_CASH)
                holder.txtPaymentMethod.text = AppConstants.CASH
            else
                holder.txtPaymentMethod.text = AppConstants.ONLINE

            holder.txtTransactionid.text = item.transactionid.toString()
            holder.txtDateAndTime.text = Utility.convertDate(item.created_at!!)
            // The load runs last, so the photo is requested only after every text field has been
            // set; the placeholder shows until Glide delivers the image.
            Glide.with(context).load(item.profile_image).apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(holder.imgUser)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return transDetailList.size
    }

    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintStudentData: ConstraintLayout = view.findViewById(R.id.constraintStudentData)
        val txtTransactionid: TextView = view.findViewById(R.id.txtTransactionid)
        val txtPrice: TextView = view.findViewById(R.id.txtPrice)
        val txtDatTime: TextView = view.findViewById(R.id.txtDatTime)
        val txtUserName: TextView = view.findViewById(R.id.txtUserName)
        val txtAmount: TextView = view.findViewById(R.id.txtAmount)
        val txtFloorNumber: TextView = view.findViewById(R.id.txtFloorNumber)
        val txtRoomNumber: TextView = view.findViewById(R.id.txtRoomNumber)
        val txtBedNumber: TextView = view.findViewById(R.id.txtBedNumber)
        val imgUser: ImageView = view.findViewById(R.id.imgUser)
        val txtPaymentMethod: TextView = view.findViewById(R.id.txtPaymentMethod)
        val txtDateAndTime: TextView = view.findViewById(R.id.txtDateAndTime)
        val txtDurationDate: TextView = view.findViewById(R.id.txtDurationDate)
    }
}
