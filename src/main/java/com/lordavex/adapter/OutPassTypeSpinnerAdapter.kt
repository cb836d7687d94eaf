/*
 * Supplies out-pass type names from a list of response items to a spinner. The closed spinner and
 * its drop-down rows share one item layout. getView shows the row with its arrow icon and no
 * padding. getDropDownView hides the arrow, clears the background and greys out the first entry.
 * Both reuse the view passed in when there is one and index the same list, so count, item and id
 * follow its current size and order.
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
import com.lordavex.model.response.OutPassTypeListResponse

class OutPassTypeSpinnerAdapter(
    val context: Context, var array: ArrayList<OutPassTypeListResponse.Data>
) : BaseAdapter(), SpinnerAdapter {

    /**
     * Obtained once from the context's system service in init and shared by both view builders.
     */
    internal var lInflater: LayoutInflater

    init {
        lInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {


        var v = v
        // Reuses a recycled row if one is given; otherwise inflates without attaching, since the
        // spinner adds the view itself.
        v = if (v == null) {
            lInflater.inflate(
                R.layout.spinner_list_text_item_layout, parent, false
            )
        } else {
            v
        }

        val textView = v.findViewById<View>(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = v.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        textView.text = array[position].name
        rlSpinnerTop.setPadding(0, 0, 0, 0)
        val imageView = v.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        imageView.visibility = View.VISIBLE

        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var v = convertView
        v = if (v == null) {
            lInflater.inflate(
                R.layout.spinner_list_text_item_layout, parent, false
            )
        } else {
            v
        }

        val textView = v.findViewById<View>(R.id.txtSpinnerItem) as TextView
        textView.text = array[position].name
        val imageView = v.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        imageView.visibility = View.GONE
        val rlSpinnerTop = v.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        rlSpinnerTop.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        // Position 0 is drawn disabled and every other row is re-enabled. The else branch matters
        // because a recycled view that last showed position 0 would otherwise stay greyed.
        if (position == 0) {
            rlSpinnerTop.setEnabled(false)
            textView.setEnabled(false)
        } else {
            rlSpinnerTop.setEnabled(true)
            textView.setEnabled(true)
        }

        return v
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }


    override fun getCount(): Int {
        return array.size
    }

    /**
     * Returns the entry's name rather than the data object, so callers reading the selected item
     * get a string.
     */
    override fun getItem(i: Int): String? {
        return array[i].name
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Every position reports enabled, so the greyed first row is only a visual state.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
