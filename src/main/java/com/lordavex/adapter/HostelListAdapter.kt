/*
 * Binds hostel entries from notifList into RecyclerView rows, showing each entry's name and
 * address and reporting taps to itemClick. onCreateViewHolder inflates adapter_hsotellist_item,
 * and the ViewHolder looks up its three views once. This leaves onBindViewHolder to set the text
 * and a click listener for each position.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.HostelListDataResponse

import java.util.ArrayList

class HostelListAdapter(private val ctx: Context, private val notifList: ArrayList<HostelListDataResponse.Data>, val itemClick: SingleItemClick) : RecyclerView.Adapter<HostelListAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llMain = view.findViewById<LinearLayout>(R.id.llMain)
        val txtHostelName = view.findViewById<TextView>(R.id.txtHostelName)
        val txtHostelAddress = view.findViewById<TextView>(R.id.txtHostelAddress)


    }

    private val pHelper = PreferenceHelper(ctx)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_hsotellist_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Any exception while setting text or the listener is printed and swallowed, so the row may
     * stay partly bound instead of crashing the list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = notifList[position]
        try {
            holder.txtHostelName.text = item.name
            holder.txtHostelAddress.text = item.address

            // The listener captures the bound position and passes the item's name and that index
            // to itemClick.onItemClick when the row is tapped.
            holder.llMain.setOnClickListener {
                itemClick.onItemClick(item.name!!,position)
            }



        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun getItemCount(): Int {
        return notifList.size
    }
}
