/*
 * Backs a spinner of staff names from StaffListResponse.Data. The closed spinner shows the
 * selected name with a down arrow. The open dropdown lists the names on a white background without
 * the arrow. Entry 0 is collapsed to a hidden, zero-height view, so it can appear as the closed
 * selection but never as a visible dropdown row. getItem returns the name string, and getItemId
 * returns the position itself.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SpinnerAdapter
import android.widget.TextView

import com.lordavex.R
import com.lordavex.model.response.StaffListResponse

import java.util.ArrayList

class StaffNameSpinnerAdapter(val context: Context, var list: ArrayList<StaffListResponse.Data>) : BaseAdapter(),
    SpinnerAdapter {

    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The closed view reuses convertView when one is given, so every field it shows is set
        // again here.
        val v = convertView ?: lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        val txt: TextView = v.findViewById(R.id.txtSpinnerItem)
        val top: RelativeLayout = v.findViewById(R.id.rlSpinnerTop)
        txt.text = list[position].full_name
        top.setPadding(0, 0, 0, 0)
        val imgArrow: ImageView = v.findViewById(R.id.ivSpinnerArrow)
        imgArrow.visibility = View.VISIBLE
        imgArrow.setImageResource(R.drawable.down_arrow)
        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v: View
        // Entry 0 gets a bare TextView set to GONE with height 0, so it takes no space in the
        // dropdown.
        if (position == 0) {
            val tv = TextView(context)
            tv.visibility = View.GONE
            tv.height = 0
            v = tv
            v.visibility = View.GONE
        } else {
            // Dropdown rows are always inflated anew, and convertView is not reused.
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
            val txt: TextView = v.findViewById(R.id.txtSpinnerItem)
            txt.text = list[position].full_name

            val top: RelativeLayout = v.findViewById(R.id.rlSpinnerTop)
            val imgArrow: ImageView = v.findViewById(R.id.ivSpinnerArrow)
            top.setBackgroundColor(context.resources.getColor(R.color.white))

            imgArrow.visibility = View.GONE
            imgArrow.setImageResource(R.drawable.down_arrow)
            top.setPadding(0, 0, 0, 0)
            top.visibility = View.VISIBLE

        }
        return v
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(i: Int): String? {
        return list[i].full_name
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Used to Determine if the Drop Down Item is Enabled
     */
    override fun isEnabled(position: Int): Boolean {
        // Every position returns true, including the hidden entry 0.
        return true
    }
}
