/*
 * Shows one out-pass record and lets the signed-in user act on it according to role: owners
 * approve, reject or move the out and in times, and staff scan a QR code through the camera.
 * onCreate reads the intent extras, wires the toolbar and views, and onResume then fetches the
 * record by id and property each time the screen returns to the foreground, so the views are
 * rebuilt after every visit to the scanner. The fetched record is kept in outpassDetail;
 * successful time edits and approve or reject calls change it in place and broadcast it with
 * editPosition so another screen can update its list row. prevDateText and prevTimeText hold the
 * text shown before a time edit so a failed request can put it back.
 */
package com.lordavex.activities

import android.Manifest
import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.classes.CustomDialogScannerClass
import com.lordavex.classes.ScannerActivity
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.OutPassDetailResponse
import com.lordavex.model.response.OutPassListResponse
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

class OwnerStaffOutPassViewActivity : AppCompatActivity(), View.OnClickListener,
    SweetAlertDialogListener {
    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper
    /**
     * Stays 0 when the OUTPASS_ID extra is absent; it is sent as a string in every request.
     */
    var outpass_id = 0
    /**
     * Set to true merely by the presence of the Dashboard extra, whatever its value.
     */
    var isDashboard: Boolean = false
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    /**
     * Role read from preferences in init and compared with AppConstants.OWNER and
     * AppConstants.STAFF in setDataOnViews; any other value matches neither branch.
     */
    var userType: Int = 0
    var selectedPropertyId: String = ""
    lateinit var llOwnerOption: LinearLayout
    lateinit var llStaffOption: LinearLayout
    lateinit var imgProfile: ImageView
    lateinit var imgStartEdit: ImageView
    lateinit var imgEndEdit: ImageView
    lateinit var txtStatus: TextView
    lateinit var txtUserName: TextView
    lateinit var txtReason: TextView
    lateinit var txtDesc: TextView
    lateinit var txtFloorNumber: TextView
    lateinit var txtRoomNumber: TextView
    lateinit var txtStartDate: TextView
    lateinit var txtStartTime: TextView
    lateinit var txtEndDate: TextView
    lateinit var txtEndTime: TextView
    lateinit var btnScan: Button
    lateinit var btnApprove: Button
    lateinit var btnReject: Button
    /**
     * Last record returned by the detail call, or null until that call succeeds; edits and status
     * changes write into it before it is broadcast.
     */
    var outpassDetail: OutPassListResponse.Data? = null
    /**
     * Row index passed in by the caller, sent back unchanged in update broadcasts; -1 when no
     * EDIT_POSITION extra was given.
     */
    var editPosition = -1
    /**
     * Text shown before the latest time edit, for either the out side or the in side, so a
     * rejected edit can be rolled back by restoreEditedTime.
     */
    private var prevDateText: String = ""
    private var prevTimeText: String = ""

    /**
     * Pattern with milliseconds used in setDataOnViews to compare the current time with the
     * record's check_in_time string, which must therefore parse with this same pattern.
     */
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    /**
     * Second-precision pattern used only for the rule that a new out time must lie after now.
     */
    var compareFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outpass_view_owner_staff_details)
        context = this
        pHelper = PreferenceHelper(context)
        // Must run before init and the first fetch, because the request parameters read outpass_id
        // and selectedPropertyId.
        loadBundle()
        setToolbar()
        init()
    }

    private fun loadBundle() {
        // A missing PROPERTYID extra falls back to the stored property id; if either non-null
        // assertion fails, the catch leaves selectedPropertyId as the empty string.
        try {
            if (intent.hasExtra(AppConstants.OUTPASS_ID)) outpass_id =
                intent.getIntExtra(AppConstants.OUTPASS_ID, 0)
            if (intent.hasExtra(AppConstants.EDIT_POSITION)) editPosition =
                intent.getIntExtra(AppConstants.EDIT_POSITION, -1)
            if (intent.hasExtra(AppConstants.Dashboard)) {
                isDashboard = true
            }
            if (intent.hasExtra(AppConstants.PROPERTYID)) {
                selectedPropertyId = intent.getStringExtra(AppConstants.PROPERTYID)!!
            } else selectedPropertyId = pHelper.propertyId!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById<TextView>(R.id.textview_title)
        image_back = findViewById<ImageView>(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.outpass)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the record every time the activity
        // resumes, including on return from ScannerActivity or CustomDialogScannerClass.
        getOutPassDetailApi()
    }

    fun init() {
        pHelper = PreferenceHelper(context)
        // The non-null assertion throws if no role is stored, since init has no catch.
        userType = pHelper.role!!
        llStaffOption = findViewById(R.id.llStaffOption)
        llOwnerOption = findViewById(R.id.llOwnerOption)
        imgProfile = findViewById(R.id.imgProfile)
        imgStartEdit = findViewById(R.id.imgStartEdit)
        imgEndEdit = findViewById(R.id.imgEndEdit)
        txtStatus = findViewById(R.id.txtStatus)
        txtUserName = findViewById(R.id.txtUserName)
        txtReason = findViewById(R.id.txtReason)
        txtDesc = findViewById(R.id.txtDesc)
        txtFloorNumber = findViewById(R.id.txtFloorNumber)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtStartDate = findViewById(R.id.txtStartDate)
        txtStartTime = findViewById(R.id.txtStartTime)
        txtEndDate = findViewById(R.id.txtEndDate)
        txtEndTime = findViewById(R.id.txtEndTime)
        btnScan = findViewById(R.id.btnScan)
        btnScan.setOnClickListener(this)
        btnApprove = findViewById(R.id.btnApprove)
        btnApprove.setOnClickListener(this)
        btnReject = findViewById(R.id.btnReject)
        btnReject.setOnClickListener(this)
        imgStartEdit.setOnClickListener(this)
        imgEndEdit.setOnClickListener(this)

    }

    /**
     * Asks for the camera permission; only on grant does permissionListener start the scanner.
     */
    private fun permissionBlock() {
        TedPermission.with(this)
            .setPermissionListener(permissionListener)
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(Manifest.permission.CAMERA).check()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.image_back -> {
                finish()
            }
            R.id.btnScan -> {
                permissionBlock()
            }
            R.id.btnApprove -> {
                // Approval is sent straight away, while rejection below first asks for
                // confirmation and continues in PositiveButtonClick.
                setApproveRejectApi(AppConstants.OUTPASS_APPROVED)
            }
            R.id.btnReject -> {
                Utility.showPositiveNegativeDialog(
                    context,
                    context.getString(R.string.reject_outpass),
                    context.getString(R.string.ok),
                    context.getString(R.string.cancel),
                    AppConstants.SweetAlertDialogAction.DELETE,
                    this
                )
            }
            // The current out date and time text is joined with a space and turned into millis so
            // the pickers open on the value shown; when the result is not positive the tap does
            // nothing.
            R.id.imgStartEdit -> {
                val checkouttime =
                    txtStartDate.text.toString().trim() + " " + txtStartTime.text.toString().trim()
                val issueReceivedTimeMillis = Utility.convertDateToMillis(checkouttime)
                val calendar = Calendar.getInstance()
                if (issueReceivedTimeMillis > 0) {
                    calendar.timeInMillis = issueReceivedTimeMillis
                    showDateTimeCalendarDialog(calendar, AppConstants.OUT_DATE_TIME)
                }
            }
            R.id.imgEndEdit -> {
                val checkintime =
                    txtEndDate.text.toString().trim() + " " + txtEndTime.text.toString().trim()
                val issueReceivedTimeMillis = Utility.convertDateToMillis(checkintime)
                val calendar = Calendar.getInstance()
                if (issueReceivedTimeMillis > 0) {
                    calendar.timeInMillis = issueReceivedTimeMillis
                    showDateTimeCalendarDialog(calendar, AppConstants.IN_DATE_TIME)
                }
            }
        }
    }

    /**
     * In this class only the reject confirmation dialog is given this listener, so action is
     * ignored and a positive answer always sends the rejected status.
     */
    override fun PositiveButtonClick(action: String) {
        try {
            setApproveRejectApi(AppConstants.OUTPASS_REJECTED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun NegativeButtonClick(action: String) {
    }

    @SuppressLint("SetTextI18n")
    private fun showDateTimeCalendarDialog(calendar: Calendar, inOROut: String) {
        try {

            val datePickerDialog = DatePickerDialog(
                this@OwnerStaffOutPassViewActivity,
                { view, year, monthOfYear, dayOfMonth ->
                    showTimePicker(
                        calendar, inOROut, year, monthOfYear, dayOfMonth
                    )
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // Dates earlier than today cannot be chosen, whatever the existing value is.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()
            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showTimePicker(calendar: Calendar, inOROut: String, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val timeSetListener = TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            val _dayy = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
            val monthh =
                if ((monthOfYear + 1) < 10) "0${(monthOfYear + 1)}" else (monthOfYear + 1).toString()
            // currentime ends up as hour, minute and zero seconds, each padded to two digits: a
            // pick of 9 hours and 5 minutes gives "09:05:00".
            val _hour = if (minute.toString().length == 1) "0$minute" else minute.toString()
            val _minute = if (hourOfDay.toString().length == 1) "0$hourOfDay" else hourOfDay.toString()
            val currentime = "${_minute}:${_hour}:00"
            Log.e("Time Time", currentime)
            // Writing the picked values into calendar lets Utility.getTimeFromCalendarWithSecond
            // format the new time for display and comparison.
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, monthOfYear)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            try {
                var currDate : Date? = null
                // Formatting now and parsing it back with compareFormat drops the milliseconds, so
                // currDate is compared at second precision.
                val _sdf = compareFormat.format(Date())
                var dateToSet : Date? = null
                // "from" is the out (check-out) side, "to" is the in (check-in) side
                val fromDate: String
                val fromTime: String?
                val toDate: String
                val toTime: String?
                if (inOROut == AppConstants.OUT_DATE_TIME) {
                    fromDate = Utility.convertOutPassDate("${year}-${monthh}-${_dayy}").toString().trim()
                    fromTime = Utility.getTimeFromCalendarWithSecond(calendar)
                    currDate = compareFormat.parse(_sdf)
                    val _date = "${year}/${monthh}/$_dayy"
                    val _time = currentime
                    val _dateTime = "$_date $_time"
                    // dateToSet is the picked out moment in compareFormat; on the in side it and
                    // currDate stay null.
                    dateToSet = compareFormat.parse(_dateTime)
                    toDate = txtEndDate.text.toString().trim()
                    toTime = txtEndTime.text.toString().trim()
                } else {
                    fromDate = txtStartDate.text.toString().trim()
                    fromTime = txtStartTime.text.toString().trim()
                    toDate = Utility.convertOutPassDate("${year}-${monthh}-${_dayy}").toString().trim()
                    toTime = Utility.getTimeFromCalendarWithSecond(calendar)
                }
                val fromDateTextToSet = "$fromDate $fromTime"
                val fromApiDateToSet = Utility.convertDateToApiFormat(fromDateTextToSet)
                val fromDateTimeMillisToSet = Utility.convertDateToMillis(fromDateTextToSet)
                val toDateTimeTextToSet = "$toDate $toTime"
                val toApiDateToSet = Utility.convertDateToApiFormat(toDateTimeTextToSet)
                val toDateTimeMillisToSet = Utility.convertDateToMillis(toDateTimeTextToSet)
                Log.e("Out DateTime", fromApiDateToSet)
                Log.e("In DateTime", toApiDateToSet)
                // Range check first: with in shown as 09:00 and out picked as 10:00 on the same
                // day, the from millis exceed the to millis and only the range snackbar appears,
                // with nothing sent.
                if (fromDateTimeMillisToSet > toDateTimeMillisToSet) {
                    Utility.showSnackbar(
                        txtStartDate,
                        getString(R.string.error_invalid_date_range),
                        Snackbar.LENGTH_SHORT
                    )
                } else if (inOROut == AppConstants.OUT_DATE_TIME && !currDate!!.before(dateToSet)) {
                    Utility.showSnackbar(txtStartDate, getString(R.string.out_time_greater_current_time), Snackbar.LENGTH_SHORT)
                } else {
                    if (inOROut == AppConstants.OUT_DATE_TIME) {
                        // The old text is saved before it is overwritten so restoreEditedTime can
                        // bring it back if the server refuses the edit.
                        prevDateText = txtStartDate.text.toString()
                        prevTimeText = txtStartTime.text.toString()
                        txtStartDate.text =
                            Utility.convertOutPassDate("${year}-${monthh}-${_dayy}")
                        txtStartTime.text = Utility.getTimeFromCalendarWithSecond(calendar)
                        // The request sends the API-format string made from the same text now on
                        // screen.
                        editTimeByOwnerApi(fromApiDateToSet!!, inOROut)
                    } else {
                        prevDateText = txtEndDate.text.toString()
                        prevTimeText = txtEndTime.text.toString()
                        txtEndDate.text =
                            Utility.convertOutPassDate("${year}-${monthh}-${_dayy}")
                        txtEndTime.text = Utility.getTimeFromCalendarWithSecond(calendar)
                        editTimeByOwnerApi(toApiDateToSet!!, inOROut)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The time picker opens on the hour and minute already in calendar, which came from the
        // existing text.
        val time = calendar.get(Calendar.HOUR_OF_DAY)
        val getminute = calendar.get(Calendar.MINUTE)

        // Create time picker dialog
        TimePickerDialog(context, timeSetListener, time, getminute, false).show()
    }


    private val permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            val intent = Intent(this@OwnerStaffOutPassViewActivity, ScannerActivity::class.java)
            // Request code 50 is the value onActivityResult checks before reading the scanned
            // code.
            startActivityForResult(intent, 50)
        }

        override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("testing", resultCode.toString())
        // Only a successful result for request 50 is handled; the code is read from the "code"
        // extra and sent to the scan API.
        if (resultCode == RESULT_OK && requestCode == 50) {
            val barcode = data!!.getStringExtra("code")!!
            Log.e("QRCode", barcode)
            scanQRApi(barcode)
        }
    }


    /**
     * Asks the server for the record identified by outpass_id within selectedPropertyId; nothing
     * is sent when the API factory returns null.
     */
    private fun getOutPassDetailApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param: HashMap<String, String> = HashMap()

                param[AppConstants.OUTPASS_ID] = "$outpass_id"
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.getOutpassDetailApi(param)
                Log.d("REQUEST", gson.toJson(param))

                ApiParser(context).callApiRequest(
                    call, false, outPassDetailApiCallback, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val outPassDetailApiCallback: ApiCallback = object : ApiCallback {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }

        // The untyped body is turned to JSON and back into OutPassDetailResponse to get typed
        // fields; a null response is ignored and a parse error only lands in the catch.
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e(
                        "Response",
                        Gson().toJson(response.body()!!)
                    )
                    val responseBean =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            OutPassDetailResponse::class.java
                        )
                    // On success the record is kept for later edits and drawn; any other code
                    // passes the server message to Utility.showErrorDialogFinishActivity.
                    if (responseBean.code == AppConstants.successCode) {
                        outpassDetail = responseBean.data
                        setDataOnViews(outpassDetail)
                    } else {
                        Utility.showErrorDialogFinishActivity(context, responseBean.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setDataOnViews(data: OutPassListResponse.Data?) {
        try {
            // The non-null assertion on data is inside the try, so a null record skips all view
            // updates.
            Glide.with(this)
                .load(data!!.profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
                .into(imgProfile)
            txtStatus.text = data.status_name
            if (userType == AppConstants.OWNER) {
                btnScan.visibility = View.GONE
                llStaffOption.visibility = View.GONE
                imgStartEdit.visibility = View.VISIBLE
                imgEndEdit.visibility = View.VISIBLE
            } else if (userType == AppConstants.STAFF) {
                llOwnerOption.visibility = View.GONE
                llStaffOption.visibility = View.VISIBLE
                imgStartEdit.visibility = View.GONE
                imgEndEdit.visibility = View.GONE
            }
            // For an owner, approve and reject plus the edit icons show only while the pass is
            // under review.
            if (userType == AppConstants.OWNER) {
                if (data.status_id == AppConstants.OUTPASS_UNDER_REVIEW) {
                    imgStartEdit.visibility = View.VISIBLE
                    imgEndEdit.visibility = View.VISIBLE
                    llOwnerOption.visibility = View.VISIBLE
                } else {
                    imgStartEdit.visibility = View.GONE
                    imgEndEdit.visibility = View.GONE
                    llOwnerOption.visibility = View.GONE
                }

                // The owner buttons are hidden again once the current time is not before
                // check_in_time; if check_in_time does not match sdf the parse throws and the
                // catch skips every field filled after this point.
                if(!(sdf.parse(sdf.format(Date()))!!.before(sdf.parse(data.check_in_time)))){
                    llOwnerOption.visibility = View.GONE
                }
            }
            txtUserName.text = data.first_name + " " + data.last_name

            txtReason.text = data.title
            txtDesc.text = data.reason_description
            txtStartDate.text = Utility.convertDate(data.check_out_time!!)
            txtStartTime.text = Utility.getTimeFromDate(data.check_out_time!!)
            txtEndDate.text = Utility.convertDate(data.check_in_time!!)
            txtEndTime.text = Utility.getTimeFromDate(data.check_in_time!!)
            txtFloorNumber.text = data.floor_name
            txtRoomNumber.text = data.room_name
            // Status colour: under review yellow, approved and check-out green, rejected and
            // expired red, check-in blue; expired also hides scanning and check-in hides the staff
            // options.
            if (data.status_id == AppConstants.OUTPASS_UNDER_REVIEW) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow))
            } else if (data.status_id == AppConstants.OUTPASS_APPROVED) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else if (data.status_id == AppConstants.OUTPASS_REJECTED) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
            } else if (data.status_id == AppConstants.OUTPASS_EXPIRED) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.red))
                btnScan.visibility = View.GONE
            } else if (data.status_id == AppConstants.OUTPASS_CHECK_OUT) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else if (data.status_id == AppConstants.OUTPASS_CHECK_IN) {
                txtStatus.setTextColor(ContextCompat.getColor(context, R.color.blue))
                llStaffOption.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a single changed time, keyed by OUT_DATE_TIME or IN_DATE_TIME according to inOROut,
     * for this pass and property.
     */
    private fun editTimeByOwnerApi(dateString: String, inOROut: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param: HashMap<String, String> = HashMap()
                param[AppConstants.OUTPASS_ID] = "$outpass_id"
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                if (inOROut == AppConstants.OUT_DATE_TIME) {
                    param[AppConstants.OUT_DATE_TIME] = dateString
                } else {
                    param[AppConstants.IN_DATE_TIME] = dateString
                }
                val call = apiInterface.editTimeByOwnerApi(param)
                Log.d("REQUEST", gson.toJson(param))

                ApiParser(context).callApiRequest(
                    call, false, object : ApiCallback {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            // A network failure rolls the text views back to the values saved
                            // before the edit.
                            restoreEditedTime(inOROut)
                            Utility.showToast(context, t.message ?: t.toString())
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                            if (response != null) {
                                try {
                                    Log.e(
                                        "Response", Gson().toJson(
                                            response.body()!!
                                        )
                                    )
                                    val responseBean =
                                        Gson().fromJson(
                                            Gson().toJson(response.body()!!),
                                            CommonResponse::class.java
                                        )
                                    if (responseBean.code == AppConstants.successCode) {
                                        Utility.showDialog(context, responseBean.msg!!)
                                        // On success the cached record takes the new API-format
                                        // time, and the whole record is broadcast with EDIT set to
                                        // "1" and the row position; with no cached record nothing
                                        // is broadcast.
                                        if (outpassDetail != null) {
                                            if (inOROut == AppConstants.OUT_DATE_TIME) {
                                                outpassDetail!!.check_out_time = dateString
                                            } else {
                                                outpassDetail!!.check_in_time = dateString
                                            }
                                            val intent = Intent(AppConstants.ACTION_OUTPASS_UPDATE_BY_OWNER)
                                            intent.putExtra(
                                                AppConstants.OUTPASS_LIST, outpassDetail
                                            )
                                            intent.putExtra(AppConstants.EDIT, "1")
                                            intent.putExtra(AppConstants.EDIT_POSITION, editPosition)
                                            sendBroadcast(intent)
                                        }
                                    } else {
                                        // A refusal from the server also rolls back the text
                                        // before its message is shown.
                                        restoreEditedTime(inOROut)
                                        Utility.showDialog(context, responseBean.msg!!)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Puts back the single saved pair, so it reflects the most recent edit of either side; the
     * side written to is chosen by inOROut.
     */
    private fun restoreEditedTime(inOROut: String) {
        if (inOROut == AppConstants.OUT_DATE_TIME) {
            txtStartDate.text = prevDateText
            txtStartTime.text = prevTimeText
        } else {
            txtEndDate.text = prevDateText
            txtEndTime.text = prevTimeText
        }
    }

    /**
     * Sends the chosen status, OUTPASS_APPROVED or OUTPASS_REJECTED, for this pass and property.
     */
    private fun setApproveRejectApi(outpassStatus: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param: HashMap<String, String> = HashMap()
                param[AppConstants.OUTPASS_ID] = "$outpass_id"
                param[AppConstants.OUTPASS_IS_APPROVED] = outpassStatus
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.approveOrRejectApi(param)
                Log.d("REQUEST", gson.toJson(param))

                ApiParser(context).callApiRequest(
                    call, false, object : ApiCallback {
                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            Utility.showToast(context, t.message ?: t.toString())
                        }

                        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                            if (response != null) {
                                try {
                                    Log.e(
                                        "Response", Gson().toJson(
                                            response.body()!!
                                        )
                                    )
                                    val responseBean =
                                        Gson().fromJson(
                                            Gson().toJson(response.body()!!),
                                            CommonResponse::class.java
                                        )
                                    if (responseBean.code == AppConstants.successCode) {
                                        // On success a dashboard refresh broadcast goes out first,
                                        // then the cached record is updated locally with the new
                                        // status id and a fixed English status name and broadcast
                                        // to the list.
                                        sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                                        if (outpassStatus == AppConstants.OUTPASS_APPROVED) {
                                            outpassDetail!!.status_id = outpassStatus
                                            outpassDetail!!.status_name = "Approved"
                                        } else {
                                            outpassDetail!!.status_id = outpassStatus
                                            outpassDetail!!.status_name = "Rejected"
                                        }
                                        val intent = Intent(AppConstants.ACTION_OUTPASS_UPDATE_BY_OWNER)
                                        intent.putExtra(
                                            AppConstants.OUTPASS_LIST, outpassDetail
                                        )
                                        intent.putExtra(AppConstants.EDIT, "1")
                                        intent.putExtra(AppConstants.EDIT_POSITION, editPosition)
                                        sendBroadcast(intent)
                                        Utility.successDialog(context, responseBean.msg!!)
                                    } else {
                                        // A non-success code shows the server message through the
                                        // same helper the detail call uses.
                                        Utility.showErrorDialogFinishActivity(
                                            context,
                                            responseBean.msg!!
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the scanned QR text with the property id; the reply is handled by sacnQRApiCallback.
     */
    private fun scanQRApi(qrstring: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param: HashMap<String, String> = HashMap()

                param[AppConstants.QR_STRING] = qrstring
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.scanQRCodeApi(param)
                Log.d("REQUEST", gson.toJson(param))

                ApiParser(context).callApiRequest(
                    call, false, sacnQRApiCallback, null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val sacnQRApiCallback: ApiCallback = object : ApiCallback {
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e(
                        "Response",
                        Gson().toJson(response.body()!!)
                    )
                    val responseBean =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            OutPassDetailResponse::class.java
                        )
                    // On success an ACTION_OUTPASS_SCANNER broadcast is sent and
                    // CustomDialogScannerClass opens with the returned pass id, QR string and full
                    // record; otherwise the server message is shown.
                    if (responseBean.code == AppConstants.successCode) {
                        sendBroadcast(Intent(AppConstants.ACTION_OUTPASS_SCANNER))
                        val intent =
                            Intent(this@OwnerStaffOutPassViewActivity, CustomDialogScannerClass::class.java)
                        intent.putExtra(AppConstants.OUTPASS_ID, responseBean.data!!.outpass_id)
                        intent.putExtra(AppConstants.QR_STRING, responseBean.data!!.qr_code)
                        intent.putExtra(AppConstants.OUTPASS_ITEM, responseBean.data!!)
                        startActivity(intent)
                    } else {
                        Utility.showErrorDialog(context, responseBean.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds a non-cancelable dialog titled with the app name and showing the given text; pressing
     * OK dismisses it and finishes this activity.
     */
    fun successdialog(title: String) {
        val builder =
            AlertDialog.Builder(context)
        builder.setTitle(
            context.resources.getString(R.string.app_name)
        )
        builder.setMessage(title)
        builder.setCancelable(false)
        builder.setPositiveButton(
            context.getString(R.string.ok),
            DialogInterface.OnClickListener { di, i ->
                di.dismiss()
                finish()
            })
        val alertDialog = builder.create()
        alertDialog.show()
    }

}
