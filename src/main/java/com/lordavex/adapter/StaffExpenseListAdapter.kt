/*
 * Fills a RecyclerView with expense rows from StaffDashboardResponse.ExpensesList, showing title,
 * amount, description and creation date, plus a paid badge. The badge's look depends on the row's
 * isPaid value and on the stored user role. Each holder is inflated once and then re-bound by
 * position. A tap on a row goes back through SingleItemClick with the EXPENSE_LIST tag and the
 * row's position, and the caller decides what to do with it.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.StaffDashboardResponse

import java.util.ArrayList

class StaffExpenseListAdapter constructor(
    private val context: Context,
    private val expensesList: ArrayList<StaffDashboardResponse.ExpensesList>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<StaffExpenseListAdapter.ViewHolder>() {

    /**
     * Read when an unpaid row is bound; its role decides whether the owner-only mark-as-paid
     * prompt appears.
     */
    private val pHelper : PreferenceHelper = PreferenceHelper(context)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llExpense: LinearLayout = view.findViewById(R.id.llExpense)
        val txtExpenseTitle: TextView = view.findViewById(R.id.txtExpenseTitle)
        val tvDescription: TextView = view.findViewById(R.id.tvDescription)
        val txtExpensePrice: TextView = view.findViewById(R.id.txtExpensePrice)
        val txtDate: TextView = view.findViewById(R.id.txtDate)
        val txtPaid: TextView = view.findViewById(R.id.txtPaid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_expense_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = expensesList[position]

        // Any exception while binding is caught and printed. The row then stays as far as binding
        // got, and no click listener is set.
        try {
            holder.txtExpenseTitle.text = list.complaint_title
            holder.txtExpensePrice.text = list.amount
            holder.tvDescription.text = list.complaint_description
            holder.txtDate.text = list.created_at
            // txtPaid starts out with the creation date and keeps it unless a branch below
            // replaces the text.
            holder.txtPaid.text = list.created_at

            // isPaid is a string, and toIntOrNull turns null or non-numeric text into null, which
            // matches neither branch. The badge's colors and visibility then stay as this recycled
            // view last had them.
            when {
                list.isPaid?.toIntOrNull() == AppConstants.paid -> {
                    holder.txtPaid.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
                    holder.txtPaid.setTextColor(ContextCompat.getColor(context, R.color.white))
                    holder.txtPaid.text =  context.getString(R.string.paid)
                    holder.txtPaid.visibility = View.VISIBLE
                }
                list.isPaid?.toIntOrNull() == AppConstants.unPaid -> {
                    // Only the owner role sees the mark-as-paid prompt; for any other role the
                    // badge of an unpaid row is hidden.
                    if (pHelper.role == AppConstants.OWNER) {
                        holder.txtPaid.background = ContextCompat.getDrawable(context, R.drawable.grey_expense_dash_rounded_border)
                        holder.txtPaid.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                        holder.txtPaid.text =  context.getString(R.string.mark_as_paid)
                        holder.txtPaid.visibility = View.VISIBLE
                    } else {
                        holder.txtPaid.visibility = View.GONE
                    }

                }
            }

            // The position is captured when the row is bound, so the callback gets the index this
            // row had at its last bind.
            holder.llExpense.setOnClickListener {
                itemClick.onItemClick(AppConstants.EXPENSE_LIST, position)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return expensesList.size
    }
}
