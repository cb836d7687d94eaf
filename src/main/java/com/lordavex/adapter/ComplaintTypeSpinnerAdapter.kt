/*
 * Supplies a Spinner with complaint types from a list of response data and shows each item's name.
 * getView builds the closed spinner face with its arrow and no padding. getDropDownView builds
 * each open-list row from the same layout, with the arrow hidden, a transparent background and the
 * first row drawn disabled. getCount, getItem and getItemId all index straight into the shared
 * array, so positions must stay below its size.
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

import androidx.core.content.ContextCompat

import com.lordavex.R
import com.lordavex.model.response.ComplainTypeListResponse

class ComplaintTypeSpinnerAdapter(
        val context: Context, var array: ArrayList<ComplainTypeListResponse.Data>
) : BaseAdapter(), SpinnerAdapter {
    /**
     * The inflater is fetched once from the context and reused for every row that is not recycled.
     */
    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // view the item list into Spinner
        val view = convertView ?: lInflater.inflate(
                R.layout.spinner_list_complain_item_layout,
                parent,
                false
        )
        // Both methods inflate the same layout, so a recycled view may carry state set by the
        // other method.
        val txtSpinnerItem = view.findViewById<TextView>(R.id.txtSpinnerItem)
        val rlSpinnerTop = view.findViewById<RelativeLayout>(R.id.rlSpinnerTop)
        txtSpinnerItem.text = array[position].name
        rlSpinnerTop.setPadding(0, 0, 0, 0)
        val ivSpinnerArrow = view.findViewById<ImageView>(R.id.ivSpinnerArrow)
        // The arrow is made visible explicitly because a recycled drop-down row may have hidden
        // it.
        ivSpinnerArrow.visibility = View.VISIBLE
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        //list of item into Spinner

        val view = convertView ?: lInflater.inflate(
                R.layout.spinner_list_complain_item_layout,
                parent,
                false
        )
        val txtSpinnerItem = view.findViewById<TextView>(R.id.txtSpinnerItem)
        txtSpinnerItem.text = array[position].name
        val ivSpinnerArrow = view.findViewById<ImageView>(R.id.ivSpinnerArrow)
        ivSpinnerArrow.visibility = View.GONE
        val rlSpinnerTop = view.findViewById<RelativeLayout>(R.id.rlSpinnerTop)
        rlSpinnerTop.setBackgroundColor(
                ContextCompat.getColor(
                        context,
                        R.color.transparent
                )
        )
        if (position == 0) {
            // The first item acts as the hint, so it is shown disabled
            rlSpinnerTop.isEnabled = false
            txtSpinnerItem.isEnabled = false
        } else {
            // Rows are re-enabled explicitly because a recycled view may come from row 0, where
            // they were disabled.
            rlSpinnerTop.isEnabled = true
            txtSpinnerItem.isEnabled = true
        }
        return view
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return array.size
    }

    /**
     * Returns the name string, not the Data object, so the spinner's selected item is that name,
     * or null when the name is null.
     */
    override fun getItem(i: Int): String? {
        return array[i].name
    }

    override fun getItemId(i: Int): Long {
        // A row's id is its position, so ids shift whenever the array is reordered.
        return i.toLong()
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
