/*
 * Collects a poll question, two to four answer options and an expiry date and time, checks them,
 * and sends them to the server. onCreate reads the dashboard flag, wires the toolbar, and then
 * init binds the views and builds the date picker; every click is routed through onClick. The date
 * and time pickers write their choice both to display TextViews and to startDate/startTime, which
 * checkValidation parses to reject an expiry that is not after the current time. checkValidation
 * has to succeed before apiAddPoll runs, because it fills optionsArray, which the request reads;
 * the reply is parsed into AddPollResponse and shown in a dialog.
 */
package com.lordavex.activities

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.AddPollResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

class AddPollActivity : AppCompatActivity(),View.OnClickListener {

    lateinit var txtQuestion:EditText
    lateinit var txtOptionOne:EditText
    lateinit var txtOptionTwo:EditText
    lateinit var txtOptionThree:EditText
    lateinit var txtOptionFour:EditText
    lateinit var llAddOption:LinearLayout
    lateinit var llOption3:LinearLayout
    lateinit var llOption4:LinearLayout
    lateinit var llOption1: LinearLayout
    lateinit var llOption2:LinearLayout
    lateinit var rlOption4:RelativeLayout
    lateinit var rlOption3:RelativeLayout
    lateinit var btnCreatePoll:Button
    lateinit var llExpirationDate: LinearLayout
    lateinit var llExpirationTime:LinearLayout
    lateinit var txtExpDate:TextView
    lateinit var txtExpTime:TextView
    lateinit var ivCancelOption3: ImageView
    lateinit var ivCancelOption4:ImageView
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    /**
     * Number of option rows on screen, from 2 to 4; the add and cancel handlers in onClick keep it
     * in step with the visibility of rlOption3 and rlOption4.
     */
    var currentOption:Int=2
    lateinit var image_back2: ImageView

    lateinit var image_back:ImageView

    lateinit var textview_title:TextView
    lateinit var startDatePickerDialog: DatePickerDialog
    /**
     * Seeds the date picker with today's date and is then overwritten with each date the user
     * picks.
     */
    private lateinit var startregister: Calendar
    /**
     * Chosen date as yyyy/MM/dd, empty until a date is picked; checkValidation compares the expiry
     * with the current time only when this is non-empty.
     */
    private var startDate: String = ""
    /**
     * Chosen time as HH:mm:00 in 24-hour form, empty until a time is picked.
     */
    var startTime: String = ""
    /**
     * Set when the launching intent carries AppConstants.dashboard; apiAddPoll then sends the
     * ACTION_DASHBOARD broadcast.
     */
    var isDashboard = false
    /**
     * Holds the picked hour and minute; only its time part is set here, and it is formatted into
     * txtExpTime.
     */
    private lateinit var calendarExpirationTime:Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_poll)
        loadBundle()
        setToolbar()
        init()
    }



    /**
     * Only the presence of the extra is checked; its value is ignored.
     */
    private fun loadBundle() {
        try {
            if(intent.hasExtra(AppConstants.dashboard))
                isDashboard =true
        }  catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The back image finishes the activity through onClick, and the second back image is hidden.
     */
    fun setToolbar() {
        image_back2 = findViewById<View>(R.id.image_back2) as ImageView
        textview_title = findViewById<View>(R.id.textview_title) as TextView
        image_back =findViewById<View>(R.id.image_back) as ImageView
        image_back.setOnClickListener(this)
        image_back2.setVisibility(View.GONE)
        textview_title.setText(getString(R.string.create_poll))




    }


    fun init()
    {
        context=this@AddPollActivity
        pref= PreferenceHelper(context)
        txtQuestion=findViewById(R.id.txtQuestion)
        txtOptionOne=findViewById(R.id.txtOptionOne)
        txtOptionTwo=findViewById(R.id.txtOptionTwo)
        txtOptionThree=findViewById(R.id.txtOptionThree)
        txtOptionFour=findViewById(R.id.txtOptionFour)
        llOption1=findViewById(R.id.llOption1)
        llOption2=findViewById(R.id.llOption2)
        llOption3=findViewById(R.id.llOption3)
        llOption4=findViewById(R.id.llOption4)
        rlOption3=findViewById(R.id.rlOption3)
        rlOption4=findViewById(R.id.rlOption4)
        ivCancelOption3=findViewById(R.id.ivCancelOption3)
        ivCancelOption4=findViewById(R.id.ivCancelOption4)
        ivCancelOption3.setOnClickListener(this)
        ivCancelOption4.setOnClickListener(this)
        llAddOption=findViewById(R.id.llAddOption)
        btnCreatePoll=findViewById(R.id.btnCreatePoll)


        llExpirationDate = findViewById(R.id.llExpirationDate)
        llExpirationTime=findViewById(R.id.llExpirationTime)
        txtExpDate=findViewById(R.id.txtExpDate)
        txtExpTime=findViewById(R.id.txtExpTime)
        llAddOption.setOnClickListener(this)
        btnCreatePoll.setOnClickListener(this)
        // Today's year, month and day become the picker's initial selection; Calendar.MONTH is
        // zero-based, which is what DatePickerDialog expects.
        startregister = Calendar.getInstance(Locale.US)
        calendarExpirationTime = Calendar.getInstance()
        val startmYear = startregister.get(Calendar.YEAR)
        val startMonth = startregister.get(Calendar.MONTH)
        val startDay = startregister.get(Calendar.DAY_OF_MONTH)
        // The dialog is built once and reused; its minimum date is reset every time it is opened
        // from onClick.
        startDatePickerDialog = DatePickerDialog(context, startDatePickerListenerDialog, startmYear, startMonth, startDay)

        llExpirationDate.setOnClickListener(this)
        llExpirationTime.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v!!.id)
        {
            R.id.ivCancelOption3->{

                llAddOption.visibility=View.VISIBLE
                // isShown is true only when the icon and all its ancestors are visible. With row 4
                // on screen, row 4's text moves into row 3 and row 4 is hidden, so the remaining
                // options stay contiguous: options A, B, C, D with option 3 cancelled leave A, B,
                // D and a count of 3. Otherwise row 3 itself is hidden and the count drops to 2.
                if(ivCancelOption4.isShown)
                {
                    rlOption4.visibility=View.GONE
                    currentOption=3
                    txtOptionThree.setText(txtOptionFour.getText().toString())
                }
                else
                {
                    rlOption3.visibility=View.GONE
                    currentOption=2
                }

            }
            // Removing the fourth row always leaves three rows, and the add button reappears
            // because a slot is free again.
            R.id.ivCancelOption4->{
                llAddOption.visibility=View.VISIBLE
                currentOption=3
                rlOption4.visibility=View.GONE
            }

            R.id.llAddOption->{

                // Each press reveals the next empty row: 2 becomes 3 by clearing and showing row
                // 3, and 3 becomes 4 by clearing and showing row 4 and hiding the add button,
                // since four is the limit. At 4 the press does nothing.
                if(currentOption!=4) {
                    if(currentOption==2)
                    {
                        txtOptionThree.setText("")
                        rlOption3.visibility = View.VISIBLE
                        currentOption = 3
                    }
                    else if(currentOption==3)
                    {
                        txtOptionFour.setText("")
                        rlOption4.visibility = View.VISIBLE
                        currentOption = 4
                        llAddOption.visibility = View.GONE
                    }
                }

            }
            R.id.btnCreatePoll->{
                val strPollQuestion = txtQuestion.text.toString().trim()
                // The expiry is read from the displayed text, so the emptiness checks depend on
                // the pickers having filled these views.
                val strExpDate = txtExpDate.text.toString().trim()
                val strExpTime = txtExpTime.text.toString().trim()
                val isAllValid: Boolean = checkValidation(strPollQuestion, strExpDate, strExpTime)
                if (isAllValid){

                    // Date and time are joined with a space, converted by
                    // Utility.convertToHHMMSSTime, and the result is sent as the poll end.
                    val dateTime = "$strExpDate $strExpTime"
                   val date = Utility.convertToHHMMSSTime(dateTime)
                    Log.e("TAG", "date: $date")

                    apiAddPoll(strPollQuestion, date!!)
                }
            }
            R.id.image_back->{
                finish()
            }
            R.id.llExpirationDate-> {
                // The minimum is reset to now on each opening so that past days cannot be chosen;
                // this limits only the day, and the time of day is checked in checkValidation.
                startDatePickerDialog.datePicker.minDate = System.currentTimeMillis()
                startDatePickerDialog.show()
            }
            R.id.llExpirationTime->{
                pollTimePicker()
            }
        }
    }

    fun pollTimePicker() {
        // The picker opens at the current hour and minute, and the false argument selects the
        // 12-hour display.
        val c = Calendar.getInstance(Locale.US)
        val mHour = c[Calendar.HOUR_OF_DAY]
        val mMinute = c[Calendar.MINUTE]

        val timeSetListener = TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minutes ->

            var minutes = minutes
            // Single digits are zero-padded, so hour 9 and minute 5 give startTime "09:05:00".
            var min = minutes.toString()
            min = if (min.length == 1) {
                "0$min"
            } else {
                min
            }
            var hourOfDay = hourOfDay
            var strmHours = hourOfDay.toString()
            strmHours = if (strmHours.length == 1) {
                "0$strmHours"
            } else {
                strmHours
            }
            startTime = "$strmHours:$min:00"

            // Only the hour and minute are changed, so the date fields of this calendar stay as
            // they were when it was created.
            calendarExpirationTime[Calendar.HOUR_OF_DAY] = hourOfDay
            calendarExpirationTime[Calendar.MINUTE] = minutes

            txtExpTime.text = Utility.getTimeFromCalendarWithSecond(calendarExpirationTime)

        }

        val timePickerDialog = TimePickerDialog(
            context,
            timeSetListener, mHour, mMinute, false)
        timePickerDialog.show()
    }

    private val startDatePickerListenerDialog = DatePickerDialog.OnDateSetListener { view, selectedYear, selectedMonth, selectedDay ->

        var year = selectedYear.toString()
        // DatePickerDialog reports a zero-based month, so one is added.
        var month = selectedMonth + 1
        var day = selectedDay.toString()
        month = if (month < 10) {
            val smonth = 0.toString() + "" + month.toString()
            smonth.toInt()
        } else {
            month
        }
        day = if (day.length == 1) {
            "0$day"
        } else {
            day
        }
        var smonth = month.toString()
        // Padding happens here: month index 2 and day 7 become "03" and "07".
        smonth = if (smonth.length == 1) {
            "0$smonth"
        } else {
            smonth
        }

        // The yyyy-MM-dd string is converted for display by Utility.convertOutPassDate, and
        // characters up to and including space are trimmed.
        val convertDate = Utility.convertOutPassDate("$year-$smonth-$day")
        txtExpDate.text = convertDate.toString().trim { it <= ' ' }
        // The slash form matches the yyyy/MM/dd pattern that checkValidation parses.
        startDate = "$year/$smonth/$day"

        startregister[Calendar.YEAR] = selectedYear
        startregister[Calendar.MONTH] = selectedMonth
        startregister[Calendar.DAY_OF_MONTH] = selectedDay
    }



    /**
     * The checks run in a fixed order (question, expiry date, expiry time, expiry after now,
     * options one and two, then options three and four if visible). The first failure shows its
     * snackbar and returns false. Only when every check passes does it build optionsArray from the
     * visible options, in order, and return true.
     */
    private fun checkValidation(strPollQuestion: String, strExpDate: String, strExpTime: String): Boolean {
        var answer = false
        val setPollOptions: MutableList<String> = ArrayList()

        val strPollOptionOne = txtOptionOne.text.toString().trim { it <= ' ' }
        val strPollOptionTwo = txtOptionTwo.text.toString().trim { it <= ' ' }
        val strPollOptionThree = txtOptionThree.text.toString().trim { it <= ' ' }
        val strPollOptionFour = txtOptionFour.text.toString().trim { it <= ' ' }

        // The current time is formatted and parsed back, which drops the milliseconds, so both
        // sides are compared at second resolution in the device's default locale.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val date = Date()
        val current = format.format(date);
        var currentDate: Date? = null
        var startDateSet = false;
        var afterDay: Date? = null

        // The expiry is only compared when both dates could be parsed
        try {
            if (startDate.isNotEmpty()) {
                currentDate = format.parse(current);

                try {
                    // Parses for example ".../03/07 14:30:00". If no time has been picked,
                    // startTime is empty and the parse fails, so startDateSet stays false and the
                    // comparison is skipped.
                    afterDay = format.parse("$startDate $startTime")
                    startDateSet = true
                }
                catch (e:Exception) {
                    e.printStackTrace()
                }
            }
        }
        catch (e:java.lang.Exception) {
            e.printStackTrace()
        }
         if(strPollQuestion.isEmpty()) {
            Utility.showSnackbar(btnCreatePoll, getString(R.string.snackbar_empty_question), -1)
        }
        else if(strExpDate.isEmpty())
         {
             Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_expiry_date), -1)
         }
        else if(strExpTime.isEmpty())
        {
            Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_expiry_time), -1)
        }
        else if (startDateSet && currentDate!!.before(afterDay).not()) {
            Utility.showSnackbar(btnCreatePoll,"The expiry time must be greater than current time", -1);
        }
         else if(strPollOptionOne.isEmpty())
        {
            Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_option_one), -1)
        }
        else if(strPollOptionTwo.isEmpty())
        {
            Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_option_two), -1)
        }
        else if(rlOption3.visibility==View.VISIBLE&&strPollOptionThree.isEmpty())
        {
            Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_option_three), -1)
        }
        else if(rlOption4.visibility==View.VISIBLE&&strPollOptionFour.isEmpty())
        {
            Utility.showSnackbar(btnCreatePoll,getString(R.string.snackbar_empty_option_four), -1)
        }
        else {
            answer = true
            setPollOptions.add(strPollOptionOne)
            setPollOptions.add(strPollOptionTwo)
            if (rlOption3.visibility ==
                View.VISIBLE)
                setPollOptions.add(strPollOptionThree)
            if (rlOption4.visibility ==
                View.VISIBLE)
                setPollOptions.add((strPollOptionFour))

            // Gson turns the list into a JSON array of strings, for example ["Yes","No"], which
            // apiAddPoll sends as text.
            val myCustomArray: JsonElement = GsonBuilder().create().toJsonTree(setPollOptions)

            optionsArray = myCustomArray.asJsonArray
            Log.e("TAG", "myCustomArray: ${optionsArray.toString()}")
        }
        return answer
    }
    lateinit var optionsArray: JsonArray

    /**
     * The body is serialized with Gson and parsed back into AddPollResponse. A code equal to
     * AppConstants.successCode shows the success dialog, and any other code shows the server
     * message as an error. A null response is ignored, and exceptions while parsing are caught and
     * printed.
     */
    val addPollApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
           try {
               if (response != null) {
                   val gson = Gson()
                   Log.e("Response", gson.toJson(response.body()!!))
                   val responseModel = gson.fromJson(gson.toJson(response.body()!!), AddPollResponse::class.java)
                   if (responseModel.code.equals(AppConstants.successCode)) {
                       Utility.successDialog(context,responseModel.msg!!)
                   }
                   else{
                       Utility.showDialog(context,responseModel.msg!!)
                   }
               }
           }
           catch (e:Exception){
               e.printStackTrace()
           }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // A Throwable with no message is shown by its description.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * The request is a map of plain strings: question, end time, the options JSON as text, and the
     * property id from preferences. When opened from the dashboard, the broadcast is sent before
     * the request is made, so it does not wait for the server's answer. Nothing is sent if the
     * factory returns null.
     */
    private fun apiAddPoll(strPollQuestion: String, strExpDate: String) {
        try {
            val apiService = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()
                val map : HashMap<String, String> = HashMap()
                map[AppConstants.POLL_QUESTION] = strPollQuestion
                map[AppConstants.POLL_ENDS_AT] = strExpDate
                map[AppConstants.POLL_OPTIONS] = optionsArray.toString()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                if(isDashboard)
                {
                    sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                }
                val call = apiService.addPollMulti(map)

                Log.d("REQUEST", gson.toJson(map))
                val apiParser = ApiParser(context)
                apiParser.callApiRequest(call, false, addPollApiCallback, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, titled with the app name; pressing OK dismisses it
     * and finishes this activity.
     */
    fun successdialog(context: Context, title: String) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(context.resources.getString(R.string.app_name))
        dialog.setMessage(title)
        dialog.setCancelable(false)
        dialog.setPositiveButton(context.getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            finish()
        })
        val dialog1 = dialog.create()
        dialog1.show()
    }


}
