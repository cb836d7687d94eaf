/*
 * Shows floor names as selectable chips in a RecyclerView, with the first row always labelled
 * "All" whatever its floor_name. Each row's look follows the item's isChecked flag: a blue border
 * with white text when checked, and a light blue background with the normal text colour otherwise.
 * A tap only reports the wanted new state and the position to the CheckboxItemClick callback. The
 * owner must update isChecked and refresh the adapter for the look to change.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.CheckboxItemClick
import com.lordavex.model.response.FloorListResponse

import java.util.ArrayList

class FloorListAdapter(private val context: Context, private val floorList: ArrayList<FloorListResponse.Data>, val itemClick: CheckboxItemClick) : RecyclerView.Adapter<FloorListAdapter.ViewHolder>() {
    private val pHelper = PreferenceHelper(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowItem =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_floor_name_item, parent, false)
        return ViewHolder(rowItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        val model = floorList[position]
        if (position == 0)
        {
            holder.txtFloorName.text = "All"
            // Extra padding is set only for the "All" row, in pixels: 50 left and right, 15 top
            // and bottom.
            holder.txtFloorName.setPadding(50,15,50,15)
        }else{
            holder.txtFloorName.text = model.floor_name
        }
        if (!model.isChecked)
        {
            holder.txtFloorName.background = ContextCompat.getDrawable(
                context,
                R.drawable.light_blue_floor_background
            )
            holder.txtFloorName.setTextColor(

                ContextCompat.getColor(context, R.color.text_color)
            )
        }else {
            holder.txtFloorName.background = ContextCompat.getDrawable(
                context,
                R.drawable.blue_rounded_border
            )
            holder.txtFloorName.setTextColor(

                ContextCompat.getColor(context, R.color.white)
            )
        }

        holder.constraintFloor.setOnClickListener {
            // The callback gets the opposite of the current flag, so an unchecked row sends true,
            // and the model is not changed here.
            if (model.isChecked)
            {
                itemClick.onCheckedItemClick(false,position)
            }else{
                itemClick.onCheckedItemClick(true,position)
            }

        }

    }

    override fun getItemCount(): Int {
        return floorList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val constraintFloor: ConstraintLayout = view.findViewById(R.id.constraintFloor)
        val txtFloorName: TextView = view.findViewById(R.id.txtFloorName)

    }

}
