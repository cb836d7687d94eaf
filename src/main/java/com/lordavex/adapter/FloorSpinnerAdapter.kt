/*
 * Supplies floor names to a Spinner, building both the closed selection view and the drop-down
 * rows from one shared layout. Each view method reuses a recycled row when one is given and
 * otherwise inflates a new one. It then sets the text from the floor at that position. The closed
 * view clears the container's padding and shows the arrow icon, while drop-down rows hide the
 * arrow and get a transparent background.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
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

class FloorSpinnerAdapter(val context: Context, var floorList: ArrayList<FloorListResponse.Data>) : BaseAdapter(),
    SpinnerAdapter {

    /**
     * Obtained once in init from the context's system service, then reused for every row
     * inflation.
     */
    internal var lInflater: LayoutInflater

    init {
        lInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var mConvertView: View? = null

        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it to the parent.
        if (convertView == null) {
            mConvertView = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        } else {
            mConvertView = convertView
        }

        val tv = mConvertView!!.findViewById<TextView>(R.id.txtSpinnerItem)
        val rl = mConvertView.findViewById<RelativeLayout>(R.id.rlSpinnerTop)

        if (position != 0) {
            tv.text = floorList.get(position).floor_name
        } else {
            tv.text = floorList.get(position).floor_name
        }

        // Zero padding lets the text and arrow in the closed spinner sit flush with the
        // container's edges.
        rl.setPadding(0, 0, 0, 0)
        val ivspinnerArrow = mConvertView.findViewById<ImageView>(R.id.ivSpinnerArrow)
        ivspinnerArrow.visibility = View.VISIBLE
        return mConvertView
    }

    @SuppressLint("ResourceType")
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var mConvertView: View?

        if (convertView == null) {
            mConvertView = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        } else {
            mConvertView = convertView
        }

        val tv = mConvertView!!.findViewById<TextView>(R.id.txtSpinnerItem)

        if (position != 0) {
            tv.text = floorList.get(position).floor_name
        } else {
            tv.text = floorList.get(position).floor_name
        }

        // Drop-down rows hide the arrow and use a transparent background
        val ivspinnerArrow = mConvertView.findViewById<ImageView>(R.id.ivSpinnerArrow)
        ivspinnerArrow.visibility = View.GONE

        val rl = mConvertView.findViewById<RelativeLayout>(R.id.rlSpinnerTop)
        rl.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        return mConvertView
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return floorList.size
    }

    /**
     * Returns the floor name rather than the Data object, so a Spinner's getSelectedItem yields a
     * String? and the full record must be found by position.
     */
    override fun getItem(i: Int): String? {
        return floorList.get(i).floor_name
    }

    /**
     * The id is the position itself, e.g. 3 for the fourth floor, so ids shift if the list is
     * reordered.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Every row, including position 0, is selectable.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
