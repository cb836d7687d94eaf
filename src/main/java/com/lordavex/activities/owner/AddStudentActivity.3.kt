package com.lordavex.activities.owner

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.model.response.MonthTimeResponse

/**
 * The activity itself is the click listener and the dialog listener, so those callbacks all land
 * in this class.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    lateinit var btnAllocate: TextView
    lateinit var btnReAllocate: TextView
    lateinit var btnDeAllocate: TextView
    lateinit var btnSubmit: Button
    lateinit var btnRemoveStudent: Button
    var deAllocateStudent = 0
    var selectedStartDate = ""
    var selectedEndDate = ""
    var genderType = 0
    var jobStatus = 0
    var roomStatus = ""
    var selectedPaymentMethod = 0
    var selectedFile = ""
    var selectedDateOfBirth = ""
    var securityDeposit = ""
    var totalAmountToPay = 0.0
    var selectedBedId = 0
    var selectedBedName = ""
    var selectedRoomId = 0
    var selectedFloorId = 0
    var selectedMonthLimitId = 0
    var selectedFloorName = ""
    var selectedRoomName = ""
    var isBedOccupied = ""
    var selectPersonId = ""
    var selectedPropertyId = ""

    var newStudent = ""
    var newUserData = ""
    var dobConverDate = ""
    var allocateSuccess = ""
    var monthFee = 0.0

    lateinit var edtGuardianFullName: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    lateinit var spPaymentMethod: Spinner
    lateinit var spMonthLimit: Spinner
    lateinit var spMonthLimitToPay: Spinner

    lateinit var registerDatePickerDialog: DatePickerDialog
    lateinit var startDatePickerDialog: DatePickerDialog
    /**
     * These lists are lateinit too, so they must be assigned before any spinner or loop reads
     * them.
     */
    lateinit var monthLimitList: ArrayList<MonthTimeResponse.Data>
    lateinit var monthSelectedLimitList: ArrayList<MonthTimeResponse.Data>
    lateinit var paymentMethodList: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated first so that any view lookups made later in onCreate can find
        // their views.
        setContentView(R.layout.activity_add_student)
        // context must be set before PreferenceHelper is built from it.
        context = this
        pref = PreferenceHelper(context)

        setToolbar()
        loadBundle()
        init()

        // The screen opens on tab 1 with job status "1". The job status is passed as a String,
        // while the tab is an Int.
        switchTab(1)
        switchJobStatusTab("1")

    }

}
