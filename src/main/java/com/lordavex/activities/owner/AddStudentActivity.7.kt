package com.lordavex.activities.owner

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.adapter.MonthLimitSpinnerAdapter
import com.lordavex.adapter.MonthSelectedSpinnerAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.MonthTimeResponse
import com.lordavex.model.response.SingleMonthFeeResponse
import com.lordavex.network.ApiParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Screen for adding a student. It loads the term list and the monthly fee for a room, works out
 * the amount to pay, and sends the student as a multipart request with an optional profile image.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {

    /*Edit Text*/
    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtEmail: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var edtOccupationTitle: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtSecurityDeposite: EditText
    lateinit var edtAmountPaid: EditText

    /*Data class*/
    lateinit var monthLimitList: ArrayList<MonthTimeResponse.Data>
    lateinit var monthSelectedLimitList: ArrayList<MonthTimeResponse.Data>

    /*Spinner*/
    lateinit var spMonthLimit: Spinner
    lateinit var spMonthLimitToPay: Spinner

    lateinit var context: Context

    /**
     * Path of the chosen profile image. Empty means none, so the request is sent without an image
     * part.
     */
    private var selectedFile: String = ""

    private var genderType: Int = 0
    private var jobStatus: Int = 0
    private var selectedFloorId: Int = 0
    private var selectedRoomId: Int = 0
    private var selectedBedId: Int = 0
    /**
     * Holds the id of the item picked in the month spinner, and totalPaidAmont() uses it directly
     * as the number of months. 0 is the placeholder "select month" entry, so the total is 0.
     */
    private var selectedMonthLimitId: Int = 0


    private var selectedPaymentMethod: Int = 0

    /**
     * Sent as the term of stay when the student is added.
     */
    private var firstMonthId: Int = 0
    private var monthFee: Double = 0.0
    private var totalAmountToPay: Double = 0.0


    private var selectedDateOfBirth: String = ""
    private var selectedStartDate: String = ""
    private var selectedPropertyId: String = ""


    /**
     *totalPaidAmont =(selected months * monthFee)
     */
    fun totalPaidAmont() {
        // The id is used as the month count. For example, 3 * 2500.0 = 7500.0, and a month id of 0
        // gives 0.0.
        totalAmountToPay = (selectedMonthLimitId * monthFee)
        // toInt() drops any fraction, so 2 * 1250.75 = 2501.5 is shown as "2501". edtAmountPaid
        // must be initialised before this runs.
        edtAmountPaid.setText(totalAmountToPay.toInt().toString())
        Log.e("Total Month fees", totalAmountToPay.toString())
    }

    /* Api call to get terms list*/
    private fun apiMonthLimitList() {
        try {
            val apiInterface = com.lordavex.network.ApiInterface.Factory.create(context)
            // If no interface is created, no request is made and the spinners stay empty.
            if (apiInterface != null) {
                val gson = Gson()
                // The terms list needs no parameters, so an empty body is sent.
                val body = HashMap<String, String>()

                val call = apiInterface.getTermsTypes(body)
                Log.d("REQUEST", gson.toJson(body))
                val apiParser = ApiParser(context)
                apiParser.callApiRequest(call, false, monthLimitListApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /*
     *
     * Api callback for  month limit list
     *
     * */

    val monthLimitListApiCallback = object : ApiCallback {

        override fun onResponse(result: ApiResponse?, success: Boolean) {
            try {
                if (result != null) {
                    if (success && result is ApiResponse.Success) {
                        if (result.response is MonthTimeResponse) {
                            val monthTimeResponse = result.response

                            when {
                                monthTimeResponse.status == AppConstants.SUCCESS -> {
                                    // An empty list leaves both spinners without adapters.
                                    if (monthTimeResponse.data?.isNotEmpty()!!) {
                                        setMonthLimitListData(monthTimeResponse.data!!)
                                    }
                                }
                                // ERROR and any other status show the same dialog with the server
                                // message.
                                monthTimeResponse.status == AppConstants.ERROR -> {
                                    showDialog(
                                        context,
                                        AppConstants.ERROR,
                                        monthTimeResponse.message,
                                        resources.getString(R.string.ok),
                                        this@AddStudentActivity
                                    )
                                }
                                else -> {
                                    showDialog(
                                        context,
                                        AppConstants.ERROR,
                                        monthTimeResponse.message,
                                        resources.getString(R.string.ok),
                                        this@AddStudentActivity
                                    )
                                }
                            }
                        }
                    }
                }
            } finally {

            }
        }

        // A failed call changes nothing, so the spinners keep their previous state.
        override fun onFailure() {

        }
    }


    /**
     * Set month list
     */
    private fun setMonthLimitListData(list: ArrayList<MonthTimeResponse.Data>) {
        try {
            // Placeholder with id 0 at position 0, so that nothing is picked until the user
            // chooses a real month.
            val monthList = MonthTimeResponse.Data()
            monthList.name = getString(R.string.select_month)
            monthList.id = 0
            // This changes the caller's list, and the placeholder becomes part of every copy
            // below.
            list.add(0, monthList)
            // addAll appends, so a second call would repeat every entry, placeholder included.
            // Both member lists must be initialised first. If they are not, the exception is
            // printed and neither adapter is set.
            this.monthLimitList.addAll(list)
            this.monthSelectedLimitList.addAll(list)
            // Both adapters get the same list instance, so the spinner positions match the member
            // lists.
            spMonthLimit.adapter = MonthLimitSpinnerAdapter(context, list)
            spMonthLimitToPay.adapter = MonthSelectedSpinnerAdapter(context, list)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /*Api call to get the month fee*/
    private fun getSingleMonthFeeApi() {
        try {
            val apiInterface = com.lordavex.network.ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val body = HashMap<String, String>()

                // If no room has been picked, the room id is sent as "0".
                body.put(AppConstants.ROOM_ID, selectedRoomId.toString())
                body.put(AppConstants.PROPERTY_ID, selectedPropertyId)

                val call = apiInterface.getSingleMonthFeesByRoom(body)
                Log.d("REQUEST", gson.toJson(body))
                val apiParser = ApiParser(context)
                apiParser.callApiRequest(call, false, getSingleMonthFeeApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /*
     *
     * Api callback for get single month fee
     *
     * */

    val getSingleMonthFeeApiCallback = object : ApiCallback {

        override fun onResponse(result: ApiResponse?, success: Boolean) {
            try {
                if (result != null) {
                    if (success && result is ApiResponse.Success) {
                        if (result.response is SingleMonthFeeResponse) {
                            val singleMonthFeeResponse = result.response

                            when {
                                singleMonthFeeResponse.status == AppConstants.SUCCESS -> {
                                    // A null data object leaves monthFee and the total unchanged.
                                    if (singleMonthFeeResponse.data != null) {
                                        saveMonthFee(singleMonthFeeResponse.data!!)
                                    }
                                }
                                // ERROR and any other status show the same dialog with the server
                                // message.
                                singleMonthFeeResponse.status == AppConstants.ERROR -> {
                                    showDialog(
                                        context,
                                        AppConstants.ERROR,
                                        singleMonthFeeResponse.message,
                                        resources.getString(R.string.ok),
                                        this@AddStudentActivity
                                    )
                                }
                                else -> {
                                    showDialog(
                                        context,
                                        AppConstants.ERROR,
                                        singleMonthFeeResponse.message,
                                        resources.getString(R.string.ok),
                                        this@AddStudentActivity
                                    )
                                }
                            }
                        }
                    }
                }
            } finally {

            }
        }

        // A failed call leaves the previous fee and total in place.
        override fun onFailure() {

        }
    }

    /**
     * Save month fees
     */
    private fun saveMonthFee(data: SingleMonthFeeResponse.Data) {
        // A null monthlyFee throws here. The total is then recalculated with the month id selected
        // at this moment.
        this.monthFee = data.monthlyFee!!.toDouble()
        totalPaidAmont()
    }

    /* Api call to add new student*/
    private fun addNewStudentApi() {
        try {
            val apiInterface = com.lordavex.network.ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                // Payment mode 3 sends an empty month count. Every other mode sends the selected
                // month id.
                var nrMonths =
                    if (selectedPaymentMethod == 3) "" else selectedMonthLimitId.toString()
                val gson = Gson()
                // LinkedHashMap keeps the parts in the order they are added below.
                val body = LinkedHashMap<String, RequestBody>()

                body[AppConstants.FIRST_NAME] =
                    RequestBody.create(MediaType.parse("text/plain"), edtFirstName.text.toString())
                body[AppConstants.MIDDLE_NAME] =
                    RequestBody.create(MediaType.parse("text/plain"), edtMiddleName.text.toString())
                body[AppConstants.LAST_NAME] =
                    RequestBody.create(MediaType.parse("text/plain"), edtLastName.text.toString())
                body[AppConstants.EMAIL] =
                    RequestBody.create(MediaType.parse("text/plain"), edtEmail.text.toString())
                body[AppConstants.GENDER] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        genderType.toString()
                    )
                body[AppConstants.DOB] =
                    RequestBody.create(MediaType.parse("text/plain"), selectedDateOfBirth)
                body[AppConstants.OCCUPATION_ADDRESS] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtOccupationAddress.text.toString()
                    )
                body[AppConstants.OCCUPATION] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        jobStatus.toString()
                    )
                body[AppConstants.START_AT] =
                    RequestBody.create(MediaType.parse("text/plain"), selectedStartDate)
                // The total is read from the edit text, not from totalAmountToPay, so whatever the
                // field shows is what gets sent.
                body[AppConstants.TOTAL_AMOUNT] =
                    RequestBody.create(MediaType.parse("text/plain"), edtAmountPaid.text.toString())
                body[AppConstants.PAYMENT_MODE] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        selectedPaymentMethod.toString()
                    )
                body[AppConstants.OCCUPATION_TITLE] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtOccupationTitle.text.toString()
                    )
                body[AppConstants.MOBILE] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtMobileNumber.text.toString()
                    )
                body[AppConstants.FLOOR_ID_1] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        selectedFloorId.toString()
                    )
                body[AppConstants.ROOM_ID_1] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        selectedRoomId.toString()
                    )
                body[AppConstants.BED_ID_1] =
                    RequestBody.create(MediaType.parse("text/plain"), selectedBedId.toString())
                body[AppConstants.NO_OF_MONTH_PAID] =
                    RequestBody.create(MediaType.parse("text/plain"), nrMonths)
                body[AppConstants.TERM_ID_STAY] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        firstMonthId.toString()
                    )
                body[AppConstants.SECURITY_DEPOSIT] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtSecurityDeposite.text.toString()
                    )
                body[AppConstants.GUARDIAN_NAME] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtGuardianFullName.text.toString()
                    )
                body[AppConstants.GUARDIAN_RELATION] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtRelationWithGuardian.text.toString()
                    )
                body[AppConstants.GUARDIAN_CONTECT_NUMBER] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtGuardianContanctNo.text.toString()
                    )
                body[AppConstants.GUARDIAN_CONTECT_EMAIL] =
                    RequestBody.create(
                        MediaType.parse("text/plain"),
                        edtGuardianEmail.text.toString()
                    )
                body[AppConstants.PROPERTY_ID] =
                    RequestBody.create(MediaType.parse("text/plain"), selectedPropertyId)

                // The file part is built even when selectedFile is empty, but it is only attached
                // in the non-empty branch.
                val file = File(selectedFile)
                val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val filePart = MultipartBody.Part.createFormData(
                    AppConstants.PROFILE_IMAGE,
                    file.name,
                    requestBody
                )

                // The two conditions cover every case, so exactly one request is sent whenever the
                // interface exists.
                when {
                    selectedFile.isEmpty() -> {
                        val call = apiInterface.addStudentApi(body)
                        Log.d("REQUEST", gson.toJson(body))
                        val apiParser = ApiParser(context)
                        apiParser.callApiRequest(call, false, addnewStudentApiCallback, null)
                    }
                    selectedFile.isNotEmpty() -> {
                        val call = apiInterface.addStudentApi(filePart, body)
                        Log.d("REQUEST", gson.toJson(body))
                        val apiParser = ApiParser(context)
                        apiParser.callApiRequest(call, false, addnewStudentApiCallback, null)
                    }
                }

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
