/*
 * Binds a list of subscription records to RecyclerView rows that show plan name, bed count, a
 * start–end date range and a creation date. onCreateViewHolder inflates the row layout, and the
 * ViewHolder looks up its views once. onBindViewHolder then picks a colour scheme from the
 * record's status before writing the text fields. A record with status 1 gets a blue border and
 * all-white text. Any other status gets a grey border with dark values and blue labels.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.SubscriptionHistoryResponse

class SubscriptionHistoryAdapter(
    private val context: Context,
    private val compaintList: ArrayList<SubscriptionHistoryResponse.Data>,
    val itemClick: SingleItemClick
) :
    RecyclerView.Adapter<SubscriptionHistoryAdapter.ViewHolder>() {
    var userType = 0
    private var pHelper: PreferenceHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_subscriptionhistorylist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = compaintList[position]
        try {
            // Only status 1 counts as active; 0, any other number or a missing value falls to the
            // inactive branch. Both branches set the background and all eight text colours, which
            // matters because holders are recycled. A holder last used for an active row would
            // otherwise keep its white text on a grey row.
            if (item.status == 1) {
                //active
                holder.rlSubscriptionHistory.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.sub_history_blue_button_border
                )
                holder.txtSubscriptionTYpe.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                holder.txtBedLimit.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtStartDate.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtEndDate.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtCurrentDate.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtSTYpe.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtLimit.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtDatTime.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                //inactive
                holder.rlSubscriptionHistory.background =
                    ContextCompat.getDrawable(context, R.drawable.grey_button_border)
                holder.txtSubscriptionTYpe.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color
                    )
                )
                holder.txtBedLimit.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.txtStartDate.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color
                    )
                )
                holder.txtEndDate.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.txtCurrentDate.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_color
                    )
                )
                // In inactive rows only these three label views turn blue while the value views
                // use text_color. In active rows all eight are white.
                holder.txtSTYpe.setTextColor(ContextCompat.getColor(context, R.color.blue))
                holder.txtLimit.setTextColor(ContextCompat.getColor(context, R.color.blue))
                holder.txtDatTime.setTextColor(ContextCompat.getColor(context, R.color.blue))
            }


            holder.txtSubscriptionTYpe.text = item.name
            holder.txtBedLimit.text = item.no_of_beds.toString()
            // The start date gets a trailing " -" so it reads as the first half of a range beside
            // the end date: dates A and B show as "A -" and "B". A null date writes an empty
            // string, which also clears text left from a recycled row.
            holder.txtStartDate.text = item.start_date?.let { Utility.convertDate(it) + " -" } ?: ""
            holder.txtEndDate.text = item.end_date?.let { Utility.convertDate(it) } ?: ""
            holder.txtCurrentDate.text = item.created_at?.let { Utility.convertDate(it) } ?: ""


        } catch (e: Exception) {
            // Any exception, for example from date conversion, is only logged. The bind then
            // stops, so the fields after the failing step keep whatever the holder showed before.
            e.printStackTrace()
        }

    }


    /**
     * The count tracks the list instance passed to the constructor. Changes made to that list
     * appear only after the RecyclerView is notified.
     */
    override fun getItemCount(): Int {
        return compaintList.size
    }


    /**
     * Each view is looked up once per holder, so binding does no findViewById calls. If an id is
     * missing from the inflated layout, its field is null, and using it during binding throws into
     * the catch above.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rlSubscriptionHistory = view.findViewById<RelativeLayout>(R.id.rlSubscriptionHistory)

        val txtSubscriptionTYpe = view.findViewById<TextView>(R.id.txtSubscriptionTYpe)
        val txtBedLimit = view.findViewById<TextView>(R.id.txtBedLimit)
        val txtStartDate = view.findViewById<TextView>(R.id.txtStartDate)
        val txtEndDate = view.findViewById<TextView>(R.id.txtEndDate)
        val txtCurrentDate = view.findViewById<TextView>(R.id.txtCurrentDate)
        val txtSTYpe = view.findViewById<TextView>(R.id.txtSTYpe)
        val txtLimit = view.findViewById<TextView>(R.id.txtLimit)
        val txtDatTime = view.findViewById<TextView>(R.id.txtDatTime)

    }


}
