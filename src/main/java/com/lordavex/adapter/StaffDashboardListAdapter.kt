/*
 * Renders the staff dashboard as a RecyclerView list in which each row shows a complaint section,
 * an outpass section and a poll card. When a row is bound, the adapter reads the stored
 * verified-user JSON through PreferenceHelper and decodes it with Gson to get the permission list.
 * It then fills the complaint section from recentComplaint and the outpass section from
 * recentOutpass, picking a background from each record's status. Click listeners open either a
 * detail screen or a list screen, depending on whether the row holds a recent record. Every intent
 * carries the dashboard extra "1". The permission list is applied once more at the end of the
 * bind, so it has the final say on which sections are shown.
 */
package com.lordavex.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.OwnerStaffOutPassViewActivity
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.student.ComplaintsListActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.StaffDashboardResponse

/**
 * Each row is bound from one StaffDashboardResponse.Data entry. hasPermission decides whether the
 * outpass section is filled in at all, and outPassList is read on every bind and click.
 */
class StaffDashboardListAdapter(
    private val context: Context,
    private val outPassList: ArrayList<StaffDashboardResponse.Data>,
    private val hasPermission: Boolean,
    val itemClick: SingleItemClick
) :
    RecyclerView.Adapter<StaffDashboardListAdapter.ViewHolder>() {
    /**
     * Read on every bind for verifiedData and propertyName, so a change to the stored values shows
     * up the next time a row is bound.
     */
    private val pHelper = PreferenceHelper(context)
    /**
     * Shared by all rows and overwritten on every bind. It is true when the bound row has no
     * recent complaint title, so the complaint section offers to manage complaints.
     */
    var isAddComplaint: Boolean = true
    /**
     * Shared by all rows. When hasPermission is false no bind writes it, so it keeps whatever
     * value the last write left.
     */
    var isAddOutPass: Boolean = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false because the RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_dash_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding runs in a fixed order. First the permission list is read, then the complaint section
     * and the outpass section are filled, then the click listeners are set. Last, the permission
     * list decides which of the three sections stay visible.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = outPassList[position]
        // Any exception here, such as a null recentComplaint or recentOutpass hitting a !!, is
        // printed and the remaining steps are skipped. The recycled views then keep whatever state
        // an earlier bind left them in.
        try {
            val verifieddata = pHelper.verifiedData
            // An empty Data is used when nothing is stored or parsing fails. Its pemission may
            // then be null, and the final pass hides every section.
            var data = OtpVerifyResponse.Data()
            try {
                if (!verifieddata.isNullOrEmpty()) {
                    data = Gson().fromJson(
                        verifieddata,
                        OtpVerifyResponse.Data::class.java
                    )
                }
            } catch (ex: Exception) {
                // A parse failure is swallowed and the default Data stays in use.
                ex.printStackTrace()
            }
            val pemission = data.pemission
            // These visibility settings can be changed by the complaint and outpass branches
            // below. The pass at the end of the bind restores them.
            if (pemission != null && pemission.isNotEmpty()) {
                if (pemission.contains(AppConstants.PERMISSION_COMPLAINTS)) {
                    holder.llCompaint.visibility = View.VISIBLE
                } else {
                    holder.llCompaint.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_OUTPASS)) {
                    holder.llOutpass.visibility = View.VISIBLE
                } else {
                    holder.llOutpass.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_POLLS)) {
                    holder.cardPollView.visibility = View.VISIBLE
                } else {
                    holder.cardPollView.visibility = View.GONE
                }
            }

            if (pemission != null && pemission.isNotEmpty()) {
                if (pemission.contains(AppConstants.PERMISSION_COMPLAINTS)) {
                    holder.llCompaint.visibility = View.VISIBLE
                } else {
                    holder.llCompaint.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_OUTPASS)) {
                    holder.llOutpass.visibility = View.VISIBLE
                } else {
                    holder.llOutpass.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_POLLS)) {
                    holder.cardPollView.visibility = View.VISIBLE
                } else {
                    holder.cardPollView.visibility = View.GONE
                }
            }

            // A null or empty title marks add mode. recentComplaint itself must not be null, or
            // the !! throws into the outer catch.
            if (list.recentComplaint!!.title.isNullOrEmpty()) {
                holder.llCompaint.visibility = View.VISIBLE
                holder.llStatus.background =
                    context.resources.getDrawable(R.drawable.add_complaint_card_background)
                holder.imgDash.setImageResource(R.drawable.add_complaint_icon)
                // The white tint applies only to the add icon. The other branch clears it because
                // a recycled holder may still carry it.
                holder.imgDash.setColorFilter(Color.WHITE)
                holder.txtCompTitle.text = context.getString(R.string.manage_complaint)
                holder.txtStatusTitle.text = context.getString(R.string.complaint)
                holder.txtStatusValue.visibility = View.GONE
                // Recorded here and copied into a local before the click listener is built.
                isAddComplaint = true
            } else {
                holder.imgDash.clearColorFilter()
                // The icon URL must be non-null. The placeholder shows while Glide loads it and
                // stays if loading fails.
                Glide.with(context)
                    .load(list.recentComplaint!!.icon!!)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(holder.imgDash)
                // These four status ids each set their own background. Any other id falls back to
                // the resolve background.
                if (list.recentComplaint?.complaints_status_id == AppConstants.open) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.pending_card_background)
                } else if (list.recentComplaint?.complaints_status_id == AppConstants.assigned) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.assign_card_background)
                } else if (list.recentComplaint?.complaints_status_id == AppConstants.resolved) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                } else if (list.recentComplaint?.complaints_status_id == AppConstants.reOpened) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.reopen_card_background)
                } else {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                }
                holder.txtCompTitle.text = list.recentComplaint?.title
                // created_at must be non-null because it is formatted with !! before display.
                holder.txtCompDate.text =
                    Utility.getDateTimeFromDashBoard(list.recentComplaint!!.created_at!!)
                holder.txtStatusTitle.text = context.getString(R.string.complaint)
                // Made visible again because a holder recycled from an add-mode row has it GONE.
                holder.txtStatusValue.visibility = View.VISIBLE
                holder.txtStatusValue.text = list.recentComplaint?.complaints_status_name
                isAddComplaint = false
            }

            // This constructor flag is separate from the stored permission list. The list can
            // still show or hide the outpass section in the final pass.
            if (hasPermission) {
                holder.llOutpass.visibility = View.VISIBLE
                // A reason id of 0 means the row has no recent outpass, so the section offers to
                // manage outpasses. INVISIBLE hides the card but keeps its space in the layout,
                // unlike GONE.
                if (list.recentOutpass!!.outpass_reason_id == 0) {
                    holder.txtHostelName.text = pHelper.propertyName
                    holder.txtReason.text = context.getString(R.string.manage_outpass)
                    holder.cardView.visibility = View.INVISIBLE
                    isAddOutPass = true
                    holder.llStatusOutpass.background =
                        context.resources.getDrawable(R.drawable.add_complaint_card_background)

                } else {
                    // Restored because a recycled holder may have been bound in add mode with the
                    // card invisible.
                    holder.cardView.visibility = View.VISIBLE
                    holder.txtHostelName.text = pHelper.propertyName
                    holder.txtReason.text = list.recentOutpass!!.outpass_reason_name
                    holder.txtOutpassStatus.text = list.recentOutpass?.reason_description
                    // Both requested check-in and check-out must be non-null, because each is
                    // formatted with !!.
                    holder.txtInDate.text =
                        Utility.getDateTimeFromDashBoard(list.recentOutpass!!.requested_checkin!!)
                    holder.txtOutDate.text =
                        Utility.getDateTimeFromDashBoard(list.recentOutpass!!.requested_checkout!!)
                    isAddOutPass = false

                    // status is turned into text with toString() and compared with string
                    // constants. A numeric status of 5 becomes "5" and matches only a constant
                    // holding exactly "5". Rejected and expired share the red background, and any
                    // unmatched status falls back to the resolve background.
                    if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_UNDER_REVIEW) {   //pending
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.pending_card_background
                        )
                    } else if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_APPROVED) {
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.assign_card_background
                        )
                    } else if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_REJECTED) {
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.red_button_background
                        )
                    } else if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_EXPIRED) {
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.red_button_background
                        )
                    } else if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_CHECK_OUT) {
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.resolve_card_background
                        )
                    } else if (list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_CHECK_IN) {
                        holder.llStatusOutpass.background = ContextCompat.getDrawable(
                            context,
                            R.drawable.blue_button_background
                        )
                    } else {
                        holder.llStatusOutpass.background =
                            context.resources.getDrawable(R.drawable.resolve_card_background)
                    }
                }
            } else {
                // Hidden when the flag is false. The final permission pass sets it to VISIBLE
                // again if the stored permissions include the outpass one.
                holder.llOutpass.visibility = View.GONE
            }
            // These values are copied into locals because the shared fields are overwritten by
            // later binds before a click can happen. Each listener then keeps the mode of its own
            // row.
            val addComplaint = isAddComplaint
            val addOutPass = isAddOutPass
            // In detail mode the complaint id is sent as a string. In add mode the complaint list
            // opens instead.
            holder.llCompaint.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!addComplaint) {
                        val id = list.recentComplaint!!.id
                        context.startActivity(
                            Intent(context, StudentStaffComplainDetailActivity::class.java)
                                .putExtra(AppConstants.COMPLAINT_ID, id.toString())
                                .putExtra(AppConstants.dashboard, "1")
                        )
                    } else {
                        context.startActivity(
                            Intent(context, ComplaintsListActivity::class.java)
                                .putExtra(AppConstants.dashboard, "1")
                        )
                    }
                }
            })

            holder.llOutpass.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        if (!addOutPass) {
                            // The entry is looked up again at click time, using the position
                            // captured during the bind. That position is also passed as
                            // EDIT_POSITION.
                            context.startActivity(
                                Intent(
                                    context, OwnerStaffOutPassViewActivity::class.java
                                ).putExtra(
                                    AppConstants.OUTPASS_ID,
                                    outPassList[position].recentOutpass!!.id
                                ).putExtra(AppConstants.EDIT_POSITION, position)
                                    .putExtra(AppConstants.dashboard, "1")
                            )
                        } else {
                            context.startActivity(
                                Intent(
                                    context, OutPassListActivity::class.java
                                ).putExtra(AppConstants.dashboard, "1")
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            })

            // The poll card always opens PollsActivity, whatever data the row holds.
            holder.cardPollView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    context.startActivity(
                        Intent(
                            context,
                            PollsActivity::class.java
                        ).putExtra(AppConstants.dashboard, "1")
                    )
                }
            })

            // This is the last word on visibility. It overrides what the complaint and outpass
            // branches set, including the hasPermission check. A null or empty permission list
            // hides all three sections.
            if (pemission != null && pemission.isNotEmpty()) {
                if (pemission.contains(AppConstants.PERMISSION_COMPLAINTS)) {
                    holder.llCompaint.visibility = View.VISIBLE
                } else {
                    holder.llCompaint.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_OUTPASS)) {
                    holder.llOutpass.visibility = View.VISIBLE
                } else {
                    holder.llOutpass.visibility = View.GONE
                }
                if (pemission.contains(AppConstants.PERMISSION_POLLS)) {
                    holder.cardPollView.visibility = View.VISIBLE
                } else {
                    holder.cardPollView.visibility = View.GONE
                }
            } else {
                holder.llCompaint.visibility = View.GONE
                holder.llOutpass.visibility = View.GONE
                holder.cardPollView.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // This is the size of the list passed to the constructor, read on each call, so it follows
        // any later changes to that same list.
        return outPassList.size
    }

    /**
     * Looks up the row's views once per inflated layout. Binds then reuse these references when
     * the holder is recycled.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /*Complaint*/
        val llCompaint = view.findViewById<LinearLayout>(R.id.llCompaint)
        val llMainDash = view.findViewById<LinearLayout>(R.id.llMainDash)
        val rldashBoardList = view.findViewById<RelativeLayout>(R.id.rldashBoardList)
        /**
         * This is found as a plain View, so only generic View properties such as visibility are
         * used on it.
         */
        val cardView = view.findViewById<View>(R.id.cardView)
        val llStatus = view.findViewById<LinearLayout>(R.id.llStatus)
        val imgDash = view.findViewById<ImageView>(R.id.imgDash)
        val txtCompTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtCompDate = view.findViewById<TextView>(R.id.txtDate)
        val txtStatusTitle = view.findViewById<TextView>(R.id.txtStatusTitle)
        val txtStatusValue = view.findViewById<TextView>(R.id.txtStatusValue)

        /*Outpass*/
        val llOutpass = view.findViewById<LinearLayout>(R.id.llOutpass)
        val txtHostelName = view.findViewById<TextView>(R.id.txtHostelName)
        val txtReason = view.findViewById<TextView>(R.id.txtReason)
        val txtOutpassStatus = view.findViewById<TextView>(R.id.txtOutpassStatus)
        val txtInDate = view.findViewById<TextView>(R.id.txtInDate)
        val txtOutDate = view.findViewById<TextView>(R.id.txtOutDate)
        val llDate = view.findViewById<LinearLayout>(R.id.llDate)
        val llStatusOutpass = view.findViewById<LinearLayout>(R.id.llStatusOutpass)

        /*Polls*/
        val cardPollView = view.findViewById<CardView>(R.id.cardPollView)
    }
}
