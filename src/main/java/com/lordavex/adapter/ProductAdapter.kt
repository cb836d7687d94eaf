/*
 * Shows a list of strings as rows of the adapter_productlist_item layout in a RecyclerView and
 * reports row taps to the SingleItemClick callback. onCreateViewHolder inflates a row and caches
 * its views in a ViewHolder. onBindViewHolder wires each row's click to the callback with that
 * row's position, and getItemCount sizes the list from productList.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick

class ProductAdapter(private val ctx: Context, private val productList: ArrayList<String>, val itemClick: SingleItemClick) :
    RecyclerView.Adapter<ProductAdapter.ViewHolder?>() {
    private val pHelper = PreferenceHelper(ctx)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_productlist_item, parent, false)
        return ViewHolder(rowView)
    }

    /**
     * Binding only installs the click listener. A tap sends the fixed label "List Data" and the
     * position captured when the row was bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, rvPosition: Int) {

        val data = productList[rvPosition]

        try {



            holder.llProduct.setOnClickListener {
                itemClick.onItemClick("List Data",rvPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * Looks up the row's child views once per inflated row so that rebinding skips findViewById.
     * Every id must exist in the layout, or the non-null properties fail at construction.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llProduct: LinearLayout = view.findViewById(R.id.llProduct)
        val txtOfferName: TextView = view.findViewById(R.id.txtOfferName)
        val txtOfferDisc: TextView = view.findViewById(R.id.txtOfferDisc)
        val txtCount: TextView = view.findViewById(R.id.txtCount)
        var imageOffer: ImageView = view.findViewById(R.id.imageOffer)
    }
}
