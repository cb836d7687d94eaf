/*
 * Shows a poll row's submit button whenever its rating changes, whether the user or code set it,
 * and logs the new value.
 */
package com.lordavex.adapter

import android.util.Log
import android.view.View
import android.widget.RatingBar

class PollRatingChangeListener(private val holder: PollListAdapter.ViewHolder) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        holder.tvSubmit.visibility = View.VISIBLE
        Log.e("TAG", "" + rating.toString())
    }
}
