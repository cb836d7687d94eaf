/*
 * Feeds a list of payment method strings to a spinner whose first entry serves as a hint. The
 * closed spinner shows the selected string with a down arrow and reuses the recycled view when
 * given. The drop-down replaces entry 0 with a hidden zero-height view. Every other drop-down row
 * is built fresh from the shared item layout, on white with the arrow hidden. getItem returns the
 * string itself, and the count includes the hint entry.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lordavex.R

class PaymentMethodSpinnerAdapter(val context: Context, var list: ArrayList<String>) :
    BaseAdapter(), SpinnerAdapter {

    /**
     * Fetched once when the adapter is built; both view methods inflate from it.
     */
    internal var lInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {
        var v = v
        // Reuses the closed-spinner view when one is passed; otherwise inflates without attaching
        // it to the parent.
        v = if (v == null) {
            lInflater.inflate(
                R.layout.spinner_list_text_item_layout, parent, false
            )
        } else {
            v
        }

        val textView = v.findViewById<View>(R.id.txtSpinnerItem) as TextView
        val rlSpinnerTop = v.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
        textView.text = list[position]
        rlSpinnerTop.setPadding(0, 0, 0, 0)
        val imageView = v.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.down_arrow)

        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var v = convertView
        // The passed view is not reused here. A recycled one might be the bare TextView made for
        // position 0, on which the findViewById casts below would fail.
        if (position == 0) {
            // The first entry acts as a hint and is hidden from the drop-down list
            val tv = TextView(context)
            tv.visibility = View.GONE
            tv.height = 0
            v = tv
            v.visibility = View.GONE
        } else {
            // Each row from position 1 on is freshly inflated and fully styled here, so nothing
            // depends on the state left by a previous row.
            v = lInflater.inflate(
                R.layout.spinner_list_text_item_layout, parent, false
            )

            val textView = v.findViewById<View>(R.id.txtSpinnerItem) as TextView
            textView.text = list[position]
            val rlSpinnerTop = v.findViewById<View>(R.id.rlSpinnerTop) as RelativeLayout
            val imageView = v.findViewById<View>(R.id.ivSpinnerArrow) as ImageView
            rlSpinnerTop.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            imageView.visibility = View.GONE
            imageView.setImageResource(R.drawable.down_arrow)
            rlSpinnerTop.setPadding(0, 0, 0, 0)
            rlSpinnerTop.visibility = View.VISIBLE
        }




        return v
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }


    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(i: Int): String? {
        return list[i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * All positions, the hint included, report enabled; entry 0 is hidden only by its zero-height,
     * gone view.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }
}
