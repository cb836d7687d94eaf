/*
 * Adapts HostelTypeResponse.Data entries to a Spinner using the white item layout, showing each
 * entry's name. getView reuses a recycled view when given one and keeps the down arrow visible.
 * getDropDownView builds a new row on each call, with a white background and the arrow hidden.
 * Index 0 gets a zero-height hidden view in the open list. Because isEnabled returns true for
 * every position, that entry stays selectable and appears on the closed spinner whenever it is the
 * selection.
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
import com.lordavex.model.response.HostelTypeResponse

import java.util.ArrayList

class HostelTypeBoxSpinnerAdapter(
    val context: Context,
    var list: ArrayList<HostelTypeResponse.Data>

) : BaseAdapter(), SpinnerAdapter {

    internal var lInflater: LayoutInflater


    init {
        lInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Only text, padding and arrow are set here; no colours are applied, so the closed face keeps
     * the colours defined in spinner_list_text_white_item_layout.
     */
    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {
        var root = v
        if (root == null) {
            root = lInflater.inflate(R.layout.spinner_list_text_white_item_layout, parent, false)
        }

        val txtSpinnerItem = root!!.findViewById(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = root.findViewById(R.id.rlSpinnerTop) as RelativeLayout
        txtSpinnerItem.text = list[position].name
        rlSpinnerTop.setPadding(0, 0, 0, 0)

        val ivSpinnerArrow = root.findViewById(R.id.ivSpinnerArrow) as ImageView
        ivSpinnerArrow.visibility = View.VISIBLE

        ivSpinnerArrow.setImageResource(R.drawable.down_arrow)



        return root
    }

    /**
     * convertView is ignored, so each row is inflated fresh; this keeps the zero-height view made
     * for index 0 from being reused for a real row.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var root: View? = null
        if (position == 0) {
            // The first row is hidden in the drop-down list
            root = TextView(context)
            root.visibility = View.GONE
            (root as TextView).height = 0
            root.visibility = View.GONE
        } else {
            root = lInflater.inflate(R.layout.spinner_list_text_white_item_layout, parent, false)!!
            val txtSpinnerItem = root.findViewById(R.id.txtSpinnerItem) as TextView
            txtSpinnerItem.text = list[position].name
            val rlSpinnerTop = root.findViewById(R.id.rlSpinnerTop) as RelativeLayout
            val ivSpinnerArrow = root.findViewById(R.id.ivSpinnerArrow) as ImageView
            rlSpinnerTop.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            ivSpinnerArrow.visibility = View.GONE
            ivSpinnerArrow.setImageResource(R.drawable.down_arrow)
            rlSpinnerTop.setPadding(0, 0, 0, 0)
            rlSpinnerTop.visibility = View.VISIBLE
        }

        return root!!
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Returns the entry's name, so the Spinner's selected item is a String rather than a Data
     * object.
     */
    override fun getItem(i: Int): String? {
        return list[i].name
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }


    override fun isEnabled(position: Int): Boolean {

        return if (position == 0) {
            true
        } else {
            true
        }
    }

}
