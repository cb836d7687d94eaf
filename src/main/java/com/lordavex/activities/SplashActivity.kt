/*
 * Shows a full-screen splash for at least three seconds while a version check and, for a logged-in
 * user, a user-details request run, then routes to welcome, login, a profile form or a
 * role-specific dashboard. Three flags gate the move: isHandlerDone (the timer), isAppVersionDone
 * (version callback) and isBasicApiDone (user-details callback or no login). Each of these
 * completion paths calls gotoNextScreen, which does nothing until all three are true, so whichever
 * finishes last triggers navigation. The user-details callback writes the server's profile and
 * hostel data into PreferenceHelper, and gotoNextScreen reads those values to pick the
 * destination.
 */
package com.lordavex.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.CheckInternetConnection
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.activities.student.StudentProfileActivity
import com.lordavex.fcm.NotificationUtils
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CheckVersionResponse
import com.lordavex.model.response.ComplainStatusListResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response
import java.util.HashMap

class SplashActivity : AppCompatActivity() {

    lateinit var pHelper: PreferenceHelper
    /**
     * Set only by the 3000 ms delayed runnable in onCreate.
     */
    var isHandlerDone = false
    /**
     * Becomes true only when the version check returns the success code; any other outcome keeps
     * the splash from advancing.
     */
    var isAppVersionDone = false
    /**
     * Set at once for a logged-out user, since no user-details call is made then, or by the
     * user-details callback on both its success and refused branches.
     */
    var isBasicApiDone = false
    lateinit var context: Context
    lateinit var chkInternet: CheckInternetConnection
    private var firebaseInstanceId_new: FirebaseInstanceId? = null
    var notification_Read_Code = 120

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags hide the status and navigation bars and lay the content out behind them;
        // with immersive sticky, a swipe shows the bars briefly and they hide again.
        getWindow().getDecorView()
            .setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
        setContentView(R.layout.activity_splash)
        context = this@SplashActivity
        pHelper = PreferenceHelper(context)
        // The timer sets a minimum display time: if the network calls are still pending after
        // three seconds, navigation waits for them, and if they finished first, this call is the
        // one that navigates.
        Handler().postDelayed({
            // The update dialog's back handling calls finish(), so this check stops a later timer
            // tick from opening another screen.
            if (isFinishing) return@postDelayed
            isHandlerDone = true
            gotoNextScreen()
        }, 3000)


        // The version check and the user-details call run alongside the timer, and their callbacks
        // may arrive in any order.
        checkVersion()
        NotificationUtils.clearNotifications(context)
        // gotoNextScreen reads role and profile state from preferences, which the user-details
        // callback refreshes before setting its flag.
        if (pHelper.isLoggedIn) {
            apiGetUserDetails()
        } else {
            isBasicApiDone = true
        }


        firebaseInstanceId_new = FirebaseInstanceId.getInstance()

        // When getToken returns null, the stored device token is left as it was.
        if (firebaseInstanceId_new!!.getToken() != null) {
            Log.d("DeviceToken", "DeviceToken==" + firebaseInstanceId_new!!.getToken()!!)
            pHelper.deviceToken = firebaseInstanceId_new!!.getToken()!!;
        }
    }


    //------- Move to next screen -----
    private fun gotoNextScreen() {
        // Calls made before all three flags are set return with no effect, so each completion path
        // calls this without checking the others.
        if (isHandlerDone && isAppVersionDone && isBasicApiDone) {
            if (!pHelper.isLoggedIn) {
                if (!pHelper.isWelcomeIn) {
                    val intent = Intent(context, WelcomeActivity::class.java)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    // The launching intent is passed to Utility.returnIntentWithNotificationExtra
                    // along with the new one, and the intent it returns is started.
                    startActivity(Utility.returnIntentWithNotificationExtra(intent, getIntent()))
                    finish()
                }
            } else {

                // A role matching none of STUDENT, STAFF or OWNER starts nothing and leaves the
                // splash showing.
                if (pHelper.role == AppConstants.STUDENT) {
                    // isProfileField holds the string form of is_profile_filled written in
                    // saveData. When it equals AppConstants.isProfileField, the profile form opens
                    // with NEW_USER "1", and the launching intent is not passed on this path.
                    if (pHelper.isProfileField == AppConstants.isProfileField) {
                        val intent = Intent(context, StudentProfileActivity::class.java)
                        intent.putExtra(AppConstants.NEW_USER, "1")
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, StudentDashboardActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(
                            Utility.returnIntentWithNotificationExtra(
                                intent,
                                getIntent()
                            )
                        )
                    }
                } else if (pHelper.role == AppConstants.STAFF) {
                    if (pHelper.isProfileField == AppConstants.isProfileField) {
                        val intent = Intent(context, StaffProfileActivity::class.java)
                        intent.putExtra(AppConstants.NEW_USER, "1")
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, StaffMainActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(
                            Utility.returnIntentWithNotificationExtra(
                                intent,
                                getIntent()
                            )
                        )
                    }
                } else if (pHelper.role == AppConstants.OWNER) {
                    if (pHelper.isProfileField == AppConstants.isProfileField) {
                        val intent = Intent(context, OwnerProfileActivity::class.java)
                        intent.putExtra(AppConstants.NEW_USER, "1")
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, OwnerDashboardActivity::class.java)
                        // Only the owner dashboard gets NEW_USER "3" on its dashboard path.
                        intent.putExtra(AppConstants.NEW_USER, "3")
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(
                            Utility.returnIntentWithNotificationExtra(
                                intent,
                                getIntent()
                            )
                        )
                    }
                }
            }
        }
    }

    ///------------VERSION CHECK API ------
    private fun checkVersion() {
        // An exception while building or sending the request is only printed and leaves
        // isAppVersionDone false.
        try {
            var apiInterface: ApiInterface? = null
            apiInterface =
                ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()

                val params = HashMap<String, String>()
                params[AppConstants.DEVICE_TYPE] = getString(R.string.device_type)
                // The version sent is a fixed string, not read from the installed package.
                params[AppConstants.VERSION] = "2.1"

                val apiCall: Call<Any> = apiInterface.checkVersion(params)
                Log.d("REQUEST", gson.toJson(params))
                val apiParser = ApiParser(context)
                apiParser.callApiRequestWithoutLoader(
                    apiCall,
                    false,
                    checkVersionApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A success code opens the version gate. Any other code shows the update dialog, and no path
     * in that dialog sets the gate. A null response is ignored.
     */
    val checkVersionApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    // The call is typed Call<Any>, so the body is serialized back to JSON and
                    // parsed again into the typed response class.
                    val checkVersionResponse = gson.fromJson<CheckVersionResponse>(
                        gson.toJson(response.body()!!),
                        CheckVersionResponse::class.java
                    )
                    if (checkVersionResponse.code == AppConstants.successCode) {
                        isAppVersionDone = true
                        gotoNextScreen()
                    } else {
                        showUpdateDialog(context, checkVersionResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // A throwable without a message is shown by its description instead.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            // A failure only shows a toast, so the version gate stays closed and the splash keeps
            // showing.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * On success, each entry is written to the same two preference keys, so only the last entry
     * remains. For example, with three entries, complaintNum and complaintStatus end up holding
     * the third entry's values. A non-success code shows the update dialog.
     */
    val complaintStatusApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val complaintStatusResponse = gson.fromJson<ComplainStatusListResponse>(
                        gson.toJson(response.body()!!),
                        ComplainStatusListResponse::class.java
                    )
                    if (complaintStatusResponse.code == AppConstants.successCode) {
                        var i = 0
                        while (i < complaintStatusResponse.data!!.size) {
                            saveComplaintStatusData(complaintStatusResponse.data!!.get(i))
                            i++
                        }
                    } else {
                        showUpdateDialog(context, complaintStatusResponse.msg!!)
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

    val getUserDetailApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    val loginResponse = gson.fromJson<OtpVerifyResponse>(
                        gson.toJson(
                            response.body()!!
                        ), OtpVerifyResponse::class.java
                    )

                    if (loginResponse.code == AppConstants.successCode) {
                        // The flag is set before the saves. If saveData throws, the catch prints
                        // the exception and this path does not navigate, but a later timer tick or
                        // version success still can, using whatever preferences were already
                        // written.
                        isBasicApiDone = true
                        saveData(loginResponse.data)
                        setErrorMessges(loginResponse.data!!.guest_user_messages)

                        // hostel itself must be non-null, but when its name is null the stored
                        // hostel fields are left unchanged.
                        if (loginResponse.data!!.hostel!!.name != null) {
                            hostelData(loginResponse.data!!.hostel!!)
                        }
                        // The whole data object is kept as a JSON string in verifiedData.
                        var subscriptionData = gson.toJson(loginResponse.data)
                        pHelper.verifiedData = subscriptionData
                        pHelper.phoneNumber = loginResponse.data!!.mobile!!

                        gotoNextScreen()

                    } else {
                        // The stored session is refused, so the user signs in again.
                        Utility.showToast(context, loginResponse.msg!!)
                        // With isLoggedIn cleared, gotoNextScreen takes the logged-out branch to
                        // welcome or login.
                        pHelper.isLoggedIn = false
                        isBasicApiDone = true
                        gotoNextScreen()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    //------------ Complaint status list API -----
    private fun complainStatusListApi() {
        try {
            var apiInterface: ApiInterface? = null
            apiInterface =
                    ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()

                val params = HashMap<String, String>()
                params[AppConstants.VERSION] = "2.1"

                val apiCall: Call<Any> = apiInterface.complainStatusListApi(params)
                Log.d("REQUEST", gson.toJson(params))
                val apiParser = ApiParser(context)
                apiParser.callApiRequestWithoutLoader(
                    apiCall,
                    false,
                    complaintStatusApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null entry or a null name throws here; when called from the complaint callback, that
     * callback's catch prints the exception.
     */
    private fun saveComplaintStatusData(data: ComplainStatusListResponse.Data?) {
        pHelper.complaintNum = data!!.id
        pHelper.complaintStatus = data.name!!
    }

    //---------- Show update dialog -----
    private fun showUpdateDialog(context: Context, message: String) {
        // A back press acts only on key release and only when the press was not cancelled, so one
        // press is handled once. It dismisses the dialog and finishes the activity. Because the
        // dialog is not cancelable, this and UPDATE are the only ways out.
        val builder = AlertDialog.Builder(context).setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    dialog.dismiss()
                    finish()
                    return true
                }
                return false
            }
        })
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(message)
        builder.setCancelable(false)

        // UPDATE first tries the market: scheme. If no app handles it, it opens the Play Store web
        // page for the same package. The button click dismisses the dialog while the version gate
        // stays closed.
        builder.setPositiveButton("UPDATE",
            DialogInterface.OnClickListener { di, i ->
                try {
                    val appPackageName = packageName
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                            )
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        val alert = builder.create()
        alert.show()

    }

    //---------- Api Get User Details  ---------
    private fun apiGetUserDetails() {
        try {
            var apiInterface: ApiInterface? = null
            apiInterface =
                ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()

                val params = HashMap<String, String>()
                // A missing propertyId throws here. The catch prints it, no request is sent, and
                // isBasicApiDone stays false.
                params[AppConstants.PROPERTY_ID] = pHelper!!.propertyId!!
                val apiCall: Call<Any> = apiInterface.getUserDetails(params)
                Log.d("REQUEST", gson.toJson(params))
                val apiParser = ApiParser(context)
                apiParser.callApiRequestWithoutLoader(
                    apiCall,
                    false,
                    getUserDetailApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both messages must be present; a missing one throws inside the user-details callback's try
     * block.
     */
    private fun setErrorMessges(guest_user_messages: OtpVerifyResponse.Guest_user_messages?) {
        pHelper.errorMessageForOwner = guest_user_messages!!.owner_msg!!
        pHelper.errorMessageForStudent = guest_user_messages.student_msg!!
    }

    /**
     * isLoggedIn is written first. A later null in any field marked !! throws, leaving the fields
     * before it saved and the rest unchanged.
     */
    private fun saveData(data: OtpVerifyResponse.Data?) {
        pHelper.isLoggedIn = true
        pHelper.loginToken = data!!.login_token!!
        pHelper.role = data.role
        pHelper.userID = data.id
        // Stored as a string because gotoNextScreen compares it with AppConstants.isProfileField
        // as text.
        pHelper.isProfileField = data.is_profile_filled.toString()
        pHelper.isRegisteredField = data.is_registered.toString()
        pHelper.userName = data.first_name!!
        pHelper.userLastName = data.last_name!!.toString()
        pHelper.userImage = data.profile_image!!
        pHelper.userIsSubscribed = data.isSubscribed
        pHelper.userSubscriptionActive = data.isSubscriptionActive
        pHelper.isSubscribeExpireWarning = data.isNeedToExpireWarning
        pHelper.remainingDays = data.remainingDays!!

        pHelper.studentName = data.first_name.toString() + " " + data.last_name.toString()
        pHelper.studentEmail = data.email!!
        pHelper.studentPhoneNumber = data.mobile!!
        pHelper.selectedHostel = data.selectedHostelId!!
        pHelper.payFromAppKey = data.payfromapp!!
        pHelper.primaryHostelKey = data.is_owner_primary!!
    }

    //----- Set Hostel Data -----
    private fun hostelData(hostel: OtpVerifyResponse.Hostel) {
        try {
            // This stored id is sent as PROPERTY_ID by apiGetUserDetails on the next launch.
            pHelper.propertyId = hostel.id.toString()
            pHelper.propertyName = hostel.name!!
            pHelper.configuredId = hostel.isFeesConfigured
            // typeId ends as 1 when bed_id is nonzero and 0 otherwise: a bed_id of 57 gives 1, and
            // a bed_id of 0 gives 0.
            if (hostel.bed_id != 0) {
                pHelper.typeId = 1
            } else {
                pHelper.typeId = hostel.bed_id
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
