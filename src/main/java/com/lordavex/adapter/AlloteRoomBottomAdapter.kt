/*
 * Shows each bed of a list as a tappable tile, styled by its occupancy and labelled with its bed
 * name. Binding reads is_occupied, picks either the blue occupied look or the bordered free look,
 * and hooks the tile to the BedBottomItemClick callback. On a tap, the callback gets the bed's
 * person_id, its row position and its bedId.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.BedBottomItemClick
import com.lordavex.model.response.GetRoomWithBedResponse

class AlloteRoomBottomAdapter(private val context: Context, private val bedList: ArrayList<GetRoomWithBedResponse.BedDetails>,
                              val bedBottomItemClick: BedBottomItemClick) :
        RecyclerView.Adapter<AlloteRoomBottomAdapter.ViewHolder>() {

    /**
     * Holds only the occupancy of the most recently bound row; each bind overwrites it, so it says
     * nothing about any other row.
     */
    var bedOccupied: Int = 0
    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_allote_bed_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = bedList.get(position)
        // is_occupied must be non-null numeric text, because this conversion runs before the try
        // block, so a null or a non-number throws out of the bind.
        bedOccupied = list.is_occupied!!.toInt()
        try {
            // A value that matches neither constant changes none of the three views, so a recycled
            // holder keeps the styling of the bed it showed before.
            if (bedOccupied == AppConstants.IS_OCCUPIED) {

                holder.llBedIcon.background = ContextCompat.getDrawable(context, R.drawable.blue_button_background)
                holder.txtBedId.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.imgBed.setImageResource(R.drawable.bed_selected_icon)

            } else if (bedOccupied == AppConstants.NOT_OCCUPIED) {

                holder.llBedIcon.background = ContextCompat.getDrawable(context, R.drawable.black_button_border)
                holder.txtBedId.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.imgBed.setImageResource(R.drawable.manag_room_dashboard_icon)

            }
            holder.txtBedId.text = list.bedName.toString()
            // The position sent is the one captured at bind time, and person_id is asserted
            // non-null only when the tile is tapped.
            holder.llBedIcon.setOnClickListener {
                bedBottomItemClick?.onbottomItemClick(list.person_id!!, position, list.bedId)

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return bedList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constEditrRoom = view.findViewById<ConstraintLayout>(R.id.constEditrRoom)
        val llBedIcon = view.findViewById<LinearLayout>(R.id.llBedIcon)
        val imgBed = view.findViewById<ImageView>(R.id.imgBed)
        val txtBedId = view.findViewById<TextView>(R.id.txtBedId)
        val txtNoBed = view.findViewById<TextView>(R.id.txtNoBed)


    }

}
