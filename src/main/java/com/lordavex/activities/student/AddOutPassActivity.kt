/*
 * Lets a student create a new out pass or edit an existing one, then sends it to the server.
 * onCreate reads the launch extras, finds the toolbar views, then wires the form in init. init
 * also requests the out pass types, and their callback fills the spinner. The date listeners and
 * time pickers each fill two things: a display string in the text views and a compare-format
 * string in startDate/endDate/startTime/endTime. On submit, checkValidation uses both. A valid
 * form goes to addNewOutPassApi, whose callback broadcasts the saved record to the list screen
 * and, when launched from the dashboard, to the dashboard.
 */
package com.lordavex.activities.student

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.OutPassTypeSpinnerAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.AddOutPassResponse
import com.lordavex.model.response.OutPassListResponse
import com.lordavex.model.response.OutPassTypeListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Response

class AddOutPassActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set to this activity in onCreate before any helper runs; dialogs, API calls and adapters all
     * use it.
     */
    lateinit var context: Context
    lateinit var preferenceHelper: PreferenceHelper
    lateinit var spOutPassType: Spinner
    lateinit var edtOutPassDesc: EditText
    lateinit var llOutDate: LinearLayout
    lateinit var llInDate: LinearLayout
    lateinit var llOutTime: LinearLayout
    lateinit var llInTime: LinearLayout
    lateinit var btnAddOutPass: Button
    lateinit var txtOutDate: TextView
    lateinit var txtInDate: TextView
    lateinit var txtOutTime: TextView
    lateinit var txtInTime: TextView
    /**
     * Spinner backing list; after loading, index 0 is a header entry with id 0, so spinner
     * positions map directly to list indices.
     */
    lateinit var outPassTypeList: ArrayList<OutPassTypeListResponse.Data>
    /**
     * Updated by the spinner listener; stays 0 while the header is selected or before types
     * arrive, and is sent as the reason id.
     */
    var selectedOutPassTypeId = 0
    var isEdit = false
    /**
     * Index of the record in the caller's list; stays -1 unless the EDIT_POSITION extra is
     * present, and is echoed back in the edit broadcast.
     */
    var edit_position = -1
    var outpassDetail: OutPassListResponse.Data? = null
    var isDashboard = false
    /**
     * Out date in yyyy/MM/dd form so that, joined with startTime, it parses with compareFormat;
     * empty until picked or loaded for editing.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Times are kept as HH:mm:00 strings, filled by the time pickers or by setViewsForOutPass.
     */
    var startTime = ""
    var endTime = ""
    /**
     * Holds only the picked hour and minute for display; the date part stays at creation time.
     */
    private lateinit var calendarOut: Calendar
    private lateinit var calendarIn: Calendar
    /**
     * Mirrors the picked out date; the dialog itself was constructed from its initial values.
     */
    private lateinit var startregister: Calendar
    private lateinit var endregister: Calendar
    lateinit var startDatePickerDialog: DatePickerDialog
    lateinit var endDatePickerDialog: DatePickerDialog
    /**
     * Shared pattern for every date comparison; startDate + " " + startTime must match it, e.g.
     * year + "/03/05 14:30:00".
     */
    var compareFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
    private var startDatePickerListenerDialog: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                // DatePicker months are zero-based, so one is added before padding. For example,
                // monthOfYear 2 and dayOfMonth 5 give month "03" and day "05".
                val day: String = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
                val month: String =
                    if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else "" + (monthOfYear + 1)
                // The label uses dash-separated input for Utility formatting, while startDate
                // below uses slashes to match compareFormat.
                txtOutDate.text =
                    Utility.convertOutPassDate("$year-$month-$day").toString().trim()
                startDate = "" + year + "/" + month + "/" + day
                startregister[Calendar.YEAR] = year
                startregister[Calendar.MONTH] = monthOfYear
                startregister[Calendar.DAY_OF_MONTH] = dayOfMonth

            }
        }

    private var endDatePickerListenerDialog: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker,
                year: Int,
                monthOfYear: Int,
                dayOfMonth: Int
            ) {
                // Same padding as the out date listener; results go to endDate and the in-date
                // label instead.
                val day: String = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
                val month: String =
                    if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else "" + (monthOfYear + 1)
                txtInDate.text =
                    Utility.convertOutPassDate("$year-$month-$day").toString().trim()
                endDate = "" + year + "/" + month + "/" + day
                endregister[Calendar.YEAR] = year
                endregister[Calendar.MONTH] = monthOfYear
                endregister[Calendar.DAY_OF_MONTH] = dayOfMonth

            }
        }

    /**
     * Handles the type list response: a null response is ignored and any parse or null-body
     * exception is only printed.
     */
    val outPassTypeListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {

                    var gson = Gson()

                    Log.e("OutPass Type Response", gson.toJson(response.body()!!))


                    // The untyped body is serialized back to JSON and parsed again into the typed
                    // response class.
                    val result =
                        Gson().fromJson<OutPassTypeListResponse>(
                            Gson().toJson(response.body()!!),
                            OutPassTypeListResponse::class.java
                        )
                    // Only a success code fills the spinner; any other code shows the server
                    // message in a dialog.
                    if (result.code == AppConstants.successCode) {
                        setoutPassTypeListData(result.data!!)
                    } else {
                        Utility.showDialog(context, result.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())

        }


    }
    /**
     * Handles the add/update response; on success it notifies other screens via broadcasts before
     * showing the message.
     */
    val newOutpassApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {

                    var gson = Gson()

                    Log.e("OutPass Type Response", gson.toJson(response.body()!!))


                    val result =
                        Gson().fromJson<AddOutPassResponse>(
                            Gson().toJson(response.body()!!),
                            AddOutPassResponse::class.java
                        )
                    if (result.code == AppConstants.successCode) {

                        // The list screen receives the saved record, plus either an ADD flag or an
                        // EDIT flag with the original position so it can insert or replace.
                        val intent = Intent(AppConstants.ACTION_OUTPASS_LIST)
                        intent.putExtra(AppConstants.OUTPASS_LIST, result.data as Serializable?)
                        if (!isEdit) {
                            intent.putExtra(AppConstants.ADD, "1")
                        } else {
                            intent.putExtra(AppConstants.EDIT, "1")
                            intent.putExtra(AppConstants.EDIT_POSITION, edit_position)
                        }

                        sendBroadcast(intent)

                        // Sent only when the activity was opened with the dashboard extra.
                        if (isDashboard) {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        }


                        Utility.successDialog(context, result.msg!!)





                    } else {
                        Utility.showDialog(context, result.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_out_pass)
        context = this@AddOutPassActivity

        // Order matters: init reads isEdit from loadBundle and writes textview_title, which
        // setToolbar assigns first; reversing them throws on the uninitialized lateinit.
        loadBundle()
        setToolbar()
        init()

    }

    /**
     * Reads the launch extras. EDIT is read as a boolean, and the dashboard extra counts by
     * presence alone. A failed cast of OUTPASS_ITEM is caught, leaving outpassDetail null.
     */
    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.EDIT)) {
                isEdit = intent.getBooleanExtra(AppConstants.EDIT, false)
            }
            if (intent.hasExtra(AppConstants.EDIT_POSITION)) {
                edit_position = intent.getIntExtra(AppConstants.EDIT_POSITION, 0)
            }



            if (intent.hasExtra(AppConstants.OUTPASS_ITEM)) {
                outpassDetail =
                    intent.getSerializableExtra(AppConstants.OUTPASS_ITEM) as OutPassListResponse.Data?
            }


            if (intent.hasExtra(AppConstants.dashboard)) {
                isDashboard = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds views and click handlers, sets edit or add labels, builds date dialogs, then requests
     * the type list; it must run after setToolbar.
     */
    fun init() {

        outPassTypeList = ArrayList()
        preferenceHelper = PreferenceHelper(context)
        spOutPassType = findViewById(R.id.spOutPassType)
        edtOutPassDesc = findViewById(R.id.edtOutPassDesc)
        llOutDate = findViewById(R.id.llOutDate)
        llInDate = findViewById(R.id.llInDate)
        llOutTime = findViewById(R.id.llOutTime)
        llInTime = findViewById(R.id.llInTime)
        btnAddOutPass = findViewById(R.id.btnAddOutPass)
        btnAddOutPass.setOnClickListener(this)
        llOutDate.setOnClickListener(this)
        llInDate.setOnClickListener(this)
        llOutTime.setOnClickListener(this)
        llInTime.setOnClickListener(this)
        txtOutDate = findViewById(R.id.txtOutDate)
        txtInDate = findViewById(R.id.txtInDate)
        txtOutTime = findViewById(R.id.txtOutTime)
        txtInTime = findViewById(R.id.txtInTime)




        // setToolbar already set the add title, so edit mode overwrites it and prefills the form.
        if (isEdit) {

            textview_title.setText(getString(R.string.edit_out_pass))
            btnAddOutPass.setText(
                getString(R.string.update_out_pass)
            )
            setViewsForOutPass()
        } else {
            btnAddOutPass.setText(
                getString(R.string.add_out_pass)
            )
            textview_title.setText(getString(R.string.add_out_pass))
        }

        initializeCalendars()



        // The size check guards the period before types load. Selecting position 0, the header,
        // sets the id to 0.
        spOutPassType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                l: Long
            ) {
                if (outPassTypeList.size > 0) {

                    selectedOutPassTypeId = outPassTypeList.get(position).id
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }
        apiOutPassTypeList()
    }

    /**
     * Prefills the form from the record being edited. Labels come from Utility display formats,
     * and the four fields get compare-format strings for validation.
     */
    private fun setViewsForOutPass() {
        try {
            if (outpassDetail != null) {
                edtOutPassDesc.setText(outpassDetail!!.reason_description)

                txtOutDate.text =
                    outpassDetail!!.check_out_time?.let { Utility.convertDate(it) }
                txtInDate.text =
                    outpassDetail!!.check_in_time?.let { Utility.convertDate(it) }
                txtOutTime.text =
                    outpassDetail!!.check_out_time?.let { Utility.getTimeFromDate(it) }
                txtInTime.text =
                    outpassDetail!!.check_in_time?.let { Utility.getTimeFromDate(it) }

                // If either API time is null, the !! throws and the catch leaves the compare
                // fields empty, even though the labels above were already set.
                startDate = Utility.convertApiDateToDefaultDate(outpassDetail!!.check_out_time!!)!!
                endDate = Utility.convertApiDateToDefaultDate(outpassDetail!!.check_in_time!!)!!
                startTime = Utility.convertApiDateToDefaultTime(outpassDetail!!.check_out_time!!)!!
                endTime = Utility.convertApiDateToDefaultTime(outpassDetail!!.check_in_time!!)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both date dialogs start at today and block earlier days through minDate.
     */
    private fun initializeCalendars() {
        try {
            // Calender for out time
            calendarOut = Calendar.getInstance()
            // Calender for in time
            calendarIn = Calendar.getInstance()

            //Register instance for start date, initialize with current date
            startregister = Calendar.getInstance(Locale.US)
            // Initialize start date picker dialog, set calendar input to current date
            startDatePickerDialog = DatePickerDialog(
                context,
                startDatePickerListenerDialog,
                startregister[Calendar.YEAR],
                startregister[Calendar.MONTH],
                startregister[Calendar.DAY_OF_MONTH]
            )
            // minDate is set again before each show in onClick, so "today" is recomputed each time
            // the dialog opens.
            startDatePickerDialog.datePicker.minDate = System.currentTimeMillis()
            //Register instance for end date, initialize with current date
            endregister = Calendar.getInstance(Locale.US)
            // Initialize end date picker dialog, set calendar input to current date
            endDatePickerDialog = DatePickerDialog(
                context,
                endDatePickerListenerDialog,
                endregister[Calendar.YEAR],
                endregister[Calendar.MONTH],
                endregister[Calendar.DAY_OF_MONTH]
            )
            endDatePickerDialog.datePicker.minDate = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView

    /**
     * Hides the second back icon and sets the add title; init replaces the title in edit mode.
     */
    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.setVisibility(View.GONE)
        textview_title.setText(getString(R.string.add_out_pass))
    }

    override fun onClick(view: View?) {
        // A null view throws here; every handled id is one this activity registered.
        when (view!!.id) {

            R.id.image_back -> {
                finish()
            }

            R.id.btnAddOutPass -> {
                // Validation and the request use the displayed label text, not the compare-format
                // fields.
                val outDate = txtOutDate.text.toString().trim()
                val outTime = txtOutTime.text.toString().trim()
                val inDate = txtInDate.text.toString().trim()
                val inTime = txtInTime.text.toString().trim()
                // Arguments follow the parameter order outDate, outTime, inTime, inDate.
                if (checkValidation(outDate, outTime, inTime, inDate)) {
                    val outDateTime = "$outDate $outTime"
                    val inDateTime = "$inDate $inTime"

                    // Each display date and time pair, joined by a space, is converted by Utility
                    // to the API format.
                    val outDateApiFormat = Utility.convertDateToApiFormat(outDateTime)
                    val inDateApiFormat = Utility.convertDateToApiFormat(inDateTime)

                    addNewOutPassApi(outDateApiFormat, inDateApiFormat!!)
                }
            }

            R.id.llInDate -> {
                // The in date may be any day from today on; its order against the out time is
                // checked only at submit.
                endDatePickerDialog.datePicker.minDate = System.currentTimeMillis()
                endDatePickerDialog.show()
            }
            R.id.llInTime -> {
                inTimePicker()
            }
            R.id.llOutDate -> {

                startDatePickerDialog.datePicker.minDate = System.currentTimeMillis()
                startDatePickerDialog.show()
            }
            R.id.llOutTime -> {
                outTimePicker()
            }

        }
    }

    /**
     * Returns true only when every check passes. The checks run in a fixed order, and only the
     * first failure shows a snackbar. Time order checks run only when all four compare fields were
     * set and parsed.
     */
    private fun checkValidation(
        outDate: String,
        outTime: String,
        inTime: String,
        inDate: String
    ): Boolean {
        var isValid = true
        val outPassDesc = edtOutPassDesc.text.toString()

        // Becomes true only when now, the start and the end all parse, so current, start and date
        // are non-null whenever it is true.
        var startEndlater = false

        var date: Date? = null
        var start: Date? = null
        var current: Date? = null

        // Formatting and re-parsing now drops milliseconds, so it compares at whole-second
        // precision like the picked times.
        val currentTime = compareFormat.format(Date())
        val startDateTime = "$startDate $startTime"
        val endDateTime = "$endDate $endTime"

        // Times are only compared when all of them could be parsed
        if (startDate.isNotEmpty() && endDate.isNotEmpty() && startTime.isNotEmpty() && endTime.isNotEmpty()) {
            try {
                current =
                    compareFormat.parse(currentTime)
                try {
                    start = compareFormat.parse(startDateTime)
                    try {
                        date = compareFormat.parse(endDateTime)
                        startEndlater = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Compares the selected item's string form with the header label to detect that no real
        // type was chosen.
        val outPassType = spOutPassType.selectedItem.toString()
        if (outPassType.trim() == resources.getString(R.string.select_outPass_type)) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.error_select_outpass),
                Snackbar.LENGTH_SHORT
            )
        } else if (outPassDesc.isEmpty()) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.snackbar_empty_outpass_desc),
                Snackbar.LENGTH_SHORT
            )
        } else if (outDate.isEmpty()) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.snackbar_empty_out_date),
                Snackbar.LENGTH_SHORT
            )
        } else if (outTime.isEmpty()) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.snackbar_empty_out_time),
                Snackbar.LENGTH_SHORT
            )
        } else if (startEndlater && !(current!!.before(start))) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.out_time_greater_current_time),
                Snackbar.LENGTH_SHORT
            )
        } else if (inDate.isEmpty()) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.snackbar_empty_in_date),
                Snackbar.LENGTH_SHORT
            )
        } else if (inTime.isEmpty()) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.snackbar_empty_in_time),
                Snackbar.LENGTH_SHORT
            )
        } else if (startEndlater && !(start!!.before(date))) {
            isValid = false
            Utility.showSnackbar(
                btnAddOutPass,
                getString(R.string.out_time_must_before_time),
                Snackbar.LENGTH_SHORT
            )
        }

        return isValid
    }


    /**
     * The dialog starts one minute past now, in 12-hour mode. For example, 14:59 becomes 15:00
     * because Calendar.add carries into the hour.
     */
    fun outTimePicker() {
        val currentTime: Calendar = Calendar.getInstance(Locale.US)
        val currentCompareTime: Date = compareFormat.parse(compareFormat.format(Date()))
        currentTime.time = currentCompareTime
        currentTime.add(Calendar.MINUTE, 1)

        val hour: Int = currentTime.get(Calendar.HOUR_OF_DAY)
        val minute: Int = currentTime.get(Calendar.MINUTE)
        val mTimePicker: TimePickerDialog
        mTimePicker = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(
                timePicker: TimePicker,
                selectedHour: Int,
                selectedMinute: Int
            ) {
                // The picker returns a 24-hour hour; single digits are padded, so 9:05 becomes
                // "09:05:00".
                var min: String =
                    if (selectedMinute.toString().length == 1) "0$selectedMinute" else selectedMinute.toString()
                val hr: String =
                    if (selectedHour.toString().length == 1) "0$selectedHour" else selectedHour.toString()
                startTime = "$hr:$min:00"


                calendarOut.set(Calendar.HOUR_OF_DAY, selectedHour)
                calendarOut.set(Calendar.MINUTE, selectedMinute)
                txtOutTime.text = Utility.getTimeFromCalendarWithSecond(calendarOut)

            }
        }, hour, minute, false)
        mTimePicker.show()
    }

    /**
     * Unlike the out picker, this one starts at the current minute with no offset; ordering is
     * enforced only in checkValidation.
     */
    fun inTimePicker() {
        val currentTime: Calendar = Calendar.getInstance(Locale.US)

        val hour: Int = currentTime.get(Calendar.HOUR_OF_DAY)
        val minute: Int = currentTime.get(Calendar.MINUTE)
        val mTimePicker: TimePickerDialog
        mTimePicker = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(
                timePicker: TimePicker,
                selectedHour: Int,
                selectedMinute: Int
            ) {
                // Same padding as the out picker, written to endTime.
                var min: String =
                    if (selectedMinute.toString().length == 1) "0$selectedMinute" else selectedMinute.toString()
                val hr: String =
                    if (selectedHour.toString().length == 1) "0$selectedHour" else selectedHour.toString()
                endTime = "$hr:$min:00"

                calendarIn.set(Calendar.HOUR_OF_DAY, selectedHour)
                calendarIn.set(Calendar.MINUTE, selectedMinute)
                txtInTime.text = Utility.getTimeFromCalendarWithSecond(calendarIn)

            }
        }, hour, minute, false)
        mTimePicker.show()
    }


    /**
     * Requests types for the stored property. A missing property id throws at the !! and is
     * caught, so no request is sent.
     */
    private fun apiOutPassTypeList() {
        try {
            val apiService =
                ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()

                val param = HashMap<String, String>()
                param[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!

                val followCall = apiService.OutPassTypeListApi(param)
                Log.d("REQUEST", gson.toJson(param))
                // The result arrives asynchronously in outPassTypeListApiCallback, which calls
                // setoutPassTypeListData.
                ApiParser(context).callApiRequest(followCall, false, outPassTypeListApiCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the spinner list. Server items are appended, then reversed, then the header is
     * inserted first. For example, [A, B, C] becomes [header, C, B, A].
     */
    private fun setoutPassTypeListData(data: ArrayList<OutPassTypeListResponse.Data>) {
        try {
            val msgHeaderListModel = OutPassTypeListResponse.Data()
            msgHeaderListModel.name = getString(R.string.select_outPass_type)
            msgHeaderListModel.id = 0

            outPassTypeList.addAll(data)
            outPassTypeList.reverse()
            outPassTypeList.add(0, msgHeaderListModel)
            val spinnerArrayAdapter =
                OutPassTypeSpinnerAdapter(context, outPassTypeList)
            spOutPassType.adapter = spinnerArrayAdapter

            // In edit mode, this selects the entry whose id matches the record's reason id. That
            // fires the listener and sets selectedOutPassTypeId. With no match, the header stays
            // selected.
            if (isEdit) {
                if (outpassDetail != null) {
                    for (i in 0 until outPassTypeList.size) {
                        if (outPassTypeList[i].id == outpassDetail!!.outpass_reason_id) {
                            spOutPassType.setSelection(i)
                            break
                        }

                    }

                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the form fields and property id. In edit mode it adds the record id, using 0 when no
     * record was passed, and the server result goes to newOutpassApiCallback.
     */
    private fun addNewOutPassApi(outDateTime: String?, inDateTime: String) {
        try {
            val apiService =
                ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()

                val param = HashMap<String, String>()
                param[AppConstants.OUTPASS_REASON_ID] = selectedOutPassTypeId.toString()
                param[AppConstants.OUTPASS_REASON_DESC] = edtOutPassDesc.text.toString()
                param[AppConstants.OUT_DATE_TIME] = outDateTime.toString()
                param[AppConstants.IN_DATE_TIME] = inDateTime
                param[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                if (isEdit) {
                    val id = if (outpassDetail != null) outpassDetail!!.outpass_id else 0

                    param[AppConstants.OUTPASS_ID] = id.toString()

                }

                val followCall = apiService.addOutPassApi(param)
                Log.d("REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(followCall, false, newOutpassApiCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a dialog that cannot be cancelled and closes the activity when OK is pressed.
     */
    fun successdialog(title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title)
        builder.setCancelable(false)
        builder.setPositiveButton(
            context.getString(R.string.ok))
        { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }


}
