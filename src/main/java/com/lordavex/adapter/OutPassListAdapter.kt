/*
 * Binds out-pass entries into RecyclerView rows and styles each row by the user's role and the
 * pass status. The role is read once from preferences when the adapter is built. Owners and staff
 * see the person's name and the pass title, while other roles see only the title, in bold, plus a
 * popup menu that appears only on passes under review. Every bind first resets the card
 * background, icon tints and divider, then colours the card by status, because recycled rows keep
 * the styling of their last item. Menu edits, deletes and row taps are all reported to the
 * SingleItemClick callback along with the bound position.
 */
package com.lordavex.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.OutPassListResponse
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * The adapter keeps outPassList as given and reads only its size and items by position, so any
 * change to the list must be followed by a RecyclerView notify call.
 */
class OutPassListAdapter(private val context: Context,
                         private val outPassList: java.util.ArrayList<OutPassListResponse.Data>,
                         val itemClick: SingleItemClick): RecyclerView.Adapter<OutPassListAdapter.ViewHolder>() {

    private var pHelper: PreferenceHelper = PreferenceHelper(context)
    var userType: Int = 0
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    init {
        pHelper = PreferenceHelper(context)
        // The role is fixed for the adapter's lifetime, so a role change needs a new adapter; a
        // null role throws here at construction.
        userType = pHelper.role!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_outpasslist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = outPassList[position]

        val currentDate: String = sdf.format(Date())

        // Owner and staff share the name-and-title layout; every other role takes the else branch
        // below.
        if (userType == AppConstants.OWNER || userType == AppConstants.STAFF){
            holder.imgMenu.visibility = View.GONE
            holder.llMainLayout.background = null
            holder.rlMainLayout.background = context.resources.getDrawable(R.drawable.out_pass_background)
            holder.txtName.text = data.first_name + " " + data.last_name
            holder.txtReason.text = data.title
            // Each status id maps to a text colour: under review is yellow, approved and check-out
            // are green, rejected and expired are red, check-in is blue, and any other id is
            // green.
            if (userType == AppConstants.OWNER){
                holder.imgMenu.visibility = View.GONE
                holder.tvStatus.visibility = View.GONE
                holder.tvStatus.text = data.status_name
                if (data.status_id.equals(AppConstants.OUTPASS_UNDER_REVIEW)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                }else if (data.status_id.equals(AppConstants.OUTPASS_APPROVED)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
                }else if (data.status_id.equals(AppConstants.OUTPASS_REJECTED)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                }else if (data.status_id.equals(AppConstants.OUTPASS_EXPIRED)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                }else if (data.status_id.equals(AppConstants.OUTPASS_CHECK_OUT)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
                }else if (data.status_id.equals(AppConstants.OUTPASS_CHECK_IN)){
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.blue))
                }else {
                    holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
                }
            }else{
                holder.imgMenu.visibility = View.GONE
                holder.tvStatus.visibility = View.GONE
            }
        } else{
            // The title moves into txtName in bold, and the reason line is hidden because it would
            // repeat the title.
            val typePointRegular: Typeface? = ResourcesCompat.getFont(context, R.font.poppins_bold)
            holder.txtName.typeface = typePointRegular
            holder.txtName.text = data.title
            holder.txtReason.visibility = View.GONE
            holder.imgMenu.visibility = View.VISIBLE
            // Only passes under review keep the menu, so only they can be edited or deleted from
            // the list.
            if (data.status_id.equals(AppConstants.OUTPASS_UNDER_REVIEW)){
                holder.imgMenu.visibility = View.VISIBLE
            }else{
                holder.imgMenu.visibility = View.GONE
            }
        }

        // Rows are recycled, so these resets undo the white tints and divider colour left by an
        // earlier under-review row. This line runs after the role branch, so it replaces the
        // rlMainLayout background that branch set.
        holder.rlMainLayout.background = ContextCompat.getDrawable(context, R.drawable.outpass_transparent_background)
        holder.imgMenu.clearColorFilter()
        holder.ivVerticalLine.clearColorFilter()
        // Restores the divider's inflated background from the copy kept in the holder; newDrawable
        // gives a fresh instance on each bind.
        holder.view.background = holder.dividerBackground?.constantState?.newDrawable()

        // Under review is the only status that tints the menu icon, the vertical line and the
        // divider white; rejected tints only the vertical line.
        if (data.status_id.equals(AppConstants.OUTPASS_UNDER_REVIEW)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.pending_card_background)
            holder.imgMenu.setColorFilter(ContextCompat.getColor(context, R.color.white))
            holder.ivVerticalLine.setColorFilter(ContextCompat.getColor(context, R.color.white))
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }else if (data.status_id.equals(AppConstants.OUTPASS_APPROVED)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.assign_card_background)
        }else if (data.status_id.equals(AppConstants.OUTPASS_REJECTED)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.red_button_background)
            holder.ivVerticalLine.setColorFilter(ContextCompat.getColor(context, R.color.white))
        }else if (data.status_id.equals(AppConstants.OUTPASS_EXPIRED)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.red_button_background)
        }else if (data.status_id.equals(AppConstants.OUTPASS_CHECK_OUT)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.resolve_card_background)
        }else if (data.status_id.equals(AppConstants.OUTPASS_CHECK_IN)){
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.blue_button_background)
        }else{
            holder.llMainLayout.background = ContextCompat.getDrawable(context, R.drawable.resolve_card_background)
        }

        // A null check-out or check-in time leaves its text empty. Other failures are only logged
        // by the catch below, so the rest of this block is skipped and no click listeners are set.
        try {
            // Date and time are joined on two lines inside one text view; txtStartTime and
            // txtEndTime are never filled.
            holder.txtStartDate.text = data.check_out_time?.let { Utility.convertDate(it) + "\n " + Utility.getTimeFromDate(it) } ?: ""
            holder.txtEndDate.text = data.check_in_time?.let { Utility.convertDate(it) + "\n " + Utility.getTimeFromDate(it) } ?: ""

            // Each bind replaces the previous listener. The captured position is the index at bind
            // time, so it goes stale if items shift without a rebind.
            holder.imgMenu.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val menu = PopupMenu(context, holder.imgMenu)
                    menu.menuInflater.inflate(R.menu.options_menu, menu.menu)
                    menu.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            // Edit and delete reach the callback as AppConstants.EDIT or
                            // AppConstants.DELETE with the row position; the lambda returns true
                            // for every item, so each tap counts as handled.
                            R.id.edit -> itemClick.onItemClick(AppConstants.EDIT, position)
                            R.id.delete -> itemClick.onItemClick(AppConstants.DELETE, position)
                            else -> {}
                        }
                        true
                    }

                    // Showing the popup menu
                    menu.show()
                }
            })

            holder.constraintComplaint.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // A tap on the row reports the literal action "Data", which the callback must
                    // match exactly.
                    itemClick.onItemClick("Data", position)
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binds don't repeat
     * findViewById.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val constraintComplaint = view.findViewById<LinearLayout>(R.id.constraintComplaint)
        val imgMenu = view.findViewById<ImageView>(R.id.imgMenu)
        val txtName = view.findViewById<TextView>(R.id.txtName)
        val txtReason = view.findViewById<TextView>(R.id.txtReason)
        val txtStartDate = view.findViewById<TextView>(R.id.txtStartDate)
        val txtStartTime = view.findViewById<TextView>(R.id.txtStartTime)
        val txtEndDate = view.findViewById<TextView>(R.id.txtEndDate)
        val txtEndTime = view.findViewById<TextView>(R.id.txtEndTime)
        val llMainLayout = view.findViewById<LinearLayout>(R.id.llMainLayout)
        val rlMainLayout = view.findViewById<RelativeLayout>(R.id.rlMainLayout)
        val ivVerticalLine = view.findViewById<ImageView>(R.id.ivVerticalLine)
        val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
        val view = view.findViewById<View>(R.id.view)
        val dividerBackground = this.view.background?.constantState?.newDrawable()
    }

    override fun getItemCount(): Int {
        return outPassList.size
    }
}
