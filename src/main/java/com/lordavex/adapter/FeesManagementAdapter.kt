/*
 * Shows fee heads in a RecyclerView, each with a name and an editable amount, and writes edits
 * straight back into the backing list so the caller can read the updated prices from it later.
 * Each holder keeps the TextWatcher it last attached. onBindViewHolder detaches that watcher
 * before loading the new price, then attaches a fresh one tied to the new position.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.FeesManagementResponse

import java.util.ArrayList

class FeesManagementAdapter(
    private val context: Context, private val feesManagementList: ArrayList<FeesManagementResponse.Data>, val itemClick: SingleItemClick
) : RecyclerView.Adapter<FeesManagementAdapter.ViewHolder>() {

    private var pHelper = PreferenceHelper(context)
    var userType = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowItem =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_fees_management_list_item, parent, false)
        return ViewHolder(rowItem)
    }
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int)
    {
        val model = feesManagementList[position]


        holder.txtTransaction.text = model.name
        // Detaching first matters: setting the text below would otherwise fire the old watcher and
        // copy this item's price into the item the holder showed before.
        holder.amountWatcher?.let { holder.edtAmount.removeTextChangedListener(it) }
        holder.edtAmount.text = model.price
        // Keep the edited amount in the list item
        val watcher = object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The whole current text replaces price at the bound position, including an empty
                // string when the field is cleared.
                feesManagementList[position].price =  holder.edtAmount.text.toString()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        }
        holder.edtAmount.addTextChangedListener(watcher)
        // Stored on the holder so the next bind of this holder can remove it.
        holder.amountWatcher = watcher

    }

    override fun getItemCount(): Int {
        return feesManagementList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rvFeesManagement: LinearLayout = view.findViewById(R.id.rvFeesManagement)
        val txtTransaction: TextView = view.findViewById(R.id.txtTransaction)
        val txtUserName: TextView = view.findViewById(R.id.txtUserName)
        val txtPrice: TextView = view.findViewById(R.id.txtPrice)
        val edtAmount: TextView = view.findViewById(R.id.edtAmount)
        var amountWatcher: TextWatcher? = null

    }

}
