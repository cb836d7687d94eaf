/*
 * Supplies floor names to a Spinner from FloorListResponse.Data items. The closed spinner shows
 * the selected floor's name with a down arrow and reuses the convertView it is given. The
 * drop-down list builds its rows separately and collapses the first entry to an empty zero-height
 * view. getItem returns the floor name and getItemId the position, so callers map a selection back
 * through the same list.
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
import com.lordavex.model.response.FloorListResponse

import java.util.ArrayList

class FloorAddManageSpinnerAdapter(val context: Context,var list: ArrayList<FloorListResponse.Data>) : BaseAdapter(), SpinnerAdapter {


    internal var lInflater: LayoutInflater


    init {

        lInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    }

    /**
     * Builds the closed spinner's view: it inflates the row layout only when no view is recycled,
     * then sets the name, removes padding and shows the arrow.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var v = convertView
        if (v == null) {
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        }
        val view1 = v!!.findViewById(R.id.txtSpinnerItem) as TextView
        val layout = v.findViewById(R.id.rlSpinnerTop) as RelativeLayout
        view1.text = list[position].floor_name
         layout.setPadding(0,0,0,0)
        val view2 = v.findViewById(R.id.ivSpinnerArrow) as ImageView

        view2.visibility= View.VISIBLE
        view2.setImageResource(R.drawable.down_arrow)

        return v


    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val v: View?
        // The first entry is hidden in the drop-down list
        if (position == 0) {
            val tv = TextView(context)
            tv.visibility = View.GONE
            // Height 0 together with GONE keeps the first entry from taking any space in the open
            // list.
            tv.height = 0
            v = tv
            v.visibility = View.GONE
        }
        else {
            // Inflated afresh instead of reusing convertView, since a recycled view may be the
            // bare TextView made for position 0, which has no txtSpinnerItem.
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
            val view1 = v!!.findViewById(R.id.txtSpinnerItem) as TextView
            view1.text = list[position].floor_name
            val layout = v.findViewById(R.id.rlSpinnerTop) as RelativeLayout
            val view2 = v.findViewById(R.id.ivSpinnerArrow) as ImageView

            layout.setBackgroundColor(ContextCompat.getColor(context,R.color.white))
            view2.visibility = View.GONE
            view2.setImageResource(R.drawable.down_arrow)
            layout.setPadding(0,0,0,0)
            layout.visibility = View.VISIBLE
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
        return list[i].floor_name
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }
    override fun isEnabled(position: Int): Boolean {
        return true
    }

}
