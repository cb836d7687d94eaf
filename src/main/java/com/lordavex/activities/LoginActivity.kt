/*
 * Runs a login screen where the user picks one of two roles, enters a phone number and accepts the
 * terms before a login request goes to the server. onCreate binds the views, wires click handling,
 * builds the terms link, stores device identifiers and then selects role 1. A valid login click
 * has apiLogIn send the phone, device type and role through ApiParser. loginApiCallback then reads
 * the reply: on success it opens OTPActivity with the number, OTP and role, and otherwise it shows
 * the server's message. tabPosition is the state shared by switchTab, the click handler and the
 * callback.
 */
package com.lordavex.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.LoginResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var context: Context
    /**
     * Holds 1 or 2 once switchTab has run in onCreate; the initial 0 matches no login branch.
     */
    var tabPosition: Int = 0
    private var firebaseInstanceId_new: FirebaseInstanceId? = null


    lateinit var imgOwner: ImageView
    lateinit var imgStudent: ImageView
    lateinit var edtNumber: EditText
    lateinit var txtTerms: TextView
    lateinit var cbTermsConditions: CheckBox
    lateinit var btnLogin: Button
    lateinit var pref: PreferenceHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        context = this
        init()
        // Must follow init, because switchTab touches the lateinit image views that init binds.
        switchTab(1)
        firstSet()
    }

    fun firstSet() {


    }

    /**
     * Binds views and pref; it must run before any other method here touches them.
     */
    fun init() {
        pref = PreferenceHelper(context)
        imgOwner = findViewById(R.id.imgOwner)
        imgStudent = findViewById(R.id.imgStudent)
        edtNumber = findViewById(R.id.edtNumber)
        cbTermsConditions = findViewById(R.id.cbTermsConditions)
        txtTerms = findViewById(R.id.txtTerms)
        btnLogin = findViewById(R.id.btnLogin)
        btnLogin.setOnClickListener(this)
        imgOwner.setOnClickListener(this)
        imgStudent.setOnClickListener(this)
        setSpannableText()
        // Runs last because setDeviceId writes through pref, which is assigned at the top of init.
        setDeviceId()
    }

    private fun setSpannableText() {
        try {
            // Everything after the first 13 characters of the terms text is a clickable, underlined link
            val spannableString = SpannableString(resources.getString(R.string.terms))
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("termsCondition", AppConstants.TERMS_CONDTITION_URL)
                    intent.putExtra(AppConstants.PAGE_NO, 0)
                    startActivity(intent)

                }
            }, 13, resources.getString(R.string.terms).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Underlines the same range as the clickable span, from index 13 to the end of the
            // string, so the link text looks like a link.
            spannableString.setSpan(UnderlineSpan(), 13, resources.getString(R.string.terms).length, 0)
            txtTerms.setText(spannableString, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
            txtTerms.movementMethod = LinkMovementMethod.getInstance()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgStudent -> {
                switchTab(1)
            }
            R.id.imgOwner -> {
                switchTab(2)
            }
            // Sends a request only when validation passes. The role string sent ("1" or "2")
            // mirrors tabPosition.
            R.id.btnLogin -> {
                if (checkValidation()) {
                    when (tabPosition) {
                        1 -> {
                            apiLogIn(edtNumber.text.toString(), "1")
                        }
                        2 -> {
                            apiLogIn(edtNumber.text.toString(), "2")
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and only the first failing check shows a snackbar. For example, "12345"
     * fails the length check even with the box ticked. Only the length is compared, so any entry
     * of 10 or more characters passes.
     */
    private fun checkValidation(): Boolean {
        var flag = false
        val number: String
        number = edtNumber.text.toString()
        if (number.isEmpty()) {
            Utility.showSnackbar(btnLogin, getString(R.string.snackbar_mobile_empty), -1)
        } else if (number.length < 10) {
            Utility.showSnackbar(btnLogin, getString(R.string.snackbar_mobile_length_invalid), -1)
        } else if (!cbTermsConditions.isChecked) {
            Utility.showSnackbar(btnLogin, getString(R.string.snackbar_select_conditions_empty), -1)
        } else {
            flag = true
        }
        return flag
    }

    /**
     * Any position other than 1 or 2 leaves tabPosition and both images unchanged.
     */
    fun switchTab(position: Int) {
        when (position) {
            1 -> {
                tabPosition = position
                imgStudent.setImageResource(R.drawable.active_student)
                imgOwner.setImageResource(R.drawable.unactive_staff_owner)
            }
            2 -> {
                tabPosition = position
                imgOwner.setImageResource(R.drawable.active_staff_owner)
                imgStudent.setImageResource(R.drawable.unactive_student)
            }
        }
    }

    /**
     * Builds the form map keyed by AppConstants names. If ApiInterface.create returns null, no
     * request is made and nothing is shown.
     */
    private fun apiLogIn(number: String, isStudent: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map.put(AppConstants.USERPHONE, number)
                map.put(AppConstants.DEVICE_TYPE, getString(R.string.device_type))
                map.put(AppConstants.ISSTUDENT, isStudent)
                val call = apiInterface.userLoginApi(map)
                Log.d("REQUEST", gson.toJson(map))
                // The false and null arguments are passed as given to ApiParser, which reports
                // back through loginApiCallback.
                ApiParser(context).callApiRequest(call, false, loginApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    val loginApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    // The body is typed Any, so it is serialized back to JSON and parsed again
                    // into LoginResponse.
                    val loginResponse = Gson().fromJson(Gson().toJson(response.body()!!), LoginResponse::class.java)
                    if (loginResponse.code == AppConstants.successCode) {
                        val intent = Intent(context, OTPActivity::class.java)
                        // The number and tabPosition are read when the response arrives, not when
                        // the request was sent, so edits made in between are what OTPActivity
                        // receives.
                        intent.putExtra(AppConstants.MOBILE_NUMBER, edtNumber.text.toString())
                        intent.putExtra(AppConstants.MOBILEOTP, loginResponse.data!!.otp.toString())
                        intent.putExtra(AppConstants.ISSTUDENT, tabPosition.toString())
                        // Utility.returnIntentWithNotificationExtra combines the new intent with
                        // the intent that launched this screen before it is started.
                        startActivity(Utility.returnIntentWithNotificationExtra(intent, getIntent()))
                    } else {
                        Utility.showDialog(context, loginResponse.msg!!)
                    }
                }

            } catch (ex: Exception) {
                // A null body, a missing data or msg field, or a parse error throws here and is
                // only printed, so the user sees no feedback.
                ex.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Shows the throwable's message, or its toString when the message is null.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }


    /**
     * Saves the Firebase token only when it is already available; otherwise the stored value is
     * left unchanged.
     */
    fun setDeviceId() {
        firebaseInstanceId_new = FirebaseInstanceId.getInstance()
        if (firebaseInstanceId_new != null) {
            if (firebaseInstanceId_new!!.token != null) {
                pref.deviceToken = firebaseInstanceId_new!!.token!!
            }
        }
        try {
            // ANDROID_ID and the device model are stored together; a failure here is printed, and
            // the token saved above is kept.
            pref.deviceID = Settings.Secure.getString(context.contentResolver,
                    Settings.Secure.ANDROID_ID)
            pref.deviceModel = Build.MODEL
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
