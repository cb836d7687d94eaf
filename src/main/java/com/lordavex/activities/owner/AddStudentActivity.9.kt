package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.GetStudentDetailsResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import java.util.HashMap
import retrofit2.Call

class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context
    lateinit var llAmountPaid: LinearLayout
    lateinit var txtAmount: TextView
    lateinit var txtMonthToPay: TextView
    lateinit var txtDateOfBirth: TextView
    lateinit var txtStartDate: TextView
    lateinit var txtFloorId: TextView
    lateinit var txtRoomId: TextView
    lateinit var txtBedId: TextView
    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtAmountPaid: EditText
    lateinit var edtEmail: EditText
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtMonthLimitToPay: TextView
    lateinit var edtTermDuration: TextView
    lateinit var edtSecurityDeposite: EditText
    lateinit var imgHostel: ImageView
    private var selectPersonId = ""
    private var selectedPropertyId = ""
    private var newUserData = ""
    private var dobConverDate = ""
    private var selectedFloorId = 0
    private var selectedRoomId = 0
    private var selectedBedId = 0

    private fun saveStudentDetails(data: GetStudentDetailsResponse.Data?) {

        // data must not be null here, because the !! throws before any field is filled. The
        // placeholder icon shows while the image loads and stays if the load fails.
        Glide.with(this as FragmentActivity).load(data!!.profile_image)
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


        // With a zero paid amount, the whole amount row is hidden instead of showing "0".
        if (data.paid_amount != 0) {
            llAmountPaid.visibility = View.VISIBLE
            txtAmount.visibility = View.VISIBLE
            edtAmountPaid.setText(Utility.decimalFormate((data.paid_amount).toString()))
        } else {
            llAmountPaid.visibility = View.GONE
            txtAmount.visibility = View.GONE
        }

        if (data.no_of_months_paid != 0) {
            txtMonthToPay.visibility = View.VISIBLE
            edtMonthLimitToPay.visibility = View.VISIBLE
            edtMonthLimitToPay.text = (data.no_of_months_paid).toString() + " " + getString(R.string.months)
        } else {
            txtMonthToPay.visibility = View.GONE
            edtMonthLimitToPay.visibility = View.GONE
        }
        // With a zero deposit the field is not written, so it keeps whatever text it already had.
        if (data.security_deposit!!.toInt() != 0) {
            edtSecurityDeposite.setText(Utility.decimalFormate((data.security_deposit).toString()))
        }

        // This is stored even when empty. With an empty dob, txtDateOfBirth keeps its earlier
        // text.
        dobConverDate = data.dob!!
        if (!data.dob.equals("")) {
            txtDateOfBirth.text = Utility.convertOutPassDate(dobConverDate)
        }
        switchTab(data.gender)
        switchJobStatusTab(data.occupation!!)
        txtStartDate.text = Utility.convertDate(data.checkin!!)

        // When newUserData is "1", the floor, room and bed labels are left alone, and the selected
        // ids keep their earlier values (0 unless set elsewhere).
        if (!newUserData.equals("1")) {
            txtFloorId.text = data.floor_name
            txtRoomId.text = data.room_name
            txtBedId.text = data.bed_name
            // Ids come back as decimal strings, e.g. "12.0"
            selectedFloorId = data.floor_id!!.toDouble().toInt()
            // toInt() truncates toward zero, so "3.9" would become 3.
            selectedRoomId = data.room_id!!.toDouble().toInt()
            selectedBedId = data.bed_id!!.toDouble().toInt()

        }
    }

    private fun removeStudentFromHostelApi() {

        try {
            val apiInterface = ApiInterface.create(context)
            // If create() returns null, no request is sent and no callback ever runs.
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

    private fun deAllocatedBedFromStudentFromHostelApi() {

        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val param = HashMap<String, String>()
                // The ids go out as whole-number strings, for example 12 becomes "12". They are
                // "0" if saveStudentDetails never set them.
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

    fun showUpdateStudentSuccessDialog(index: Int, title: String) {
        // Only indexes 1 to 3 set a result for the caller. Any other index just shows the dialog.
        if (index == 1 || index == 2 || index == 3) {
            val openIntent = Intent()

            openIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
            openIntent.putExtra(AppConstants.ROOM_ID, selectedRoomId)
            // FLOOR_ID_1 carries the fixed string "1" here, not a floor id as it does in the
            // de-allocation request.
            openIntent.putExtra(AppConstants.FLOOR_ID_1, "1")
            setResult(101, openIntent)
        }

        // The success dialog is shown for every index, whether or not a result was set.
        Utility.successDialog(context, title)
    }

}
