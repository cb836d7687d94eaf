package com.lordavex.activities.owner

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.GetStudentDetailsNotificationResponse
import com.lordavex.model.response.GetStudentDetailsResponse
import com.lordavex.model.response.MonthTimeResponse
import com.lordavex.model.response.SingleMonthFeeResponse
import java.util.Calendar
import retrofit2.Call
import retrofit2.Response

/**
 * Screen for entering a student's details and room allocation. Each server call reports back
 * through one of the callback objects below, and those objects update this screen's fields and
 * dialogs.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    private var selectedMonthLimitId = 0
    /**
     * 0 means no room has been chosen yet. The start-date listener recalculates the amount only
     * when this is non-zero.
     */
    var selectedRoomId = 0
    private var selectedBedId = 0
    private var selectedFloorId = 0
    private var roomStatus: String = ""
    private var selectedFile = ""
    private var isBedOccupied: String = ""
    private var selectPersonId: String = ""
    private var selectedPropertyId: String = ""
    private var newStudent: String = ""
    private var newUserData: String = ""
    private var dobConverDate: String = ""
    private var allocateSuccess: String = ""
    var selectedDateOfBirth = ""
    private var jobStatus = 0
    private var genderType = 0
    lateinit var monthLimitList: ArrayList<MonthTimeResponse.Data>
    lateinit var monthSelectedLimitList: ArrayList<MonthTimeResponse.Data>
    /**
     * Both calendars are lateinit and are written by the date listeners. They must be assigned
     * before either picker can fire, or the listener throws UninitializedPropertyAccessException.
     */
    private lateinit var dobregisterStart: Calendar
    private lateinit var startregister: Calendar
    lateinit var startDatePickerDialog: DatePickerDialog
    lateinit var registerDatePickerDialog: DatePickerDialog

    lateinit var paymentMethodList: ArrayList<String>
    private var monthFee: Double = 0.0
    private var firstMonthId = 0
    private var totalAmountToPay: Double = 0.0
    private var selectedPaymentMethod = 0
    private var dobDate: String? = ""
    var selectedStartDate: String = ""
    var selectedEndDate: String = ""
    private var securityDeposit: String = ""
    private var selectedBedName: String = ""
    private var selectedFloorName: String = ""
    private var selectedRoomName: String = ""
    private var startDate: String? = ""
    private var deAllocateStudent = 0

    lateinit var image_back: ImageView
    lateinit var textview_title: TextView
    lateinit var btnSubmit: Button
    lateinit var btnRemoveStudent: Button
    lateinit var imgStudent: ImageView
    lateinit var imgEditProfile: ImageView
    lateinit var imgHostel: ImageView
    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var txtDateOfBirth: TextView
    lateinit var edtMonthLimitToPay: TextView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var edtEmail: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtAddress: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var imgJob: ImageView
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var txtMonthToPay: TextView
    lateinit var spMonthLimit: Spinner
    lateinit var edtAmountPaid: EditText
    lateinit var txtRoomId: TextView
    lateinit var edtSecurityDeposite: EditText
    lateinit var spPaymentMethod: Spinner
    lateinit var edtTermDuration: TextView
    lateinit var txtBedId: TextView
    lateinit var txtStartDate: TextView
    lateinit var spMonthLimitToPay: Spinner
    lateinit var txtFloorId: TextView
    lateinit var btnAllocate: TextView
    lateinit var btnDeAllocate: TextView
    lateinit var btnReAllocate: TextView
    lateinit var llgender: LinearLayout
    lateinit var llStatus: LinearLayout
    lateinit var llNumber: LinearLayout
    lateinit var llAmountPaid: LinearLayout
    lateinit var llAllote: LinearLayout
    lateinit var image_back2: ImageView
    lateinit var txtAmount: TextView
    lateinit var txt: TextView


    /**
     * Handles the start-date pick. It fills the visible text, a slash-form timestamp and the start
     * calendar.
     */
    private var startDatePickerListenerDialog: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            // The picker hands back a 0-based month. Day and month are zero-padded to two digits,
            // so year 2024, month 2, day 5 gives "2024-03-05".
            val date = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
            val monthYear = if ((month + 1) < 10) "0" + (month + 1) else "" + (month + 1)
            txtStartDate.text = Utility.convertOutPassDate("$year-$monthYear-$date")
            // Kept apart from the shown text: the same pick as "2024/03/05 00:00:00", with
            // midnight as the time.
            startDate = "$year/$monthYear/$date 00:00:00"
            // Takes the converted display text, not the raw yyyy-MM-dd string, so it follows
            // whatever format convertOutPassDate produces.
            selectedStartDate = txtStartDate.text.toString()
            Log.e("start date", selectedStartDate)

            // Calendar.set(year, month, date) takes the 0-based month as is. Hour, minute and
            // second are left unchanged.
            startregister[year, month] = dayOfMonth

            // Recalculate the amount once both the end date and a room are known
            if (selectedEndDate.isNotEmpty() && selectedRoomId != 0) {
                totalPaidAmont()
            }
        }
    }


    /**
     * Handles the date-of-birth pick. It uses the same padding and conversion as the start date.
     */
    private var registerDatePickerListenerDialog: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            val date = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
            val monthYear = if ((month + 1) < 10) "0" + (month + 1) else "" + (month + 1)
            val currentDate = "$year-$monthYear-$date"
            txtDateOfBirth.text = Utility.convertOutPassDate(currentDate)
            selectedDateOfBirth = txtDateOfBirth.text.toString()
            Log.e("Date of Birth ", selectedDateOfBirth)

            val birthDate = "$year/$monthYear/$date 00:00:00"
            // Keeps the birth calendar in step with the picked date, again with the 0-based month.
            dobregisterStart[year, month] = dayOfMonth
        }
    }

    /**
     * Every response callback follows one pattern. The untyped body is turned back into JSON and
     * parsed as the typed response. A null body or a parse failure throws inside the try, is only
     * printed, and leaves the screen unchanged.
     */
    private val monthLimitListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(Gson().toJson(response.body()!!), MonthTimeResponse::class.java)
                    if (responseObject.code == AppConstants.successCode) {
                        // A success code with no data throws here and ends in the catch, so the
                        // list stays as it was.
                        val data: ArrayList<MonthTimeResponse.Data> = responseObject.data!!
                        setMonthLimitListData(data)
                    } else {
                        // A non-success code shows the server's message in a dialog.
                        Utility.showDialog(context, responseObject.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }

    private val getSingleMonthFeeApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            SingleMonthFeeResponse::class.java
                        )
                    // A non-success fee response is dropped without any message, and the stored
                    // fee keeps its old value.
                    if (responseObject.code == AppConstants.successCode) {
                        val data: SingleMonthFeeResponse.Data = responseObject.data!!
                        saveMonthFee(data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }

    private val addnewStudentApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            CommonResponse::class.java
                        )
                    if (responseObject.code == AppConstants.successCode) {
                        // 1 marks the add call. The update callback passes 2 and the removal
                        // callback 3, so the dialog can tell them apart.
                        showUpdateStudentSuccessDialog(
                            1,
                            responseObject.msg!!
                        )
                    } else {
                        // A failed add uses the error dialog, while failed update and removal use
                        // the plain dialog.
                        Utility.showErrorDialog(context, responseObject.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }


    private val updateStudentApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            CommonResponse::class.java
                        )
                    if (responseObject.code == AppConstants.successCode) {
                        showUpdateStudentSuccessDialog(
                            2,
                            responseObject.msg!!
                        )
                    } else {
                        Utility.showDialog(context, responseObject.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }


    private val getStudentDetailsApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            GetStudentDetailsResponse::class.java
                        )
                    // Data is checked for null here, so an empty success response is ignored
                    // rather than thrown.
                    if (responseObject.code == AppConstants.successCode && responseObject.data != null) {
                        val data: GetStudentDetailsResponse.Data = responseObject.data!!
                        saveStudentDetails(data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }

    private val getStudentDetailsNotificationApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            GetStudentDetailsNotificationResponse::class.java
                        )
                    // Same guard as the plain details call. Only a success code with data fills
                    // the form.
                    if (responseObject.code == AppConstants.successCode && responseObject.data != null) {
                        val data: GetStudentDetailsNotificationResponse.Data = responseObject.data!!
                        saveStudentNotificationDetails(data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }


    private val removeStudentFromHostelApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(
                            Gson().toJson(response.body()!!),
                            CommonResponse::class.java
                        )
                    // On success the removal result goes to the same dialog with code 3.
                    if (responseObject.code == AppConstants.successCode) {
                        showUpdateStudentSuccessDialog(
                            3,
                            responseObject.msg!!
                        )
                    } else {
                        Utility.showDialog(context, responseObject.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message!!)
        }

    }

}
