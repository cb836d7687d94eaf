/*
 * Opens a popup options menu anchored at a poll row's menu icon, with the edit entry hidden. It
 * passes itself to the item listener, which reads the adapter, poll data and row position from it.
 */
package com.lordavex.adapter

import android.view.View
import android.widget.PopupMenu

import com.lordavex.R
import com.lordavex.model.response.PollData

class PollOptionsMenuClickListener(internal val adapter: PollListAdapter, internal val holder: PollListAdapter.ViewHolder, internal val list: PollData, internal val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val popup = PopupMenu(adapter.context, holder.imgPopUp)

        popup.inflate(R.menu.options_menu)
        popup.menu.findItem(R.id.edit).isVisible = false
        popup.setOnMenuItemClickListener(PollOptionsMenuItemClickListener(this))
        popup.show()
    }
}
