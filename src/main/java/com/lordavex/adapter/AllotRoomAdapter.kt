/*
 * Lists rooms for bed allotment, showing each room's name with its allocated and total bed counts.
 * Rooms whose allocated count equals the total are drawn in grey with a completed-bed icon, and
 * the others use normal colors and a door icon. Tapping a row passes the room name and position to
 * the SingleItemClick callback.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.GetRoomWithBedResponse

class AllotRoomAdapter(
    private val context: Context,
    private val floorList: ArrayList<GetRoomWithBedResponse.RoomDetails>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<AllotRoomAdapter.ViewHolder>() {
    private val pHelper: PreferenceHelper = PreferenceHelper(this.context)

    /**
     * Caches the row's views at creation, and divider is looked up as a TextView so its text color
     * can follow the room's state.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llMain = view.findViewById<LinearLayout>(R.id.llMain)
        val txtRoomNumber = view.findViewById<TextView>(R.id.txtRoomNumber)
        val txtAllotedBedNumber = view.findViewById<TextView>(R.id.txtAllotedBedNumber)
        val txtTotalBedNumber = view.findViewById<TextView>(R.id.txtTotalBedNumber)
        val txtAllocate = view.findViewById<TextView>(R.id.txtAllocate)
        val divider = view.findViewById<TextView>(R.id.divider)
        val imgDoor = view.findViewById<ImageView>(R.id.imgDoor)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AllotRoomAdapter.ViewHolder {
        // Inflated against parent without attaching, so the RecyclerView places the row itself.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.adapter_room_allot_list_item,
                    parent,
                    false
                )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: AllotRoomAdapter.ViewHolder, position: Int) {
        val item = floorList[position]
        try {
            // A room counts as full only when the two counts are equal. For example, 3 allocated
            // of 3 total is greyed, while 2 of 3 uses normal colors. Both branches set the icon
            // and every text color because recycled holders would otherwise keep the previous
            // room's styling.
            if (item.allocatedBed ==item.totalBed){
                holder.imgDoor.setImageResource(R.drawable.complate_bed_icon)
                holder.txtRoomNumber.setTextColor(ContextCompat.getColor(context, R.color.grey))
                holder.txtAllotedBedNumber.setTextColor(ContextCompat.getColor(context, R.color.grey))
                holder.txtTotalBedNumber.setTextColor(ContextCompat.getColor(context, R.color.grey))
                holder.txtAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
                holder.divider.setTextColor(ContextCompat.getColor(context, R.color.grey))
            }else{
                holder.txtRoomNumber.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.txtAllotedBedNumber.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.txtTotalBedNumber.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.txtAllocate.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.divider.setTextColor(ContextCompat.getColor(context, R.color.text_color))
                holder.imgDoor.setImageResource(R.drawable.room_icon)
            }
            // The counts are written as plain numbers, so 2 of 3 appears as "2" and "3" in
            // separate views.
            holder.txtRoomNumber.text = "Room ${item.roomName}"
            holder.txtAllotedBedNumber.text = "${item.allocatedBed}"
            holder.txtTotalBedNumber.text = "${item.totalBed}"

            // The room name is turned into a string before being sent, so the receiver gets text
            // even for a non-string name.
            holder.llMain.setOnClickListener {
                itemClick.onItemClick(item.roomName.toString(), position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The count is read from the list held by reference, so it follows changes made to that same
     * list.
     */
    override fun getItemCount(): Int {
        return floorList.size
    }
}
