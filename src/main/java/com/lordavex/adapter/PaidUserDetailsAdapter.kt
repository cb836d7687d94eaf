/*
 * Fills a recycler list of paid-user rows, one per string in the given list. onBindViewHolder
 * picks the row text by position alone. Positions 1 and 2 get a fixed name and a red amount. Every
 * other position falls back to values the ViewHolder recorded from the freshly inflated layout.
 * Because holders are reused, that fallback keeps red text and fixed names from carrying over into
 * other rows.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper

class PaidUserDetailsAdapter(
    private val context: Context,
    private val compaintList: ArrayList<String>
) :
    RecyclerView.Adapter<PaidUserDetailsAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the parent for layout params but not attached, as RecyclerView attaches
        // the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_paid_userlist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = this.compaintList[position]
        // Only positions 1 and 2 set the name and amount, both in red. Binding any other position
        // restores the name, amount and colour the row had when it was inflated.
        if (position == 1) {
            holder.txtUserName.text = "Nana Patekar"
            holder.txtPaidAmount.text = "Rs. 15420"
            holder.txtPaidAmount.setTextColor(ContextCompat.getColor(context, R.color.red))
        } else if (position == 2) {
            holder.txtUserName.text = "Munna Bhai"
            holder.txtPaidAmount.text = "Rs. -1985"
            holder.txtPaidAmount.setTextColor(ContextCompat.getColor(context, R.color.red))
        } else {
            holder.txtUserName.text = holder.defaultUserName
            holder.txtPaidAmount.text = holder.defaultPaidAmount
            holder.txtPaidAmount.setTextColor(holder.defaultAmountColors)
        }
    }


    override fun getItemCount(): Int {
        return compaintList.size
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintPaidUser = view.findViewById<ConstraintLayout>(R.id.constraintPaidUser)
        val txtUserName = view.findViewById<TextView>(R.id.txtUserName)
        val txtPaidAmount = view.findViewById<TextView>(R.id.txtPaidAmount)
        val txtDateLimit = view.findViewById<TextView>(R.id.txtDateLimit)
        val txtBedNumber = view.findViewById<TextView>(R.id.txtBedNumber)
        /**
         * Read in the constructor, right after inflation and before any bind, so these hold the
         * layout's own text and colours. For example, a holder bound at position 1 turns red; when
         * it is reused for position 4, it gets these saved colours back.
         */
        val defaultUserName: CharSequence = txtUserName.text
        val defaultPaidAmount: CharSequence = txtPaidAmount.text
        val defaultAmountColors = txtPaidAmount.textColors
    }
}
