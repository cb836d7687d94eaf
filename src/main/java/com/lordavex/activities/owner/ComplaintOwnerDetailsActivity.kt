/*
 * Shows one complaint to a property owner and lets the owner assign it to a staff member. onCreate
 * reads the complaint id, property id and dashboard flag from the intent, binds the views, then
 * starts two independent requests through ApiParser: complaint detail and staff list. The detail
 * callback fills the screen through setData, which also decides from the status id whether the
 * assignment controls appear. The staff callback refills the shared staffList, puts a prompt entry
 * with id 0 in front and refreshes the spinner. Spinner picks write selectedStaffId, which the
 * assign button checks before sending the assignment request.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.adapter.StaffNameSpinnerAdapter
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.ComplaintDetailResponse
import com.lordavex.model.response.StaffListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

/**
 * One onClick handles the back icon, the complaint image and the assign button, since the class
 * itself is registered as their click listener.
 */
class ComplaintOwnerDetailsActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var textview_title: TextView
    lateinit var image_back2: ImageView
    lateinit var image_back: ImageView
    /**
     * Comes from the intent; if still empty when the detail request is built, it is replaced by
     * the property id saved in preferences, and later requests reuse it.
     */
    var selectedPropertyId: String = ""
    lateinit var pHelper: PreferenceHelper

    lateinit var txtStatus: TextView
    lateinit var txtDate: TextView
    lateinit var txtComplaintName: TextView
    lateinit var txtComplaintDesc: TextView
    lateinit var txtAssignTitle: TextView
    lateinit var txtStaffName: TextView
    lateinit var imgProfile: ImageView
    lateinit var imgComplaint: ImageView
    lateinit var btnAssign: Button
    lateinit var txtUserName: TextView
    lateinit var txtFloorNumber: TextView
    lateinit var txtRoomNumber: TextView
    lateinit var rlMainComplaint: RelativeLayout
    lateinit var llMainComplaint: LinearLayout
    lateinit var llSecondComplaint: LinearLayout
    lateinit var llStaffName: LinearLayout
    lateinit var spStaffName: Spinner

    lateinit var staffList: ArrayList<StaffListResponse.Data>
    lateinit var staffNameSpinnerAdapter: StaffNameSpinnerAdapter
    /**
     * Zero means no staff chosen; it matches the id given to the prompt entry at the head of
     * staffList.
     */
    var selectedStaffId: Int = 0
    lateinit var context: Context
    var currentComplaintId: String = ""
    /**
     * Stays empty until setData finds an attachment link; it is what the full-image screen is
     * given on tap.
     */
    var currentAttachment: String = ""
    /**
     * Set to true whenever the dashboard extra key is present, whatever its value; it only decides
     * whether a successful assignment sends the dashboard broadcast.
     */
    var isDashboard: Boolean = false

    /**
     * loadbundle must run before init, because init immediately sends requests that use
     * currentComplaintId and selectedPropertyId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complaint_owner_details)
        context = this
        pHelper = PreferenceHelper(context)
        loadbundle()
        setToolbar()
        init()
    }

    fun loadbundle() {
        // Any extra that is absent leaves its field at the default empty string or false.
        if (intent.hasExtra(AppConstants.COMPLAINT_ID)) {
            currentComplaintId = intent.getStringExtra(AppConstants.COMPLAINT_ID)
        }
        if (intent.hasExtra(AppConstants.PROPERTYID)) {
            selectedPropertyId = intent.getStringExtra(AppConstants.PROPERTYID)
        }
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true

        }

    }

    fun init() {

        // The list is created before the adapter and then only changed in place, so the adapter
        // and the staff callback keep sharing the same instance.
        staffList = ArrayList()
        imgProfile = findViewById<ImageView>(R.id.imgProfile)
        imgComplaint = findViewById<ImageView>(R.id.imgComplaint)
        rlMainComplaint = findViewById<RelativeLayout>(R.id.rlMainComplaint)
        llSecondComplaint = findViewById<LinearLayout>(R.id.llSecondComplaint)
        llMainComplaint = findViewById<LinearLayout>(R.id.llMainComplaint)
        llStaffName = findViewById<LinearLayout>(R.id.llStaffName)


        txtStatus = findViewById<TextView>(R.id.txtStatus)
        txtDate = findViewById<TextView>(R.id.txtDate)
        txtUserName = findViewById<TextView>(R.id.txtUserName)
        txtFloorNumber = findViewById<TextView>(R.id.txtFloorNumber)
        txtRoomNumber = findViewById<TextView>(R.id.txtRoomNumber)
        txtComplaintName = findViewById<TextView>(R.id.txtComplaintName)
        txtComplaintDesc = findViewById<TextView>(R.id.txtComplaintDesc)
        txtAssignTitle = findViewById<TextView>(R.id.txtAssignTitle)
        txtStaffName = findViewById<TextView>(R.id.txtStaffName)
        btnAssign = findViewById<Button>(R.id.btnAssign)
        btnAssign.setOnClickListener(this)
        imgComplaint.setOnClickListener(this)

        spStaffName = findViewById<Spinner>(R.id.spStaffName)
        staffNameSpinnerAdapter = StaffNameSpinnerAdapter(context, staffList)
        spStaffName.setAdapter(staffNameSpinnerAdapter)
        spStaffName.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Reads the id only when the list has entries; once the prompt is inserted,
                // choosing position 0 sets selectedStaffId back to 0.
                if (staffList.size > 0) {
                    selectedStaffId = staffList.get(position).id
                }
            }
        }

        // The detail request runs first, so its property-id fallback is already applied when the
        // staff request reads selectedPropertyId. The two responses may still arrive in either
        // order.
        getComplaintDetailList(currentComplaintId)
        apigetAllStaffList()
    }

    fun setToolbar() {

        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        textview_title.setText(getString(R.string.complaint))
        image_back.setOnClickListener(this)

        // Only the single back icon stays usable on this screen.
        image_back2.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgComplaint-> {
                val i = Intent(context, FullImageTransparentActivity::class.java)
                // The extra key string is passed exactly as written, and an Intent extra is found
                // only by an exact key match.
                i.putExtra("imgae_url", currentAttachment)
                startActivity(i)
            }
            R.id.image_back -> {
                finish()
            }
            R.id.btnAssign -> {

                // Example: if the spinner is left on the prompt entry, the id is 0, so a snackbar
                // is shown and no request is sent.
                if (selectedStaffId != 0) {
                    apiAssignComplaint(currentComplaintId, selectedStaffId)

                } else {
                    Utility.showSnackbar(btnAssign, getString(R.string.error_staff_selection), Snackbar.LENGTH_SHORT)

                }
            }
        }
    }

    private fun apigetAllStaffList() {
        try {
            var apiInterface = ApiInterface.Factory.create(context)

            if (apiInterface != null) {
                val gson = Gson()

                var params = HashMap<String, String>()
                // Uses the property id as it stands after the detail request has run.
                params.put(AppConstants.PROPERTY_ID, selectedPropertyId)
                params.put(AppConstants.IS_WARDON, "0")

                val call = apiInterface.getAllStaffApi(params)
                Log.d("REQUEST", gson.toJson(params))
                ApiParser(context).callApiRequest(call, false, allStaffApiCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getComplaintDetailList(complaintid: String) {
        try {
            var apiInterface = ApiInterface.Factory.create(context)

            if (apiInterface != null) {
                // If the preference value is null, the !! throws, the catch below logs it, and no
                // detail request is sent.
                if (selectedPropertyId.equals("")) {
                    selectedPropertyId = pHelper.propertyId!!
                }
                val gson = Gson()
                val params = HashMap<String, String>()
                params.put(AppConstants.COMPLAINT_ID, complaintid.toString())
                params.put(AppConstants.PROPERTY_ID, selectedPropertyId)

                val call = apiInterface.getComplaintDetailApi(params)
                Log.d("REQUEST", gson.toJson(params))
                ApiParser(context).callApiRequest(call, false, getComplaintDetailApiCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * All view updates share one try block, so an exception, such as a null data object hitting
     * the first !!, stops the remaining updates partway through.
     */
    private fun setData(complaintDetailResponse: ComplaintDetailResponse.Data?) {

        try {

            txtStatus.text = complaintDetailResponse!!.complaints_status
            Glide.with(this).load(complaintDetailResponse!!.profile_image)
                    .apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(imgProfile)
            txtUserName.text = complaintDetailResponse.first_name + " " + complaintDetailResponse!!.middle_name + " " + complaintDetailResponse.last_name
            txtFloorNumber.text = complaintDetailResponse.floor_name
            txtRoomNumber.text = complaintDetailResponse.room_name
            txtComplaintName.text = complaintDetailResponse.title
            txtComplaintDesc.text = complaintDetailResponse.description
            // A complaint without an update date shows no date.
            val date = complaintDetailResponse.update_at?.let { Utility.convertDate(it) }
            txtDate.text = date
            // An attachment both shows the image and stores its link for the tap handler; with no
            // link, the image is hidden and currentAttachment keeps its previous value.
            if (!complaintDetailResponse.attachment_link.isNullOrEmpty()) {
                imgComplaint.visibility = View.VISIBLE
                currentAttachment=complaintDetailResponse.attachment_link!!
                Glide.with(this).load(complaintDetailResponse.attachment_link)
                        .apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgComplaint)
            } else {
                imgComplaint.visibility = View.GONE
            }



            // Open or reopened complaints show the staff spinner and assign button. Any other
            // status hides them and shows the assigned staff name under the "assigned to" title.
            if (complaintDetailResponse.complaints_status_id == AppConstants.reOpened || complaintDetailResponse.complaints_status_id == AppConstants.open) {
                llStaffName.visibility = View.VISIBLE
                txtAssignTitle.visibility = View.VISIBLE
                btnAssign.visibility = View.VISIBLE
                txtStaffName.visibility = View.GONE

            } else {

                txtStaffName.visibility = View.VISIBLE
                txtStaffName.text = complaintDetailResponse.assigned_staff_name
                txtAssignTitle.visibility = View.VISIBLE
                txtAssignTitle.text = getString(R.string.assigned_to)
                btnAssign.visibility = View.GONE
                llStaffName.visibility = View.GONE

            }

            // Picks the card background from the status id; a status matching none of the four
            // constants keeps the background set in the layout.
            if (complaintDetailResponse.complaints_status_id == AppConstants.open) {
                llMainComplaint.setBackground(ContextCompat.getDrawable(context, R.drawable.pending_card_background))
            } else if (complaintDetailResponse.complaints_status_id == AppConstants.assigned) {
                llMainComplaint.setBackground(ContextCompat.getDrawable(context, R.drawable.assign_card_background))
            } else if (complaintDetailResponse.complaints_status_id == AppConstants.resolved) {
                llMainComplaint.setBackground(ContextCompat.getDrawable(context, R.drawable.resolve_card_background))
            } else if (complaintDetailResponse.complaints_status_id == AppConstants.reOpened) {
                llMainComplaint.setBackground(ContextCompat.getDrawable(context, R.drawable.reopen_card_background))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun apiAssignComplaint(complaintid: String, staff: Int) {
        try {
            var apiInterface = ApiInterface.Factory.create(context)

            if (apiInterface != null) {
                val gson = Gson()
                val params = HashMap<String, String>()

                params.put(AppConstants.COMPLAINT_ID, complaintid.toString())
                params.put(AppConstants.STAFF_ID, staff.toString())
                params.put(AppConstants.PROPERTY_ID, selectedPropertyId)

                val call = apiInterface.assignComplaint(params)
                Log.d("REQUEST", gson.toJson(params))
                ApiParser(context).callApiRequest(call, false, assignComplaintApiCallback, null)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The call is typed Call<Any>, so the body is written back to JSON and parsed again into
     * ComplaintDetailResponse. A code other than successCode passes the server message to
     * showErrorDialogFinishActivity. A null response is ignored.
     */
    val getComplaintDetailApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {

            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val gsonObj = Gson()
                    val gsonStr: String = gsonObj.toJson(response.body()!!)
                    val responeObject = gsonObj.fromJson(gsonStr, ComplaintDetailResponse::class.java)
                    if (responeObject.code == AppConstants.successCode) {
                        setData(responeObject.data)
                    } else {
                        // A null msg makes the !! throw, and the catch only logs it.
                        Utility.showErrorDialogFinishActivity(context, responeObject.msg!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Shows the throwable's message, or its toString when the message is null.
            Utility.showToast(context, t.message ?: t.toString())

        }
    }
    /**
     * Parses the body the same way into StaffListResponse and, on success, rebuilds the spinner
     * data. On a server error the existing list is left unchanged.
     */
    val allStaffApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {

            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val gsonObj = Gson()
                    val gsonStr: String = gsonObj.toJson(response.body()!!)
                    val responeObject = gsonObj.fromJson(gsonStr, StaffListResponse::class.java)
                    if (responeObject.code == AppConstants.successCode) {
                        // Example: the server returns three staff. After clear and addAll the list
                        // holds three entries; inserting the prompt makes four, and spinner
                        // position 2 then maps to the second server entry.
                        staffList.clear()
                        // A null data list makes the !! throw after clear, which leaves the
                        // spinner list empty.
                        staffList.addAll(responeObject.data!!)
                        // First entry is the "select staff" prompt; id 0 means nothing selected
                        var obj = StaffListResponse.Data()
                        obj.id = 0
                        obj.address = ""
                        obj.email = ""
                        obj.full_name = getString(R.string.select_staff)
                        obj.mobile = ""
                        obj.role_id = 0
                        obj.staff_name = ""
                        // The prompt goes in at index 0 so that the spinner's default first
                        // position means nothing is selected.
                        staffList.add(0, obj)
                        // The adapter holds this same list, so notifying it is enough to redraw
                        // the spinner.
                        staffNameSpinnerAdapter.notifyDataSetChanged()
                    } else {
                        Utility.showDialog(context, responeObject.msg!!)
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
    /**
     * Parses the body into CommonResponse. On successCode it may notify the dashboard and then
     * shows the success dialog; otherwise it shows the server message in a plain dialog.
     */
    val assignComplaintApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {

            if (response != null) {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val gsonObj = Gson()
                    val gsonStr: String = gsonObj.toJson(response.body()!!)
                    val responeObject = gsonObj.fromJson(gsonStr, CommonResponse::class.java)
                    if (responeObject.code == AppConstants.successCode) {

                        // The broadcast is sent only when this screen was opened with the
                        // dashboard extra.
                        if (isDashboard) {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        }
                        Utility.successDialog(context, responeObject.msg!!)
                    } else {

                        Utility.showDialog(context, responeObject.msg!!)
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

    /**
     * Shows the message through Utility.showDialog and calls finish right away, without waiting
     * for the dialog to be dismissed.
     */
    fun successdialog(context: Context, title: String) {

        Utility.showDialog(context, title)
        finish()
    }


}
