/*
 * Runs one screen that admits a new student or edits an existing one and manages that student's
 * bed. onCreate reads the launch extras in loadBundle, then init binds the views and picks a
 * layout from newStudent, isBedOccupied and deAllocateStudent. It also starts the network loads:
 * terms list, monthly room fee and student details. Each request goes through ApiParser with one
 * of the callback objects, whose handlers write back into the shared fields such as monthFee,
 * selectedRoomId, selectedBedId and selectedFile. totalPaidAmont combines those fields into the
 * amount shown. Submit validates the form and posts either a multipart add or a plain update. Bed
 * changes go to RoomAllotActivity and return through onActivityResult with result code 101, and
 * this screen reports back to its own caller with setResult(101).
 */
package com.lordavex.activities.owner

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.AppConstants.ALLOCATES_SUCCESS
import com.lordavex.Utility.AppConstants.BED_ID
import com.lordavex.Utility.AppConstants.BED_NAME
import com.lordavex.Utility.AppConstants.DEALLOCATE_STUDENT
import com.lordavex.Utility.AppConstants.FLOOR_ID
import com.lordavex.Utility.AppConstants.FLOOR_NAME
import com.lordavex.Utility.AppConstants.ISOCCUPIED
import com.lordavex.Utility.AppConstants.NEW_STUDENT
import com.lordavex.Utility.AppConstants.NEW_STUDENT_BED_ALLOTE
import com.lordavex.Utility.AppConstants.NEW_USER_DATA
import com.lordavex.Utility.AppConstants.NOTIFICATION_ID
import com.lordavex.Utility.AppConstants.PERSON_ID
import com.lordavex.Utility.AppConstants.PROPERTYID
import com.lordavex.Utility.AppConstants.REALLOCATE_BED_ID
import com.lordavex.Utility.AppConstants.ROOM_ID
import com.lordavex.Utility.AppConstants.ROOM_NAME
import com.lordavex.Utility.AppConstants.SweetAlertDialogAction
import com.lordavex.Utility.AppConstants.resolved
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.MonthLimitSpinnerAdapter
import com.lordavex.adapter.MonthSelectedSpinnerAdapter
import com.lordavex.adapter.PaymentMethodSpinnerAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.GetStudentDetailsNotificationResponse
import com.lordavex.model.response.GetStudentDetailsResponse
import com.lordavex.model.response.MonthTimeResponse
import com.lordavex.model.response.SingleMonthFeeResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

/**
 * Also acts as the click listener for every clickable view it binds and as the confirm-dialog
 * listener, so onClick and PositiveButtonClick dispatch on view id and action string.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    /**
     * Holds the months value of the item chosen in spMonthLimitToPay, not its id. totalPaidAmont
     * multiplies it by monthFee, and addNewStudentApi sends it as the number of months paid.
     */
    private var selectedMonthLimitId = 0
    /**
     * Zero means no room is known yet. The fee lookup and the total recalculation are skipped
     * while it stays 0. It is set from the ROOM_ID extra, from an allocation result or from the
     * student details response.
     */
    var selectedRoomId = 0
    /**
     * addNewStudentApi is only reached while this is non-zero. Otherwise submit shows the
     * allocate-bed-first snackbar.
     */
    private var selectedBedId = 0
    private var selectedFloorId = 0
    private var roomStatus: String = ""
    /**
     * Path of the profile picture to upload. Empty means no image part is sent. Only
     * addNewStudentApi reads it.
     */
    private var selectedFile = ""
    /**
     * Absolute path of the temp file handed to the camera app. It is set by createImageFile and
     * read back when the camera result arrives. It lives only in this field.
     */
    private var cameraFile = ""
    /**
     * String flag from the launch intent. "1" puts the screen into update mode and stops the term
     * spinner from rebuilding the months-to-pay list.
     */
    private var isBedOccupied: String = ""
    /**
     * Empty means the person is new, and submit then takes the add path. Otherwise it identifies
     * the person for details, update, remove and deallocate requests.
     */
    private var selectPersonId: String = ""
    private var selectedPropertyId: String = ""
    /**
     * Flag from the launch intent. "1" and "2" choose the layout in init and change what submit
     * and Allocate do. Any other value falls through to the isBedOccupied checks.
     */
    private var newStudent: String = ""
    /**
     * When "1", saveStudentDetails leaves the floor, room and bed fields as they are instead of
     * overwriting them from the response.
     */
    private var newUserData: String = ""
    private var dobConverDate: String = ""
    /**
     * When "110", init greys out and disables Allocate before any user action.
     */
    private var allocateSuccess: String = ""
    /**
     * Display-formatted date-of-birth text. addNewStudentApi sends this text, not a raw date.
     */
    var selectedDateOfBirth = ""
    /**
     * Set by switchJobStatusTab or from a details response, and sent as the occupation field.
     */
    private var jobStatus = 0
    private var genderType = 0
    /**
     * Full term list with a placeholder at index 0. Spinner positions index straight into it.
     */
    lateinit var monthLimitList: ArrayList<MonthTimeResponse.Data>
    /**
     * Backs spMonthLimitToPay. After a term is chosen it holds the list from the placeholder up to
     * and including that term.
     */
    lateinit var monthSelectedLimitList: ArrayList<MonthTimeResponse.Data>
    /**
     * Receives the last picked birth date. The dialog is built from its values once in init, so
     * later changes do not move that dialog.
     */
    private lateinit var dobregisterStart: Calendar
    private lateinit var startregister: Calendar
    lateinit var startDatePickerDialog: DatePickerDialog
    lateinit var registerDatePickerDialog: DatePickerDialog

    lateinit var paymentMethodList: ArrayList<String>
    /**
     * Per-month fee for the selected room. It stays 0.0 until getSingleMonthFeeApi answers, and
     * every total computed before that is 0.
     */
    private var monthFee: Double = 0.0
    /**
     * Holds the months value of the spMonthLimit selection, not its id. It is sent as the term of
     * stay.
     */
    private var firstMonthId = 0
    /**
     * Last total computed by totalPaidAmont. The payment-method spinner copies it into
     * edtAmountPaid.
     */
    private var totalAmountToPay: Double = 0.0
    /**
     * Equals the chosen payment spinner position: 1, 2 or 3, or 0 until one is picked. Value 3
     * hides the payment fields, sends an empty month count and skips the months-to-pay validation.
     */
    private var selectedPaymentMethod = 0
    private var dobDate: String? = ""
    var selectedStartDate: String = ""
    var selectedEndDate: String = ""
    /**
     * Deposit text with commas removed. It is written just before an update request.
     */
    private var securityDeposit: String = ""
    private var selectedBedName: String = ""
    private var selectedFloorName: String = ""
    private var selectedRoomName: String = ""
    private var startDate: String? = ""
    /**
     * Integer from the launch intent. Comparing it with AppConstants.resolved decides between
     * update and admission behaviour when newStudent is "2".
     */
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
     * Handles the start-date pick. It shows the formatted date, keeps the formatted text in
     * selectedStartDate and records the date in startregister.
     */
    private var startDatePickerListenerDialog: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            // DatePicker months are zero-based, so 1 is added before padding. Month index 2 with
            // day 5 becomes "03" and "05".
            val date = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
            val monthYear = if ((month + 1) < 10) "0" + (month + 1) else "" + (month + 1)
            // The dash-separated year-month-day string goes through Utility.convertOutPassDate.
            // The returned display text, not the raw string, becomes selectedStartDate and is what
            // addNewStudentApi sends.
            txtStartDate.text = Utility.convertOutPassDate("$year-$monthYear-$date")
            // Keeps a slash-separated form with a midnight time in startDate. No other shown
            // method reads it.
            startDate = "$year/$monthYear/$date 00:00:00"
            selectedStartDate = txtStartDate.text.toString()
            Log.e("start date", selectedStartDate)

            // Kotlin indexed assignment calls Calendar.set(year, month, day). The dialog already
            // built from this calendar is not changed by it.
            startregister[year, month] = dayOfMonth

            // Recalculate the amount once both the end date and a room are known
            if (selectedEndDate.isNotEmpty() && selectedRoomId != 0) {
                totalPaidAmont()
            }
        }
    }


    /**
     * Handles the date-of-birth pick. The dialog's maxDate, set in init, keeps the date from being
     * later than when the dialog was built.
     */
    private var registerDatePickerListenerDialog: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        @SuppressLint("SetTextI18n")
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            val date = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
            val monthYear = if ((month + 1) < 10) "0" + (month + 1) else "" + (month + 1)
            val currentDate = "$year-$monthYear-$date"
            txtDateOfBirth.text = Utility.convertOutPassDate(currentDate)
            // The formatted text is stored rather than the raw date. Both the add request and the
            // on-screen field therefore carry the same display form.
            selectedDateOfBirth = txtDateOfBirth.text.toString()
            Log.e("Date of Birth ", selectedDateOfBirth)

            val birthDate = "$year/$monthYear/$date 00:00:00"
            dobregisterStart[year, month] = dayOfMonth
        }
    }

    /**
     * Turns the terms response into spinner data. A non-success code shows the server message in a
     * dialog. Any exception, including a null body or null data hitting !!, is only printed, and
     * the spinners then stay without terms.
     */
    private val monthLimitListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    // Retrofit hands back an untyped body, so it is serialised to JSON and parsed
                    // again into the typed response model.
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseObject =
                        Gson().fromJson(Gson().toJson(response.body()!!), MonthTimeResponse::class.java)
                    if (responseObject.code == AppConstants.successCode) {
                        val data: ArrayList<MonthTimeResponse.Data> = responseObject.data!!
                        setMonthLimitListData(data)
                    } else {
                        Utility.showDialog(context, responseObject.msg!!)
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
     * Takes the monthly fee for the selected room. A non-success code is ignored without any
     * message, so monthFee keeps its old value.
     */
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
            Utility.showToast(context, t.message ?: t.toString())
        }

    }

    /**
     * On success, index 1 makes showUpdateStudentSuccessDialog set the result for the caller. On
     * failure the server message appears in an error dialog.
     */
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
                        showUpdateStudentSuccessDialog(
                            1,
                            responseObject.msg!!
                        )
                    } else {
                        Utility.showErrorDialog(context, responseObject.msg!!)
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
     * On success, index 2 makes showUpdateStudentSuccessDialog set the result for the caller. On
     * failure the server message appears in a plain dialog.
     */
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
            Utility.showToast(context, t.message ?: t.toString())
        }

    }


    /**
     * Fills the form only when the code is successful and data is present. Every other outcome
     * leaves the fields as they are, with no message.
     */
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
            Utility.showToast(context, t.message ?: t.toString())
        }

    }

    /**
     * Parses the details response into the notification model, which holds personal and guardian
     * fields but no bed or payment data.
     */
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
            Utility.showToast(context, t.message ?: t.toString())
        }

    }


    /**
     * On success, index 3 makes showUpdateStudentSuccessDialog set the result for the caller.
     */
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
            Utility.showToast(context, t.message ?: t.toString())
        }

    }


    // Handles the result of de-allocating a student's bed; on success reports the floor back to the caller
    private val deAllocateBedStudentFromHostelApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    var deAllocateBedResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (deAllocateBedResponse.code == AppConstants.successCode) {

                        // Index 4 is outside the 1–3 range, so the dialog call only shows the
                        // message. The result is set just below, with the floor id only.
                        showUpdateStudentSuccessDialog(4, deAllocateBedResponse.msg!!)
                        // The FLOOR_ID_1 value "1" matches the success paths. onBackPressed writes
                        // "2" in the same extra.
                        val returnIntent = Intent()
                        returnIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
                        returnIntent.putExtra(AppConstants.FLOOR_ID_1, "1")
                        setResult(101, returnIntent)

                    } else {
                        Utility.showDialog(context, deAllocateBedResponse.msg!!)

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()

                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())

        }
    }

    /**
     * The order matters. context and pref must exist before loadBundle, which falls back to
     * pref.propertyId. loadBundle must run before init, which branches on the flags it sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student)
        context = this
        pref = PreferenceHelper(context)

        setToolbar()
        loadBundle()
        init()

        // Sets the default gender and occupation choices after init has bound the icons. A details
        // response handled later replaces both defaults.
        switchTab(1)
        switchJobStatusTab("1")

    }

    // Finds the views, fills the spinners, attaches click and selection listeners,
    // and chooses which sections are visible for the student's state.
    fun init() {
        // The lists are created before the spinner listeners are attached, because those listeners
        // read their size.
        paymentMethodList = ArrayList()
        monthLimitList = ArrayList()
        monthSelectedLimitList = ArrayList()
        llNumber = findViewById(R.id.llNumber)
        llStatus = findViewById(R.id.llStatus)
        llgender = findViewById(R.id.llgender)
        llAllote = findViewById(R.id.llAllote)
        llAmountPaid = findViewById(R.id.llAmountPaid)

        edtRelationWithGuardian = findViewById(R.id.edtRelationWithGuardian)
        edtGuardianFullName = findViewById(R.id.edtGuardianFullName)
        edtGuardianContanctNo = findViewById(R.id.edtGuardianContanctNo)
        edtGuardianEmail = findViewById(R.id.edtGuardianEmail)
        edtSecurityDeposite = findViewById(R.id.edtSecurityDeposite)

        imgHostel = findViewById(R.id.imgHostel)
        imgMale = findViewById(R.id.imgMale)
        imgFemale = findViewById(R.id.imgFemale)
        imgJob = findViewById(R.id.imgJob)
        imgStudent = findViewById(R.id.imgStudent)
        imgEditProfile = findViewById(R.id.imgEditProfile)
        edtFirstName = findViewById(R.id.edtFirstName)
        edtLastName = findViewById(R.id.edtLastName)
        edtEmail = findViewById(R.id.edtEmail)
        edtMiddleName = findViewById(R.id.edtMiddleName)
        edtAddress = findViewById(R.id.edtAddress)
        edtMobileNumber = findViewById(R.id.edtMobileNumber)
        edtOccupationTitle = findViewById(R.id.edtOccupationTitle)
        edtOccupationAddress = findViewById(R.id.edtOccupationAddress)
        edtAmountPaid = findViewById(R.id.edtAmountPaid)
        // The paid amount is never typed. The payment-method listener fills it from
        // totalAmountToPay.
        edtAmountPaid.isEnabled = false
        edtTermDuration = findViewById(R.id.edtTermDuration)
        edtMonthLimitToPay = findViewById(R.id.edtMonthLimitToPay)

        spPaymentMethod = findViewById(R.id.spPaymentMethod)
        spMonthLimit = findViewById(R.id.spMonthLimit)
        spMonthLimitToPay = findViewById(R.id.spMonthLimitToPay)


        // List order is significant: the payment listener maps positions 1, 2 and 3 straight to
        // selectedPaymentMethod. Index 0 is the prompt that validation rejects.
        paymentMethodList.add(getString(R.string.select_payment_method))
        paymentMethodList.add(getString(R.string.cash))
        paymentMethodList.add(getString(R.string.online))
        paymentMethodList.add(getString(R.string.pay_from_app))


        txtDateOfBirth = findViewById(R.id.txtDateOfBirth)
        txtStartDate = findViewById(R.id.txtStartDate)
        txtBedId = findViewById(R.id.txtBedId)
        txtFloorId = findViewById(R.id.txtFloorId)
        txtRoomId = findViewById(R.id.txtRoomId)
        txt = findViewById(R.id.txt)
        txtMonthToPay = findViewById(R.id.txtMonthToPay)
        txtAmount = findViewById(R.id.txtAmount)

        btnSubmit = findViewById(R.id.btnSubmit)
        btnRemoveStudent = findViewById(R.id.btnRemoveStudent)
        btnAllocate = findViewById(R.id.btnAllocate)
        btnReAllocate = findViewById(R.id.btnReAllocate)
        btnDeAllocate = findViewById(R.id.btnDeAllocate)


        imgHostel.setOnClickListener(this)
        imgMale.setOnClickListener(this)
        imgFemale.setOnClickListener(this)
        imgJob.setOnClickListener(this)
        imgStudent.setOnClickListener(this)
        btnAllocate.setOnClickListener(this)
        btnDeAllocate.setOnClickListener(this)
        btnReAllocate.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnRemoveStudent.setOnClickListener(this)
        txtDateOfBirth.setOnClickListener(this)
        txtStartDate.setOnClickListener(this)
        // Requests the term list. The response fills monthLimitList and both month spinners
        // through setMonthLimitListData.
        apiMonthLimitList()

        // Both date dialogs open at the current day because their calendars are fresh instances.
        dobregisterStart = Calendar.getInstance(Locale.US)
        registerDatePickerDialog = DatePickerDialog(
                context,
                registerDatePickerListenerDialog,
                dobregisterStart.get(Calendar.YEAR),
                dobregisterStart.get(Calendar.MONTH),
                dobregisterStart.get(Calendar.DAY_OF_MONTH)
        )

        // Prevents picking a birth date later than when the dialog was built.
        registerDatePickerDialog!!.datePicker.maxDate = System.currentTimeMillis()

        startregister = Calendar.getInstance(Locale.US)
        // The start-date dialog has no min or max date, so past and future dates are both
        // accepted.
        startDatePickerDialog = DatePickerDialog(
                context,
                startDatePickerListenerDialog,
                startregister.get(
                        Calendar.YEAR
                ),
                startregister.get(
                        Calendar.MONTH
                ),
                startregister.get(Calendar.DAY_OF_MONTH)
        )

        // These show the names from the launch extras, or empty text when none were passed.
        // saveStudentDetails or an allocation result can replace them.
        txtRoomId.text = selectedRoomName
        txtFloorId.text = selectedFloorName
        txtBedId.text = selectedBedName

        val paymentAdapter = PaymentMethodSpinnerAdapter(context, paymentMethodList)
        spPaymentMethod.adapter = paymentAdapter
        // Position 0, the prompt, matches no branch, so it changes neither selectedPaymentMethod
        // nor visibility.
        spPaymentMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, positionIndex: Int, id: Long) {
                if(paymentMethodList.size > 0) {
                    val selection = paymentMethodList[positionIndex]
                    if(positionIndex == 1){
                        selectedPaymentMethod = 1
                        txtMonthToPay.visibility = View.VISIBLE
                        txtAmount.visibility = View.VISIBLE
                        spMonthLimitToPay.visibility = View.VISIBLE
                        llAmountPaid.visibility = View.VISIBLE
                        // Copies the current total using Double formatting. A 13500.0 total reads
                        // "13500.0" here, while totalPaidAmont writes "13500". The amount sent
                        // depends on which of the two ran last.
                        edtAmountPaid.setText(totalAmountToPay.toString())
                        Log.e("First",edtAmountPaid.text.toString())
                    } else if(positionIndex == 2){
                        selectedPaymentMethod = 2
                        txtMonthToPay.visibility = View.VISIBLE
                        txtAmount.visibility = View.VISIBLE
                        spMonthLimitToPay.visibility = View.VISIBLE
                        llAmountPaid.visibility = View.VISIBLE
                        edtAmountPaid.setText(totalAmountToPay.toString())
                        Log.e("Second",edtAmountPaid.text.toString())
                    } else if(positionIndex == 3){
                        selectedPaymentMethod = 3
                        // Payment method 3 hides the months-to-pay and amount fields and clears
                        // the amount, so the add request carries an empty total and an empty month
                        // count.
                        txtMonthToPay.visibility = View.GONE
                        txtAmount.visibility = View.GONE
                        spMonthLimitToPay.visibility = View.GONE
                        llAmountPaid.visibility = View.GONE
                        edtAmountPaid.setText("")
                        Log.e("Third",edtAmountPaid.text.toString())
                    }
                    Log.e("Payment Mode",selectedPaymentMethod.toString())

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Uses the spinner position as an index into monthLimitList. This works because
        // setMonthLimitListData gives the adapter and this list the same items in the same order.
        spMonthLimit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, positionIndex: Int, id: Long) {
                if (monthLimitList.size > 0) {
                    val selectedData = monthLimitList[positionIndex].id
                    firstMonthId = monthLimitList[positionIndex].months
                    if (!isBedOccupied.equals("1")) {
                        // Resets the months-to-pay choice so it cannot point past the end of the
                        // shorter list built below.
                        spMonthLimitToPay.setSelection(0)
                        // Example: with a term list of prompt (id 0), A (id 4), B (id 7) and C (id
                        // 9), choosing B at position 2 leaves the prompt, A and B as the payable
                        // choices. The prompt is included because it sits at index 0. Choosing the
                        // prompt itself leaves the list unchanged.
                        if (positionIndex != 0) {
                            // Offer every month limit up to and including the chosen one
                            monthSelectedLimitList.clear()
                            for (i in monthLimitList.indices) {
                                if (monthLimitList[i].id == selectedData) {
                                    monthSelectedLimitList.add(monthLimitList[i])
                                    break
                                }
                                monthSelectedLimitList.add(monthLimitList[i])
                            }
                            val selectedSpinnerAdapter = MonthSelectedSpinnerAdapter(context, monthSelectedLimitList)
                            // A new adapter replaces the old one, so the months-to-pay spinner
                            // selects its first item again.
                            spMonthLimitToPay.adapter = selectedSpinnerAdapter
                        }
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        // Records the months chosen and recalculates the total once a room is known. The result
        // still uses whatever monthFee holds at that moment, which is 0.0 before the fee response.
        spMonthLimitToPay.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (monthSelectedLimitList.size > 0) {
                    selectedMonthLimitId = monthSelectedLimitList[position].months
                    if (selectedRoomId != 0) {
                        totalPaidAmont()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // "110" (and the occupied-bed branch below) disable Allocate as well as greying it.
        if (allocateSuccess.equals("110")) {
            btnAllocate.isEnabled = false
            btnAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
        }

        // Branches are tested in order, so when newStudent is set, isBedOccupied is never
        // consulted. With "2", the form is filled from the server for selectPersonId.
        if (newStudent.equals("2")) {
            llNumber.visibility = View.GONE
            imgEditProfile.visibility = View.VISIBLE
            // When deAllocateStudent equals resolved, full details load and the form goes into
            // update mode with the payment inputs locked. Otherwise the notification details load
            // and payment stays open for a save.
            if (deAllocateStudent == AppConstants.resolved) {
                getStudentDetailsApi()
                paymentDataGone()
                updatedataClickEvent()
                imgEditProfile.visibility = View.INVISIBLE
                btnSubmit.text = getString(R.string.update)
            } else {
                getStudentDetailsNotificationApi()
                btnRemoveStudent.visibility = View.GONE
                paymentDataVisible()
                imgEditProfile.visibility = View.VISIBLE
                btnSubmit.text = getString(R.string.save)
            }
            // In both "2" cases reallocation and deallocation start disabled. An allocation result
            // marked "110" turns them on again.
            llAllote.visibility = View.VISIBLE
            btnReAllocate.isEnabled = false
            btnDeAllocate.isEnabled = false
            btnReAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
            btnDeAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
        } else if (newStudent.equals("1")) {
            llNumber.visibility = View.GONE
            llAllote.visibility = View.VISIBLE
            btnRemoveStudent.visibility = View.GONE
            imgEditProfile.visibility = View.VISIBLE
            paymentDataVisible()
        } else if (isBedOccupied.equals("1")) {
            llNumber.visibility = View.VISIBLE
            imgEditProfile.visibility = View.GONE
            paymentDataGone()
            btnAllocate.isEnabled = false
            btnAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
            updatedataClickEvent()
            getStudentDetailsApi()
            llAllote.visibility = View.VISIBLE
            btnSubmit.text = getString(R.string.update)
        } else {
            llNumber.visibility = View.VISIBLE
            llAllote.visibility = View.GONE
            btnRemoveStudent.visibility = View.GONE
            imgEditProfile.visibility = View.VISIBLE
            if (selectedRoomId != 0)
                getSingleMonthFeeApi()
        }
    }

    /**
     * Shows the payment spinners for an admission and hides the read-only term text. It also
     * disables reallocation and deallocation, since there is no current bed to act on.
     */
    fun paymentDataVisible() {
        spMonthLimit.visibility = View.VISIBLE
        spMonthLimitToPay.visibility = View.VISIBLE
        spPaymentMethod.visibility = View.VISIBLE
        edtTermDuration.visibility = View.GONE
        btnReAllocate.isEnabled = false
        btnDeAllocate.isEnabled = false
        btnReAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
        btnDeAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
    }

    /**
     * Switches to the read-only term text used for existing students and shows the remove button.
     * It leaves the allocation buttons as they are.
     */
    fun paymentDataGone() {
        spMonthLimit.visibility = View.GONE
        spMonthLimitToPay.visibility = View.GONE
        spPaymentMethod.visibility = View.GONE
        txt.visibility = View.GONE
        edtTermDuration.visibility = View.VISIBLE
        btnRemoveStudent.visibility = View.VISIBLE
    }

    /**
     * Binds the toolbar. The back arrow calls finish directly, so it skips the result that
     * onBackPressed sets.
     */
    fun setToolbar() {

        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this@AddStudentActivity)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.addmission)

    }

    /**
     * Reads each extra only when its key is present, so missing keys keep the field defaults. The
     * property id falls back to the stored preference when no PROPERTYID extra is given.
     */
    fun loadBundle() {

        if (intent.hasExtra(PROPERTYID)) {
            selectedPropertyId = intent.getStringExtra(PROPERTYID)!!
        } else {
            selectedPropertyId = pref.propertyId!!
        }

        if (intent.hasExtra(NOTIFICATION_ID)) {
            selectPersonId = intent.getStringExtra(NOTIFICATION_ID)!!
        }

        if (intent.hasExtra(DEALLOCATE_STUDENT)) {
            deAllocateStudent = intent.getIntExtra(DEALLOCATE_STUDENT, 0)
        }

        if (intent.hasExtra(ALLOCATES_SUCCESS)) {
            allocateSuccess = intent.getStringExtra(ALLOCATES_SUCCESS)!!
        }

        if (intent.hasExtra(NEW_USER_DATA)) {
            newUserData = intent.getStringExtra(NEW_USER_DATA)!!
        }

        if (intent.hasExtra(NEW_STUDENT)) {
            newStudent = intent.getStringExtra(NEW_STUDENT)!!
        }

        if (intent.hasExtra(ISOCCUPIED)) {
            isBedOccupied = intent.getStringExtra(ISOCCUPIED)!!
        }

        // Read after NOTIFICATION_ID, so PERSON_ID wins when both extras are present.
        if (intent.hasExtra(PERSON_ID)) {
            selectPersonId = intent.getStringExtra(PERSON_ID)!!
        }

        // Ids arrive as int extras, and names as separate string extras that only fill the text
        // views.
        if (intent.hasExtra(FLOOR_ID)) {
            selectedFloorId = intent.getIntExtra(FLOOR_ID, 0)
        }

        if (intent.hasExtra(FLOOR_NAME)) {
            selectedFloorName = intent.getStringExtra(FLOOR_NAME)!!
        }
        if (intent.hasExtra(ROOM_ID)) {
            selectedRoomId = intent.getIntExtra(ROOM_ID, 0)
        }
        if (intent.hasExtra(ROOM_NAME)) {
            selectedRoomName = intent.getStringExtra(ROOM_NAME)!!
        }
        if (intent.hasExtra(BED_ID)) {
            selectedBedId = intent.getIntExtra(BED_ID, 0)
        }
        if (intent.hasExtra(BED_NAME)) {
            selectedBedName = intent.getStringExtra(BED_NAME)!!
        }

    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.imgMale -> {
                switchTab(1)
            }
            R.id.imgFemale -> {
                switchTab(2)
            }
            R.id.imgHostel -> {
                permissionBlock()
            }
            R.id.imgEditProfile -> {
                permissionBlock()
            }
            // An empty person id always takes the add path, which needs full validation and a bed.
            // A known person under newStudent "2" that is not resolved also adds. Every other
            // known person is updated with the lighter checks, and selectedBedId is not checked
            // for updates.
            R.id.btnSubmit -> {
                if (selectPersonId == "") {

                    if (checkValidationPersonalDetails()) {
                        if (selectedBedId != 0) {
                            addNewStudentApi()
                        } else {
                            Utility.showSnackbar(btnSubmit, getString(R.string.allocate_bed_first), BaseTransientBottomBar.LENGTH_SHORT)
                        }
                    }

                }
                else {
                    if(newStudent == "2") {
                        if(deAllocateStudent != resolved) {
                            if (checkValidationPersonalDetails()) {
                                if (selectedBedId != 0) {
                                    addNewStudentApi()
                                } else {
                                    Utility.showSnackbar(btnSubmit, getString(R.string.allocate_bed_first), BaseTransientBottomBar.LENGTH_SHORT)
                                }
                            }

                        } else {

                            if (checkUpdateValidationPersonalDetails()) {
                                updateStudentApi()
                            }
                        }
                    } else {
                        if (checkUpdateValidationPersonalDetails()) {
                            updateStudentApi()
                        }
                    }
                }
            }
            // Asks for confirmation first. The DELETE action comes back through
            // PositiveButtonClick.
            R.id.btnRemoveStudent -> {
                Utility.showPositiveNegativeDialog(context,context.getString(R.string.remove_student_from_hostel),context.getString(R.string.ok),context.getString(
                    R.string.cancel),
                    SweetAlertDialogAction.DELETE,this)
            }
            // Passes the current floor, room and bed with the person. The reply is matched in
            // onActivityResult by result code 101, not by this request code.
            R.id.btnReAllocate -> {
                val intent = Intent(context, RoomAllotActivity::class.java)
                intent.putExtra(REALLOCATE_BED_ID, 1)
                intent.putExtra(FLOOR_ID, selectedFloorId)
                intent.putExtra(ROOM_ID, selectedRoomId)
                intent.putExtra(BED_ID, selectedBedId)
                intent.putExtra(PERSON_ID, selectPersonId)
                startActivityForResult(intent, 101)
            }
            // Allocation always carries NEW_STUDENT 111. NEW_STUDENT_BED_ALLOTE is "2" only for a
            // resolved newStudent "2", and "1" for the other newStudent cases. No such extra is
            // sent when newStudent is neither.
            R.id.btnAllocate -> {
                val intent = Intent(context, RoomAllotActivity::class.java)
                intent.putExtra(NEW_STUDENT, 111)
                if(newStudent == "2") {
                    intent.putExtra(PERSON_ID, selectPersonId)
                    if (deAllocateStudent == resolved) {
                        intent.putExtra(NEW_STUDENT_BED_ALLOTE, "2")
                    } else {
                        intent.putExtra(NEW_STUDENT_BED_ALLOTE, "1")
                    }
                }else if(newStudent == "1"){
                    intent.putExtra(NEW_STUDENT_BED_ALLOTE, "1")
                }
                startActivityForResult(intent, 101)
            }
            // Confirmation first. The DEALLOCATE action comes back through PositiveButtonClick.
            R.id.btnDeAllocate -> {
                Utility.showPositiveNegativeDialog(context, context.getString(R.string.deallocate_bed), context.getString(R.string.ok), context.getString(
                    R.string.cancel),
                    SweetAlertDialogAction.DEALLOCATE,this)
            }
            // Ends the screen without setting a result, unlike the system back path.
            R.id.image_back -> {
                finish()
            }
            R.id.txtStartDate -> {
                startDatePickerDialog.datePicker
                startDatePickerDialog.show()
            }
            R.id.txtDateOfBirth -> {
                registerDatePickerDialog.show()
            }
            // The student icon selects occupation "2" and the job icon selects "1".
            R.id.imgStudent -> {
                switchJobStatusTab("2")
            }
            R.id.imgJob -> {
                switchJobStatusTab("1")
            }
        }
    }

    /**
     * Only runs for the confirm button. Each request is wrapped so a thrown exception is printed
     * rather than propagated, and the LOGOUT action does nothing here.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == SweetAlertDialogAction.DELETE) {
            try {
                removeStudentFromHostelApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.DEALLOCATE) {
            try {
                deAllocatedBedFromStudentFromHostelApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.LOGOUT) {

        }
    }

    /**
     * Locks the inputs that an update request does not send. It must run after init sets the click
     * listeners, because setOnClickListener makes a view clickable again.
     */
    fun updatedataClickEvent(){
        edtMobileNumber.isEnabled=false
        txtStartDate.isClickable=false
        imgHostel.isClickable=false
        spPaymentMethod.isEnabled=false
        spMonthLimit.isEnabled=false
        spMonthLimitToPay.isEnabled=false
    }

    /**
     * Opens the camera-or-gallery choice only when TedPermission reports all three permissions
     * granted. Denial shows only the library's denied message set here.
     */
    private fun permissionBlock() {
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    showImageSelectionDialog()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

                }
            })
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .check()
    }

    /**
     * A title-less dialog with camera and gallery choices. Each choice dismisses the dialog after
     * starting its activity.
     */
    private fun showImageSelectionDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)
        val tvCamera = dialog.findViewById<TextView>(R.id.tvCamera)
        val tvGallery = dialog.findViewById<TextView>(R.id.tvGallery)

        tvCamera.setOnClickListener {
            openCamera(AppConstants.REQ_CODE_CAMERA)
            dialog.dismiss()
        }

        tvGallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(intent, this.getString(R.string.select_file)),
                AppConstants.REQ_CODE_GALLERY
            )
            dialog.dismiss()
        }
        dialog.show()
        // The width is set after show so the dialog spans the screen width with content-sized
        // height.
        val window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Does nothing when no camera app can handle the intent or the temp file cannot be created.
     * The camera writes its picture to the URI passed as EXTRA_OUTPUT.
     */
    private fun openCamera(requestCode: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context, "com.lordavex.provider", photoFile
                    )
                } else {
                    Uri.fromFile(photoFile)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }

    /**
     * Makes sure the image directory exists, then creates a uniquely named .jpg in it. The path is
     * recorded in cameraFile as a side effect, which the camera result handler depends on.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val path = AppConstants.IMAGE_DIRECTORY
        val direct = File(path)
        if (!direct.exists()) {
            if (!direct.mkdirs()) {
                direct.mkdir()
            }
        }
        // createTempFile adds its own random part between prefix and suffix, so two captures in
        // the same millisecond still get different names.
        val image = File.createTempFile(
            AppConstants.IMAGE_NAME + System.currentTimeMillis(),
            ".jpg",
            direct
        )
        cameraFile = image.absolutePath
        return image
    }

    /**
     * Handles three picture sources when the result is OK, plus result code 101 from
     * RoomAllotActivity whatever the request code.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : $cameraFile")
                    // The camera picture is read back from cameraFile and sent to the cropper with
                    // a square aspect ratio. The crop returns under
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(Uri.fromFile(File(cameraFile)))
                        .setActivityTitle("Crop")
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done")
                        .start(this)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    // A null intent, URI or resolved path throws at !!. The outer catch only
                    // prints it, and selectedFile keeps its earlier value.
                    val selectedImageUri = data!!.data!!
                    selectedFile = Utility.getPath(selectedImageUri, this)!!
                    // A Google Photos content string is decoded straight into imgHostel, skipping
                    // the cropper. selectedFile then points at a saved copy of the picture.
                    if (selectedFile.startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            val inputStream: InputStream? =
                                contentResolver.openInputStream(selectedImageUri)
                            if (inputStream != null) {
                                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                                imgHostel.setImageBitmap(bitmap)
                                selectedFile = Utility.saveImage(bitmap, this)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        // Other gallery images go through the same square crop, and selectedFile
                        // is replaced once the crop returns.
                        CropImage.activity(selectedImageUri)
                            .setActivityTitle("Crop")
                            .setAspectRatio(1, 1)
                            .setCropMenuCropButtonTitle("Done")
                            .start(this)
                    }
                    Log.e("TAG", "File : $selectedFile")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // handle result of CropImageActivity
                val result = CropImage.getActivityResult(data)
                val resultUri = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                selectedFile = Utility.saveImage(bitmap, this@AddStudentActivity)!!
                Log.e("TAG", "File : $selectedFile")
                Glide.with(this@AddStudentActivity).load(selectedFile)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgHostel)
            }
        } else if (resultCode==101){
            // allocation result
            if (data!=null){
                val viewType=data.getStringExtra(AppConstants.ALLOCATES_SUCCESS)
                // "110" reloads the details and flips the bed buttons: Allocate becomes disabled
                // and grey, while reallocate and deallocate become enabled and black.
                if (viewType=="110"){
                    getStudentDetailsApi()
                    llNumber.visibility=View.VISIBLE
                    btnAllocate.isEnabled = false
                    btnAllocate.setTextColor(ContextCompat.getColor(context,R.color.grey))
                    btnReAllocate.setTextColor(ContextCompat.getColor(context,R.color.black))
                    btnDeAllocate.setTextColor(ContextCompat.getColor(context, R.color.black))
                    btnDeAllocate.isClickable=true
                    btnReAllocate.isClickable=true
                    btnDeAllocate.isEnabled=true
                    btnReAllocate.isEnabled=true
                }else if (viewType=="111"){
                    getStudentDetailsApi()
                }else if (viewType=="112"){
                    llNumber.visibility=View.VISIBLE
                    selectedFloorId=data.getIntExtra(AppConstants.FLOOR_ID,0)
                    if (data.hasExtra(AppConstants.FLOOR_NAME)){
                        selectedFloorName=data.getStringExtra(AppConstants.FLOOR_NAME)!!
                        txtFloorId.text=selectedFloorName
                    }
                    selectedRoomId=data.getIntExtra(AppConstants.ROOM_ID,0)
                    if (data.hasExtra(AppConstants.ROOM_NAME)){
                        selectedRoomName=data.getStringExtra(AppConstants.ROOM_NAME)!!
                        txtRoomId.text=selectedRoomName
                    }
                    selectedBedId=data.getIntExtra(AppConstants.BED_ID,0)
                    if (data.hasExtra(AppConstants.BED_NAME)){
                        selectedBedName=data.getStringExtra(AppConstants.BED_NAME)!!
                        txtBedId.text=selectedBedName
                    }
                // Fetches the fee for the room just chosen. saveMonthFee then recomputes the total
                // with the months already selected.
                getSingleMonthFeeApi()
                }
            }
        }
    }

    /**
     * Positions other than 1 and 2 match no branch and leave genderType and both icons unchanged.
     */
    fun switchTab(position: Int) {
        when(position){
            1 -> {
                genderType = AppConstants.MALE
                imgMale.setImageResource(R.drawable.male_selected_icon)
                imgFemale.setImageResource(R.drawable.female_unselected_icon)
            }

            2 -> {
                genderType = AppConstants.FEMALE
                imgMale.setImageResource(R.drawable.male_unselected_icon)
                imgFemale.setImageResource(R.drawable.female_selected_icon)
            }
        }
    }

    /**
     * Besides the icons, it changes the hints of the occupation fields. Values other than "1" and
     * "2" leave everything unchanged.
     */
    fun switchJobStatusTab(position: String) {
        when(position){
            "1" -> {
                jobStatus = AppConstants.JOB_STATUS
                imgJob.setImageResource(R.drawable.job_selected_icon)
                imgStudent.setImageResource(R.drawable.student_unselected_icon)
                edtOccupationTitle.hint = context.resources.getString(R.string.occupation_title)
                edtOccupationAddress.hint = context.resources.getString(R.string.occupation_address)
            }
            "2" -> {
                jobStatus = AppConstants.STUDENT_STATUS
                imgJob.setImageResource(R.drawable.job_unselected_icon)
                imgStudent.setImageResource(R.drawable.student_selected_icon)
                edtOccupationTitle.hint=getString(R.string.school_college_name)
                edtOccupationAddress.hint=getString(R.string.school_college_address)
            }
        }
    }

    /**
     *totalPaidAmont =(selected months * monthFee)
     */
    fun totalPaidAmont() {
        // Example: 3 months at a fee of 4500.75 gives 13502.25, and the field shows "13502"
        // because toInt truncates. With no fee loaded yet the total is 0 and the field shows "0".
        totalAmountToPay = (selectedMonthLimitId * monthFee)
        edtAmountPaid.setText(totalAmountToPay.toInt().toString())
        Log.e("Total Month fees", totalAmountToPay.toString())
    }

    /* Api call to get terms list*/
    private fun apiMonthLimitList() {
        try {
            val apiInterface = com.lordavex.network.ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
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


    /**
     * Set month list
     */
    private fun setMonthLimitListData(list: ArrayList<MonthTimeResponse.Data>) {
        try {
            val monthList = MonthTimeResponse.Data()
            monthList.name = getString(R.string.select_month)
            monthList.id = 0
            list.add(0, monthList)
            this.monthLimitList.addAll(list)
            this.monthSelectedLimitList.addAll(list)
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


    /**
     * Save month fees
     */
    private fun saveMonthFee(data: SingleMonthFeeResponse.Data) {
        this.monthFee = data.monthlyFee!!.toDouble()
        totalPaidAmont()
    }

    /* Api call to add new student*/
    private fun addNewStudentApi() {
        try {
            val apiInterface = com.lordavex.network.ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                // Payment method 3 sends an empty month count. Every other method sends the months
                // value from the months-to-pay spinner.
                var nrMonths =
                    if (selectedPaymentMethod == 3) "" else selectedMonthLimitId.toString()
                val gson = Gson()
                val body = LinkedHashMap<String, RequestBody?>()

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
                // Sends the amount text exactly as shown, so it can carry either the whole-number
                // form or the Double form, depending on what last wrote the field.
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
                // The deposit goes as typed here. updateStudentApi removes commas first.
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

                // okhttp reads the file only when the request body is written, so building this
                // part for an empty path reads nothing. The empty-path case uses the call without
                // the part.
                val file = File(selectedFile)
                val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val filePart = MultipartBody.Part.createFormData(
                    AppConstants.PROFILE_IMAGE,
                    file.name,
                    requestBody
                )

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

    /**
     * Returns the same callback instance the add request uses.
     */
    fun getAddnewStudentApiCallback(): ApiCallback {
        return addnewStudentApiCallback
    }

    /**
     * Sends a plain form map with personal and guardian fields only. No floor, room, bed, payment
     * or image fields are included, so those are not changed through this request.
     */
    private fun updateStudentApi() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                // Example: "5,000" is sent as "5000".
                securityDeposit = edtSecurityDeposite.text.toString().replace(",", "")
                val gson = Gson()
                val requestMap = LinkedHashMap<String, String>()
                requestMap[AppConstants.PERSON_ID] = selectPersonId
                requestMap[AppConstants.FIRST_NAME] = edtFirstName.text.toString()
                requestMap[AppConstants.MIDDLE_NAME] = edtMiddleName.text.toString()
                requestMap[AppConstants.LAST_NAME] = edtLastName.text.toString()
                requestMap[AppConstants.EMAIL] = edtEmail.text.toString()
                requestMap[AppConstants.GENDER] = genderType.toString()
                // The update sends the displayed date-of-birth text, which may be a value
                // formatted by convertOutPassDate.
                requestMap[AppConstants.DOB] = txtDateOfBirth.text.toString()
                requestMap[AppConstants.OCCUPATION_ADDRESS] = edtOccupationAddress.text.toString()
                requestMap[AppConstants.OCCUPATION] = jobStatus.toString()
                requestMap[AppConstants.OCCUPATION_TITLE] = edtOccupationTitle.text.toString()
                requestMap[AppConstants.SECURITY_DEPOSIT] = securityDeposit
                requestMap[AppConstants.GUARDIAN_NAME] = edtGuardianFullName.text.toString()
                requestMap[AppConstants.GUARDIAN_RELATION] = edtRelationWithGuardian.text.toString()
                requestMap[AppConstants.GUARDIAN_CONTECT_NUMBER] = edtGuardianContanctNo.text.toString()
                requestMap[AppConstants.GUARDIAN_CONTECT_EMAIL] = edtGuardianEmail.text.toString()
                requestMap[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.updateStudentApi(requestMap)
                Log.d("REQUEST", gson.toJson(requestMap))
                ApiParser(context).callApiRequest(call, false, updateStudentApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getUpdateStudentApiCallback(): ApiCallback {
        return updateStudentApiCallback
    }

    /**
     * Posts the person and property ids. The reply is parsed into the full details model and fills
     * the form through saveStudentDetails.
     */
    private fun getStudentDetailsApi() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PERSON_ID] = selectPersonId
                map[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.getStudentDetailsApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, getStudentDetailsApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getGetStudentDetailsApiCallback(): ApiCallback {
        return getStudentDetailsApiCallback
    }

    /**
     * Calls the same details endpoint as getStudentDetailsApi but parses the reply into the
     * notification model. That fills only the personal and guardian fields.
     */
    private fun getStudentDetailsNotificationApi() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PERSON_ID] = selectPersonId
                map[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call = apiInterface.getStudentDetailsApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, getStudentDetailsNotificationApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getGetStudentDetailsNotificationApiCallback(): ApiCallback {
        return getStudentDetailsNotificationApiCallback
    }

    /**
     * Fills the personal and guardian fields only. A null dob or occupation throws, the callback
     * prints it, and every later field stays unfilled.
     */
    private fun saveStudentNotificationDetails(response: GetStudentDetailsNotificationResponse.Data?) {
        Glide.with(this@AddStudentActivity)
            .load(response!!.profile_image)
            .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
            .into(imgHostel)

        edtFirstName.setText(response.first_name)
        edtMiddleName.setText(response.middle_name)
        edtLastName.setText(response.last_name)
        dobConverDate = response.dob!!
        txtDateOfBirth.text = Utility.convertOutPassDate(dobConverDate)
        selectedDateOfBirth = txtDateOfBirth.text.toString()
        edtMobileNumber.setText(response.mobile)
        edtEmail.setText(response.email)
        switchTab(response.gender)
        switchJobStatusTab(response.occupation!!)
        // The occupation string must be numeric. The icons come from switchJobStatusTab, and
        // jobStatus then takes the parsed number directly.
        jobStatus = response.occupation.toString().toInt()
        // genderType takes the server value even when switchTab ignored it because it was not 1 or
        // 2.
        genderType = response.gender
        edtOccupationTitle.setText(response.occupation_title)
        edtOccupationAddress.setText(response.occupation_address)
        // A null guardian field is shown as empty text.
        edtGuardianFullName.setText(response.guardian_name ?: "")
        edtRelationWithGuardian.setText(response.guardian_relation ?: "")
        edtGuardianContanctNo.setText(response.guardian_contact_no ?: "")
        edtGuardianEmail.setText(response.guardian_email ?: "")
    }

    /**
     * Fills the whole form for an existing student, including payment summary and dates. The bed
     * location is overwritten too unless newUserData is "1".
     */
    private fun saveStudentDetails(data: GetStudentDetailsResponse.Data?) {

        Glide.with(this).load(data!!.profile_image)
            .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
            .into(imgHostel)

        edtFirstName.setText(data.first_name)
        edtMiddleName.setText(data.middle_name)
        edtLastName.setText(data.last_name)
        edtMobileNumber.setText(data.mobile)
        edtEmail.setText(data.email)
        edtOccupationTitle.setText(data.occupation_title)
        edtOccupationAddress.setText(data.occupation_address)
        edtTermDuration.setText(data.termname)
        edtGuardianFullName.setText((data.guardian_name).toString())
        edtRelationWithGuardian.setText(data.guardian_relation.toString())
        edtGuardianContanctNo.setText((data.guardian_contact_no).toString())
        edtGuardianEmail.setText((data.guardian_email).toString())


        // A paid amount of 0 hides the amount row. Any other value is shown through
        // Utility.decimalFormate.
        if (data.paid_amount != 0) {
            llAmountPaid.visibility = View.VISIBLE
            txtAmount.visibility = View.VISIBLE
            edtAmountPaid.setText(Utility.decimalFormate((data.paid_amount).toString()))
        } else {
            llAmountPaid.visibility = View.GONE
            txtAmount.visibility = View.GONE
        }

        // Example: 3 months paid shows "3" followed by the months label. Zero hides both the label
        // and the value.
        if (data.no_of_months_paid != 0) {
            txtMonthToPay.visibility = View.VISIBLE
            edtMonthLimitToPay.visibility = View.VISIBLE
            edtMonthLimitToPay.text = (data.no_of_months_paid).toString() + " " + getString(R.string.months)
        } else {
            txtMonthToPay.visibility = View.GONE
            edtMonthLimitToPay.visibility = View.GONE
        }
        // The deposit string is parsed through Double first, so "2500.00" counts as 2500 and
        // "0.00" leaves the field untouched.
        if (data.security_deposit!!.toDouble().toInt() != 0) {
            edtSecurityDeposite.setText(Utility.decimalFormate((data.security_deposit).toString()))
        }

        // An empty dob keeps whatever date text is already on screen.
        dobConverDate = data.dob!!
        if (!data.dob.equals("")) {
            txtDateOfBirth.text = Utility.convertOutPassDate(dobConverDate)
        }
        switchTab(data.gender)
        switchJobStatusTab(data.occupation!!)
        // The check-in value uses Utility.convertDate, a different formatter from the one used for
        // dates of birth.
        txtStartDate.text = Utility.convertDate(data.checkin!!)

        // When the ids are taken from the response, later deallocate and reallocate requests use
        // this bed location.
        if (!newUserData.equals("1")) {
            txtFloorId.text = data.floor_name
            txtRoomId.text = data.room_name
            txtBedId.text = data.bed_name
            // Ids come back as decimal strings, e.g. "12.0"
            selectedFloorId = data.floor_id!!.toDouble().toInt()
            selectedRoomId = data.room_id!!.toDouble().toInt()
            selectedBedId = data.bed_id!!.toDouble().toInt()

        }
    }

    /**
     * Sends the person and property ids. On success the callback passes index 3, so the caller
     * gets a result.
     */
    private fun removeStudentFromHostelApi() {

        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param = HashMap<String, String>()
                param[AppConstants.PERSON_ID] = selectPersonId
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call: Call<Any> = apiInterface.removeStudentFromHostelApi(param)
                Log.d("REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    removeStudentFromHostelApiCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the currently held floor, room and bed ids. These come from the launch extras, an
     * allocation result or a details response, whichever wrote last.
     */
    private fun deAllocatedBedFromStudentFromHostelApi() {

        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param = HashMap<String, String>()
                param[AppConstants.FLOOR_ID_1] = selectedFloorId.toString()
                param[AppConstants.ROOM_ID_1] = selectedRoomId.toString()
                param[AppConstants.BED_ID_1] = selectedBedId.toString()
                param[AppConstants.PERSON_ID] = selectPersonId
                param[AppConstants.PROPERTY_ID] = selectedPropertyId
                val call: Call<Any> = apiInterface.deAllocateBedToStudentFromHostelApi(param)
                Log.d("REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    deAllocateBedStudentFromHostelApiCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Indexes 1 to 3 set a result carrying the floor and room with FLOOR_ID_1 "1". Other indexes,
     * such as 4 from deallocation, only show the dialog. setResult alone does not close the
     * screen.
     */
    fun showUpdateStudentSuccessDialog(index: Int, title: String) {
        if (index == 1 || index == 2 || index == 3) {
            val openIntent = Intent()

            openIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
            openIntent.putExtra(AppConstants.ROOM_ID, selectedRoomId)
            openIntent.putExtra(AppConstants.FLOOR_ID_1, "1")
            setResult(101, openIntent)
        }

        Utility.successDialog(context, title)
    }

    /**
     * The when stops at the first failing check, so exactly one snackbar shows and the order of
     * the branches decides which message wins. Passing -1 equals Snackbar LENGTH_SHORT.
     */
    private fun checkValidationPersonalDetails(): Boolean {
        var validFlag = true
        var firstName = edtFirstName.text.toString()
        var mobileNumber = edtMobileNumber.text.toString()
        var email = edtEmail.text.toString()
        var guardianEmail = edtGuardianEmail.text.toString()
        var occupationTitle = edtOccupationTitle.text.toString()

        var startDate = txtStartDate.text.toString()
        var securityDeposite = edtSecurityDeposite.text.toString()
        when {
            firstName.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.snackbar_error_firstname), -1
                )
            }

            mobileNumber.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_mobile_empty), -1)
            }

            // Only a minimum length of 10 is enforced, so longer numbers pass.
            mobileNumber.length < 10 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_mobile_length_invalid), -1)
            }

            email.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_empty_email), -1)
            }

            !Utility.isValidEmail(email) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_invalid_email), -1)
            }

            occupationTitle.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.snackbar_empty_occupation_title), -1
                )
            }

            // A guardian email is optional. It is checked only when something was typed.
            guardianEmail.length != 0 && !Utility.isValidEmail(guardianEmail) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_invalid_guardian_email), -1)
            }
            // The start date counts as missing only while the text still equals the select_date
            // string.
            startDate == (resources.getString(R.string.select_date)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.error_start_date), -1)
            }
            (spMonthLimit.selectedItem == null || spMonthLimit.selectedItem.toString().trim()
                    == resources.getString(R.string.select_month)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.stay_duration), -1)
            }
            (spPaymentMethod.selectedItem.toString().trim()
                    == resources.getString(R.string.select_payment_method)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.payment_method), -1)
            }
            // An empty deposit passes, and a typed value that parses to 0 is rejected.
            securityDeposite.length != 0 && securityDeposite.toInt() == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.error_valid_security_amount), -1
                )
            }
            // Months-to-pay is required unless payment method 3 is chosen, because that method
            // sends no month count.
            selectedPaymentMethod != 3 && (spMonthLimitToPay.selectedItem == null || spMonthLimitToPay.selectedItem.toString()
                .trim() == resources.getString(R.string.select_month)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.payment_method), -1)
            }
        }
        return validFlag
    }

    /**
     * Applies the same personal checks as the add validation but skips the start date, term,
     * payment and months checks, which the update request does not send.
     */
    private fun checkUpdateValidationPersonalDetails(): Boolean {
        var validFlag = true
        var firstName = edtFirstName.text.toString()
        var mobileNumber = edtMobileNumber.text.toString()
        var email = edtEmail.text.toString()
        var occupationTitle = edtOccupationTitle.text.toString()
        var guardianEmail = edtGuardianEmail.text.toString()
        var securityDeposite = edtSecurityDeposite.text.toString()
        when {
            firstName.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.snackbar_error_firstname), -1
                )
            }

            mobileNumber.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_mobile_empty), -1)
            }

            mobileNumber.length < 10 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_mobile_length_invalid), -1)
            }

            email.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_empty_email), -1)
            }

            !Utility.isValidEmail(email) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_invalid_email), -1)
            }

            occupationTitle.length == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.snackbar_empty_occupation_title), -1
                )
            }

            guardianEmail.length != 0 && !Utility.isValidEmail(guardianEmail) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_invalid_guardian_email), -1)
            }
            // Commas are removed before the zero check, so "1,500" passes as 1500.
            securityDeposite.length != 0 && edtSecurityDeposite.text.toString()
                .replace(",", "").toInt() == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.error_valid_security_amount), -1
                )
            }
        }
        return validFlag
    }

    /**
     * Always reports result 101 with FLOOR_ID_1 "2", which lets the caller tell this exit apart
     * from the "1" written after a successful change.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
        returnIntent.putExtra(AppConstants.FLOOR_ID_1, "2")
        setResult(101, returnIntent)
        finish()
    }

    /**
     * Cancel needs no action for any confirmation shown by this screen.
     */
    override fun NegativeButtonClick(action: String) {
    }
}
