/*
 * Binds a list of fee records into rows showing a tenant's name, floor, room, bed and photo, the
 * amount due, the pay-from and pay-to dates, and tabs for paying 1, 3, 6 or 12 months.
 * onBindViewHolder picks which tabs show from the unpaid-month count, highlights the record's
 * stored monthType through switchMonthTab and prices it with amountCalculate. Tapping a tab
 * rewrites that record's monthType, recomputes amount and end date, and reports FEES with the row
 * index through itemClick; the close icon reports CANCEL. setdate also writes agreement_start into
 * the record at currentPosition, so currentPosition must point at the row before every setdate
 * call.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.SingleMonthFeesDetailResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Records in friendList are edited in place: tab taps set monthType and setdate sets
 * agreement_start on its elements.
 */
class PayUserFeesAdapter(
    private val context: Context,
    private var friendList: ArrayList<SingleMonthFeesDetailResponse.Data>,
    val itemClick: SingleItemClick
) : RecyclerView.Adapter<PayUserFeesAdapter.ViewHolder>() {

    /**
     * Looks up every view of one inflated row once, so binding and recycling reuse these
     * references instead of searching the layout again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtUserName: TextView = view.findViewById(R.id.txtUserName)
        val txtFloorNumber: TextView = view.findViewById(R.id.txtFloorNumber)
        val txtRoomNumber: TextView = view.findViewById(R.id.txtRoomNumber)
        val txtPayStartDate:TextView = view.findViewById(R.id.txtPayStartDate)
        val txtPayEndDate:TextView = view.findViewById(R.id.txtPayEndDate)
        val txtOneMonth:TextView = view.findViewById(R.id.txtOneMonth)
        val txtThreeMonth:TextView = view.findViewById(R.id.txtThreeMonth)
        val txtSixMonth:TextView = view.findViewById(R.id.txtSixMonth)
        val txtOneYear:TextView = view.findViewById(R.id.txtOneYear)
        var imgUser: ImageView = view.findViewById(R.id.imgUser)
        var txtAmount: TextView = view.findViewById(R.id.txtAmount)
        var txtBedNumber: TextView = view.findViewById(R.id.txtBedNumber)
        var imgClose: ImageView = view.findViewById(R.id.imgClose)
        var txtNoPending: TextView = view.findViewById(R.id.txtNoPending)
        var txtPayFrom: TextView = view.findViewById(R.id.txtPayFrom)
        var txtPayTo: TextView = view.findViewById(R.id.txtPayTo)
    }

    private val pHelper = PreferenceHelper(context)
    /**
     * Index of the row that setdate writes agreement_start into; bind and each tab tap set it just
     * before calling setdate.
     */
    var currentPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayUserFeesAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_for_friend_item, parent, false)
        return PayUserFeesAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: PayUserFeesAdapter.ViewHolder, position: Int) {
        val data = friendList[position]
        var strEndDate = ""
        // Must come before the setdate calls below, or the computed date would be stored on
        // whichever row was bound or tapped last.
        currentPosition = position
        // These resets sit outside the try, so a recycled row that fails partway shows blank
        // amount and dates and has no tab listeners, instead of another record's values.
        holder.txtAmount.text = ""
        holder.txtPayStartDate.text = ""
        holder.txtPayEndDate.text = ""
        holder.txtOneMonth.setOnClickListener(null)
        holder.txtThreeMonth.setOnClickListener(null)
        holder.txtSixMonth.setOnClickListener(null)
        holder.txtOneYear.setOnClickListener(null)
        // Reports the bind-time position, not a fresh adapter position.
        holder.imgClose.setOnClickListener {
            itemClick.onItemClick(AppConstants.CANCEL, position)
        }
        // Any exception below, such as a null from !!, a failed date parse or a bad number, is
        // printed and ends binding for this row.
        try {
            // A null unpaid count throws here and goes to the catch; later branches reuse it
            // without !! through smart cast.
            if (data.no_of_months_unpaid!!.toInt() == 0) {

                holder.txtAmount.text = AppConstants.CURRENCRY_SYMBOL + "0"
            } else {
                // Prices the stored plan, for example monthlyFee "2500" with monthType 3 gives
                // 7500; an unknown monthType prices as 0.
                holder.txtAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(
                        amountCalculate(
                            data.monthType,
                            data.monthlyFee!!
                        ).toString()
                    )
            }
            // Tabs show only for plans the unpaid count covers: 1 or 2 months show one tab, 3 to 5
            // add three months, 6 to 11 add six months, 12 or more show all four; 0 or less shows
            // the no-pending text instead of dates.
            if (data.no_of_months_unpaid!!.toInt() <= 0) {
                holder.txtOneMonth.visibility = View.INVISIBLE
                holder.txtThreeMonth.visibility = View.INVISIBLE
                holder.txtSixMonth.visibility = View.INVISIBLE
                holder.txtOneYear.visibility = View.INVISIBLE
                pendingAmountVisible(holder)
            } else if (data.no_of_months_unpaid.toInt() == 1) {
                holder.txtOneMonth.visibility = View.VISIBLE
                holder.txtThreeMonth.visibility = View.INVISIBLE
                holder.txtSixMonth.visibility = View.INVISIBLE
                holder.txtOneYear.visibility = View.INVISIBLE
                pendingAmountDisable(holder)
            } else if (data.no_of_months_unpaid.toInt() < 3) {
                holder.txtOneMonth.visibility = View.VISIBLE
                holder.txtThreeMonth.visibility = View.INVISIBLE
                holder.txtSixMonth.visibility = View.INVISIBLE
                holder.txtOneYear.visibility = View.INVISIBLE
                pendingAmountDisable(holder)
            } else if (data.no_of_months_unpaid.toInt() < 6) {
                holder.txtOneMonth.visibility = View.VISIBLE
                holder.txtThreeMonth.visibility = View.VISIBLE
                holder.txtSixMonth.visibility = View.INVISIBLE
                holder.txtOneYear.visibility = View.INVISIBLE
                pendingAmountDisable(holder)
            } else if (data.no_of_months_unpaid.toInt() < 12) {
                holder.txtOneMonth.visibility = View.VISIBLE
                holder.txtThreeMonth.visibility = View.VISIBLE
                holder.txtSixMonth.visibility = View.VISIBLE
                holder.txtOneYear.visibility = View.INVISIBLE
                pendingAmountDisable(holder)
            } else if (data.no_of_months_unpaid.toInt() >= 12) {
                holder.txtOneMonth.visibility = View.VISIBLE
                holder.txtThreeMonth.visibility = View.VISIBLE
                holder.txtSixMonth.visibility = View.VISIBLE
                holder.txtOneYear.visibility = View.VISIBLE
                pendingAmountDisable(holder)
            }

            // Parts are joined as they stand, so an empty middle name leaves a double space.
            holder.txtUserName.text = data.first_name + " " + data.middle_name + " " + data.last_name
            holder.txtFloorNumber.text = data.floor_name + " |"
            holder.txtRoomNumber.text = "Room " + data.room_name + " |"
            holder.txtBedNumber.text = "Bed " + data.bed_name

            // The placeholder shows while loading, so a recycled row does not flash the previous
            // tenant's photo.
            Glide.with(context).load(data.profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(
                    holder.imgUser
                )

            // Runs after the tab block, so for an empty agreement_end it hides the labels that
            // pendingAmountDisable just showed; parsing that empty value then throws and the catch
            // ends the bind.
            if(data.agreement_end.equals("")){
                holder.txtPayTo.visibility=View.GONE
                holder.txtPayFrom.visibility=View.GONE
            }
            val oldDate = data.agreement_end
            // agreement_end must match this pattern exactly, including milliseconds, or parse
            // throws.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val c = Calendar.getInstance()
            c.time = df.parse(oldDate)
            // c becomes the day after agreement_end, the start used when payfromapp is not 1.
            c.add(Calendar.DATE, 1)
            val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)



            // Rows with payfromapp == 1 start paying on agreement_end itself. Other rows start the
            // day after it, as computed into c above. The end date follows the row's stored plan
            // (setdate's period code for monthType 1, 3, 6 or 12).
            val period = listOf(1, 3, 6, 12).indexOf(data.monthType) + 1
            if (data.payfromapp == 1) {
                holder.txtPayStartDate.text = Utility.convertDate(data.agreement_end!!)
                holder.txtPayEndDate.text = setdate(data.agreement_end!!, period)
                strEndDate = data.agreement_end!!

            } else {
                holder.txtPayStartDate.text = outputFormat.format(c.time)
                holder.txtPayEndDate.text = setdate(
                    df.format(c.time), period
                )
                // strEndDate keeps the start in the parse pattern, so tab taps can pass it
                // straight back to setdate.
                strEndDate = df.format(c.time)

            }
            // Highlights the tab matching the stored plan; a monthType other than 1, 3, 6 or 12
            // leaves every tab grey.
            switchMonthTab(data.monthType,holder)
            // Listeners capture this bind-time index and data, not a value read when tapped.
            val finalPosition = position

            // Each tab repeats the same steps for its own plan: highlight, recompute the end date
            // from strEndDate, reprice, store monthType, then notify.
            holder.txtOneMonth.setOnClickListener {
                currentPosition = finalPosition
                switchMonthTab(1,holder)
                holder.txtPayEndDate.text = setdate(
                    strEndDate, 1
                )
                holder.txtAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(
                        amountCalculate(1, data.monthlyFee!!).toString()
                    )
                // Stored on the record so a later rebind highlights and prices the chosen plan
                // again.
                friendList[finalPosition].monthType = 1
                itemClick.onItemClick(AppConstants.FEES, finalPosition)

            }
            holder.txtThreeMonth.setOnClickListener {
                currentPosition = finalPosition

                switchMonthTab(3,holder)

                // setdate takes codes, not months: three months is code 2, six is 3, a year is 4.
                holder.txtPayEndDate.text = setdate(strEndDate, 2)
                holder.txtAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(
                        amountCalculate(3, data.monthlyFee!!).toString()
                    )
                friendList[finalPosition].monthType = 3
                itemClick.onItemClick(AppConstants.FEES, finalPosition)

            }
            holder.txtSixMonth.setOnClickListener {
                currentPosition = finalPosition


                switchMonthTab(6,holder)

                holder.txtPayEndDate.text = setdate(strEndDate, 3)
                holder.txtAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(
                        amountCalculate(6, data.monthlyFee!!).toString()
                    )
                friendList[finalPosition].monthType = 6
                itemClick.onItemClick(AppConstants.FEES, finalPosition)

            }
            holder.txtOneYear.setOnClickListener {
                currentPosition = finalPosition


                switchMonthTab(12,holder)

                holder.txtPayEndDate.text = setdate(strEndDate, 4)
                holder.txtAmount.text =
                    AppConstants.CURRENCRY_SYMBOL + " " + Utility.decimalFormate(
                        amountCalculate(12, data.monthlyFee!!).toString()
                    )
                friendList[finalPosition].monthType = 12
                itemClick.onItemClick(AppConstants.FEES, finalPosition)

            }
        } catch (e: Exception) {
            // Only logged; nothing is reported to itemClick for a failed row.
            e.printStackTrace()
        }

    }

    override fun getItemCount() = friendList.size

    /**
     * Multiplies monthlyFee by the plan length when position is 1, 3, 6 or 12, for example "1500"
     * and 6 give 9000. An empty value or any other position gives 0, and text toInt cannot read
     * throws NumberFormatException.
     */
    fun amountCalculate(position: Int, value: String): Int {
        var amount = 0
        if (position == 1) {
            if (value.isNotEmpty()) {
                amount = value.toInt() * 1
            }
        } else if (position == 3) {
            if (value.isNotEmpty()) {
                amount = value.toInt() * 3
            }
        } else if (position == 6) {
            if (value.isNotEmpty()) {
                amount = value.toInt() * 6
            }
        } else if (position == 12) {
            if (value.isNotEmpty()) {
                amount = value.toInt() * 12
            }
        }
        return amount
    }

    /**
     * Shows the pay-from and pay-to rows and hides the no-pending text, for rows with unpaid
     * months.
     */
    fun pendingAmountDisable(holder: PayUserFeesAdapter.ViewHolder){
        holder.txtNoPending.visibility=View.GONE
        holder.txtPayFrom.visibility=View.VISIBLE
        holder.txtPayStartDate.visibility=View.VISIBLE
        holder.txtPayTo.visibility=View.VISIBLE
        holder.txtPayEndDate.visibility=View.VISIBLE

    }
    /**
     * The reverse of pendingAmountDisable, used when no months are unpaid.
     */
    fun pendingAmountVisible(holder: PayUserFeesAdapter.ViewHolder){
        holder.txtNoPending.visibility=View.VISIBLE
        holder.txtPayFrom.visibility=View.GONE
        holder.txtPayStartDate.visibility=View.GONE
        holder.txtPayTo.visibility=View.GONE
        holder.txtPayEndDate.visibility=View.GONE


    }

    // position: 1 = one month, 2 = three months, 3 = six months, 4 = one year
    fun setdate(stringDate: String, position: Int): String {

        try {
            // No locale is given, so parsing and the month names in the output follow the device
            // default, unlike the Locale.US formatters in onBindViewHolder.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            val outputFormat = SimpleDateFormat("dd MMM yyyy")
            val date = df.parse(stringDate)
            val c = Calendar.getInstance()
            c.time = date
            println("Before " + c.time)
            // Codes outside 1 to 4 add nothing, so the result is just the day before the input.
            if (position == 1) {
                // Calendar.add clamps the day when the target month is shorter, so day 31 plus one
                // month can land on day 30 before the day is taken off.
                c.add(Calendar.MONTH, 1)
            } else if (position == 2) {
                c.add(Calendar.MONTH, 3)
            } else if (position == 3) {
                c.add(Calendar.MONTH, 6)
            } else if (position == 4) {
                c.add(Calendar.YEAR, 1)
            }
            // Taking one day off makes the end inclusive: a start on day 10 with one month ends on
            // day 9 of the next month.
            c.add(Calendar.DATE, -1)
            println("After " + c.time)
            // Side effect on the row at currentPosition: it stores the computed end date, after
            // Utility.convertToCalendarTime, as agreement_start.
            friendList[currentPosition].agreement_start= Utility.convertToCalendarTime(df.format(c.time))
            println("After " + outputFormat.format(c.time))

            return outputFormat.format(c.time)
        } catch (e: Exception) {
            // Parse or list errors return an empty string, so the end-date text stays blank
            // instead of the bind failing.
            return ""
        }

    }
    /**
     * Resets all four tabs to grey with the normal text color, then marks the one for position,
     * which here is a month count (1, 3, 6, 12), not a setdate code.
     */
    fun switchMonthTab(position:Int,holder: PayUserFeesAdapter.ViewHolder){
        holder.txtOneMonth.background=ContextCompat.getDrawable(context,R.drawable.grey_month_background)
        holder.txtThreeMonth.background=ContextCompat.getDrawable(context,R.drawable.grey_month_background)
        holder.txtSixMonth.background=ContextCompat.getDrawable(context,R.drawable.grey_month_background)
        holder.txtOneYear.background=ContextCompat.getDrawable(context,R.drawable.grey_month_background)

        holder.txtOneMonth.setTextColor(ContextCompat.getColor(context,R.color.text_color))
        holder.txtThreeMonth.setTextColor(ContextCompat.getColor(context,R.color.text_color))
        holder.txtSixMonth.setTextColor(ContextCompat.getColor(context,R.color.text_color))
        holder.txtOneYear.setTextColor(ContextCompat.getColor(context,R.color.text_color))
        // Values outside the four cases leave every tab grey.
        when (position) {
            1 -> {
                holder.txtOneMonth.background=ContextCompat.getDrawable(context,R.drawable.blue_rounded_border)
                holder.txtOneMonth.setTextColor(ContextCompat.getColor(context,R.color.white))

            }
            3 -> {
                holder.txtThreeMonth.background=ContextCompat.getDrawable(context,R.drawable.blue_rounded_border)
                holder.txtThreeMonth.setTextColor(ContextCompat.getColor(context,R.color.white))

            }
            6 -> {
                holder.txtSixMonth.background=ContextCompat.getDrawable(context,R.drawable.blue_rounded_border)
                holder.txtSixMonth.setTextColor(ContextCompat.getColor(context,R.color.white))

            }
            12 -> {
                holder.txtOneYear.background=ContextCompat.getDrawable(context,R.drawable.blue_rounded_border)
                holder.txtOneYear.setTextColor(ContextCompat.getColor(context,R.color.white))

            }
        }
    }
}
