package com.lordavex.activities.owner

import android.app.DatePickerDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.adapter.MonthSelectedSpinnerAdapter
import com.lordavex.adapter.PaymentMethodSpinnerAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.model.response.MonthTimeResponse
import java.util.Calendar
import java.util.Locale

/**
 * Screen for adding or updating a student on a bed. The activity is its own click listener and
 * dialog listener, so every view wired in init() is handled in this class.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context


    lateinit var imgHostel: ImageView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var imgJob: ImageView
    lateinit var imgStudent: ImageView
    lateinit var imgEditProfile: ImageView

    lateinit var edtFirstName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtEmail: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtAddress: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var edtAmountPaid: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtSecurityDeposite: EditText

    lateinit var llNumber: LinearLayout
    lateinit var llAmountPaid: LinearLayout
    lateinit var llStatus: LinearLayout
    lateinit var llgender: LinearLayout
    lateinit var llAllote: LinearLayout

    lateinit var paymentMethodList: ArrayList<String>
    lateinit var monthLimitList: ArrayList<MonthTimeResponse.Data>
    lateinit var monthSelectedLimitList: ArrayList<MonthTimeResponse.Data>

    lateinit var btnAllocate: TextView
    lateinit var btnDeAllocate: TextView
    lateinit var btnReAllocate: TextView
    lateinit var edtTermDuration: TextView
    lateinit var edtMonthLimitToPay: TextView
    lateinit var txtDateOfBirth: TextView
    lateinit var txtStartDate: TextView
    lateinit var spPaymentMethod: Spinner
    lateinit var spMonthLimit: Spinner
    lateinit var spMonthLimitToPay: Spinner

    lateinit var txtBedId: TextView
    lateinit var txtFloorId: TextView
    lateinit var txtRoomId: TextView
    lateinit var txt: TextView
    lateinit var txtMonthToPay: TextView
    lateinit var txtAmount: TextView

    lateinit var btnSubmit: Button
    lateinit var btnRemoveStudent: Button

    /**
     * Compared with AppConstants.resolved when newStudent is "2", to choose between update mode
     * and the notification flow.
     */
    private var deAllocateStudent: Int = 0

    lateinit var registerDatePickerDialog: DatePickerDialog

    private lateinit var dobregisterStart: Calendar

    /**
     * Zero means no room is selected. It blocks the single-month-fee load and the amount
     * recalculation.
     */
    var selectedRoomId: Int = 0
    private var selectedBedName = ""
    private var selectedFloorName = ""
    private var selectedRoomName = ""

    /**
     * Checked with string equality against "1". Any other value counts as not occupied.
     */
    var isBedOccupied = ""
    private var newStudent = ""
    private var allocateSuccess = ""

    lateinit var startDatePickerDialog: DatePickerDialog

    private lateinit var startregister: Calendar

    // Finds the views, fills the spinners, attaches click and selection listeners,
    // and chooses which sections are visible for the student's state.
    fun init() {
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
        // getTotalAmountToPay().
        edtAmountPaid.isEnabled = false
        edtTermDuration = findViewById(R.id.edtTermDuration)
        edtMonthLimitToPay = findViewById(R.id.edtMonthLimitToPay)

        spPaymentMethod = findViewById(R.id.spPaymentMethod)
        spMonthLimit = findViewById(R.id.spMonthLimit)
        spMonthLimitToPay = findViewById(R.id.spMonthLimitToPay)


        // The order matters. Index 0 is the prompt, and the selection listener treats positions 1,
        // 2 and 3 as cash, online and pay from app.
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
        apiMonthLimitList()

        dobregisterStart = Calendar.getInstance(Locale.US)
        // context must be assigned before init() runs. Otherwise reading the lateinit property
        // throws UninitializedPropertyAccessException.
        registerDatePickerDialog = DatePickerDialog(
                context,
                registerDatePickerListenerDialog,
                dobregisterStart.get(Calendar.YEAR),
                dobregisterStart.get(Calendar.MONTH),
                dobregisterStart.get(Calendar.DAY_OF_MONTH)
        )

        // A date of birth cannot be later than now. The start-date picker below has no such limit.
        registerDatePickerDialog!!.datePicker.maxDate = System.currentTimeMillis()

        startregister = Calendar.getInstance(Locale.US)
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

        // These show whatever room, floor and bed names were assigned before init().
        txtRoomId.text = selectedRoomName
        txtFloorId.text = selectedFloorName
        txtBedId.text = selectedBedName

        val paymentAdapter = PaymentMethodSpinnerAdapter(context, paymentMethodList)
        spPaymentMethod.adapter = paymentAdapter
        spPaymentMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, positionIndex: Int, id: Long) {
                if(paymentMethodList.size > 0) {
                    val selection = paymentMethodList[positionIndex]
                    // Cash and online show the month and amount fields and fill the amount.
                    // Pay-from-app hides them and clears it. Position 0 changes nothing, and the
                    // previously selected method is kept.
                    if(positionIndex == 1){
                        setSelectedPaymentMethod(1)
                        txtMonthToPay.visibility = View.VISIBLE
                        txtAmount.visibility = View.VISIBLE
                        spMonthLimitToPay.visibility = View.VISIBLE
                        llAmountPaid.visibility = View.VISIBLE
                        edtAmountPaid.setText(getTotalAmountToPay().toString())
                        Log.e("First",edtAmountPaid.text.toString())
                    } else if(positionIndex == 2){
                        setSelectedPaymentMethod(2)
                        txtMonthToPay.visibility = View.VISIBLE
                        txtAmount.visibility = View.VISIBLE
                        spMonthLimitToPay.visibility = View.VISIBLE
                        llAmountPaid.visibility = View.VISIBLE
                        edtAmountPaid.setText(getTotalAmountToPay().toString())
                        Log.e("Second",edtAmountPaid.text.toString())
                    } else if(positionIndex == 3){
                        setSelectedPaymentMethod(3)
                        txtMonthToPay.visibility = View.GONE
                        txtAmount.visibility = View.GONE
                        spMonthLimitToPay.visibility = View.GONE
                        llAmountPaid.visibility = View.GONE
                        edtAmountPaid.setText("")
                        Log.e("Third",edtAmountPaid.text.toString())
                    }
                    Log.e("Payment Mode",getSelectedPaymentMethod().toString())

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        spMonthLimit.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, positionIndex: Int, id: Long) {
                if (monthLimitList.size > 0) {
                    // positionIndex indexes monthLimitList directly, so spMonthLimit's items must
                    // be in the same order as that list.
                    val selectedData = monthLimitList[positionIndex].id
                    setFirstMonthId(monthLimitList[positionIndex].months)
                    // For an occupied bed the months-to-pay spinner is left untouched.
                    if (!isBedOccupied.equals("1")) {
                        spMonthLimitToPay.setSelection(0)
                        // Choosing position 0 keeps the previous monthSelectedLimitList and
                        // adapter.
                        if (positionIndex != 0) {
                            // Offer every month limit up to and including the chosen one
                            monthSelectedLimitList.clear()
                            // Entries are matched by id, not position. With four entries and
                            // position 2 chosen, the list becomes the first three. If an earlier
                            // entry shares the id, the list stops there.
                            for (i in monthLimitList.indices) {
                                if (monthLimitList[i].id == selectedData) {
                                    monthSelectedLimitList.add(monthLimitList[i])
                                    break
                                }
                                monthSelectedLimitList.add(monthLimitList[i])
                            }
                            // A new adapter replaces the old one each time, so the spinner always
                            // reflects the cleared and rebuilt list.
                            val selectedSpinnerAdapter = MonthSelectedSpinnerAdapter(context, monthSelectedLimitList)
                            spMonthLimitToPay.adapter = selectedSpinnerAdapter
                        }
                    }
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        spMonthLimitToPay.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (monthSelectedLimitList.size > 0) {
                    // position indexes monthSelectedLimitList, and the entry's months value is
                    // stored, not its id.
                    setSelectedMonthLimitId(monthSelectedLimitList[position].months)
                    // No total is computed until a room has been selected.
                    if (selectedRoomId != 0) {
                        totalPaidAmont()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Only the exact string "110" disables Allocate. The other branches just grey its text.
        if (allocateSuccess.equals("110")) {
            btnAllocate.isEnabled = false
            btnAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
        }

        // newStudent is checked before isBedOccupied, so the occupied-bed branch runs only when
        // newStudent is neither "1" nor "2".
        if (newStudent.equals("2")) {
            llNumber.visibility = View.GONE
            imgEditProfile.visibility = View.VISIBLE
            // Resolved means update mode, with stored details loaded and payment hidden. Anything
            // else loads the notification details and shows payment fields for saving.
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
            llAllote.visibility = View.VISIBLE
            // In both "2" flows Re-allocate and De-allocate are disabled as well as greyed.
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

}
