/*
 * Adapts a list of staff roles to an Android Spinner, showing each role's display_name in one
 * shared row layout. The closed spinner is drawn by getView, which reuses convertView and shows a
 * down arrow on a button background. The open list is drawn by getDropDownView, which collapses
 * position 0 into an invisible, zero-height view. Every other row gets a plain white row with the
 * arrow hidden.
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
import com.lordavex.model.response.StaffRoleResponse

class StaffRoleSpinnerAdapter(
    val context: Context,
    var list: ArrayList<StaffRoleResponse.Data>
) : BaseAdapter(), SpinnerAdapter {

    /**
     * Created once from the constructor's context and shared by both view methods.
     */
    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater//我们需要填充一个布局

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    /**
     * Returns the role's label text rather than the data object, so code reading the selected item
     * gets a String.
     */
    override fun getItem(i: Int): String? {
        return list[i].display_name
    }

    /**
     * The id is just the position, so ids shift if the list is reordered.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var v = convertView


        if (position == 0) {
            // The first entry is a placeholder and stays hidden in the drop-down
            v = TextView(context)
            v.visibility = View.GONE
            // Zero height together with GONE stops the placeholder from taking any visible space
            // in the open list.
            v.height = 0
            v.visibility = View.GONE
        } else {
            // Set item view data
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)//每一个item的布局

            // A new row is inflated every time instead of reusing convertView, so a recycled
            // zero-height placeholder TextView is never filled in as a real row.
            val textView = v!!.findViewById(R.id.txtSpinnerItem) as TextView
            textView.text = list[position].display_name
            val rlSpinnerTop = v.findViewById(R.id.rlSpinnerTop) as RelativeLayout
            val ivSpinnerArrow = v.findViewById(R.id.ivSpinnerArrow) as ImageView

            rlSpinnerTop.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            ivSpinnerArrow.visibility = View.GONE
            ivSpinnerArrow.setImageResource(R.drawable.down_arrow)
            rlSpinnerTop.setPadding(0, 0, 0, 0)
            rlSpinnerTop.visibility = View.VISIBLE
        }

        return v!!

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var v = convertView
        // The view is reused when one is passed in. Background, text, padding and arrow are set on
        // every call, so a recycled view never keeps another position's state.
        if (v == null) {
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)//每一个item的布局
        }

        val textView = v!!.findViewById(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = v.findViewById(R.id.rlSpinnerTop) as RelativeLayout
        rlSpinnerTop.background = context.resources.getDrawable(R.drawable.white_button_background)
        // Position 0 is not skipped here, so the placeholder's label is what the closed spinner
        // shows while it is selected.
        textView.text = list[position].display_name
        rlSpinnerTop.setPadding(0, 0, 0, 0)
        val ivSpinnerArrow = v.findViewById(R.id.ivSpinnerArrow) as ImageView
        ivSpinnerArrow.visibility = View.VISIBLE
        ivSpinnerArrow.setImageResource(R.drawable.down_arrow)

        return v//返回当前的view
    }
}
