/*
 * Turns a list of PollData into RecyclerView rows built from a single layout. Each row shows a
 * question with two to four answer options, their vote percentages, a status badge, the winning
 * answer and a star-rating row. onBindViewHolder picks one of four setups by comparing poll_name
 * with the active, recently ended, ended and dashboard constants, then applies role overrides read
 * from PreferenceHelper so that non-student users see percentages with the rating bar disabled.
 * answerSelection and defaultSelection restyle the four option views to mark the chosen answer.
 * User actions leave through SingleItemThreeClick: an option tap reports the option id with the
 * row position, and a rating submit reports the star count with the poll id.
 */
package com.lordavex.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemThreeClick
import com.lordavex.model.response.PollData

/**
 * Keeps the caller's ArrayList by reference, so any change to pollList must be followed by the
 * usual RecyclerView notify call before rows reflect it.
 */
class PollListAdapter(val context: Context, private val pollList: ArrayList<PollData>, val itemClick: SingleItemThreeClick) : RecyclerView.Adapter<PollListAdapter.ViewHolder>() {
    /**
     * Overwritten from pHelper.role at the start of every bind and compared only against
     * AppConstants.STUDENT, so its initial 0 is never read by the binding logic.
     */
    var userType = 0
    /**
     * Recreated on every bind before role and userID are read, so a role change stored in
     * preferences shows up the next time a row is bound.
     */
    private var pHelper: PreferenceHelper = PreferenceHelper(context)


    /**
     * Caches every child view of adapter_poll_qa_list once per inflated row so that rebinding a
     * recycled row needs no further lookups; imgCancel is bound to the imgCalendar id and is
     * hidden at the start of each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtQuestion: TextView = view.findViewById(R.id.txtQuestion)
        var txtAnsPercentage1: TextView = view.findViewById(R.id.txtAnsPercentage1)
        var txtAnsPercentage2: TextView = view.findViewById(R.id.txtAnsPercentage2)
        var txtAnsPercentage3: TextView = view.findViewById(R.id.txtAnsPercentage3)
        var txtAnsPercentage4: TextView = view.findViewById(R.id.txtAnsPercentage4)
        var txtoption1: TextView = view.findViewById(R.id.txtoption1)
        var txtoption2: TextView = view.findViewById(R.id.txtoption2)
        var txtoption3: TextView = view.findViewById(R.id.txtoption3)
        var txtoption4: TextView = view.findViewById(R.id.txtoption4)
        var imgCancel: ImageView = view.findViewById(R.id.imgCalendar)
        var tvSubmit: TextView = view.findViewById(R.id.tvSubmit)
        var llDummy: View = view.findViewById(R.id.llDummy)
        var llRating: LinearLayout = view.findViewById(R.id.llRating)
        var ratingBar: RatingBar = view.findViewById(R.id.ratingBar)
        var llWinStatus: LinearLayout = view.findViewById(R.id.llWinStatus)
        var txtStatus: TextView = view.findViewById(R.id.txtStatus)
        var txtFinalFoodName: TextView = view.findViewById(R.id.txtFinalFoodName)
        var constraintLayout: ConstraintLayout = view.findViewById(R.id.constraintLayout)
        val imgPopUp: ImageView = view.findViewById(R.id.imgPopUp)
        val txtFeedback: TextView = view.findViewById(R.id.txtFeedback)
        // Captured from the layout before any bind changes txtFeedback. It lets a recycled row
        // that last showed a rated poll return to the original prompt when it is bound to an
        // unrated poll.
        val defaultFeedback: CharSequence = txtFeedback.text
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself; passing
     * parent still gives the row the parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_poll_qa_list, parent, false)
        return ViewHolder(v)
    }

    /**
     * Rows are recycled, so every branch explicitly sets both VISIBLE and GONE on the views it
     * uses instead of relying on layout defaults; leaving a view unset would keep whatever state
     * the previous poll left on that holder.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val poll = pollList[position]
        pHelper = PreferenceHelper(context)
        // The role is read with a not-null assertion outside the try block, so an exception here
        // is not handled by the catch below.
        userType = pHelper.role!!
        // Wraps all branch logic so that an exception, such as an options list with fewer than two
        // entries or a null result where one is dereferenced, is logged instead of ending the
        // bind.
        try {
            holder.imgCancel.visibility = View.GONE
            // Active poll: percentages and the highlighted answer appear only once the user has
            // voted, signalled by a non-empty selected_option_id.
            if (poll.poll_name == AppConstants.ACTIVE_POLL) {
                holder.txtQuestion.text = poll.subject
                // Options 0 and 1 are indexed unconditionally, so each branch needs at least two
                // options; options 3 and 4 are hidden first and re-shown below only when the list
                // has 3 or 4 entries.
                holder.txtoption1.text = poll.options!![0].name
                holder.txtoption2.text = poll.options!![1].name
                holder.txtoption3.visibility = View.GONE
                holder.txtoption4.visibility = View.GONE
                holder.txtAnsPercentage3.visibility = View.GONE
                holder.txtAnsPercentage4.visibility = View.GONE
                if (poll.selected_option_id != "") {
                    holder.txtAnsPercentage1.visibility = View.VISIBLE
                    holder.txtAnsPercentage2.visibility = View.VISIBLE
                    // Builds the label by string concatenation from whatever percentage.toString()
                    // returns; for example, a percentage of 40 would give "40%".
                    holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                    holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                } else {
                    holder.txtAnsPercentage1.visibility = View.GONE
                    holder.txtAnsPercentage2.visibility = View.GONE
                }
                // Only exact sizes 3 and 4 are handled; a list of 5 or more shows just the first
                // two options.
                if (poll.options!!.size == 3) {
                    holder.txtoption3.text = poll.options!![2].name
                    if (poll.selected_option_id != "") {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    } else {
                        holder.txtAnsPercentage3.visibility = View.GONE
                    }
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.GONE
                    holder.txtAnsPercentage4.visibility = View.GONE
                } else if (poll.options!!.size == 4) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtoption4.text = poll.options!![3].name
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.VISIBLE
                    if (poll.selected_option_id != "") {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage4.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = ""+poll.options!![2].percentage.toString()+"%"
                        holder.txtAnsPercentage4.text = ""+poll.options!![3].percentage.toString()+"%"
                    } else {
                        holder.txtAnsPercentage3.visibility = View.GONE
                        holder.txtAnsPercentage4.visibility = View.GONE
                    }
                }
                // The dummy, rating and winner rows are hidden for an active poll; the vote loop
                // and the role override below can make llDummy visible again.
                holder.llDummy.visibility = View.GONE
                holder.llRating.visibility = View.GONE
                holder.llWinStatus.visibility = View.GONE
                holder.txtStatus.setBackgroundResource(R.drawable.active_poll_background)
                holder.txtStatus.text = context.getString(R.string.active_poll)
                holder.txtStatus.setTextColor(ContextCompat.getColor(context,R.color.green))
                // The selected id is matched against each option id by its string form; for
                // example, a selected "42" with option ids 17, 42 and 8 matches at i = 1 and
                // highlights option 2. With no break, duplicate ids leave the last match
                // highlighted, because answerSelection resets all four options each time.
                if (poll.selected_option_id != "") {
                    for (i in 0 until poll.options!!.size) {
                        if (poll.selected_option_id!! == poll.options!![i]!!.id.toString()) {
                            holder.llDummy.visibility = View.VISIBLE
                            holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                            answerSelection(i + 1, holder)
                        }
                    }
                } else {
                    // No vote yet, so every option is reset to the unselected style; without this,
                    // a recycled holder would keep the previous poll's highlight.
                    defaultSelection(holder)
                }

                // Non-student roles always see results, so the percentages are forced visible here
                // even when the user has not voted, overriding the hiding done above.
                if (userType != AppConstants.STUDENT) {
                    holder.llDummy.visibility = View.VISIBLE
                    holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                    holder.ratingBar.isEnabled = false
                    holder.txtAnsPercentage1.visibility = View.VISIBLE
                    holder.txtAnsPercentage2.visibility = View.VISIBLE
                    holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                    holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                    if (poll.options!!.size == 3) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    } else if (poll.options!!.size == 4) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = ""+poll.options!![2].percentage.toString()+"%"
                        holder.txtAnsPercentage4.visibility = View.VISIBLE
                        holder.txtAnsPercentage4.text = ""+poll.options!![3].percentage.toString()+"%"
                    }
                }
                // The popup menu is shown to owners and to the poll's creator
                if(pHelper.role != null && pHelper.role == AppConstants.OWNER ){
                    holder.imgPopUp.visibility = View.VISIBLE
                }else{
                    if(pHelper.userID != null && pHelper.userID == poll.user_id) {
                        holder.imgPopUp.visibility = View.VISIBLE
                    }else{
                        holder.imgPopUp.visibility = View.INVISIBLE
                    }

                }
            }     else if (poll.poll_name ==  AppConstants.RECENTLY_ENDED_POLL) {
                // Recently ended poll: percentages are always shown, the rating row stays hidden,
                // and the winner row appears when the result has a name.
                holder.txtQuestion.text = poll.subject
                holder.txtoption1.text = poll.options!![0].name
                holder.txtoption2.text = poll.options!![1].name
                holder.txtoption3.visibility = View.GONE
                holder.txtoption4.visibility = View.GONE
                holder.txtAnsPercentage3.visibility = View.GONE
                holder.txtAnsPercentage4.visibility = View.GONE
                holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                holder.txtAnsPercentage1.visibility = View.VISIBLE
                holder.txtAnsPercentage2.visibility = View.VISIBLE
                if (poll.options!!.size == 3) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.GONE
                    holder.txtAnsPercentage3.visibility = View.VISIBLE
                    holder.txtAnsPercentage4.visibility = View.GONE
                } else if (poll.options!!.size == 4) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtoption4.text = poll.options!![3].name
                    holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    holder.txtAnsPercentage4.text = "" + poll.options!![3].percentage.toString() + "%"
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.VISIBLE
                    holder.txtAnsPercentage3.visibility = View.VISIBLE
                    holder.txtAnsPercentage4.visibility = View.VISIBLE
                }
                holder.llRating.visibility = View.GONE
                holder.llDummy.visibility = View.VISIBLE
                // result is asserted non-null, so a recently ended poll without a result object
                // throws here and falls into the catch block.
                if (poll.result!!.name != null) {
                    holder.txtFinalFoodName.text = poll.result!!.name
                    holder.llWinStatus.visibility = View.VISIBLE
                } else {
                    holder.llWinStatus.visibility = View.GONE
                }
                holder.txtStatus.setBackgroundResource(R.drawable.recently_ended_poll_background)
                holder.txtStatus.text = context.getString(R.string.recently_ended)
                holder.txtStatus.setTextColor(ContextCompat.getColor(context, R.color.orange))
                // Highlights the user's vote without changing llDummy's background; any earlier
                // background set on this holder stays.
                if (poll.selected_option_id != "") {
                    for (i in 0 until poll.options!!.size) {
                        if (poll.selected_option_id!! == poll.options!![i]!!.id.toString()) {
                            holder.llDummy.visibility = View.VISIBLE
                            answerSelection(i+1,holder)
                        }
                    }
                }else{
                    defaultSelection(holder)
                }
                // Repeats the ended-state visibility for non-students and additionally disables
                // the rating bar.
                if (userType != AppConstants.STUDENT) {
                    holder.llRating.visibility = View.GONE
                    holder.llDummy.visibility = View.VISIBLE
                    holder.ratingBar.isEnabled = false
                }
            }
            else if (poll.poll_name ==  AppConstants.ENDED_POLL) {
                // Ended poll: percentages are always shown and, for students, the rating row is
                // offered; the winner row is set last from result.
                holder.txtQuestion.text = poll.subject
                holder.txtoption1.text = poll.options!![0].name
                holder.txtoption2.text = poll.options!![1].name
                holder.txtoption3.visibility = View.GONE
                holder.txtoption4.visibility = View.GONE
                holder.txtAnsPercentage3.visibility = View.GONE
                holder.txtAnsPercentage4.visibility = View.GONE
                holder.txtAnsPercentage1.visibility = View.VISIBLE
                holder.txtAnsPercentage2.visibility = View.VISIBLE
                holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                if (poll.options!!.size == 3) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.GONE
                    holder.txtAnsPercentage3.visibility = View.VISIBLE
                    holder.txtAnsPercentage4.visibility = View.GONE
                } else if (poll.options!!.size == 4) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtoption4.text = poll.options!![3].name
                    holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    holder.txtAnsPercentage4.text = "" + poll.options!![3].percentage.toString() + "%"
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.VISIBLE
                    holder.txtAnsPercentage3.visibility = View.VISIBLE
                    holder.txtAnsPercentage4.visibility = View.VISIBLE
                }
                holder.llDummy.visibility = View.VISIBLE
                holder.llRating.visibility = View.VISIBLE
                holder.llWinStatus.visibility = View.GONE
                holder.txtStatus.setBackgroundResource(R.drawable.ended_poll_background)
                holder.txtStatus.text = context.getString(R.string.ended_poll)
                holder.txtStatus.setTextColor(ContextCompat.getColor(context,R.color.red))
                // Unlike the active branch, this check treats null and empty the same, and the
                // loop stops at the first matching option id.
                if (!poll.selected_option_id.isNullOrEmpty()) {
                    for (i in 0 until poll.options!!.size) {
                        if (poll.selected_option_id!! == poll.options!![i]!!.id.toString()) {
                            answerSelection(i + 1, holder)
                            break
                        }
                    }
                } else {
                    defaultSelection(holder)
                }
                // A stored rating means the user has already given feedback: the bar is locked to
                // that value and the submit button is hidden. Otherwise the bar is reset to 0 and
                // enabled, so a recycled row never shows a stale rating.
                if(!poll.rating_by_person.isNullOrEmpty()){
                    holder.txtFeedback.text = context.getString(R.string.your_feedback)
                    // The stored value is parsed as a whole number; for example, "4" becomes 4.0
                    // stars. A non-numeric string throws NumberFormatException, which the catch
                    // block handles.
                    holder.ratingBar.rating = poll.rating_by_person!!.toInt().toFloat()
                    holder.ratingBar.isEnabled = false
                    holder.tvSubmit.visibility = View.GONE
                }else{
                    holder.txtFeedback.text = holder.defaultFeedback
                    holder.ratingBar.isEnabled = true
                    holder.ratingBar.rating = 0f
                    holder.tvSubmit.visibility = View.VISIBLE
                }

                // Non-students never see the rating row in an ended poll, even though llRating was
                // made visible above.
                if (userType != AppConstants.STUDENT) {
                    holder.llRating.visibility = View.GONE
                    holder.llDummy.visibility = View.VISIBLE
                    holder.ratingBar.isEnabled = false
                }
                // Evaluated after the rating setup, so a null result still leaves the rating state
                // applied before the catch runs.
                if (poll.result!!.name != null) {
                    holder.txtFinalFoodName.text = poll.result!!.name
                    holder.llWinStatus.visibility = View.VISIBLE
                } else {
                    holder.llWinStatus.visibility = View.GONE
                }
            }
            else if (poll.poll_name == AppConstants.DASHBOARD_POLL) {
                // Dashboard poll: one layout covers both live polls (is_active 1) and closed ones
                // (is_active 0), and the status badge is hidden because the row itself does not
                // say which state it is in.
                holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.whitetrans))
                holder.txtStatus.visibility = View.GONE
                holder.txtQuestion.text = poll.subject
                holder.txtoption1.text = poll.options!![0].name
                holder.txtoption2.text = poll.options!![1].name
                // Percentages are hidden only for a live poll the user has not voted on; for
                // example, is_active 0 with no vote still shows results.
                if (poll.selected_option_id == "" && poll.is_active != 0) {
                    holder.txtAnsPercentage1.visibility = View.GONE
                    holder.txtAnsPercentage2.visibility = View.GONE
                } else {
                    holder.txtAnsPercentage1.visibility = View.VISIBLE
                    holder.txtAnsPercentage2.visibility = View.VISIBLE
                    holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                    holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                }
                holder.txtoption3.visibility = View.GONE
                holder.txtoption4.visibility = View.GONE
                holder.txtAnsPercentage3.visibility = View.GONE
                holder.txtAnsPercentage4.visibility = View.GONE
                if (poll.options!!.size == 3) {
                    // Uses the same rule as the first two percentages, written as its negation:
                    // shown when there is a vote or the poll is closed.
                    if (poll.selected_option_id != "" || poll.is_active == 0) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    } else {
                        holder.txtAnsPercentage3.visibility = View.GONE
                    }
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.GONE
                    holder.txtAnsPercentage4.visibility = View.GONE
                } else if (poll.options!!.size == 4) {
                    holder.txtoption3.text = poll.options!![2].name
                    holder.txtoption4.text = poll.options!![3].name
                    holder.txtoption3.visibility = View.VISIBLE
                    holder.txtoption4.visibility = View.VISIBLE
                    if (poll.selected_option_id != "" || poll.is_active == 0) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage4.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                        holder.txtAnsPercentage4.text = "" + poll.options!![3].percentage.toString() + "%"
                    } else {
                        holder.txtAnsPercentage3.visibility = View.GONE
                        holder.txtAnsPercentage4.visibility = View.GONE
                    }
                }
                // Closed dashboard polls get the translucent whitetrans dummy background and the
                // winner name when one exists; live polls never show a winner.
                if (poll.is_active == 0) {
                    holder.llDummy.visibility = View.VISIBLE
                    holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.whitetrans))
                    if (poll.result!!.name != null) {
                        holder.txtFinalFoodName.text = poll.result!!.name
                        holder.llWinStatus.visibility = View.VISIBLE
                    } else {
                        holder.llWinStatus.visibility = View.GONE
                    }
                } else {
                    holder.llWinStatus.visibility = View.GONE
                }
                // Only an exact empty string hides the rating row; any other value, including
                // null, shows it.
                if (poll.rating_by_person == ""){
                    holder.llRating.visibility = View.GONE
                }else {
                    holder.llRating.visibility = View.VISIBLE
                }
                // For a voted poll the dummy background depends on state: transparent while live
                // (is_active 1), whitetrans for any other value.
                if (!poll.selected_option_id.isNullOrEmpty()) {
                    for (i in 0 until poll.options!!.size) {
                        if (poll.selected_option_id!! == poll.options!![i]!!.id.toString()) {
                            holder.llDummy.visibility = View.VISIBLE
                            if (poll.is_active == 1) {
                                holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                            } else {
                                holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.whitetrans))
                            }
                            answerSelection(i + 1, holder)

                        }
                    }
                } else {
                    defaultSelection(holder)
                }

                // Same locked-or-editable rating setup as the ended branch, so a dashboard row can
                // be rated once in place.
                if(!poll.rating_by_person.isNullOrEmpty()){
                    holder.txtFeedback.text = context.getString(R.string.your_feedback)
                    holder.ratingBar.rating = poll.rating_by_person!!.toInt().toFloat()
                    holder.ratingBar.isEnabled = false
                    holder.tvSubmit.visibility = View.GONE
                }else{
                    holder.txtFeedback.text = holder.defaultFeedback
                    holder.ratingBar.isEnabled = true
                    holder.ratingBar.rating = 0f
                    holder.tvSubmit.visibility = View.VISIBLE
                }

                holder.txtQuestion.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
                // Non-student override for the dashboard: it hides rating, applies the
                // state-dependent dummy background and forces every existing option's percentage
                // visible.
                if (userType != AppConstants.STUDENT) {
                    holder.llRating.visibility = View.GONE
                    holder.llDummy.visibility = View.VISIBLE
                    if (poll.is_active == 1) {
                        holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                    } else {
                        holder.llDummy.setBackgroundColor(ContextCompat.getColor(context, R.color.whitetrans))
                    }
                    holder.ratingBar.isEnabled = false
                    holder.txtAnsPercentage1.visibility = View.VISIBLE
                    holder.txtAnsPercentage2.visibility = View.VISIBLE
                    holder.txtAnsPercentage1.text = "" + poll.options!![0].percentage.toString() + "%"
                    holder.txtAnsPercentage2.text = "" + poll.options!![1].percentage.toString() + "%"
                    if (poll.options!!.size == 3) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = "" + poll.options!![2].percentage.toString() + "%"
                    } else if (poll.options!!.size == 4) {
                        holder.txtAnsPercentage3.visibility = View.VISIBLE
                        holder.txtAnsPercentage3.text = ""+poll.options!![2].percentage.toString()+"%"
                        holder.txtAnsPercentage4.visibility = View.VISIBLE
                        holder.txtAnsPercentage4.text = ""+poll.options!![3].percentage.toString()+"%"
                    }
                }
            }
            // The click is handed to PollOptionsMenuClickListener together with this adapter, the
            // holder, the poll and the bound position; the listener is attached for every branch,
            // but its visibility is set only in the active branch.
            holder.imgPopUp.setOnClickListener {
                val errorCodes = LinkedHashMap<String, String>()
                errorCodes["Edit"] = "Edit"
                errorCodes["Delete"] = "Delete"
                PollOptionsMenuClickListener(this, holder, poll, position).onClick(holder.imgPopUp)
            }
            // Highlights the tapped option immediately, then reports IS_FROM_POLL with that
            // option's id as a string and the adapter position; the local highlight does not wait
            // for the callback.
            holder.txtoption1.setOnClickListener {
                answerSelection(1, holder)
                itemClick.onItemClick(AppConstants.IS_FROM_POLL, poll.options!![0].id.toString(), position)
            }
            holder.txtoption2.setOnClickListener {
                answerSelection(2, holder)
                itemClick.onItemClick(AppConstants.IS_FROM_POLL, poll.options!![1].id.toString(), position)

            }
            // Options 3 and 4 are GONE whenever the poll has fewer options, so their listeners can
            // only be tapped when options[2] or options[3] exists.
            holder.txtoption3.setOnClickListener {
                answerSelection(3, holder);

                itemClick.onItemClick(AppConstants.IS_FROM_POLL, poll.options!![2].id.toString(), position)
            }
            holder.txtoption4.setOnClickListener {
                answerSelection(4, holder)
                itemClick.onItemClick(AppConstants.IS_FROM_POLL, poll.options!![3].id.toString(), position)
            }
            // Submits a rating only when at least one whole star is set. The float is truncated,
            // so 0.5 stars becomes 0 and triggers the toast, while 3.5 stars is sent as "3".
            holder.tvSubmit.setOnClickListener {
                Log.e("TAG", "" + holder.ratingBar.rating.toString())
                if (holder.ratingBar.rating.toInt() > 0) {
                    // The third argument here is poll.id rather than the row position, so
                    // receivers must read it according to the IS_FROM_POLL or IS_FROM_RATING tag.
                    itemClick.onItemClick(AppConstants.IS_FROM_RATING, holder.ratingBar.rating.toInt().toString(), poll.id)
                    // Locks the bar and switches the label locally right after reporting, matching
                    // the state a later bind shows once rating_by_person is filled.
                    holder.ratingBar.isEnabled = false
                    holder.txtFeedback.text = context.getString(R.string.your_feedback)
                    holder.tvSubmit.visibility = View.GONE
                } else {
                    Utility.showToast(context, context.getString(R.string.provide_feedback))
                }
            }
            // Writes the reported rating back to the same bar that produced it.
            holder.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                holder.ratingBar.rating = rating
            }
            // Applied after every branch as a final role override, so no branch can leave the
            // rating bar enabled for a non-student.
            if (userType != AppConstants.STUDENT) {
                holder.llDummy.visibility = View.VISIBLE
                holder.ratingBar.isEnabled = false
            }
        } catch (ex :Exception){
            ex.printStackTrace()
            // Listeners are attached only after the branch logic, so a failed bind would otherwise
            // keep the previous poll's listeners; clearing them stops taps on a half-bound row
            // from acting on another poll.
            holder.imgPopUp.setOnClickListener(null)
            holder.txtoption1.setOnClickListener(null)
            holder.txtoption2.setOnClickListener(null)
            holder.txtoption3.setOnClickListener(null)
            holder.txtoption4.setOnClickListener(null)
            holder.tvSubmit.setOnClickListener(null)
        }
    }

    /**
     * Resets all four options and percentages to text_color with black_border, then whitens the
     * option at the 1-based position and gives it blue_rounded_border. A position outside 1 to 4
     * leaves every option in the reset state, the same result as defaultSelection.
     */
    private fun answerSelection(position: Int, holder: ViewHolder) {
        holder.txtoption1.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption2.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption3.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption4.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage1.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage2.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage3.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage4.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption1.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption2.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption3.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption4.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        // The position is 1-based to match txtoption1 through txtoption4; callers pass the list
        // index plus one.
        when (position) {
            1 -> {
                holder.txtoption1.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtAnsPercentage1.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtoption1.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_border);
            }
            2 -> {
                holder.txtoption2.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtAnsPercentage2.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtoption2.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_border);
            }
            3 -> {
                holder.txtoption3.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtAnsPercentage3.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtoption3.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_border);
            }
            4 -> {
                holder.txtoption4.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtAnsPercentage4.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.txtoption4.background = ContextCompat.getDrawable(context, R.drawable.blue_rounded_border);
            }
        }
    }

    /**
     * Produces the same unselected styling as the first half of answerSelection, used for rows
     * where no vote matches.
     */
    private fun defaultSelection(holder: ViewHolder) {
        holder.txtoption1.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption2.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption3.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption4.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage1.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage2.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage3.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtAnsPercentage4.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        holder.txtoption1.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption2.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption3.background = ContextCompat.getDrawable(context, R.drawable.black_border)
        holder.txtoption4.background = ContextCompat.getDrawable(context, R.drawable.black_border)
    }
    /**
     * Counts every poll, including ones whose bind may fail and be caught.
     */
    override fun getItemCount(): Int {
        return pollList.size
    }
}
