/*
 * Runs the OTP step of login: it shows the phone number passed in the launching intent, takes a
 * 4-digit code either typed into the pin layout or read from an SMS caught by the SMS Retriever
 * receiver, and posts it to the verify API. A successful reply is written into PreferenceHelper,
 * and then the user is sent to a profile or dashboard screen chosen by role and by whether the
 * profile is filled. The resend action asks the server for a new code and keeps the returned OTP
 * in current_otp. otpCode is the state shared by the SMS path, the pin-layout callback and the
 * verify button.
 */
package com.lordavex.activities

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.activities.student.StudentProfileActivity
import com.lordavex.classes.AppSignatureHashHelper
import com.lordavex.classes.PinCodeLayout
import com.lordavex.classes.SMSReceiver
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.LoginResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Acts as its own click listener for the verify and resend views, and as the OTP listener for the
 * SMS receiver it registers.
 */
class OTPActivity : AppCompatActivity(), View.OnClickListener,
    SMSReceiver.OTPReceiveListener {
  lateinit var txtNumber: TextView
  lateinit var txtResendCode: TextView
  lateinit var btnVerify: Button
  lateinit var context: Context
  lateinit var pinCodeLayout: PinCodeLayout
  lateinit var pHelper: PreferenceHelper
  var mobile_number = ""
  /**
   * OTP from the launching intent or the last resend reply; it is only sent back to the server on
   * resend, never compared with user input here.
   */
  var current_otp = ""
  /**
   * Code that will be verified; empty means nothing has been entered yet, and submit logic shows a
   * different message for that case.
   */
  var otpCode = ""
  /**
   * Taken from the ISSTUDENT extra and echoed unchanged in both the verify and resend requests.
   */
  var rollStatus = ""
  /**
   * Null once the receiver has been unregistered after a code arrives, so later cleanup can tell
   * it is already gone.
   */
  var smsReceiver: SMSReceiver? = null
  val TAG = OTPActivity::class.java.simpleName

  /**
   * The order matters: context must be set before init builds PreferenceHelper, and init must find
   * pinCodeLayout before pinLayout attaches its callback.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_otp)
    context = this
    init()
    pinLayout()
    loadBundle()
  }

  /**
   * Besides binding views, this logs the app signature hash, which SMS Retriever needs to find in
   * an SMS before it will deliver it; any failure getting it is only printed.
   */
  fun init() {
    pinCodeLayout = findViewById(R.id.pin_layout)
    pHelper = PreferenceHelper(context)
    txtNumber = findViewById(R.id.txtNumber)
    txtResendCode = findViewById(R.id.txtResendCode)
    btnVerify = findViewById(R.id.btnVerify)
    btnVerify.setOnClickListener(this)
    txtResendCode.setOnClickListener(this)
    try {
      val appSignature = AppSignatureHashHelper(this)
      Log.i(TAG, "HashKey: " + appSignature.appSignatures[0])
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Listening starts here, before loadBundle runs, so an SMS can already be delivered while the
    // intent extras are still being read.
    startSMSListener()
  }

  /**
   * Each extra is optional; a missing one leaves the field at its empty-string default and that
   * empty value is sent in later requests.
   */
  fun loadBundle() {
    if (intent.hasExtra(AppConstants.MOBILE_NUMBER)) {
      mobile_number = intent.getStringExtra(AppConstants.MOBILE_NUMBER)!!
      // Only the number is stored; the +91 prefix is added just for display.
      txtNumber.text = "+91 $mobile_number"
    }
    if (intent.hasExtra(AppConstants.MOBILEOTP)) {
      current_otp = intent.getStringExtra(AppConstants.MOBILEOTP)!!

    }
    if (intent.hasExtra(AppConstants.ISSTUDENT)) {
      rollStatus = intent.getStringExtra(AppConstants.ISSTUDENT)!!

    }

  }

  /**
   * Registers the receiver for SMS_RETRIEVED_ACTION and then starts the Play services retriever,
   * which delivers at most one matching SMS per start; errors are printed and the screen stays
   * usable for manual entry.
   */
  private fun startSMSListener() {
    try {
      smsReceiver = SMSReceiver()
      smsReceiver!!.setOTPListener(this)
      val intentFilter = IntentFilter()
      intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
      registerReceiver(smsReceiver, intentFilter)
      val client = SmsRetriever.getClient(this)
      val task = client.startSmsRetriever()
      task.addOnSuccessListener { }
      task.addOnFailureListener { }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  // Returns the last 4-digit number found in the message, or "" if there is none
  private fun parseCode(message: String): String {
    var code = ""
    // Four digits followed by a word boundary; with find() moving left to right, "OTP 4821 valid
    // 10 min" yields "4821", while a longer run such as "987654" matches its last four, "7654".
    val p = Pattern.compile("\\d{4}\\b")
    val m = p.matcher(message)
    while (m.find()) {
      code = m.group(0)
    }
    return code
  }

  private fun parseCodeTitle(message: String): Boolean {
    return message.contains("Lordavex Application", true)
  }

  /**
   * The raw SMS text arrives as otp and is shadowed by the parsed code; a message without a
   * 4-digit match is ignored and the receiver stays registered.
   */
  override fun onOTPReceived(otp: String) {
    val otp = parseCode(otp)
    if (otp.length == 4) {
      // Filling the pin layout keeps the visible boxes in step with the code that is about to be
      // submitted automatically.
      pinCodeLayout.setData(otp)
      otpCode = otp
      submitOTPCode()
      if (smsReceiver != null) {
        // Unregistering right after submitting stops a second SMS from triggering another verify
        // call, and clearing the field records that the receiver is gone.
        unregisterReceiver(smsReceiver)
        smsReceiver = null
      }
    }
  }

  override fun onOTPTimeOut() {
    showToast("OTP Time out")
  }

  override fun onOTPReceivedError(error: String) {
    showToast(error)
  }

  override fun onDestroy() {
    super.onDestroy()
    if (smsReceiver != null) unregisterReceiver(smsReceiver)
  }

  private fun showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
  }

  fun pinLayout() {
    // onPinCodeEntered copies the typed text into otpCode so submitOTPCode and the SMS path read
    // the same field.
    pinCodeLayout.setCallBack(object : PinCodeLayout.PinCodeCallBack {
      override fun onPinCodeEntered() {
        Log.e("Tag", pinCodeLayout.pinCodeText.toString())
        otpCode = pinCodeLayout.pinCodeText.toString()
      }

      override fun hideProgressBar(`is`: Boolean) {}
    })
  }

  /**
   * Calls the API only for exactly four characters; empty and wrong-length codes get different
   * snackbar messages.
   */
  fun submitOTPCode() {
    if (otpCode.length == 4) {
      apiVerification()
    } else if (otpCode == "") {
      Utility.showSnackbar(btnVerify, getString(R.string.provide_otp), Snackbar.LENGTH_SHORT)
    } else {
      Utility.showSnackbar(btnVerify, getString(R.string.error_otp_number), Snackbar.LENGTH_SHORT)
    }
  }

  private fun apiVerification() {
    try {
      val apiServiceInterface = ApiInterface.create(context)
      apiServiceInterface?.let {
        val gson = Gson()
        val jsonObject: HashMap<String, String> = HashMap()
        // deviceID and deviceToken are asserted non-null, so a missing value throws and is caught
        // below, and then no request is sent.
        jsonObject.put(AppConstants.DEVICE_ID, pHelper.deviceID!!)
        jsonObject.put(AppConstants.DEVICE_TYPE, getString(R.string.device_type))
        jsonObject.put(AppConstants.USERPHONE, mobile_number.toString())
        jsonObject.put(AppConstants.OTP, otpCode)
        jsonObject.put(AppConstants.ISSTUDENT, rollStatus)
        jsonObject.put(AppConstants.DEVICE_TOKEN, pHelper.deviceToken!!)
        val responseCall = apiServiceInterface.userVerify(jsonObject)
        Log.d("REQUEST", gson.toJson(jsonObject))
        // The call goes through ApiParser and the result comes back to verificationApiCallback.
        ApiParser(context).callApiRequest(responseCall, false, verificationApiCallback, null)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * A null response is ignored. The body is serialised back to JSON and parsed again as
   * OtpVerifyResponse to get typed fields from the untyped Call<Any>.
   */
  val verificationApiCallback = object : ApiCallback {
    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
      if (response != null) {
        try {
          val responseJson = Gson().fromJson(
              Gson().toJson(response.body()!!), OtpVerifyResponse::class.java
          )
          if (responseJson.code == AppConstants.successCode) {
            // Preferences are written before any navigation so the next screen can read login
            // state; saveData sets isLoggedIn first, so a null field that throws later leaves the
            // flag to be reset in the catch below.
            saveData(responseJson.data)
            setErrorMessges(responseJson.data!!.guest_user_messages)
            // A null hostel object throws here, and that lands in the catch, which logs the user
            // out and shows the message.
            if (responseJson.data!!.hostel!!.name != null) {
              hostelData(responseJson.data!!.hostel!!)
            }
            pHelper.verifiedData = Gson().toJson(responseJson.data)
            pHelper.phoneNumber = mobile_number

            // The route depends on role, then on is_profile_filled: 0 opens the role's profile
            // screen flagged as a new user with the phone number, and anything else opens its
            // dashboard.
            if (responseJson.data!!.role == AppConstants.STUDENT) {
              if (responseJson.data!!.is_profile_filled == 0) {
                val intent = Intent(context, StudentProfileActivity::class.java)
                intent.putExtra(AppConstants.NEW_USER, "1")
                intent.putExtra(AppConstants.MOBILE_NUMBER, mobile_number)
                // Clearing the task means Back from the next screen cannot return to this OTP
                // screen.
                intent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
              } else {
                val intent = Intent(context, StudentDashboardActivity::class.java)
                intent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
              }
            } else if (responseJson.data!!.role == AppConstants.STAFF) {
              if (responseJson.data!!.is_profile_filled == 0) {
                val intent = Intent(context, StaffProfileActivity::class.java)
                intent.putExtra(AppConstants.NEW_USER, "1")
                intent.putExtra(AppConstants.MOBILE_NUMBER, mobile_number)
                intent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

              } else {
                val intent = Intent(context, StaffMainActivity::class.java)
                intent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
              }
            } else if (responseJson.data!!.role == AppConstants.OWNER) {
              if (responseJson.data!!.is_profile_filled == 0) {
                val intent = Intent(context, OwnerProfileActivity::class.java)
                intent.putExtra(AppConstants.NEW_USER, "1")
                intent.putExtra(AppConstants.MOBILE_NUMBER, mobile_number)
                intent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
              } else {
                val openHomeIntent = Intent(context, OwnerDashboardActivity::class.java)
                openHomeIntent.flags =
                  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Only the owner dashboard gets notification extras, copied from the intent that
                // launched this activity.
                val dashboardActivity = Utility.returnIntentWithNotificationExtra(openHomeIntent, this@OTPActivity.intent)
                startActivity(dashboardActivity)
              }
            }
          } else {
            // On a non-success code the stored code and the pin boxes are both cleared, so the
            // user re-enters the code from an empty field.
            otpCode = ""
            pinCodeLayout.setData("")
            Utility.showErrorDialog(context, responseJson.msg!!)
          }
        } catch (e: Exception) {
          e.printStackTrace()
          // Any exception while handling the reply, even one after saveData ran, marks the user
          // logged out.
          pHelper.isLoggedIn = false
          Utility.showToast(context, e.message ?: e.toString())
        }
      }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
      Utility.showToast(context, t.message ?: t.toString())
    }
  }

  private fun setErrorMessges(guest_user_messages: OtpVerifyResponse.Guest_user_messages?) {
    // Both messages are asserted non-null; a null one throws to the caller's catch.
    pHelper.errorMessageForOwner = guest_user_messages!!.owner_msg!!
    pHelper.errorMessageForStudent = guest_user_messages.student_msg!!
  }

  private fun saveData(data: OtpVerifyResponse.Data?) {
    pHelper.isLoggedIn = true
    pHelper.loginToken = data!!.login_token!!
    pHelper.role = data.role
    pHelper.userID = data.id
    // Numeric flags are stored as their string form, for example is_profile_filled 1 becomes "1".
    pHelper.isProfileField = data.is_profile_filled.toString()
    pHelper.isRegisteredField = data.is_registered.toString()
    pHelper.userName = data.first_name!!
    pHelper.userLastName = data.last_name!!.toString()
    pHelper.userImage = data.profile_image!!
    pHelper.userIsSubscribed = data.isSubscribed
    pHelper.userSubscriptionActive = data.isSubscriptionActive
    pHelper.studentName = data.first_name+" "+data.last_name
    pHelper.studentEmail = data.email!!
    pHelper.studentPhoneNumber = data.mobile!!
    pHelper.isSubscribeExpireWarning = data.isNeedToExpireWarning
    pHelper.remainingDays = data.remainingDays!!
    pHelper.selectedHostel = data.selectedHostelId!!
    pHelper.payFromAppKey = data.payfromapp!!
    pHelper.primaryHostelKey = data.is_owner_primary!!
  }

  private fun hostelData(hostel: OtpVerifyResponse.Hostel) {
    try {
      pHelper.propertyId = hostel.id.toString()
      pHelper.propertyName = hostel.name!!
      pHelper.configuredId = hostel.isFeesConfigured
      // Result: typeId is 1 when bed_id is nonzero and 0 otherwise, because the else branch stores
      // bed_id, which is 0 there.
      if (hostel.bed_id != 0) pHelper.typeId = 1 else pHelper.typeId = (
          hostel.bed_id
      )
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Sends the current OTP along with the phone, role flag and device type; the reply is handled by
   * resendOtpApiCallback.
   */
  private fun apiResendOtp() {
    try {
      val apiServiceInterface = ApiInterface.create(context)
      apiServiceInterface?.let {
        val jsonObject: HashMap<String, String> = HashMap()
        jsonObject.put(AppConstants.USERPHONE, mobile_number.toString())
        jsonObject.put(AppConstants.OTP, current_otp.toString())
        jsonObject.put(AppConstants.ISSTUDENT, rollStatus.toString())
        jsonObject.put(AppConstants.DEVICE_TYPE, getString(R.string.device_type))
        val responseCall = apiServiceInterface.resendOtp(jsonObject)
        ApiParser(context).callApiRequest(
            responseCall, false, resendOtpApiCallback, null
        )
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  val resendOtpApiCallback = object : ApiCallback {
    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
      if (response != null) {
        try {
          val responseJson = Gson().fromJson(
              Gson().toJson(response.body()!!), LoginResponse::class.java
          )
          if (responseJson.code == AppConstants.successCode) {
            Utility
                .successDialogWithoutFinishActivity(context, responseJson.msg!!)
            // Uses a dialog that keeps this activity open, then replaces current_otp with the OTP
            // from the reply for any later resend.
            current_otp = responseJson.data!!.otp.toString()
          } else {
            Utility.showToast(context, responseJson.msg!!)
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

  override fun onClick(view: View?) {
    when (view!!.id) {
      R.id.btnVerify -> try {
        // Reads the pin layout directly instead of relying on the callback, so a partly typed code
        // is also checked; the length rules repeat those in submitOTPCode.
        otpCode = pinCodeLayout.pinCodeText!!
        if (otpCode.length == 4) {
          apiVerification()
        } else if (otpCode == "") {
          Utility.showSnackbar(btnVerify, getString(R.string.provide_otp), Snackbar.LENGTH_SHORT)

        } else {
          Utility.showSnackbar(btnVerify, getString(R.string.error_otp_number), Snackbar.LENGTH_SHORT)

        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      R.id.txtResendCode -> apiResendOtp()
    }
  }
}
