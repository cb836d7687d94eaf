/*
 * Turns a delete choice in a poll row's popup into a DELETE call on the adapter's item callback.
 * The call carries the poll's first option id and the row position.
 */
package com.lordavex.adapter

import android.view.MenuItem
import android.widget.PopupMenu

import com.lordavex.R
import com.lordavex.Utility.AppConstants

class PollOptionsMenuItemClickListener(private val listener: PollOptionsMenuClickListener) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // options must be non-null with at least one entry, or this throws; every item returns
            // false.
            R.id.delete -> listener.adapter.itemClick.onItemClick(AppConstants.DELETE, listener.list.options!![0].id.toString(), listener.position)
        }
        return false
    }

}
