/*
 * Lists the beds of one room as tiles coloured by occupancy, for use inside a row of an outer
 * list. A tap reports the room rather than the bed: the listener gets selectedRoomId as text, the
 * parent row position and the fixed value 1. Every tile in one adapter therefore sends the same
 * arguments. The room id and parent position come in through the constructor and are kept in
 * mutable fields.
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

class BedListAdapter(private val context: Context, private val floorList: ArrayList<GetRoomWithBedResponse.BedDetails>,
                     val bedBottomItemClick: BedBottomItemClick, var parentPosition: Int, roomId: Int) : RecyclerView.Adapter<BedListAdapter.ViewHolder>() {

    lateinit var bedList: ArrayList<String>
    var bedOccupied: Int = 0
    private val pHelper = PreferenceHelper(context)
    /**
     * Set in the init block from bedBottomItemClick, and the tile click handlers call this field
     * rather than the constructor property.
     */
    var listner: BedBottomItemClick
    /**
     * Position of the enclosing row, copied from parentPosition; since it is a var it can be
     * reassigned, and a tap reads whatever it holds at tap time.
     */
    var currentLayoutPosition = parentPosition
    var selectedRoomId = roomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_bedlist_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val details = floorList.get(position)
        // A null or empty is_occupied is treated as 0 rather than parsed, so it cannot throw here,
        // though non-numeric text still would.
        if (!details.is_occupied.isNullOrEmpty()) {
            bedOccupied = details.is_occupied!!.toInt()
        } else {
            bedOccupied = 0
        }

        try {

            holder.txtBedId.text = details.bedName.toString()
            // Any value other than the two constants leaves the recycled tile's previous
            // background, text colour and icon in place.
            if (bedOccupied == AppConstants.IS_OCCUPIED) {

                holder.llBedIcon.background = ContextCompat.getDrawable(context, R.drawable.blue_button_background)
                holder.txtBedId.setTextColor(ContextCompat.getColor(context, R.color.white))

                holder.imgBed.setImageResource(R.drawable.bed_selected_icon)

            } else if (bedOccupied == AppConstants.NOT_OCCUPIED) {

                holder.llBedIcon.background = ContextCompat.getDrawable(context, R.drawable.black_button_border)
                holder.txtBedId.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.imgBed.setImageResource(R.drawable.manag_room_dashboard_icon)

            }
            holder.llBedIcon.setOnClickListener {
                listner?.onbottomItemClick(selectedRoomId.toString(), currentLayoutPosition, 1)

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return floorList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cRoom = view.findViewById<ConstraintLayout>(R.id.cRoom)
        val txtBedId = view.findViewById<TextView>(R.id.txtBedId)
        val llBedIcon = view.findViewById<LinearLayout>(R.id.llBedIcon)
        val imgBed = view.findViewById<ImageView>(R.id.imgBed)


    }

    init {

        this.listner = bedBottomItemClick


    }
}
