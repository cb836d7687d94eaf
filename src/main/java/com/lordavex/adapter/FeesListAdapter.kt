/*
 * Fills each row of a fee transaction list from a FeesListResponse.Data item: transaction id,
 * payer's full name, formatted date and time, amount with currency symbol, and a status icon with
 * label. The layout is inflated once per holder, and every bind re-reads the user's role from
 * PreferenceHelper to decide whether the payer name is shown. Tapping a row reports its position
 * to the SingleItemClick callback under the tag "data", and the adapter itself changes nothing in
 * the list.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.FeesListResponse

import java.util.ArrayList

class FeesListAdapter(
    private val context: Context, private val compaintList: ArrayList<FeesListResponse.Data>, val itemClick: SingleItemClick
) : RecyclerView.Adapter<FeesListAdapter.ViewHolder>() {

    private var pHelper = PreferenceHelper(context)
    var userType = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowItem =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_feeslist_item, parent, false)
        return ViewHolder(rowItem)
    }
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        val model = compaintList[position]
        pHelper = PreferenceHelper(context)
        // The role is read again on every bind, so a role saved in preferences applies to the next
        // bound row; the !! throws if no role is stored.
        userType = pHelper.role!!
        // Only STUDENT and OWNER change the name's visibility: students see no payer name, while
        // owners see who paid.
        if (userType== AppConstants.STUDENT)
        {
            holder.txtUserName.visibility = View.GONE
        }else if (userType== AppConstants.OWNER)
        {
            holder.txtUserName.visibility = View.VISIBLE
        }
        // Only "0" and "1" are mapped; any other status clears the icon and label on the view.
        if (model.transaction_status.equals("0"))
        {
            holder.imgStatusIcon.setImageResource(R.drawable.fees_fail_icon)
            holder.txtFeesStatus.text = context.resources.getText(R.string.failed)
        }else if (model.transaction_status.equals("1"))
        {
            holder.imgStatusIcon.setImageResource(R.drawable.fees_success_icon)
            holder.txtFeesStatus.text = context.resources.getText(R.string.success)
        }else
        {
            holder.imgStatusIcon.setImageDrawable(null)
            holder.txtFeesStatus.text = ""
        }

        holder.txtTransactionid.text = model.transaction_id.toString()
        holder.txtUserName.text = model.first_name + " " + model.middle_name + " " + model.last_name
        // created_at must be non-null here, and Utility.getDateTimeFromNotification turns it into
        // the display text.
        holder.txtDatTime.text = Utility.getDateTimeFromNotification(model.created_at!!)
        // The amount is turned into a string before formatting, then shown after the currency
        // symbol and one space.
        holder.txtPrice.text = "${AppConstants.CURRENCRY_SYMBOL} "+ Utility.decimalFormate(model.gateway_transaction_amount.toString())


        try {
            // The position is captured when the row is bound, so the callback receives the index
            // this holder had at that bind.
            holder.rvFees.setOnClickListener {
                itemClick.onItemClick("data",position)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }



    }

    override fun getItemCount(): Int {
        return compaintList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rvFees: RelativeLayout = view.findViewById(R.id.rvFees)
        val txtTransactionid: TextView = view.findViewById(R.id.txtTransactionid)
        val txtUserName: TextView = view.findViewById(R.id.txtUserName)
        val txtPrice: TextView = view.findViewById(R.id.txtPrice)
        val txtDatTime: TextView = view.findViewById(R.id.txtDatTime)
        val txtFeesStatus: TextView = view.findViewById(R.id.txtFeesStatus)
        val imgStatusIcon: ImageView = view.findViewById(R.id.imgStatusIcon)

    }

}
