/*
 * Lets the user pick a from and to date, checks the range, asks for storage permissions and then
 * requests either a fees report or an expense report, depending on the launching intent, and
 * downloads the file whose URL the server returns. Control runs from onCreate through loadBundle,
 * which sets isFromWhere, and init, which wires the views and date dialogs and registers the
 * download-complete receiver. A download click runs checkValidation, then permissionBlock, whose
 * grant callback calls the matching API method. That method's callback parses the reply, stores
 * URL and fileName, and passes the URL to downloadFile.
 */
package com.lordavex.classes

import android.Manifest
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.FeesReportResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

/**
 * Handles its own clicks; onClick routes the two date fields and the two buttons by view id.
 */
class FeesDataActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var context: Context
    lateinit var txtFeesReport: TextView
    lateinit var txtFromDate: TextView
    lateinit var txtToDate: TextView
    lateinit var startDatePickerDialog: DatePickerDialog
    lateinit var endDatePickerDialog: DatePickerDialog
    /**
     * Holds the chosen start date. checkValidation compares it with endregister, so it must be
     * updated whenever the dialog sets a date.
     */
    private lateinit var startregister: Calendar
    private lateinit var endregister: Calendar
    lateinit var btnDownload: Button
    lateinit var btnCancle: Button
    lateinit var pref: PreferenceHelper
    /**
     * Filled by the start listener in year/MM/dd 00:00:00 form; the report requests send the field
     * texts instead.
     */
    private var startDate = ""
    var selectedStartDate = ""
    var URL: String = ""
    var fileName: String = ""
    var Download_Uri: Uri? = null
    /**
     * Set from the REPORTDATA extra; it picks the title and the API. If it matches neither
     * constant, a permission grant calls nothing.
     */
    var isFromWhere:String=""
    private var endDate=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees_data)
        context = this
        // loadBundle must run before init, because init reads isFromWhere to choose the title.
        loadBundle()
        init()
    }

    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.REPORTDATA)) {
                // If the extra exists but holds null, the !! throws, the catch below logs it and
                // isFromWhere stays empty.
                isFromWhere = intent.getStringExtra(AppConstants.REPORTDATA)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This function is used to initialization of widgets
     */
    fun init() {
        pref = PreferenceHelper(context)
        txtFeesReport = findViewById(R.id.txtFeesReport)
        txtFromDate = findViewById(R.id.txtFromDate)
        txtToDate = findViewById(R.id.txtToDate)
        if (isFromWhere.equals(AppConstants.FROMFEES)) {
            txtFeesReport.text = getString(R.string.fees_report)
        } else if (isFromWhere.equals(AppConstants.FROMEXPENSE)) {
            txtFeesReport.text = getString(R.string.expense_report)
        }
        txtFromDate.setOnClickListener(this)
        txtToDate.setOnClickListener(this)
        btnDownload = findViewById(R.id.btnDownload)
        btnCancle = findViewById(R.id.btnCancle)
        btnDownload.setOnClickListener(this)
        btnCancle.setOnClickListener(this)
        // Starts at the current date, so the dialog opens on today until a date is picked.
        startregister = Calendar.getInstance(Locale.US)
        startDatePickerDialog = DatePickerDialog(
            context,
            startDatePickerListenerDialog,
            startregister.get(Calendar.YEAR),
            startregister.get(Calendar.MONTH),
            startregister.get(Calendar.DAY_OF_MONTH)
        )
        // Future days cannot be picked, so an end date can never be later than today.
        startDatePickerDialog.datePicker.maxDate = System.currentTimeMillis()

        endregister = Calendar.getInstance(Locale.US)
        endDatePickerDialog = DatePickerDialog(
            context,
            endDatePickerListenerDialog,
            endregister.get(Calendar.YEAR),
            endregister.get(Calendar.MONTH),
            endregister.get(Calendar.DAY_OF_MONTH)
        )
        endDatePickerDialog.datePicker.maxDate = System.currentTimeMillis()

        // Registered here and unregistered in onDestroy; the pair must stay together or the
        // receiver leaks.
        registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * This function is used to perform click event listener
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnCancle -> {
                finish()
            }
            R.id.txtFromDate -> {
                startDatePickerDialog.show()
            }
            R.id.txtToDate -> {
                endDatePickerDialog.show()
            }
            R.id.btnDownload -> {
                // Only a complete, ordered range reaches the permission request.
                if(checkValidation())
                {
                    permissionBlock()
                }
            }
        }
    }

    private fun permissionBlock() {
        // The grant callback dispatches to one report API. Denial does nothing here beyond the
        // library's denied message.
        TedPermission.with(context).setPermissionListener(object:
            PermissionListener {
            override fun onPermissionGranted() {
               if (isFromWhere.equals(AppConstants.FROMFEES)) {
                    getFeesReportsApi()
                } else if (isFromWhere.equals(AppConstants.FROMEXPENSE)) {
                    getExpenseReportsApi()
                }
            }

            override fun onPermissionDenied(deniedPermissions: java.util.ArrayList<String>?) {
            }
        }).setDeniedMessage(getString(R.string.reject_permission_cant_use_service)).setPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).check()
    }


    /**
     * remove registered receiver from activity
     */
    override fun onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example if init failed before registering, so the catch keeps
            // onDestroy going.
            unregisterReceiver(onComplete)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    internal var onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        // The id is logged but never compared with the enqueued download, so every completion
        // broadcast received shows the toast.
        override fun onReceive(ctxt: Context, intent: Intent) {
            Log.e("IN", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))
            Utility.showToast(context,"Please check download folder")
        }
    }

    private val startDatePickerListenerDialog = object : DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // Zero-pads both parts, for example dayOfMonth 5 and monthOfYear 2 give "05" and "03",
            // since DatePicker months start at 0.
            val day = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
            val month = if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else "" + (monthOfYear + 1)
            val DOB = Utility.convertOutPassDate(year.toString() + "-" + month.toString() + "-" + day.toString())
            txtFromDate.text = DOB
            startDate = year.toString() + "/" + month.toString() + "/" + day.toString() + " 00:00:00"
            selectedStartDate = txtFromDate.text.toString()
            Log.e("start date", selectedStartDate)
            // The calendar takes the raw zero-based month, which is what Calendar expects, unlike
            // the padded display strings.
            startregister.set(Calendar.YEAR, year)
            startregister.set(Calendar.MONTH, monthOfYear)
            startregister.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
    }



    private val endDatePickerListenerDialog = object : DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            val day = if (dayOfMonth < 10) "0$dayOfMonth" else "" + dayOfMonth
            val month = if (monthOfYear + 1 < 10) "0" + (monthOfYear + 1) else "" + (monthOfYear + 1)
            val c =
                Utility.convertOutPassDate(year.toString() + "-" + month.toString() + "-" + day.toString())
            txtToDate.text = c.toString().trim()
            // Unlike startDate, no time suffix is added.
            endDate = year.toString() + "/" + month.toString() + "/" + day.toString()
            // Only the date fields change; the time of day stays as it was when init created the
            // calendar. endregister was created just after startregister, so the same day picked
            // for both does not count as start after end.
            endregister.set(Calendar.YEAR, year)
            endregister.set(Calendar.MONTH, monthOfYear)
            endregister.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
    }

    /**
     * Sends the property id and the two displayed date texts, in whatever form convertOutPassDate
     * produced. If the factory returns null, nothing is sent and the user gets no feedback. A null
     * propertyId throws at the !! and is caught below.
     */
    private fun getFeesReportsApi() {
        try {
            var callApi: Call<Any>? = null
            val api = ApiInterface.Factory.create(context)
            if (api != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap()
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                map.put(AppConstants.STARTDATE, txtFromDate.text.toString())
                map.put(AppConstants.ENDDATE, txtToDate.text.toString())
                callApi = api.getFeesReport(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(callApi, false, feesReportApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val feesReportApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // A null response is ignored without any message.
            if (response != null) {
                try {
                    // The body arrives as an untyped object, so it is written back to JSON and
                    // read again as FeesReportResponse.
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val model: FeesReportResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!),
                            FeesReportResponse::class.java)
                    if (model.code == AppConstants.successCode) {
                        URL = model.data!!
                        // Keeps the text after the last slash, for example ".../reports/fees.pdf"
                        // gives "fees.pdf". With no slash, lastIndexOf returns -1 and the whole
                        // URL becomes the name.
                        fileName = URL.substring(URL.lastIndexOf('/') + 1)
                        Log.e("File Name", fileName)
                        // downloadFile reads the fileName field for its title and target, so
                        // fileName must be set before this call.
                        downloadFile(URL)
                    } else {
                        // A null msg throws at the !!, and the catch below swallows it, so no
                        // dialog appears.
                        Utility.showDialog(context, model.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // A null exception message falls back to the throwable's text.
            Utility.showToast(context,t.message ?: t.toString())
        }
    }

    /**
     * Same request as the fees report, but sent to the expense endpoint and answered by
     * expenseReportApiCallback.
     */
    private fun getExpenseReportsApi() {
        try {
            var callApi: Call<Any>? = null
            val api = ApiInterface.Factory.create(context)
            if (api != null) {
                val gson = Gson()
                val map: HashMap<String, String> = HashMap()
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                map.put(AppConstants.STARTDATE, txtFromDate.text.toString())
                map.put(AppConstants.ENDDATE, txtToDate.text.toString())
                callApi = api.getExpenseReport(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(callApi, false, expenseReportApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the reply into the same FeesReportResponse type as the fees callback and follows the
     * same steps, minus the file name log.
     */
    val expenseReportApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val model: FeesReportResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!),
                            FeesReportResponse::class.java)
                    if (model.code == AppConstants.successCode) {
                        URL = model.data!!
                        fileName = URL.substring(URL.lastIndexOf('/') + 1)
                        downloadFile(URL)
                    } else {
                        Utility.showDialog(context, model.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context,t.message ?: t.toString())
        }
    }


    /**
     * Builds a DownloadManager request from the given URL, using the fileName field as its title
     * and file name. The id returned by enqueue is not kept.
     */
    fun downloadFile(url: String) {
        Download_Uri = Uri.parse(url)
        val request = DownloadManager.Request(Download_Uri)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or
                DownloadManager.Request.NETWORK_MOBILE)
        // Together with the network types above, this allows Wi-Fi and mobile data but not
        // roaming.
        request.setAllowedOverRoaming(false)
        request.setTitle(fileName)
        request.setDescription("Downloading ")
        request.setVisibleInDownloadsUi(true)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Saves into the public Downloads folder under fileName, so an empty fileName leaves no
        // real file name.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
    }

    /**
     * This function is used to check required validations
     */
    private fun checkValidation(): Boolean {
        // Checks run in order (from date set, to date set, start not after end); the first failure
        // shows its snackbar and returns false.
        if ( txtFromDate.text.toString().length == 0) {
            Utility.showSnackbar(btnDownload,getString(R.string.snackbar_empty_fromDate), -1)
        }else if( txtToDate.text.toString().length == 0){
            Utility.showSnackbar(btnDownload,getString(R.string.snackbar_empty_toDate), -1)
        }else if(startregister.after(endregister)){
            Utility.showSnackbar(btnDownload,getString(R.string.error_invalid_from_date_range), -1)
        } else {
            return true
        }
        return false
    }
}
