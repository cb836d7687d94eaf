/*
 * Feeds a Spinner with room names from roomList and uses one layout for both the collapsed view
 * and the drop-down rows. Position 0 shows its roomName as is, and every other position gets the
 * prefix "Room ". getView shows the arrow icon and removes the top container's padding.
 * getDropDownView hides the arrow and makes the container background transparent. Both reuse a
 * passed-in view when one is given and inflate a new one otherwise.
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
import com.lordavex.model.response.RoomListResponse

class RoomSpinnerAdapter(val context: Context, var roomList: ArrayList<RoomListResponse.RoomDetails>) : BaseAdapter(),
    SpinnerAdapter {

    /**
     * Obtained once from the context's layout inflater service in init and shared by both view
     * methods.
     */
    internal var lInflater: LayoutInflater

    init {

        lInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {

        // Shadowing the parameter lets the method either reuse the recycled view or replace it
        // with a freshly inflated one.
        @SuppressLint("ViewHolder") var v = v

        if (v == null) {
            v = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        }

        val tv = v!!.findViewById<TextView>(R.id.txtSpinnerItem)
        val ll = v.findViewById<RelativeLayout>(R.id.rlSpinnerTop)

        // Example: roomName "12" shows "Room 12" at position 1 but only "12" at position 0.
        if(position != 0){
            tv.text = "Room ${roomList[position].roomName}"
        }else{
            tv.text = roomList[position].roomName
        }

        // Only the collapsed view clears this padding. Drop-down rows keep the layout's own
        // padding.
        ll.setPadding(0, 0, 0, 0)

        val ivArrow = v.findViewById<ImageView>(R.id.ivSpinnerArrow)
        ivArrow.visibility = View.VISIBLE

        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var convertView = convertView

        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.spinner_list_text_item_layout, parent, false)
        }
        // The drop-down uses the same prefix rule as getView, so the collapsed text matches the
        // chosen row.
        val tv = convertView!!.findViewById<TextView>(R.id.txtSpinnerItem)

        if(position != 0){
            tv.text = "Room ${roomList[position].roomName}"
        }else{
            tv.text = roomList[position].roomName
        }

        val ivArrow = convertView.findViewById<ImageView>(R.id.ivSpinnerArrow)
        ivArrow.visibility = View.GONE
        convertView.findViewById<RelativeLayout>(R.id.rlSpinnerTop).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))

        return convertView
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getCount(): Int {
        return roomList.size
    }

    /**
     * Returns the raw roomName without the "Room " prefix. Item ids are plain positions and change
     * if the list is reordered.
     */
    override fun getItem(i: Int): String? {
        return roomList[i].roomName
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Every entry, position 0 included, can be selected.
     */
    override fun isEnabled(position: Int): Boolean {

        return true
    }
}
