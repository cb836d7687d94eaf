/*
 * Renders dashboard fee totals in a RecyclerView. The size of the list sets the number of rows,
 * but each row's label, amount, background and icon are chosen by position alone, and the strings
 * in the list are never shown. The ViewHolder captures the layout's original text colours when it
 * is created. onBindViewHolder restores those colours before it styles a row, so white text from a
 * recycled row 0 does not carry over into later rows.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick

class DashboardFeesListAdapter(private val context: Context, private val feesList: ArrayList<String>, val itemClick: SingleItemClick) : RecyclerView.Adapter<DashboardFeesListAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardFeesListAdapter.ViewHolder {
        val inflatedView: View
        inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_feeslist_dashbaord_item, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: DashboardFeesListAdapter.ViewHolder, position: Int) {
        val item: String = feesList[position]
        try {

            // Resets to the layout colours first; without this, a holder last bound at position 0
            // would keep its white text.
            holder.txtTotalAmount.setTextColor(holder.defaultAmountColors)
            holder.txtTotalFees.setTextColor(holder.defaultFeesColors)

            // Positions above 2 match no branch and keep whatever text, icon and background the
            // holder last held.
            if (position == 0) {

                // The amount is the AppConstants currency symbol followed by a fixed string, for
                // example the symbol plus "3,00,000".
                holder.txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + "3,00,000"
                holder.txtTotalAmount.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtTotalFees.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtTotalFees.text = "Total Fees"

                // Row 0 uses a drawable background; rows 1 and 2 replace it with plain white, so
                // each branch overwrites what a recycled holder had.
                holder.clFeesList.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.fees_dashboard_background
                )
                holder.imgStatusIcon.setImageResource(R.drawable.total_amount_icon)
            } else if (position == 1) {

                holder.txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + "2,00,000"
                holder.txtTotalFees.text = "Collected Fees"
                // Rows 1 and 2 get a plain white background and their own icon; their text keeps
                // the layout's colour.
                holder.clFeesList.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                holder.imgStatusIcon.setImageResource(R.drawable.collected_amount_icon)

            } else if (position == 2) {

                holder.txtTotalAmount.text = AppConstants.CURRENCRY_SYMBOL + "1,00,000"
                holder.txtTotalFees.text = "Pending Fees"
                holder.clFeesList.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                holder.imgStatusIcon.setImageResource(R.drawable.pending_amount_icon)

            }

        } catch (e: Exception) {
            // An exception during binding is only printed, which leaves the row partly bound.
            e.printStackTrace()
        }

    }

    override fun getItemCount() = feesList.size


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val clFeesList = view.findViewById<ConstraintLayout>(R.id.clFeesList)
        val imgStatusIcon = view.findViewById<ImageView>(R.id.imgStatusIcon)
        val txtTotalAmount = view.findViewById<TextView>(R.id.txtTotalAmount)
        val txtTotalFees = view.findViewById<TextView>(R.id.txtTotalFees)
        /**
         * Captured once at creation, before any binding has changed the colours.
         */
        val defaultAmountColors = txtTotalAmount.textColors
        val defaultFeesColors = txtTotalFees.textColors
    }
}
