/*
 * Adapts MonthTimeResponse.Data entries for a Spinner by name. getView builds the collapsed
 * selection with the down-arrow shown and reuses recycled rows. getDropDownView inflates a new
 * arrowless row on white for each position. It replaces position 0 with an empty, zero-height,
 * GONE TextView, so that entry never appears in the opened list even though isEnabled returns true
 * for it.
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
import com.lordavex.model.response.MonthTimeResponse

import java.util.ArrayList

class MonthSelectedSpinnerAdapter(
    val context: Context,
    var list: ArrayList<MonthTimeResponse.Data>
) : BaseAdapter(),
    SpinnerAdapter {

    /**
     * Built once from the constructor's context; both view methods inflate
     * spinner_list_text_item_layout through it.
     */
    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Gives back the name String, not the Data entry, and may return null if the entry has no
     * name.
     */
    override fun getItem(i: Int): String? {
        return list[i].name
    }

    /**
     * Ids are plain positions and are not tied to the entries themselves.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A recycled view is used as-is, so the text, padding and arrow are reset on each call to
        // clear old state.
        val view =
            convertView ?: lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        val txtSpinnerItem = view.findViewById<View>(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = view.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        txtSpinnerItem.text = list[position].name
        rlSpinnerTop?.setPadding(0, 0, 0, 0)
        val ivSpinnerArrow = view.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        ivSpinnerArrow.visibility = View.VISIBLE
        ivSpinnerArrow.setImageResource(R.drawable.down_arrow)
        return view
    }

    /**
     * Always inflates, never reuses convertView, which keeps the hidden position-0 placeholder out
     * of normal rows.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View

        // The first entry is not shown in the drop-down list
        if (position == 0) {
            // Zero height plus GONE removes the first entry from the drop-down, e.g. 5 entries
            // give 4 visible rows.
            val textView = TextView(context)
            textView.visibility = View.GONE
            textView.height = 0
            view = textView
            view.visibility = View.GONE
        } else {

            view = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
            val txtSpinnerItem = view.findViewById<View>(R.id.txtSpinnerItem) as TextView
            txtSpinnerItem.text = list[position].name

            val rlSpinnerTop = view.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
            val ivSpinnerArrow = view.findViewById<View>(R.id.ivSpinnerArrow) as ImageView

            // White background and a hidden arrow set drop-down rows apart from the collapsed view
            // built by getView.
            rlSpinnerTop.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            ivSpinnerArrow.visibility = View.GONE
            ivSpinnerArrow.setImageResource(R.drawable.down_arrow)
            rlSpinnerTop.setPadding(0, 0, 0, 0)
            rlSpinnerTop.visibility = View.VISIBLE
        }

        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
