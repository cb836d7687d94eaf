package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import java.util.Calendar
import retrofit2.Call
import retrofit2.Response

/**
 * This activity handles its own clicks and dialog callbacks.
 */
class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {

    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtEmail: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtSecurityDeposite: EditText
    lateinit var txtStartDate: TextView
    lateinit var txtBedId: TextView
    lateinit var txtFloorId: TextView
    lateinit var txtRoomId: TextView
    lateinit var edtMonthLimitToPay: TextView
    lateinit var txtDateOfBirth: TextView
    lateinit var edtTermDuration: TextView
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var txtMonthToPay: TextView
    lateinit var txtAmount: TextView
    lateinit var txt: TextView
    lateinit var edtAmountPaid: EditText
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var edtAddress: EditText
    lateinit var spPaymentMethod: Spinner
    lateinit var llStatus: LinearLayout
    lateinit var llgender: LinearLayout
    lateinit var llAllote: LinearLayout
    lateinit var llAmountPaid: LinearLayout
    lateinit var imgHostel: ImageView
    lateinit var context: Context
    lateinit var imgEditProfile: ImageView
    private lateinit var dobregisterStart: Calendar
    lateinit var imgStudent: ImageView
    lateinit var imgJob: ImageView
    lateinit var llNumber: LinearLayout
    private lateinit var startregister: Calendar
    private var startDate = ""
    var firstMonthId = 0


    // Handles the result of de-allocating a student's bed; on success reports the floor back to the caller
    private val deAllocateBedStudentFromHostelApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            // A null response is ignored without any message to the user.
            if (response != null) {
                try {
                    // A null body throws here and falls into the catch below, which only prints
                    // the stack trace, so no dialog or result is set.
                    Log.e("Response", Gson().toJson(response.body()!!))
                    var deAllocateBedResponse =
                        Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (deAllocateBedResponse.code == AppConstants.successCode) {

                        // A null msg throws before setResult runs, so the success result is then
                        // never set.
                        showUpdateStudentSuccessDialog(4, deAllocateBedResponse.msg!!)
                        val returnIntent = Intent()
                        returnIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
                        returnIntent.putExtra(AppConstants.FLOOR_ID_1, "1")
                        // Result code 101 carries the floor id and FLOOR_ID_1 set to "1"; the
                        // caller receives them only once this activity finishes.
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
            Utility.showToast(context, t.message!!)

        }
    }

}
