/*
 * Shows one complaint fetched from the server and lets the user act on it according to their role.
 * onCreate reads the launching intent, sets up the toolbar, then init binds the views, applies
 * STAFF styling and sends the detail request. Its callback hands the data to setData, which picks
 * the card background and the button's label and visibility from the status id. setData also
 * stores staff_number and currentAttachment, which the dial and full-image click handlers read
 * later. The single action button sends a reopen request for STUDENT or a resolve request for
 * STAFF, and both success paths broadcast an intent chosen by isDashboard.
 */
package com.lordavex.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.AppConstants.COMPLAINT_ID
import com.lordavex.Utility.AppConstants.PROPERTY_ID
import com.lordavex.Utility.AppConstants.STAFF
import com.lordavex.Utility.AppConstants.STUDENT
import com.lordavex.Utility.AppConstants.assigned
import com.lordavex.Utility.AppConstants.dashboard
import com.lordavex.Utility.AppConstants.open
import com.lordavex.Utility.AppConstants.reOpened
import com.lordavex.Utility.AppConstants.resolved
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.ComplaintDetailResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

/**
 * A single onClick serves the back icon, the action button, the call icon and the attachment
 * image, telling them apart by view id.
 */
class StudentStaffComplainDetailActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var context: Context
    lateinit var image_back2: ImageView
    lateinit var image_back: ImageView
    lateinit var textview_title: TextView
    lateinit var pHelper: PreferenceHelper
    /**
     * Set to true when the launching intent has the dashboard extra at all, whatever its value. It
     * picks which broadcast the resolve and reopen callbacks send on success.
     */
    var isDashboard = false
    lateinit var txtComplaintStatus: TextView
    lateinit var txtDate: TextView
    lateinit var txtFloor: TextView
    lateinit var txtRoom: TextView
    lateinit var txtUserName: TextView
    lateinit var txtFloorNumber: TextView
    lateinit var txtRoomNumber: TextView
    lateinit var txtComplaintName: TextView
    lateinit var txtComplaintDesc: TextView
    lateinit var txtStaff: TextView
    lateinit var txtStaffName: TextView
    lateinit var btnAssign: Button
    lateinit var view: View
    lateinit var imgProfile: ImageView
    lateinit var llMainComplaint: LinearLayout
    /**
     * Copied from the stored role in init. Only STAFF and STUDENT are matched anywhere, so any
     * other value leaves the button without an action and skips all status styling in setData.
     */
    var userType: Int = 0
    lateinit var imgComplaint: ImageView
    lateinit var imgCallIcon: ImageView
    /**
     * Filled only when setData shows an assigned complaint to a student. Until then the dial
     * intent gets just the "tel:" prefix.
     */
    var staff_number: String = ""
    /**
     * Keeps its initial value when the intent has no complaint id extra, and that value is what
     * the detail, resolve and reopen requests send.
     */
    var currentComplaintId: String = ""
    /**
     * Updated only when a non-empty attachment link arrives. It is passed to the full-image screen
     * when the picture is tapped.
     */
    var currentAttachment: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setToolbar and init call findViewById. loadbundle runs
        // before init because init sends the request with currentComplaintId.
        setContentView(R.layout.activity_complaint_student_staff_details)
        context = this
        loadbundle()
        setToolbar()
        init()
    }

    fun loadbundle() {
        if (intent.hasExtra(COMPLAINT_ID)) {
            currentComplaintId = intent.getStringExtra(COMPLAINT_ID)!!
        }
        // Only the presence of the key is checked; its value is never read.
        if (intent.hasExtra(dashboard)) {
            isDashboard = true
        }
    }

    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        // Only the first back icon is used here, and it is the only one wired to finish.
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.complaint)
    }

    fun init() {
        pHelper = PreferenceHelper(context)

        // The stored role must exist before this screen opens; a null role throws here and
        // onCreate does not complete.
        userType = pHelper.role!!

        imgProfile = findViewById(R.id.imgProfile)
        llMainComplaint = findViewById(R.id.llMainComplaint)
        txtComplaintStatus = findViewById(R.id.txtComplaintStatus)
        txtDate = findViewById(R.id.txtDate)
        txtFloor = findViewById(R.id.txtFloor)
        txtRoom = findViewById(R.id.txtRoom)
        txtUserName = findViewById(R.id.txtUserName)
        txtFloorNumber = findViewById(R.id.txtFloorNumber)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtComplaintName = findViewById(R.id.txtComplaintName)
        txtComplaintDesc = findViewById(R.id.txtComplaintDesc)
        txtStaffName = findViewById(R.id.txtStaffName)
        txtStaff = findViewById(R.id.txtStaff)
        btnAssign = findViewById(R.id.btnAssign)
        view = findViewById(R.id.view)
        imgComplaint = findViewById(R.id.imgComplaint)
        imgCallIcon = findViewById(R.id.imgCallIcon)

        btnAssign.setOnClickListener(this)
        imgComplaint.setOnClickListener(this)
        imgCallIcon.setOnClickListener(this)

        // STAFF gets white text and a "resolve" label straight away. setData sets the label again
        // once data arrives, and only STAFF ever sees this button with that label.
        if (userType == STAFF) {
            txtComplaintStatus.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtDate.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtUserName.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtFloor.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtFloorNumber.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtRoom.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtRoomNumber.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtComplaintName.setTextColor(ContextCompat.getColor(context, R.color.white))
            txtComplaintDesc.setTextColor(ContextCompat.getColor(context, R.color.white))
            btnAssign.text = getString(R.string.resolve)
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        // The request goes last so that every view the callback touches is already bound.
        getComplaintDetailList(currentComplaintId)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.image_back -> finish()
            R.id.btnAssign -> {
                // The button is only visible in states setData allows. For a student that is a
                // resolved complaint, so this sends a reopen; for staff it is any unresolved one,
                // so this sends a resolve.
                if (userType == STUDENT) {
                    reOpenComplaint(currentComplaintId)
                } else if (userType == STAFF) {
                    resolveComplaint(currentComplaintId)
                }
            }
            // Dialing goes through the permission check first and happens only when the permission
            // is granted.
            R.id.imgCallIcon -> {
                permissionBlock()
            }
            R.id.imgComplaint -> {
                val intent = Intent(context, FullImageTransparentActivity::class.java)
                // The extra key is used exactly as spelled, so the receiving screen has to read
                // this same string.
                intent.putExtra("imgae_url", currentAttachment)
                startActivity(intent)
            }
        }
    }

    private fun permissionBlock() {
        // The CALL_PHONE permission is requested through TedPermission. On a grant passcallData
        // runs. On a denial the listener does nothing, and only the denied message set below is
        // shown.
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {

                //Permission CallBack
                override fun onPermissionGranted() {
                    passcallData()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
                }

            }) //show alert dialog if Permission Not found
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(Manifest.permission.CALL_PHONE)
            .check()
    }

    private fun passcallData() {
        try {
            // ACTION_DIAL opens the dialer with the number filled in, and the user still presses
            // call. For example, staff_number "555" gives the URI "tel:555". Any exception from
            // startActivity is only logged.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$staff_number"))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getComplaintDetailList(complaintid: String) {
        try {
            // When the factory returns null, no request is sent and the views keep their layout
            // defaults.
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                // The body holds the complaint id and the stored property id. A missing property
                // id throws at the !! below, and the catch only logs it.
                map[COMPLAINT_ID] = complaintid.toString()
                map[PROPERTY_ID] = pHelper.propertyId!!
                val call = apiInterface.getComplaintDetailApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    getComplaintDetailApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A property object created with the activity, so it can refer to context and setData when the
     * response arrives.
     */
    val getComplaintDetailApiCallback = object : ApiCallback {
        override fun onResponse(call: retrofit2.Call<Any>, response: retrofit2.Response<Any>?) {
            // A null response is ignored, and the screen keeps its empty views.
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    // The body is typed Any, so it is turned back into JSON and parsed again to
                    // get a typed ComplaintDetailResponse.
                    val noticeDetailResponse = gson.fromJson(
                        Gson().toJson(response.body()!!),
                        ComplaintDetailResponse::class.java
                    )

                    // Any code other than the success code shows the server's msg in a dialog. A
                    // null msg throws at the !!, and the catch below only logs it.
                    if (noticeDetailResponse.code == AppConstants.successCode) {
                        setData(noticeDetailResponse.data)
                    } else {
                        Utility.showDialog(context, noticeDetailResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {
            // When the throwable carries no message, its description is shown instead.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Fills the views in order. Any exception, for example a null assigned_staff_number, skips
     * every later step, because the catch only logs it. A null update_at shows no date.
     */
    private fun setData(noticeDetailResponse: ComplaintDetailResponse.Data?) {
        try {
            txtComplaintStatus.text = noticeDetailResponse!!.complaints_status
            Glide.with(this).load(noticeDetailResponse.profile_image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.user_profile_icon)
                )
                .into(imgProfile)
            // Kotlin writes a null name part as the text "null". For example, first "Ann", middle
            // null and last "Lee" shows "Ann null Lee".
            txtUserName.text =
                noticeDetailResponse.first_name + " " + noticeDetailResponse.middle_name + " " + noticeDetailResponse.last_name
            txtFloorNumber.text = noticeDetailResponse.floor_name
            txtRoomNumber.text = noticeDetailResponse.room_name
            txtComplaintName.text = noticeDetailResponse.title
            txtComplaintDesc.text = noticeDetailResponse.description
            txtDate.text = noticeDetailResponse.update_at?.let { Utility.convertDate(it) }
            // With a null or empty link the image is hidden and currentAttachment is left as it
            // was.
            if (noticeDetailResponse.attachment_link == null || noticeDetailResponse.attachment_link!!.isEmpty()) {
                imgComplaint.visibility = View.GONE
            } else {
                imgComplaint.visibility = View.VISIBLE
                currentAttachment = noticeDetailResponse.attachment_link!!
                Glide.with(this)
                    .load(noticeDetailResponse.attachment_link)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.place_holder)
                    )
                    .into(imgComplaint)
            }

            // For students the status id picks the card background. Only resolved shows the
            // button, relabelled re-open, and only assigned shows the staff name and call icon.
            // Any other status id changes neither the background nor the button.
            if (userType == STUDENT) {
                if (noticeDetailResponse.complaints_status_id == open) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.pending_card_background)
                    btnAssign.visibility = View.GONE
                } else if (noticeDetailResponse.complaints_status_id == assigned) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.assign_card_background)
                    btnAssign.visibility = View.GONE
                    txtStaff.visibility = View.VISIBLE
                    txtStaffName.visibility = View.VISIBLE
                    imgCallIcon.visibility = View.VISIBLE
                    // The label is set here as a fixed English string rather than from resources.
                    txtStaff.text = "Assigned To"
                    txtStaffName.text = noticeDetailResponse.assigned_staff_name
                    staff_number = noticeDetailResponse.assigned_staff_number!!
                } else if (noticeDetailResponse.complaints_status_id == resolved) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                    btnAssign.text = getString(R.string.re_open)
                    btnAssign.visibility = View.VISIBLE
                } else if (noticeDetailResponse.complaints_status_id == reOpened) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.reopen_card_background)
                    btnAssign.visibility = View.GONE
                }
            } else if (userType == STAFF) {
                llMainComplaint.background =
                    context.resources.getDrawable(R.drawable.white_card_background)
                imgCallIcon.visibility = View.GONE
                btnAssign.text = getString(R.string.resolve)
                if (noticeDetailResponse.complaints_status_id == resolved) {
                    btnAssign.visibility = View.GONE
                } else {
                    btnAssign.visibility = View.VISIBLE
                }
                if (noticeDetailResponse.complaints_status_id == open) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.pending_card_background)

                } else if (noticeDetailResponse.complaints_status_id == assigned) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.assign_card_background)
                } else if (noticeDetailResponse.complaints_status_id == resolved) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.resolve_card_background)
                } else if (noticeDetailResponse.complaints_status_id == reOpened) {
                    llMainComplaint.background =
                        context.resources.getDrawable(R.drawable.reopen_card_background)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same two-field body as the detail request but calls the resolve endpoint, and
     * hands the response to resolveComplaintApiCallback.
     */
    private fun resolveComplaint(complaintid: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[COMPLAINT_ID] = complaintid.toString()
                map[PROPERTY_ID] = pHelper.propertyId!!
                val call = apiInterface.resolveComplaint(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    resolveComplaintApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Success broadcasts ACTION_DASHBOARD or ACTION_MANAGE_COMPLAINT depending on isDashboard,
     * then shows the server message through Utility.successDialog. The details on this screen are
     * not fetched again here.
     */
    val resolveComplaintApiCallback = object : ApiCallback {
        override fun onResponse(call: retrofit2.Call<Any>, response: retrofit2.Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    // The body is logged before parsing, so a null body throws at the !! and skips
                    // everything below. The catch then only logs it.
                    Log.e("Response", gson.toJson(response.body()!!))
                    val noticeDetailResponse = gson.fromJson(
                        Gson().toJson(response.body()!!),
                        ComplaintDetailResponse::class.java
                    )

                    if (noticeDetailResponse.code == AppConstants.successCode) {
                        if (isDashboard) {
                            context.sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        } else {
                            context.sendBroadcast(Intent(AppConstants.ACTION_MANAGE_COMPLAINT))
                        }
                        Utility.successDialog(context, noticeDetailResponse.msg!!)
                    } else {
                        Utility.showDialog(context, noticeDetailResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {
            // A failed call shows the throwable's message, or its description when the message is
            // null, as a toast.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Same request shape as resolveComplaint, sent to the reopen endpoint and answered through
     * reOpenComplaintApiCallback.
     */
    private fun reOpenComplaint(complaintid: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[COMPLAINT_ID] = complaintid.toString()
                map[PROPERTY_ID] = pHelper.propertyId!!
                val call = apiInterface.reOpenComplaint(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    reOpenComplaintApiCallback,
                    null
                )
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handled the same way as the resolve response: the same parse, the same two broadcasts chosen
     * by isDashboard, and the same dialogs for success and failure codes.
     */
    val reOpenComplaintApiCallback = object : ApiCallback {
        override fun onResponse(call: retrofit2.Call<Any>, response: retrofit2.Response<Any>?) {
            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val noticeDetailResponse = gson.fromJson(
                        Gson().toJson(response.body()!!),
                        ComplaintDetailResponse::class.java
                    )

                    // Only the success code leads to the broadcast. Any other code shows the
                    // server's message and leaves the screen as it is.
                    if (noticeDetailResponse.code == AppConstants.successCode) {
                        if (isDashboard) {
                            context.sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        } else {
                            context.sendBroadcast(Intent(AppConstants.ACTION_MANAGE_COMPLAINT))
                        }
                        Utility.successDialog(context, noticeDetailResponse.msg!!)
                    } else {
                        Utility.showDialog(context, noticeDetailResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {
            // Network or conversion failures end here as a toast; no dialog is shown and the
            // button stays as it was.
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Shows a dialog titled with the app name and the given text as its message. It cannot be
     * cancelled, so pressing OK, which dismisses it and finishes this activity, is the only way to
     * close it.
     */
    fun successdialog(context: Context, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title)
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.ok)) { dialog, which ->
            dialog.dismiss()
            finish()
        }
        val alertDialog = builder.create()

        alertDialog.show()
    }

}
