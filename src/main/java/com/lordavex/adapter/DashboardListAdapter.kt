/*
 * Binds each dashboard row into a card with three parts: a complaint section, an outpass section
 * and a poll card. For the complaint and outpass sections, onBindViewHolder picks between an "add
 * new" prompt and a summary of the latest record, then colours the status strip by comparing the
 * record's status with AppConstants values. It then sets click listeners. These either open a
 * detail or list screen, or work through the registration, type and payment fields in
 * PreferenceHelper before opening an add screen or calling itemClick. The adapter-level
 * isAddComplaint and isAddOutPass flags are written during each bind and copied into locals, so
 * every listener acts on its own row's state.
 */
package com.lordavex.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.lordavex.activities.PollsActivity
import com.lordavex.activities.StudentStaffComplainDetailActivity
import com.lordavex.activities.student.AddNewComplaintActivity
import com.lordavex.activities.student.AddOutPassActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.StudentDashboardResponse

import java.util.ArrayList

/**
 * outPassList is read by position for binding and by size for the item count. itemClick receives a
 * routing key together with the adapter position of the tapped row.
 */
class DashboardListAdapter(
    private val activity: Activity,
    private val context: Context,
    private val outPassList: ArrayList<StudentDashboardResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<DashboardListAdapter.ViewHolder?>() {
    /**
     * Created once per adapter. Bind reads it for the verified data and the hostel name, while the
     * click listeners read it again at tap time, so routing follows the preference values current
     * when the user taps.
     */
    private val pHelper: PreferenceHelper = PreferenceHelper(context)
    /**
     * These flags belong to the adapter, not to a row. Every bind overwrites them, and the click
     * listeners use the values copied at their own bind.
     */
    var isAddComplaint = true
    var isAddOutPass = true
    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself; the parent is
     * passed only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_dash_list, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binds the complaint section first, then the outpass section, then the listeners. The outer
     * try wraps all of it, so a failed `!!` assertion stops the bind at that point: later views
     * keep the values of the holder's earlier row, and the old listeners are not replaced.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list: StudentDashboardResponse.Data = outPassList[position]
        try {
            // Stored as a JSON string. When it is null or empty, the default
            // OtpVerifyResponse.Data() built below is kept.
            val verifyData: String? = pHelper.verifiedData

            var data: OtpVerifyResponse.Data = OtpVerifyResponse.Data()

            // Malformed JSON is only logged here, so the bind continues with the default data
            // object.
            try {
                if (!verifyData.isNullOrEmpty()) {
                    val gson = Gson()
                    data = gson.fromJson(verifyData, OtpVerifyResponse.Data::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
             var staffPermission = data.pemission

            // Asserts non-null. A row without recentComplaint throws here and skips everything
            // below through the outer catch.
            var sunnyCompilations: StudentDashboardResponse.RecentComplaint = list.recentComplaint!!

            // No recent complaint: show the card for adding a new one
            if (sunnyCompilations.title.isNullOrEmpty()) {
                // Most views set here are set again in the else branch, so a recycled holder does
                // not show the previous row's complaint text or status.
                holder.llCompaint.visibility = View.VISIBLE
                holder.llStatus.background =
                    context.resources.getDrawable(R.drawable.add_complaint_card_background)
                holder.imgDash.setImageResource(R.drawable.add_complaint_icon)
                holder.imgDash.setColorFilter(-0x1)
                holder.txtCompTitle.text = context.getString(R.string.any_complaint)
                holder.txtCompDate.text = context.getString(R.string.message_comp)
                holder.txtStatusTitle.text = context.getString(R.string.tell_us_more)
                holder.txtStatusValue.visibility = View.GONE
                isAddComplaint = true
            } else {

                // Glide shows the placeholder until the icon loads. `icon!!` throws for a null
                // icon, which ends the bind for this row.
                Glide
                    .with(context)
                    .load(list.recentComplaint!!.icon!!)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(holder.imgDash)
                // Clears the tint applied in the add branch, so a recycled holder's loaded icon is
                // not drawn with that filter.
                holder.imgDash.clearColorFilter()
                // Only four status ids change the background. Any other id leaves llStatus with
                // whatever background the holder already had.
                if (list?.recentComplaint?.complaints_status_id == AppConstants.open) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.pending_card_background)
                } else if (list?.recentComplaint?.complaints_status_id == AppConstants.assigned) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.assign_card_background)
                } else if (list?.recentComplaint?.complaints_status_id == AppConstants.resolved) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                } else if (list?.recentComplaint?.complaints_status_id == AppConstants.reOpened) {
                    holder.llStatus.background =
                        context.resources.getDrawable(R.drawable.reopen_card_background)
                }
                holder.txtCompTitle.text = list?.recentComplaint?.title
                // `created_at!!` throws when the date is missing, which skips the outpass section
                // and the listeners for this row.
                holder.txtCompDate.text =
                    Utility.getDateTimeFromDashBoard(list?.recentComplaint?.created_at!!)
                holder.txtStatusTitle.text = context.getString(R.string.complaint)
                holder.txtStatusValue.visibility = View.VISIBLE
                holder.txtStatusValue.text = list?.recentComplaint?.complaints_status_name
                isAddComplaint = false
            }


            // No recent outpass: show the card for generating one
            if (list?.recentOutpass!!.outpass_reason_id == 0) {
                holder.txtHostelName.text = pHelper.propertyName
                holder.txtReason.text = context.getString(R.string.going_out)
                holder.txtOutDate.text = context.getString(R.string.generate_outpass)
                holder.txtInDate.text = context.getString(R.string.generate_outpass_free)
                // INVISIBLE hides the card but keeps its layout space, unlike GONE.
                holder.cardView.visibility = View.INVISIBLE
                isAddOutPass = true
                holder.llStatusOutpass.background =
                    context.resources.getDrawable(R.drawable.add_complaint_card_background)
            } else {
                holder.txtHostelName.text =
                    pHelper.propertyName
                holder.txtReason.text = list?.recentOutpass?.outpass_reason_name
                holder.txtOutpassStatus.text = list?.recentOutpass?.reason_description
                holder.cardView.visibility = View.VISIBLE
                holder.txtInDate.text =
                    Utility.getDateTimeFromDashBoard(list?.recentOutpass?.requested_checkin!!)
                holder.txtOutDate.text =
                    Utility.getDateTimeFromDashBoard(list?.recentOutpass?.requested_checkout!!)
                isAddOutPass = false
                // status is turned into a string before comparison. A null status gives "null",
                // matches no constant, and falls to the final else with the resolve background.
                if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_UNDER_REVIEW) {
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.pending_card_background)
                } else if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_APPROVED) {
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.assign_card_background)
                } else if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_REJECTED) {
                    // Rejected and expired both use the red background, so the strip colour alone
                    // does not tell them apart.
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.red_button_background)
                } else if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_EXPIRED) {
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.red_button_background)
                } else if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_CHECK_OUT) {
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.resolve_card_background)
                } else if (list?.recentOutpass?.status.toString() == AppConstants.OUTPASS_CHECK_IN) {
                    holder.llStatusOutpass.background =
                        ContextCompat.getDrawable(context, R.drawable.blue_button_background)
                } else {
                    holder.llStatusOutpass.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                }
            }
            // Setting the listener on every bind replaces the one from the holder's earlier row.
            // It captures this row's list, position and add flags.
            val rowAddComplaint = isAddComplaint
            val rowAddOutPass = isAddOutPass
            // For an existing complaint, the tap opens its detail screen. For the add card, the
            // checks run in order: unregistered (field "0") sends HOSTEL_LIST to itemClick, typeId
            // 0 shows an error, payFromAppKey "1" sends PAY_FROM_APP, and otherwise the
            // add-complaint screen opens.
            holder.llCompaint.setOnClickListener {

                if (!rowAddComplaint) {
                    // This runs at tap time, outside the bind's try, so an exception thrown here
                    // is not caught by that catch.
                    val compId: Int = list?.recentComplaint?.id!!
                    val compaintDetail =
                        Intent(context, StudentStaffComplainDetailActivity::class.java)
                    // The id is passed as a String extra, and dashboard "1" is sent with each
                    // screen started from this adapter.
                    compaintDetail.putExtra(AppConstants.COMPLAINT_ID, compId.toString())
                    compaintDetail.putExtra(AppConstants.dashboard,"1")
                    context.startActivity(compaintDetail)
                } else {

                    // Read at tap time, not at bind, so a registration change after binding
                    // affects the next tap.
                    if (pHelper.isRegisteredField == "0") {
                        itemClick.onItemClick(
                            AppConstants.HOSTEL_LIST,position
                        )
                    } else {
                        if (pHelper.typeId != null && pHelper.typeId == 0) {
                            val msg1 = context.getString(R.string.not_authorized_to_complaint)
                            Utility.showErrorDialog(context, msg1)
                        } else {

                            if (pHelper.payFromAppKey == "1") {
                                itemClick.onItemClick(AppConstants.PAY_FROM_APP,position)
                            } else {
                                val addComplaint =
                                    Intent(context, AddNewComplaintActivity::class.java)
                                addComplaint.putExtra(AppConstants.dashboard,"1")
                                context.startActivity(addComplaint)
                            }
                        }
                    }
                }
            }
            holder.llOutpass.setOnClickListener {
                // An existing outpass opens the outpass list screen, not a detail screen for that
                // outpass.
                if (!rowAddOutPass) {
                    val addComplaint = Intent(context, OutPassListActivity::class.java)
                    addComplaint.putExtra(AppConstants.dashboard,"1")
                    context.startActivity(addComplaint)
                } else if (pHelper.isRegisteredField == "0") {
                    // Passes the literal key "HostelList" rather than AppConstants.HOSTEL_LIST, so
                    // the receiver must handle this exact string.
                    itemClick.onItemClick("HostelList",position)
                } else {

                    // Same order of checks as the complaint listener: type 0 is refused with an
                    // error dialog before the payment flag is considered.
                    if (pHelper.typeId != null && pHelper.typeId == 0) {
                        val msg1 = context.getString(R.string.not_authorized_to_outpass)
                        Utility.showErrorDialog(context, msg1)
                    } else {
                        if (pHelper.payFromAppKey == "1") {
                            itemClick.onItemClick(AppConstants.PAY_FROM_APP,position)
                        } else {
                            val addComplaint = Intent(context, AddOutPassActivity::class.java)
                            addComplaint.putExtra(AppConstants.dashboard,"1")
                            context.startActivity(addComplaint)
                        }
                    }
                }
            }

            // Uses no row data; every row's poll card opens the same polls screen.
            holder.cardPollView.setOnClickListener {
                val intPollList =
                    Intent(context, PollsActivity::class.java)
                intPollList.putExtra(AppConstants.dashboard, "1")
                context.startActivity(intPollList)
            }


        } catch (e: Exception) {
            // Only logs the failure. The row stays partly bound and is not retried until it is
            // bound again.
            e.printStackTrace()
        }
    }

    /**
     * One dashboard card per element of outPassList.
     */
    override fun getItemCount(): Int {
        return outPassList.size
    }

    /**
     * Looks up every view once, when the holder is created, from the adapter_dash_list layout.
     * cardView is typed as plain View because only its visibility is changed.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llCompaint = view.findViewById<LinearLayout>(R.id.llCompaint)
        val llMainDash = view.findViewById<LinearLayout>(R.id.llMainDash)
        val rldashBoardList = view.findViewById<RelativeLayout>(R.id.rldashBoardList)
        val cardView = view.findViewById<View>(R.id.cardView)
        val llStatus = view.findViewById<LinearLayout>(R.id.llStatus)
        val imgDash = view.findViewById<ImageView>(R.id.imgDash)
        val txtCompTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtCompDate = view.findViewById<TextView>(R.id.txtDate)
        val txtStatusTitle = view.findViewById<TextView>(R.id.txtStatusTitle)
        val txtStatusValue = view.findViewById<TextView>(R.id.txtStatusValue)
        val llOutpass = view.findViewById<LinearLayout>(R.id.llOutpass)
        val txtHostelName = view.findViewById<TextView>(R.id.txtHostelName)
        val txtReason = view.findViewById<TextView>(R.id.txtReason)
        val txtOutpassStatus = view.findViewById<TextView>(R.id.txtOutpassStatus)
        val txtInDate = view.findViewById<TextView>(R.id.txtInDate)
        val txtOutDate = view.findViewById<TextView>(R.id.txtOutDate)
        val llDate = view.findViewById<LinearLayout>(R.id.llDate)
        val llStatusOutpass = view.findViewById<LinearLayout>(R.id.llStatusOutpass)
        val cardPollView = view.findViewById<CardView>(R.id.cardPollView)
    }
}
