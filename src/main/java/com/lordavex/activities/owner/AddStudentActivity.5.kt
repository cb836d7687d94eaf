package com.lordavex.activities.owner

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.lordavex.R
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
import com.lordavex.classes.SweetAlertDialogListener

/**
 * The lateinit views, pref and context must be assigned before any method here touches them, or
 * access throws UninitializedPropertyAccessException.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {

    lateinit var pref: PreferenceHelper
    lateinit var context: Context

    private var deAllocateStudent = 0
    private var selectedFloorId = 0
    private var selectedRoomId = 0
    private var selectedBedId = 0
    lateinit var spMonthLimit: Spinner
    lateinit var spMonthLimitToPay: Spinner
    lateinit var spPaymentMethod: Spinner
    lateinit var registerDatePickerDialog: DatePickerDialog
    lateinit var startDatePickerDialog: DatePickerDialog
    lateinit var btnSubmit: Button
    lateinit var btnRemoveStudent: Button
    private var selectedFloorName = ""
    private var selectedRoomName = ""
    private var selectedBedName = ""
    private var isBedOccupied = ""
    private var selectPersonId = ""
    private var selectedPropertyId = ""
    lateinit var txt: TextView
    lateinit var edtTermDuration: TextView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    private var newStudent = ""
    private var newUserData = ""
    private var allocateSuccess = ""
    lateinit var btnDeAllocate: TextView
    lateinit var btnReAllocate: TextView
    lateinit var image_back: ImageView

    fun paymentDataVisible() {
        spMonthLimit.visibility = View.VISIBLE
        spMonthLimitToPay.visibility = View.VISIBLE
        spPaymentMethod.visibility = View.VISIBLE
        edtTermDuration.visibility = View.GONE
        // Reallocate and deallocate are disabled and greyed while the payment fields show.
        // paymentDataGone does not re-enable them.
        btnReAllocate.isEnabled = false
        btnDeAllocate.isEnabled = false
        btnReAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
        btnDeAllocate.setTextColor(ContextCompat.getColor(context, R.color.grey))
    }

    fun paymentDataGone() {
        spMonthLimit.visibility = View.GONE
        spMonthLimitToPay.visibility = View.GONE
        spPaymentMethod.visibility = View.GONE
        txt.visibility = View.GONE
        edtTermDuration.visibility = View.VISIBLE
        btnRemoveStudent.visibility = View.VISIBLE
    }

    fun setToolbar() {

        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        // Back is handled in onClick, where image_back finishes the activity. The second back
        // image is hidden.
        image_back.setOnClickListener(this@AddStudentActivity)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.addmission)

    }

    fun loadBundle() {

        if (intent.hasExtra(PROPERTYID)) {
            // getStringExtra can return null even when the key exists (for example, a non-String
            // value), and !! then throws.
            selectedPropertyId = intent.getStringExtra(PROPERTYID)!!
        } else {
            // Without a PROPERTYID extra this falls back to the stored property, so pref must be
            // assigned before loadBundle runs. The !! throws if that value is null too.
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

        if (intent.hasExtra(PERSON_ID)) {
            // Read after NOTIFICATION_ID, so when both extras are present PERSON_ID wins and
            // overwrites selectPersonId.
            selectPersonId = intent.getStringExtra(PERSON_ID)!!
        }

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
            R.id.btnSubmit -> {
                // An empty selectPersonId means no student is loaded, so submit always creates a
                // new student, and only once a bed has been chosen.
                if (selectPersonId == "") {

                    if (checkValidationPersonalDetails()) {
                        // Int extras default to 0, so a bed id of 0 is taken to mean no bed has
                        // been allocated yet.
                        if (selectedBedId != 0) {
                            addNewStudentApi()
                        } else {
                            Utility.showSnackbar(btnSubmit, getString(R.string.allocate_bed_first), BaseTransientBottomBar.LENGTH_SHORT)
                        }
                    }

                }
                else {
                    // A newStudent of "2" still creates a student unless deAllocateStudent equals
                    // resolved. In that case, and for any other newStudent value, the existing
                    // person is updated instead.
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
            R.id.btnRemoveStudent -> {
                // Removal happens only after the user confirms. PositiveButtonClick receives
                // SweetAlertDialogAction.DELETE.
                Utility.showPositiveNegativeDialog(context,context.getString(R.string.remove_student_from_hostel),context.getString(R.string.ok),context.getString(
                    R.string.cancel),
                    SweetAlertDialogAction.DELETE,this)
            }
            R.id.btnReAllocate -> {
                val intent = Intent(context, RoomAllotActivity::class.java)
                intent.putExtra(REALLOCATE_BED_ID, 1)
                intent.putExtra(FLOOR_ID, selectedFloorId)
                intent.putExtra(ROOM_ID, selectedRoomId)
                intent.putExtra(BED_ID, selectedBedId)
                intent.putExtra(PERSON_ID, selectPersonId)
                // Reallocate and allocate both start RoomAllotActivity with request code 101, so
                // the code alone does not tell their results apart.
                startActivityForResult(intent, 101)
            }
            R.id.btnAllocate -> {
                val intent = Intent(context, RoomAllotActivity::class.java)
                intent.putExtra(NEW_STUDENT, 111)
                if(newStudent == "2") {
                    intent.putExtra(PERSON_ID, selectPersonId)
                    // NEW_STUDENT_BED_ALLOTE is "2" only for newStudent "2" with deAllocateStudent
                    // equal to resolved. If newStudent is neither "1" nor "2", no
                    // NEW_STUDENT_BED_ALLOTE extra is sent.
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
            R.id.btnDeAllocate -> {
                // Deallocation likewise waits for confirmation, arriving as
                // SweetAlertDialogAction.DEALLOCATE.
                Utility.showPositiveNegativeDialog(context, context.getString(R.string.deallocate_bed), context.getString(R.string.ok), context.getString(
                    R.string.cancel),
                    SweetAlertDialogAction.DEALLOCATE,this)
            }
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
            R.id.imgStudent -> {
                switchJobStatusTab("2")
            }
            R.id.imgJob -> {
                switchJobStatusTab("1")
            }
        }
    }

    override fun PositiveButtonClick(action: String) {
        if (action == SweetAlertDialogAction.DELETE) {
            // Exceptions from the API call are caught and printed, so confirming the dialog cannot
            // crash the screen.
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
}
