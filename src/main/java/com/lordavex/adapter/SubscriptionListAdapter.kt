/*
 * Shows subscription plans as RecyclerView cards and passes Subscribe taps to a SingleItemClick
 * callback. The list given to the constructor is the only data source: getItemCount reports its
 * size and onBindViewHolder reads the item at each position. onBindViewHolder styles each card in
 * two steps. First, is_active chooses between an inactive look (white card, blue button) and an
 * active look (blue card, white text, green button, image shown). Second, isPlanFixed chooses
 * between a per-bed monthly price and a total plan price.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.SubscribeResponse

import java.util.ArrayList

class SubscriptionListAdapter(
    private val context: Context,
    private val subscriptionList: ArrayList<SubscribeResponse.List>,
    val itemClick: SingleItemClick
) :
    RecyclerView.Adapter<SubscriptionListAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    /**
     * Looks up each child view once when a row is inflated, so later binds of the same holder
     * reuse these references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val clsibscribe = view.findViewById<ConstraintLayout>(R.id.clsibscribe)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtPlanAmout = view.findViewById<TextView>(R.id.txtPlanAmout)
        val txtMonth = view.findViewById<TextView>(R.id.txtMonth)
        val txtPricePerBed = view.findViewById<TextView>(R.id.txtPricePerBed)
        val txtPerBed = view.findViewById<TextView>(R.id.txtPerBed)
        val txtPerMonth = view.findViewById<TextView>(R.id.txtPerMonth)
        val btnSubscribe = view.findViewById<Button>(R.id.btnSubscribe)
        val imgSubscribe = view.findViewById<ImageView>(R.id.imgSubscribe)
    }

    /**
     * Passes false for attachToRoot because RecyclerView adds the row to the parent itself; parent
     * is still used for layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_subscriptionlist_item, parent,
                false
            )
        )


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val items = subscriptionList[position]
        try {
            // Holders are recycled between active and inactive rows, so each branch resets every
            // styled view. A value other than 0 or 1 matches neither branch and leaves the styling
            // from the holder's last bind.
            if (items.is_active == 0) {
                holder.btnSubscribe.text =
                    context.resources.getString(R.string.subscribe)
                holder.imgSubscribe.visibility = View.GONE
                holder.btnSubscribe.setText(context.resources.getString(R.string.subscribe))
                holder.clsibscribe.setBackground(ContextCompat.getDrawable(context, R.color.white))
                holder.btnSubscribe.setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.blue_rounded_dialog_corner
                    )
                )
                holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.blue))
                holder.txtPlanAmout.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.txtMonth.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.txtPricePerBed.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.txtPerBed.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.txtPerMonth.setTextColor(ContextCompat.getColor(context, R.color.text_color))

            } else if (items.is_active == 1) {
                // The active branch uses the same views as the inactive branch with inverted
                // colours, and makes imgSubscribe visible again after the inactive branch may have
                // hidden it.
                holder.btnSubscribe.text =
                    context.resources.getString(R.string.subscribed)
                holder.btnSubscribe.setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.green_button_background
                    )
                )
                holder.txtTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtPlanAmout.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtMonth.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtPricePerBed.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtPerBed.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtPerMonth.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.clsibscribe.setBackground(ContextCompat.getDrawable(context, R.color.blue))
                holder.imgSubscribe.visibility = View.VISIBLE
            }

            // Text is set after the styling branches, whatever is_active holds.
            holder.txtTitle.text = items.name
            holder.txtPlanAmout.text = items.description
            holder.txtMonth.text = items.duration_text
            // Fixed plans show the total price and bed count instead of a per-bed monthly price
            if (items.isPlanFixed == 0) {
                // With a price_per_bed of 5, this shows the currency symbol, then 5 and a trailing
                // space that separates it from the txtPerBed label shown beside it.
                holder.txtPricePerBed.setText(AppConstants.CURRENCRY_SYMBOL + items.price_per_bed.toString() + " ")
                holder.txtPerBed.setVisibility(View.VISIBLE)
                holder.txtPerMonth.setText("(per month)")
            } else if (items.isPlanFixed == 1) {
                holder.txtPricePerBed.setText(AppConstants.CURRENCRY_SYMBOL + items.price_per_plan.toString())
                // With beds of 10, this shows "(10 Beds)" in the slot that holds "(per month)" for
                // non-fixed plans.
                holder.txtPerMonth.setText("(" + items.beds.toString() + " Beds)")
                holder.txtPerBed.setVisibility(View.GONE)
            }

            // The listener is replaced on every bind and captures this bind's item and position.
            // Taps on active plans do nothing.
            holder.btnSubscribe.setOnClickListener {
                if (items.is_active == 0) {
                    // The label passed to the callback depends on beds. A beds value equal to the
                    // empty string sends the subscribe string, and any other value sends the
                    // subscribed string.
                    if (items.beds.equals("")) {
                        itemClick.onItemClick(
                            context.resources.getString(R.string.subscribe),
                            position
                        )
                    } else {
                        itemClick.onItemClick(
                            context.resources.getString(R.string.subscribed),
                            position
                        )
                    }
                }

            }


        } catch (e: Exception) {
            // Any exception while binding is printed and swallowed, so the row keeps whatever was
            // set before the failure.
            e.printStackTrace()
        }


    }

    /**
     * Reads the size of the constructor's list at call time, so the count follows changes made to
     * that list.
     */
    override fun getItemCount(): Int {
        return subscriptionList.size
    }

}
