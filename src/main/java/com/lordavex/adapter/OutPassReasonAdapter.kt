/*
 * Feeds a list of reason strings to a Spinner, using one layout for both the closed view and the
 * drop-down rows. The closed view shows the arrow and drops the top container's padding. Drop-down
 * rows hide the arrow and make that container transparent. Each position also serves as the item
 * id.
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
import java.util.ArrayList

class OutPassReasonAdapter (val context: Context, var array: ArrayList<String>)  : BaseAdapter(), SpinnerAdapter {
    /**
     * The inflater is fetched once from the context's system service and reused for every row.
     */
    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    /**
     * Every reason is selectable, with no disabled placeholder rows.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getCount(): Int {
        return array.size
    }

    override fun getItem(position: Int): String? {
        return array[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {
        var view = v
        // A recycled view is reused and inflation happens only when none is offered. That is safe
        // because the text, padding and arrow are set again below on every call.
        if(view ==  null)
        {
            view = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        }

        val txtSpinnerItem = view!!.findViewById<View>(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = view.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        txtSpinnerItem.text = array[position]
        rlSpinnerTop.setPadding(0, 0, 0, 0)
        val ivArrow = view.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        ivArrow.visibility = View.VISIBLE

        return view
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view: View?

        if (convertView == null) {
            view = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        } else {
            view = convertView
        }

        val txtSpinnerItem = view!!.findViewById<View>(R.id.txtSpinnerItem) as TextView

        txtSpinnerItem.text = array[position]
        val ivArrow = view.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        // The layout is shared with the closed view, so each drop-down row explicitly hides the
        // arrow and clears its background rather than relying on the inflated defaults.
        ivArrow.visibility = View.GONE
       val rlt = view.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        rlt.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        return view
    }
}
