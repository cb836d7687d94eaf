/*
 * Fills each owner dashboard row with a complaint card, an out-pass card and a poll card, all from
 * one layout. Each bind parses the saved verified-login JSON for its permission string, fills the
 * complaint and out-pass cards from the row's recent items, and records whether each card is in
 * "manage" mode. It then attaches click handlers that open a detail or list screen. Last, it shows
 * or hides the cards by permission. isAddComplaint and isAddOutPass are shared by all rows and
 * rewritten on every bind. Any exception during a bind hides the complaint and out-pass cards.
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
import com.lordavex.activities.owner.ComplaintOwnerDetailsActivity
import com.lordavex.activities.student.ComplaintsListActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.model.response.OwnerDashboardResponse

/**
 * hasPermission decides whether the out-pass card's content is filled in or the complaint card is
 * hidden before the permission check runs.
 */
class OwnerDashboardListAdapter(private val context : Context, private val outPassList : ArrayList<OwnerDashboardResponse.Data> ,private val hasPermission : Boolean , val itemClick:SingleItemClick)
    : RecyclerView.Adapter<OwnerDashboardListAdapter.ViewHolder>(){
    private val pHelper = PreferenceHelper(context)
    /**
     * Adapter-wide flags: true means the card shows the "manage" entry. They end up holding the
     * last bound row's state, which is why each bind copies them into locals.
     */
    var isAddComplaint : Boolean = true
    var isAddOutPass : Boolean = true
    /**
     * Every view is looked up once per holder and then reused across rows. An id missing from
     * adapter_dash_list, or a view of another type, makes the non-null cast throw while the holder
     * is being built.
     */
    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val llCompaint = view.findViewById(R.id.llCompaint) as LinearLayout
        val llMainDash =  view.findViewById(R.id.llMainDash) as LinearLayout
        val rldashBoardList =  view.findViewById(R.id.rldashBoardList) as RelativeLayout
        /**
         * Typed as a plain View because only its visibility is changed.
         */
        val cardView = view.findViewById(R.id.cardView) as View
        val llStatus =  view.findViewById(R.id.llStatus) as LinearLayout
        val imgDash = view.findViewById(R.id.imgDash) as ImageView
        val txtCompTitle = view.findViewById(R.id.txtTitle) as TextView
        val txtCompDate = view.findViewById(R.id.txtDate) as TextView
        val txtStatusTitle = view.findViewById(R.id.txtStatusTitle) as TextView
        val txtStatusValue = view.findViewById(R.id.txtStatusValue) as TextView

        val llOutpass = view.findViewById(R.id.llOutpass) as LinearLayout
        val txtHostelName = view.findViewById(R.id.txtHostelName) as TextView
        val txtReason = view.findViewById(R.id.txtReason) as TextView
        val txtOutpassStatus = view.findViewById(R.id.txtOutpassStatus) as TextView
        val txtInDate = view.findViewById(R.id.txtInDate) as TextView
        val txtOutDate  = view.findViewById(R.id.txtOutDate) as TextView
        val llDate = view.findViewById(R.id.llDate) as LinearLayout
        val llStatusOutpass = view.findViewById(R.id.llStatusOutpass) as LinearLayout
        val cardPollView = view.findViewById(R.id.cardPollView) as CardView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // attachToRoot is false because the RecyclerView adds the row itself.
       val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_dash_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One row per response element; an empty list shows nothing.
        return outPassList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = outPassList[position]
        try{
            // The stored JSON is parsed again on every bind. A null or empty value, or a parse
            // failure (printed and swallowed), leaves the default Data, so pemission keeps that
            // default.
            val verifiedData = pHelper.verifiedData
            var data = OtpVerifyResponse.Data()
            try {
                if (!verifiedData.isNullOrEmpty()) {
                    data = Gson().fromJson(verifiedData, OtpVerifyResponse.Data::class.java)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Read first but applied only at the end of the bind, so the permission visibility
            // overrides every visibility set in between.
            val pemission = data.pemission
            // A null or empty title means there is no recent complaint, so the card offers to
            // manage complaints. A null recentComplaint throws here; the outer catch then skips
            // the rest of the bind and hides the complaint and out-pass cards.
            if(list.recentComplaint!!.title.isNullOrEmpty()){
                // Manage mode shows a white-tinted add icon, the manage title, no status value and
                // a blank date.
                holder.llCompaint.visibility = View.VISIBLE
                    holder.llStatus.background=context.resources.getDrawable(R.drawable.add_complaint_card_background)
                    holder.imgDash.setImageResource(R.drawable.add_complaint_icon)
                    holder.imgDash.setColorFilter(Color.WHITE)
                    holder.txtCompTitle.text= context.getString(R.string.manage_complaint)
                    holder.txtStatusTitle.text=context.getString(R.string.complaint)
                    holder.txtStatusValue.visibility=View.GONE
                    holder.txtCompDate.text = ""
                    isAddComplaint = true

            }else{
                // A null icon throws here, which sends the bind to the outer catch.
                Glide.with(context).load(list.recentComplaint!!.icon!!).apply(
                    RequestOptions().placeholder(R.drawable.place_holder)).into(holder.imgDash)
                // Status ids are matched against four constants. An id that matches none leaves
                // the background the recycled view already had.
                if(list.recentComplaint!!.complaints_status_id == AppConstants.open ){
                    holder.llStatus.background=context.resources.getDrawable(R.drawable.pending_card_background)
                }else if(list.recentComplaint!!.complaints_status_id== AppConstants.assigned)
                {
                    holder.llStatus.background=context.resources.getDrawable(R.drawable.assign_card_background)
                }
                else if(list.recentComplaint!!.complaints_status_id== AppConstants.resolved){
                    holder.llStatus.background=context.resources.getDrawable(R.drawable.resolve_card_background)
                }
                else if(list.recentComplaint!!.complaints_status_id == AppConstants.reOpened){
                    holder.llStatus.background=context.resources.getDrawable(R.drawable.reopen_card_background)
                }
                holder.txtCompTitle.text = list.recentComplaint!!.title
                // A null created_at throws and ends the bind in the outer catch.
                holder.txtCompDate.text= Utility.getDateTimeFromDashBoard(list.recentComplaint!!.created_at!!)
                holder.txtStatusTitle.text=context.getString(R.string.complaint)
                holder.txtStatusValue.visibility=View.VISIBLE
                holder.txtStatusValue.text = list.recentComplaint!!.complaints_status_name
                isAddComplaint = false
            }
            // The out-pass content is filled only with hasPermission; otherwise the complaint card
            // is hidden, though the permission block below may show it again.
            if (hasPermission) {
                holder.llCompaint.visibility = View.VISIBLE
                // A reason id of 0 means there is no recent out-pass. INVISIBLE, not GONE, hides
                // the date card while keeping its space in the layout.
                if(list.recentOutpass!!.outpass_reason_id==0){
                    holder.txtHostelName.text =pHelper.propertyName
                    holder.txtReason.text =  (context.getString(R.string.manage_outpass))
                    holder.cardView.visibility = View.INVISIBLE
                    isAddOutPass = true
                    holder.llStatusOutpass.background=context.resources.getDrawable(R.drawable.add_complaint_card_background)
                }else{
                    // Both branches show the property name saved in preferences rather than a
                    // value from the row.
                    holder.txtHostelName.text =pHelper.propertyName
                    holder.txtReason.text =  list.recentOutpass!!.outpass_reason_name
                    holder.cardView.visibility = View.VISIBLE
                    holder.txtOutpassStatus.text =  list.recentOutpass!!.reason_description
                    holder.txtInDate.text =  Utility.getDateTimeFromDashBoard(list.recentOutpass!!.requested_checkin!!)
                    holder.txtOutDate.text =  Utility.getDateTimeFromDashBoard(list.recentOutpass!!.requested_checkout!!)
              isAddOutPass = false
                    // The status is turned into a string and compared with string constants.
                    // Rejected and expired share the red background, and any other status falls
                    // back to the resolved background.
                    when {
                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_UNDER_REVIEW -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.pending_card_background)                    }

                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_APPROVED -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.assign_card_background)
                        }
                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_REJECTED -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.red_button_background)
                        }
                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_EXPIRED -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.red_button_background)
                        }
                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_CHECK_OUT -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.resolve_card_background)
                        }
                        list.recentOutpass!!.status.toString() == AppConstants.OUTPASS_CHECK_IN -> {
                            holder.llStatusOutpass.background= ContextCompat.getDrawable(context,R.drawable.blue_button_background)
                        }
                        else -> {
                            holder.llStatusOutpass.background=context.resources.getDrawable(R.drawable.resolve_card_background)

                        }
                    }
                }
            }else{
                holder.llCompaint.visibility=View.GONE
            }

            // The listeners use this row's flags, captured here at bind.
            val addComplaint = isAddComplaint
            val addOutPass = isAddOutPass
            // A click shows the owner error dialog when isRegisteredField is exactly "0"
            // (case-sensitive). Otherwise it opens the recent complaint's details, or the
            // complaint list in manage mode. The dashboard extra "1" goes to both screens.
            holder.llCompaint.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if(!addComplaint){
                        if(pHelper.isRegisteredField.equals("0",ignoreCase = false)) {
                            Utility.showErrorDialog(
                                    context,
                                    pHelper.errorMessageForOwner!!
                            )
                        }else{
                            // The id is read from the row captured at bind and sent as a string
                            // extra.
                            val complaint_id = list.recentComplaint!!.id
                            val intent = Intent(context, ComplaintOwnerDetailsActivity::class.java)
                            intent.putExtra(AppConstants.COMPLAINT_ID, complaint_id.toString())
                            intent.putExtra(AppConstants.dashboard, "1")
                            context.startActivity(intent)
                        }
                    }else{
                        if(pHelper.isRegisteredField.equals("0",ignoreCase = false)) {
                            Utility.showErrorDialog(
                                    context,
                                    pHelper.errorMessageForOwner!!
                            )
                        }else{
                            val intent = Intent(context, ComplaintsListActivity::class.java)
                            intent.putExtra(AppConstants.dashboard, "1")
                            context.startActivity(intent)
                        }

                    }



                }
            })
            // Same registration check as the complaint card. The body is wrapped in try, so a
            // failure while building the intent is printed instead of thrown out of the listener.
            holder.llOutpass.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    try {
                        if(!addOutPass){

                            if (pHelper.isRegisteredField.equals("0", ignoreCase = false)) {
                                Utility.showErrorDialog(
                                        context,
                                        pHelper.errorMessageForOwner!!
                                )
                            } else {
                                val intent = Intent(context, OwnerStaffOutPassViewActivity::class.java)
                                intent.putExtra(
                                        AppConstants.OUTPASS_ID,
                                        outPassList[position].recentOutpass!!.id
                                )
                                intent.putExtra(AppConstants.dashboard, "1")
                                intent.putExtra(AppConstants.EDIT_POSITION, position)
                                context.startActivity(intent)
                            }

                        }else{
                            if (pHelper.isRegisteredField.equals("0", ignoreCase = false)) {
                                Utility.showErrorDialog(
                                        context,
                                        pHelper.errorMessageForOwner!!
                                )
                            } else {
                                val intent = Intent(context, OutPassListActivity::class.java)
                                intent.putExtra(AppConstants.dashboard, "1")
                                context.startActivity(intent)
                            }

                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }


                }
            })
            // Opens the polls screen without the registration check used by the other two cards.
            holder.cardPollView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, PollsActivity::class.java)
                    intent.putExtra(AppConstants.dashboard, "1")
                    context.startActivity(intent)
                }
            })
            // contains is a substring test on the permission string, so each card is visible only
            // when its constant appears somewhere in it.
            if (!pemission.isNullOrEmpty()) {
                if (pemission.contains(AppConstants.PERMISSION_COMPLAINTS))
                    holder.llCompaint.visibility = View.VISIBLE
                else
                    holder.llCompaint.visibility = View.GONE
                if (pemission.contains(AppConstants.PERMISSION_OUTPASS))
                    holder.llOutpass.visibility = View.VISIBLE
                else
                    holder.llOutpass.visibility = View.GONE
                if (pemission.contains(AppConstants.PERMISSION_POLLS))
                    holder.cardPollView.visibility = View.VISIBLE
                else
                    holder.cardPollView.visibility = View.GONE
            } else {
                // With no permission string, all three cards are hidden.
                holder.llCompaint.visibility = View.GONE
                holder.llOutpass.visibility = View.GONE
                holder.cardPollView.visibility = View.GONE
            }
        }catch (e:java.lang.Exception){
            // Only the complaint and out-pass cards are hidden here; the poll card keeps its
            // visibility from any earlier bind of this holder.
            e.printStackTrace()
            holder.llCompaint.visibility = View.GONE
            holder.llOutpass.visibility = View.GONE
        }
    }




}
