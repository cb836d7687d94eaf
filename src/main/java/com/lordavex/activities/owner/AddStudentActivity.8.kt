package com.lordavex.activities.owner

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.GetStudentDetailsNotificationResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import java.util.HashMap
import java.util.LinkedHashMap

// This file shows part 8 of the AddStudentActivity class. It holds the API request builders
// for updating and fetching a student, and the code that fills the form from student details.
// Members used here but declared in other parts:
//   private val addnewStudentApiCallback: ApiCallback
//   private val updateStudentApiCallback: ApiCallback
//   private val getStudentDetailsApiCallback: ApiCallback
//   private val getStudentDetailsNotificationApiCallback: ApiCallback
//   fun switchTab(position: Int)
//   fun switchJobStatusTab(position: String)
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context

    private var selectedDateOfBirth: String = ""
    private var genderType: Int = 0
    private var jobStatus: Int = 0
    private var securityDeposit: String = ""
    private var selectPersonId: String = ""
    private var selectedPropertyId: String = ""
    private var dobConverDate: String = ""

    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtEmail: EditText
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var edtSecurityDeposite: EditText

    lateinit var imgHostel: ImageView

    lateinit var txtDateOfBirth: TextView

    fun getAddnewStudentApiCallback(): ApiCallback {
        return addnewStudentApiCallback
    }

    private fun updateStudentApi() {
        // Any exception while reading the form or issuing the call is only printed, not reported
        // to the user.
        try {
            val apiInterface = ApiInterface.create(context)
            // When create returns null, nothing is sent and no callback runs.
            if (apiInterface != null) {
                // Thousands separators are stripped before sending, so "12,500" goes out as
                // "12500". The cleaned value is also kept in securityDeposit.
                securityDeposit = edtSecurityDeposite.text.toString().replace(",", "")
                val gson = Gson()
                // LinkedHashMap keeps insertion order, so the logged JSON lists the keys in the
                // order they are put below.
                val requestMap = LinkedHashMap<String, String>()
                requestMap[AppConstants.PERSON_ID] = selectPersonId
                requestMap[AppConstants.FIRST_NAME] = edtFirstName.text.toString()
                requestMap[AppConstants.MIDDLE_NAME] = edtMiddleName.text.toString()
                requestMap[AppConstants.LAST_NAME] = edtLastName.text.toString()
                requestMap[AppConstants.EMAIL] = edtEmail.text.toString()
                requestMap[AppConstants.GENDER] = genderType.toString()
                // This sends the displayed text. After saveStudentNotificationDetails fills the
                // form, that is the output of convertOutPassDate, not the raw response.dob held in
                // dobConverDate.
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

    private fun getStudentDetailsNotificationApi() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PERSON_ID] = selectPersonId
                map[AppConstants.PROPERTY_ID] = selectedPropertyId
                // This uses the same getStudentDetailsApi endpoint and the same two keys as
                // getStudentDetailsApi(). Only the callback that receives the result differs.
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

    private fun saveStudentNotificationDetails(response: GetStudentDetailsNotificationResponse.Data?) {
        // A null response throws here, before any field of the form has been touched.
        Glide.with(this@AddStudentActivity)
            .load(response!!.profile_image)
            .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
            .into(imgHostel)

        edtFirstName.setText(response.first_name)
        edtMiddleName.setText(response.middle_name)
        edtLastName.setText(response.last_name)
        // A null dob throws at this point, after the image and the three name fields are already
        // filled.
        dobConverDate = response.dob!!
        txtDateOfBirth.text = Utility.convertOutPassDate(dobConverDate)
        // This keeps the formatted date as displayed, not the raw value from the response.
        selectedDateOfBirth = txtDateOfBirth.text.toString()
        edtMobileNumber.setText(response.mobile)
        edtEmail.setText(response.email)
        // Both tab switches run before genderType and jobStatus are assigned below. Anything they
        // read from those fields still sees the previous values.
        switchTab(response.gender)
        switchJobStatusTab(response.occupation!!)
        // A null occupation has already thrown on the line above. A value whose text is not a
        // whole number throws NumberFormatException here.
        jobStatus = response.occupation.toString().toInt()
        genderType = response.gender
        edtOccupationTitle.setText(response.occupation_title)
        edtOccupationAddress.setText(response.occupation_address)
        // A string template turns a null field into the literal text "null", so the box shows
        // "null" rather than staying empty.
        edtGuardianFullName.setText("${response.guardian_name}")
        edtRelationWithGuardian.setText("${response.guardian_relation}")
        edtGuardianContanctNo.setText("${response.guardian_contact_no}")
        edtGuardianEmail.setText("${response.guardian_email}")
    }
}
