package com.lordavex.activities.owner

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener

/**
 * Screen for entering a student's details; it also acts as a click listener and a SweetAlert
 * dialog listener.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    /**
     * Sent back to the caller on back press; stays 0 unless it is set elsewhere.
     */
    private var selectedFloorId: Int = 0
    private var selectedPaymentMethod = 0

    lateinit var txtStartDate: TextView
    lateinit var spMonthLimit: Spinner
    lateinit var spPaymentMethod: Spinner
    lateinit var spMonthLimitToPay: Spinner
    lateinit var btnSubmit: Button
    lateinit var edtFirstName: EditText
    lateinit var edtEmail: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtOccupationTitle: EditText
    lateinit var edtSecurityDeposite: EditText
    /**
     * Validates the full form for adding a student. Only the first failing branch of the when
     * runs, so one snackbar is shown per submit and the order of checks decides which message the
     * user sees.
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

            // Empty is tested before the length check so an empty field gets its own message
            // rather than the "too short" one.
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

            // Guardian email is optional and is only checked for format when something was
            // entered.
            guardianEmail.length != 0 && !Utility.isValidEmail(guardianEmail) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.snackbar_invalid_guardian_email), -1)
            }
            // Until a date is picked the text view still holds the placeholder string, so matching
            // it means no date was chosen.
            startDate == (resources.getString(R.string.select_date)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.error_start_date), -1)
            }
            (spMonthLimit.selectedItem.toString().trim()
                    == resources.getString(R.string.select_month)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.stay_duration), -1)
            }
            (spPaymentMethod.selectedItem.toString().trim()
                    == resources.getString(R.string.select_payment_method)) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.payment_method), -1)
            }
            // The deposit is optional, but if given it must not be zero.
            securityDeposite.length != 0 && securityDeposite.toInt() == 0 -> {
                validFlag = false;
                Utility.showSnackbar(
                    btnSubmit,
                    getString(R.string.error_valid_security_amount), -1
                )
            }
            // The month-to-pay spinner is required for every payment method except 3, and reuses
            // the payment method message.
            selectedPaymentMethod != 3 && spMonthLimitToPay.selectedItem.toString()
                .trim() == resources.getString(R.string.select_month) -> {
                validFlag = false;
                Utility.showSnackbar(btnSubmit, getString(R.string.payment_method), -1)
            }
        }
        return validFlag
    }

    /**
     * Same rules as the add check, minus the start date, stay duration, payment method and
     * month-to-pay checks.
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
            // Commas are stripped before parsing, so "1,000" is read as 1000.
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
     * super is not called; the result is set with code 101 before finish(), so the caller must
     * match that code to read the floor id.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
        returnIntent.putExtra(AppConstants.FLOOR_ID_1, "2")
        setResult(101, returnIntent)
        finish()
    }

    override fun NegativeButtonClick(action: String) {
    }

}
