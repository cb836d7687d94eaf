/*
 * Shows expense records in a RecyclerView, one inflated row per entry, and reports user actions to
 * the caller through SingleItemClick as an action string plus the row position. The row text, the
 * paid badge and the overflow menu are chosen on each bind from the role and user id read through
 * PreferenceHelper. When an owner marks an unpaid row as paid, the list entry is changed in place
 * before the callback fires, so the caller sees the new isPaid value at that position. Edit and
 * delete reach the caller only through the popup menu on rows owned by the logged-in user.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetExpensesResponse

import java.util.ArrayList

/**
 * The list is the caller's ArrayList held by reference, and getItemCount reads its size directly,
 * so changes the caller makes to it appear only after the caller notifies the adapter.
 */
class ExpensesListAdapter(val context: Context, private val compaintList: ArrayList<GetExpensesResponse.Data>, val itemClick: SingleItemClick) : RecyclerView.Adapter<ExpensesListAdapter.ViewHolder>() {

    /**
     * Created once per adapter; role and userID are queried through it on every bind and click.
     */
    private val pHelper = PreferenceHelper(context)
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_expense_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = compaintList[position]
        // A null amount throws here and skips the rest of this bind; the exception is only
        // printed.
        try {

            // These two values are overwritten by the role switch below for OWNER, STAFF and
            // STUDENT, so only a user with another role sees complaint_title and description here.
            holder.txtExpenseTitle.text = list.complaint_title
            holder.tvDescription.text = list.description

            holder.txtExpensePrice.text = AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(list.amount!!)

            // convertDate is called only for a non-empty value, so the !! on the next line cannot
            // throw.
            if (list.created_at.isNullOrEmpty().not())
                holder.txtDate.text = Utility.convertDate(list.created_at!!)

            // Title and description depend on the role of the logged-in user
            when (pHelper.role) {
                AppConstants.OWNER -> {
                    holder.txtExpenseTitle.text = list.first_name + " " + list.last_name
                    holder.tvDescription.text = list.title
                }
                AppConstants.STAFF -> {
                    holder.txtExpenseTitle.text = list.first_name + " " + list.last_name
                    holder.tvDescription.text = list.title
                }
                AppConstants.STUDENT -> {
                    holder.txtExpenseTitle.text = list.title
                    holder.tvDescription.text = list.description
                }
            }

            // isPaid is a string; toIntOrNull turns null or non-numeric text into null, which
            // matches neither branch.
            if (list.isPaid?.toIntOrNull() == AppConstants.paid) {
                holder.imgMenu.visibility = View.GONE
                holder.txtPaid.visibility = View.VISIBLE
                holder.txtPaid.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
                holder.txtPaid.setTextColor(ContextCompat.getColor(context,R.color.white))
                holder.txtPaid.text = context.getString(R.string.paid)
            } else if (list.isPaid?.toIntOrNull() == AppConstants.unPaid) {
                // Only an owner gets the "mark as paid" prompt on an unpaid row; other roles see
                // no badge.
                if (pHelper.role == AppConstants.OWNER) {
                    holder.txtPaid.background = ContextCompat.getDrawable(context, R.drawable.grey_expense_dash_rounded_border)
                    holder.txtPaid.setTextColor(ContextCompat.getColor(context,R.color.text_color))
                    holder.txtPaid.text = context.getString(R.string.mark_as_paid)
                    holder.txtPaid.visibility = View.VISIBLE
                } else
                    holder.txtPaid.visibility = View.GONE

                // The edit/delete menu is shown only when the record's user_id equals the
                // logged-in user's id.
                if (pHelper.userID != list.user_id)
                    holder.imgMenu.visibility = View.GONE
                else
                    holder.imgMenu.visibility = View.VISIBLE
            }

            // A new listener replaces the old one on each bind. Any owner tap restyles the badge,
            // but the callback fires only while the entry is still unpaid, so a second tap sends
            // nothing.
            holder.txtPaid.setOnClickListener {
                if (pHelper.role == AppConstants.OWNER) {
                    holder.txtPaid.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
                    holder.txtPaid.setTextColor(ContextCompat.getColor(context,R.color.white))
                    holder.txtPaid.text = context.getString(R.string.paid)
                    holder.imgMenu.visibility = View.GONE

                    if (list.isPaid?.toIntOrNull() == AppConstants.unPaid) {
                        // Updating the entry first makes later binds of this position render as
                        // paid and blocks a repeated MARK_PAID.
                        list.isPaid = AppConstants.paid.toString()
                        // position is the value captured at bind time, which the caller uses as an
                        // index into the same list.
                        itemClick.onItemClick(AppConstants.MARK_PAID, position)
                    }
                }
            }

            holder.imgMenu.setOnClickListener {
                val menu = PopupMenu(context, holder.imgMenu)
                menu.inflate(R.menu.options_menu)
                menu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.edit -> {
                            itemClick.onItemClick(AppConstants.EDIT, position)
                        }
                        R.id.delete -> {
                            itemClick.onItemClick(AppConstants.DELETE, position)
                        }
                    }
                    // Returning false reports the menu click as not consumed.
                    false
                })
                menu.show()
            }

            holder.llExpense.setOnClickListener {
                // A tap on the row body sends the literal action "This".
                itemClick.onItemClick("This", position)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return compaintList.size
    }

    /**
     * Looks up each row view once when the holder is created, so binds reuse the references
     * instead of calling findViewById again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llExpense: LinearLayout = view.findViewById(R.id.llExpense)
        val txtPaid: TextView = view.findViewById(R.id.txtPaid)
        val imgMenu: ImageView = view.findViewById(R.id.imgMenu)
        val txtExpenseTitle: TextView = view.findViewById(R.id.txtExpenseTitle)
        val tvDescription: TextView = view.findViewById(R.id.tvDescription)
        val txtExpensePrice: TextView = view.findViewById(R.id.txtExpensePrice)
        val txtDate: TextView = view.findViewById(R.id.txtDate)
    }
}
