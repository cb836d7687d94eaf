/*
 * Binds floor records into RecyclerView rows that show each floor's name, with an icon that opens
 * an edit/delete popup menu. Each menu choice goes to the supplied SingleItemClick callback as an
 * action constant plus the row position. The hosting screen decides what editing or deleting does,
 * and must notify the adapter after changing the list.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.FloorListResponse

class FloorManageAdapter(
    private val context: Context,
    private val floorList: ArrayList<FloorListResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<FloorManageAdapter.ViewHolder>() {

    private val pHelper = PreferenceHelper(context)

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llFloor: LinearLayout = itemView.findViewById(R.id.llFloor)
        val txtFloorName: TextView = itemView.findViewById(R.id.txtFloorName)
        val imgDelete: ImageView = itemView.findViewById(R.id.imgDelete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_floorlist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dto = floorList[position]
        holder.txtFloorName.text = dto.floor_name

        // Shows the edit/delete options menu anchored on the item's icon
        holder.imgDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new popup is built on every tap and anchored to the icon, so it opens beside
                // the tapped row.
                val popup = PopupMenu(context, holder.imgDelete)
                popup.inflate(R.menu.options_menu)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.edit -> {
                            // Passes the position captured when this row was bound, e.g. 2 for the
                            // third floor.
                            itemClick.onItemClick(AppConstants.EDIT, position)
                        }
                        R.id.delete -> {
                            itemClick.onItemClick(AppConstants.DELETE, position)
                        }else->{ }
                    }
                    // Returning false reports the click as unhandled to the menu, but the callback
                    // has already run by then.
                    false
                }
                popup.show()
            }
        })
    }

    override fun getItemCount(): Int {
        return floorList.size
    }
}
