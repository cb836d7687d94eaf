/*
 * Shows the beds of a room as tiles: occupied beds are filled blue with white text, and free beds
 * are outlined in black with black text. The last list entry is always drawn as an "add new bed"
 * button in place of a tile. Taps are passed to SingleItemClick as DELETE for a bed tile or ADD
 * for the add button, each with the position. The bedOccupied field is overwritten on every bind,
 * so it holds the state of whichever row was bound most recently.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetRoomWithBedResponse
import java.util.ArrayList

class EditRoomAdapter(private val context: Context, private val roomList: ArrayList<GetRoomWithBedResponse.BedDetails>, val itemClick: SingleItemClick) : RecyclerView.Adapter<EditRoomAdapter.ViewHolder>() {
    private val pHelper: PreferenceHelper = PreferenceHelper(context)
    private val sampleList: ArrayList<GetRoomWithBedResponse.BedDetails> = ArrayList()
    /**
     * Bind order follows scrolling and recycling, so reading this field from outside gives no
     * particular position's state.
     */
    var bedOccupied = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.adapter_room_edit_item, parent, false)
        return ViewHolder(viewHolder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = roomList[position]
        // Only IS_OCCUPIED and NOT_OCCUPIED change the styling below. Any other parsed number
        // matches neither branch, and the tile keeps the background, text colour and icon left
        // over from the recycled holder.
        if (!data.is_occupied.isNullOrEmpty()) {
            // toInt() runs outside the try, so a non-numeric is_occupied throws
            // NumberFormatException out of onBindViewHolder. A null or empty value sets
            // bedOccupied to NOT_OCCUPIED.
            bedOccupied = data.is_occupied!!.toInt()
        } else {
            bedOccupied = AppConstants.NOT_OCCUPIED
        }
        try {
            holder.txtBedNumber.setText(data.bedName.toString())
            if (bedOccupied == AppConstants.IS_OCCUPIED) {
                holder.llBedIcon.background = ContextCompat.getDrawable(context, R.drawable.blue_button_background)
                holder.txtBedNumber.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.imgBed.setImageResource(R.drawable.bed_selected_icon)
            } else if (bedOccupied == AppConstants.NOT_OCCUPIED) {
                holder.llBedIcon.background =
                        ContextCompat.getDrawable(context, R.drawable.black_button_border)
                holder.txtBedNumber.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.imgBed.setImageResource(R.drawable.manag_room_dashboard_icon)
            }
            // Both listeners are set on every row, but only one container is visible per row, so
            // only one of them can be tapped.
            holder.llBedIcon.setOnClickListener {
                itemClick.onItemClick(AppConstants.DELETE, position)
            }
            holder.llNewBedIcon.setOnClickListener {
                itemClick.onItemClick(AppConstants.ADD, position)
            }
            // The last item is the "add new bed" button
            if ((roomList.size - 1) == position) {
                // With four entries, positions 0 to 2 are drawn as bed tiles and position 3 as the
                // add button. The list must therefore end with an extra entry for the button,
                // whose bed name is still written into the hidden tile. A one-entry list shows
                // only the add button.
                holder.llBedIcon.visibility = View.GONE
                holder.llBedIcon.visibility = View.GONE
                holder.llNewBedIcon.visibility = View.VISIBLE
            } else {
                // These views are made visible again because a recycled holder may last have been
                // bound as the add button.
                holder.llBedIcon.visibility = View.VISIBLE
                holder.imgDelete.visibility = View.VISIBLE
                holder.llNewBedIcon.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Exceptions inside the try are only printed, which can leave a row with stale styling
            // or listeners.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return roomList.size
    }

    /**
     * Views are looked up once per inflated row and then reused on every later bind of that
     * holder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constEditrRoom = view.findViewById<ConstraintLayout>(R.id.constEditrRoom)
        val llBedIcon = view.findViewById<LinearLayout>(R.id.llBedIcon)
        val imgDelete = view.findViewById<ImageView>(R.id.imgDelete)
        val imgBed = view.findViewById<ImageView>(R.id.imgBed)
        val txtBedNumber = view.findViewById<TextView>(R.id.txtBedNumber)
        val imgAddNewBed = view.findViewById<ImageView>(R.id.imgAddNewBed)
        val llNewBedIcon = view.findViewById<LinearLayout>(R.id.llNewBedIcon)
        val txtAdd = view.findViewById<TextView>(R.id.txtAdd)
    }
}
