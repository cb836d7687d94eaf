/*
 * Shows hostels as RecyclerView rows with name and address and reports taps through a
 * SingleItemClick callback with an action code and the row position. A tap on the row sends
 * AppConstants.CHANGE_HOSTEL. Choosing the edit item in the row's popup menu sends
 * AppConstants.EDIT. The row whose id matches the property id stored in PreferenceHelper is tinted
 * grey1, and other rows get back their layout's original background.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.MultipleHostelListResponse

import java.util.ArrayList

class MultipleHostelAdapter(private val context: Context,
                            private val multipleHostelList: ArrayList<MultipleHostelListResponse.Data>,
                            val itemClick: SingleItemClick)
    : RecyclerView.Adapter<MultipleHostelAdapter.ViewHolder>() {

    /**
     * Read on each bind, so a changed stored property id shows up once rows are rebound.
     */
    private val pHelper = PreferenceHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleHostelAdapter.ViewHolder {

        val holder: MultipleHostelAdapter.ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_multiple_hostel_item,parent,false))

        return holder
    }

    override fun getItemCount(): Int {
        return multipleHostelList.size
    }
    override fun onBindViewHolder(holder: MultipleHostelAdapter.ViewHolder, position: Int) {
        // propertyId must be set or the !! throws; it is compared as text, e.g. a stored "12"
        // highlights the item whose id is 12.
        val data = multipleHostelList[position]

        // Highlight the hostel that is currently selected
        if (pHelper.propertyId!! == data.id.toString())
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey1))
        else
            holder.mainLayout.background = holder.defaultBackground

        holder.txtHostelName.text = data.name
        holder.txtHostelAddress.text = data.address

        // position is captured at bind time and can go stale if items are inserted or removed
        // without a rebind.
        holder.mainLayout.setOnClickListener {
            itemClick.onItemClick(AppConstants.CHANGE_HOSTEL,position)
        }

        holder.imgEdit.setOnClickListener {

            val popup = PopupMenu(context, holder.imgEdit)
            popup.inflate(R.menu.hostel_edit_menu)
            popup.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.edit)
                    itemClick.onItemClick(AppConstants.EDIT, position)

                // Returning false reports the menu click as unhandled to the PopupMenu.
                false
            }
            popup.show()
        }
    }

    class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val mainLayout = view.findViewById<ConstraintLayout>(R.id.mainLayout)
        /**
         * Saved before any bind, so a recycled row that was highlighted can be restored to its
         * original background.
         */
        val defaultBackground = mainLayout.background
        val imgEdit = view.findViewById<ImageView>(R.id.imgEdit)
        val txtHostelName = view.findViewById<TextView>(R.id.txtHostelName)
        val txtHostelAddress = view.findViewById<TextView>(R.id.txtHostelAddress)
    }
}
