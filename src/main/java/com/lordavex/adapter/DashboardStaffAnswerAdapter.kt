/*
 * Lists poll answer options in a RecyclerView, each showing its name and percentage. Tapping any
 * row reports AppConstants.ACTIVE_POLL and the row position through SingleItemClick.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.StudentDashboardResponse

class DashboardStaffAnswerAdapter(private val context: Context, private val outPassList: ArrayList<StudentDashboardResponse.Options>, val itemClick: SingleItemClick) : RecyclerView.Adapter<DashboardStaffAnswerAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardStaffAnswerAdapter.ViewHolder {
        val inflatedView: View
        inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_dash_answer_list, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: DashboardStaffAnswerAdapter.ViewHolder, position: Int) {
        val item: StudentDashboardResponse.Options = outPassList[position]
        try {
            holder.txtAnswer.text = item.name

            // A percentage of 0 shows empty text instead of "0"; a value of 25 shows "25", with no
            // percent sign added.
            if(item.percentage!=0){

                holder.txtAnsPercentage.text = item.percentage.toString()

            }else{

                // The text is cleared explicitly so a recycled row does not keep an earlier
                // option's percentage.
                holder.txtAnsPercentage.text ="";
            }

            holder.rlpollList.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Every row reports the same key, so the receiver can identify the chosen
                    // option only by its position.
                    itemClick.onItemClick(AppConstants.ACTIVE_POLL, position)
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The row count follows the options list, which must not change size without notifying the
     * adapter.
     */
    override fun getItemCount() = outPassList.size


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rlpollList = view.findViewById<RelativeLayout>(R.id.rlpollList)
        val txtAnswer = view.findViewById<TextView>(R.id.txtAnswer)
        val txtAnsPercentage = view.findViewById<TextView>(R.id.txtAnsPercentage)
    }
}
