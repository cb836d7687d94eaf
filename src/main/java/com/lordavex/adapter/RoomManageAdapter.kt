/*
 * Lists rooms, with each row showing the room name and a horizontal nested RecyclerView of that
 * room's beds, and forwards room-level actions to BedBottomItemClick. For each bound row,
 * onBindViewHolder builds a new BedListAdapter from the room's beds, position and roomId, and
 * passes it the same callback, so bed rows report through the same listener. Delete taps send type
 * 0 and taps on the no-bed label send type 1, both with the room id as a string and the row
 * position.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.BedBottomItemClick
import com.lordavex.model.response.GetRoomWithBedResponse

class RoomManageAdapter(private val context: Context, private val floorList: ArrayList<GetRoomWithBedResponse.RoomDetails>, val bedBottomItemClick: BedBottomItemClick) :
    RecyclerView.Adapter<RoomManageAdapter.ViewHolder?>() {
    private val pHelper = PreferenceHelper(context)

    /**
     * Replaced on every bind, so it holds the nested adapter of whichever row was bound last.
     */
    lateinit var bedListAdapter : BedListAdapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_roomlist_item, parent, false)
        return ViewHolder(rowView)
    }

    override fun onBindViewHolder(holder: ViewHolder, rvPosition: Int) {

        val data = floorList[rvPosition]

        try {
            // Example: roomName "A1" shows "Room no: A1".
            holder.txtRoomNumber.text = "Room no: ${data.roomName}"

            holder.imgDelete.setOnClickListener {
                bedBottomItemClick.onbottomItemClick(
                    data.roomId.toString(),rvPosition, type = 0  )
            }

            // A null or empty bed list shows the txtNoBed label and hides the nested list.
            // Otherwise the label is hidden and the list is shown, so a recycled row never keeps
            // the previous room's state.
            if (data.bedDetails.isNullOrEmpty()) {
                holder.txtNoBed.visibility = View.VISIBLE
                holder.rvBedListManage.visibility = View.GONE
            } else {
                holder.txtNoBed.visibility = View.GONE
                holder.rvBedListManage.visibility = View.VISIBLE
            }

            // Each bind sets a new horizontal layout manager and adapter on the recycled nested
            // list, so the row shows only the current room's beds.
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            holder.rvBedListManage.layoutManager = linearLayoutManager

            // A null bedDetails becomes an empty list, so the nested adapter always receives a
            // non-null list.
            bedListAdapter = BedListAdapter(
                context,
                data.bedDetails ?: ArrayList(),
                bedBottomItemClick,
                rvPosition,
                data.roomId
            )

            holder.rvBedListManage.adapter = bedListAdapter

            holder.txtNoBed.setOnClickListener {
                bedBottomItemClick.onbottomItemClick(
                    data.roomId.toString(),rvPosition, type = 1    )
            }
        } catch (e: Exception) {
            // A failure midway through binding is only printed. The row keeps whatever was set
            // before the exception.
            e.printStackTrace()
        }
    }




    override fun getItemCount(): Int {
        return floorList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cRoom: ConstraintLayout = view.findViewById(R.id.cRoom)
        val llSample: LinearLayout = view.findViewById(R.id.llSample)
        val rvBedListManage: RecyclerView = view.findViewById(R.id.rvBedListManage)
        val txtRoomNumber: TextView = view.findViewById(R.id.txtRoomNumber)
        val txtNoBed: TextView = view.findViewById(R.id.txtNoBed)
        val llBedIcon: LinearLayout = view.findViewById(R.id.llBedIcon)
        val imgDelete: ImageView = view.findViewById(R.id.imgDelete)
    }
}
