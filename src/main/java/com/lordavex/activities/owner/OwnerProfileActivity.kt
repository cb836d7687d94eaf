/*
 * Lets a hostel owner fill in or edit a profile (name, mobile, email, date of birth, gender,
 * photo) and, on first registration, a hostel name, address and type. onCreate adds the form
 * layout into the base layout's frame, reads launch extras, sets up the toolbar, binds the views
 * and requests the hostel types. When the saved isProfileField flag is "1" it also loads the
 * stored profile and hides the hostel fields. A photo goes through a permission check, a
 * camera-or-gallery dialog, cropping and a saved copy whose path in selectedFile is attached to
 * the save request. A successful save writes the returned account data to preferences, broadcasts
 * dashboard refresh actions and, through PositiveButtonClick, restarts the task at
 * OwnerDashboardActivity.
 */
package com.lordavex.activities.owner

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.HostelTypeBoxSpinnerAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.HostelTypeResponse
import com.lordavex.model.response.OwnerProfileResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * Every clickable view sends its clicks to onClick through View.OnClickListener, and the success
 * dialog from Utility.successDialogWithListener reports its buttons back through
 * SweetAlertDialogListener.
 */
class OwnerProfileActivity : BaseActivity(), View.OnClickListener, SweetAlertDialogListener {

    lateinit var context: Context
     lateinit  var edtFirstName: EditText
     lateinit var edtEmail: EditText
    lateinit var edtHostelName: EditText
    lateinit var edtHostelAddress: EditText
    lateinit var edtAddress: EditText
    lateinit var edtLastName: EditText
    lateinit var txtDOB: TextView
    lateinit var txt_name_toolbar: TextView
    lateinit var btnRegister: Button
    lateinit var imgEditProfile: ImageView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var imgProfile: ImageView
    lateinit var img_dawer_click: ImageView
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var imgNotification: ImageView
    lateinit var llDOB: LinearLayout
    lateinit var llHostelName: LinearLayout
    lateinit var llHostelAddress: LinearLayout
    lateinit var llProfile: LinearLayout
    lateinit var spSelectHostelType: Spinner
    lateinit var registerDatePickerDialog: DatePickerDialog
    lateinit var edtMobileNumber: EditText
    lateinit var pref: PreferenceHelper
    /**
     * Filled by sethostelTYpeListData with a placeholder entry at index 0, so a spinner position
     * is also an index into this list.
     */
    lateinit var hostelTypeList: ArrayList<HostelTypeResponse.Data>
    /**
     * Hostel type sent on save; 0 is the placeholder's id. It is set either by the spinner
     * listener or from the loaded profile in hostelData.
     */
    var selectedHostelTypeID: Int = 0
    /**
     * Seeded with the current date in init and used as the date picker's starting date.
     */
    private lateinit var dobregisterStart: Calendar
    /**
     * "1" for male and "2" for female, as set by switchTab; onCreate starts it at "1".
     */
    private var genderType = ""
    private var dobDate = ""
    /**
     * Taken from the NEW_USER extra and compared with "1" only in successDialog.
     */
    private var newUser = ""
    var mobile_number = ""
    /**
     * Path of the image to upload. An empty value means no new photo, and apiAddUpdateOwnerProfile
     * then calls the addOwnerProfileApi overload without an image part.
     */
    var selectedFile = ""
    /**
     * Written by createImageFile just before the camera starts and read back when the camera
     * result arrives.
     */
    private var cameraFile = ""

    /**
     * DatePicker months are zero-based, so one is added and day and month are padded to two
     * digits. Picking 5 March 2001 gives monthOfYear 2 and the string "2001-03-05", which
     * Utility.convertOutPassDate turns into the shown text.
     */
    private val registerDatePickerListenerDialog = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, selectedYear: Int, monthOfYear: Int, dayOfMonth: Int) {
            var day = if (dayOfMonth < 10) {
                "0$dayOfMonth"
            } else {
                "$dayOfMonth"
            }
            var month = if ((monthOfYear + 1) < 10) {
                "0${monthOfYear + 1}"
            } else {
                "${monthOfYear + 1}"
            }
            txtDOB.setText(Utility.convertOutPassDate("" + selectedYear + "-" + month + "-" + day))

            val selectedDate = "" + selectedYear + "/" + month + "/" + day + " 00:00:00"
            // The calendar keeps the chosen date, but the dob sent to the server is read from
            // txtDOB's text, not from this calendar.
            dobregisterStart.set(Calendar.YEAR, selectedYear)
            dobregisterStart.set(Calendar.MONTH, monthOfYear)
            dobregisterStart.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
    }

    /**
     * context and pref are set first because setupToolbar and init both read pref. switchTab(1)
     * runs after init because it needs imgMale and imgFemale to be bound, and it makes male the
     * default gender.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_hostel_owner)
        context = this
        pref = PreferenceHelper(context)
        loadBundle()
        setupToolbar()
        init()
        switchTab(1)
    }

    /**
     * The base layout is given here, and setXmlContentView places the form layout inside its
     * main_frame container.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    private fun setXmlContentView(layout: Int) {
        val inflater: LayoutInflater = LayoutInflater.from(this)
        // With a null parent, the root's XML layout attributes are not applied. addView then gives
        // the view FrameLayout's default params, which fill the frame. findViewById for main_frame
        // only finds the container once the base content view is in place, which is why this runs
        // after super.onCreate.
        val contentView = inflater.inflate(layout, null, false)
        val flContainer: FrameLayout = findViewById(R.id.main_frame)
        flContainer.addView(contentView)
    }

    /**
     * Each extra is read only when present; otherwise newUser and mobile_number keep their empty
     * defaults.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.NEW_USER)) {
            newUser = intent.getStringExtra(AppConstants.NEW_USER)
        }
        if (intent.hasExtra(AppConstants.MOBILE_NUMBER)) {
            mobile_number = intent.getStringExtra(AppConstants.MOBILE_NUMBER)
        }
    }


    /**
     * Binds the views and listeners, builds a date picker limited to today, starts the hostel-type
     * request, and then switches the form between update mode and register mode.
     */
    fun init() {
        hostelTypeList = ArrayList()
        imgProfile = findViewById(R.id.imgProfile)
        imgEditProfile = findViewById(R.id.imgEditProfile)
        imgMale = findViewById(R.id.imgMale)
        imgFemale = findViewById(R.id.imgFemale)
        edtFirstName = findViewById(R.id.edtFirstName)
        edtLastName = findViewById(R.id.edtLastName)
        edtEmail = findViewById(R.id.edtEmail)
        edtHostelName = findViewById(R.id.edtHostelName)
        edtHostelAddress = findViewById(R.id.edtHostelAddress)
        edtAddress = findViewById(R.id.edtAddress)
        edtMobileNumber = findViewById(R.id.edtMobileNumber)
        txtDOB = findViewById(R.id.txtDOB)
        spSelectHostelType = findViewById(R.id.spSelectHostelType)
        btnRegister = findViewById(R.id.btnRegister)
        llProfile = findViewById(R.id.llProfile)
        llDOB = findViewById(R.id.llDOB)
        llHostelName = findViewById(R.id.llHostelName)
        llHostelAddress = findViewById(R.id.llHostelAddress)


        btnRegister.setOnClickListener(this)
        imgEditProfile.setOnClickListener(this)
        llProfile.setOnClickListener(this)
        imgFemale.setOnClickListener(this)
        imgMale.setOnClickListener(this)

        txtDOB.setOnClickListener(this)
        dobregisterStart = Calendar.getInstance(Locale.US)

        registerDatePickerDialog = DatePickerDialog(context, registerDatePickerListenerDialog, dobregisterStart.get(Calendar.YEAR), dobregisterStart.get(Calendar.MONTH), dobregisterStart.get(Calendar.DAY_OF_MONTH))
        // Capping maxDate at the current time keeps future dates out of the picker.
        registerDatePickerDialog.getDatePicker().maxDate = System.currentTimeMillis()
        apiHostelTYpeList()
        // A value of "1" means the profile already exists: the hostel fields are hidden, the
        // profile is fetched and the button reads update. Any other value keeps the register form
        // and prefills the mobile number from preferences.
        if (pref.isProfileField == "1") {
            llHostelName.visibility = View.GONE
            spSelectHostelType.visibility = View.GONE
            llHostelAddress.visibility = View.GONE
            getOwnerProfileApi()
            btnRegister.text = getString(R.string.update)
        } else {
            llHostelName.visibility = View.VISIBLE
            llHostelAddress.visibility = View.VISIBLE
            spSelectHostelType.visibility = View.VISIBLE
            edtMobileNumber.setText(pref.phoneNumber)
            btnRegister.text = getString(R.string.register)
        }
        // The size check stops the index lookup from running on an empty list. Choosing position 0
        // sets the ID back to the placeholder's 0.
        spSelectHostelType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, v: View?, position: Int, id: Long) {
                if (hostelTypeList.size > 0) {
                    selectedHostelTypeID = hostelTypeList.get(position).id
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {
            }
        }
    }

    /**
     * Only the value "0" gives a back arrow and a hidden notification icon; any other value, "1"
     * included, shows the drawer icon and the notification icon.
     */
    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        img_dawer_click = findViewById(R.id.img_dawer_click)
        imgNotification = findViewById(R.id.img_notification)
        if (pref.isProfileField == "0") {
            img_dawer_click.setImageResource(R.drawable.back_arrow)
            imgNotification.visibility = View.INVISIBLE
        } else {
            img_dawer_click.setImageResource(R.drawable.blue_drawer_icon)
            imgNotification.visibility = View.VISIBLE
        }
        txt_name_toolbar.text = getString(R.string.add_your_details)
    }

    /**
     * v!! requires a non-null view. The edit icon and the profile row both start the same photo
     * flow, and the register button saves only after checkValidation passes.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.txtDOB -> {
                registerDatePickerDialog.show()
            }
            R.id.btnRegister -> {
                if (checkValidation()) {
                    apiAddUpdateOwnerProfile()
                }
            }
            R.id.imgFemale -> {
                switchTab(2)

            }
            R.id.imgMale -> {
                switchTab(1)
            }
            R.id.imgEditProfile -> {
                permissionBlock()
            }
            R.id.llProfile -> {
                permissionBlock()
            }
        }
    }


    /**
     * 1 selects male and 2 selects female, swapping both icons. Any other position does nothing
     * and leaves genderType as it was.
     */
    fun switchTab(position: Int) {
        when (position) {
            1 -> {
                genderType = "1"
                imgMale.setImageResource(R.drawable.male_selected_icon)
                imgFemale.setImageResource(R.drawable.female_unselected_icon)
            }
            2 -> {
                genderType = "2"
                imgMale.setImageResource(R.drawable.male_unselected_icon)
                imgFemale.setImageResource(R.drawable.female_selected_icon)
            }
        }
    }


    /**
     * Check validations for edit text
     */
    private fun checkValidation(): Boolean {
        val firstName = edtFirstName.text.toString()
        val mobileNumber = edtMobileNumber.text.toString()
        val email = edtEmail.text.toString()
        val hostelName = edtHostelName.text.toString()
        val hostelAddress = edtHostelAddress.text.toString()
        // flag stays false on every failing branch, and when stops at its first match, so only the
        // first failing check shows a snackbar. The order is first name, mobile (empty, then
        // shorter than 10 characters), email (empty, then invalid), hostel name, hostel address,
        // then hostel type. For example, first name "Ann" with mobile "12345" shows only the
        // mobile-length message.
        var flag = false
        when {
            firstName.isEmpty() -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_empty_fname), Snackbar.LENGTH_SHORT)
            }

            mobileNumber.isEmpty() -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_empty_lname), Snackbar.LENGTH_SHORT)
            }
            mobileNumber.length < 10 -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_mobile_length_invalid), Snackbar.LENGTH_SHORT)
            }
            email.isEmpty() -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_empty_email), Snackbar.LENGTH_SHORT)
            }
            !Utility.isValidEmail(email) -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_invalid_email), Snackbar.LENGTH_SHORT)
            }
            hostelName.isEmpty() -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_empty_hostel_name), Snackbar.LENGTH_SHORT)
            }
            hostelAddress.isEmpty() -> {
                Utility.showSnackbar(btnRegister, getString(R.string.snackbar_empty_hostel_address), Snackbar.LENGTH_SHORT)
            }
            else -> {
                // The hostel type is checked only in register mode. The selected item's
                // toString(), trimmed, is compared with the placeholder label that
                // sethostelTYpeListData puts at index 0.
                if (pref.isProfileField != "1") {
                    val myText = spSelectHostelType.selectedItem.toString()
                    if (myText.trim() == (resources.getString(R.string.select_hostel_type))) {
                        Utility.showSnackbar(btnRegister, getString(R.string.error_select_hostel_type), Snackbar.LENGTH_SHORT)
                        return flag
                    } else {
                        flag = true
                    }
                } else {
                    flag = true
                }
                return flag
            }
        }
        return flag
    }

    /**
     * Api Call for Hostel type list
     */
    private fun apiHostelTYpeList() {
        // A null propertyId makes the !! throw. The catch below only prints it, so no request is
        // sent.
        try {
            var api = ApiInterface.Factory.create(context!!)
            api?.let {
                val gson = Gson()
                val param = HashMap<String, String>()
                param[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val hostelTypeList = api.hostelTypeListApi(param)

                // for check request param
                Log.d("REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(hostelTypeList, false, hopstelTypeListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * callback for Hostel type list
     */
    val hopstelTypeListApiCallback: ApiCallback = object : ApiCallback {
        // The untyped body is turned back into JSON and parsed into HostelTypeResponse. On a
        // non-success code the server's msg is shown in a dialog. A null body or missing field
        // throws and is only printed.
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    //for display response
                    Log.e("Response", gson.toJson(response.body()!!))
                    val apiResponse = Gson().fromJson(gson.toJson(response.body()!!), HostelTypeResponse::class.java)
                    if (apiResponse.code == AppConstants.successCode) {
                        sethostelTYpeListData(apiResponse.data!!)
                    } else {
                        Utility.showDialog(context, apiResponse.msg!!)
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
     *Bind Adapter for HostelTye List
     */
    private fun sethostelTYpeListData(data: ArrayList<HostelTypeResponse.Data>) {
        // A placeholder with id 0 goes in front of the received list, so three server types become
        // four spinner rows with the prompt at position 0. hostelTypeList and the adapter get the
        // same order, which keeps spinner positions and list indices in step.
        try {
            val innerCodeBean = HostelTypeResponse.Data()
            innerCodeBean.name = getString(R.string.select_hostel_type)
            innerCodeBean.id = 0
            data.add(0, innerCodeBean)
            hostelTypeList.addAll(data)
            val innerCodeSpinnerAdapter: HostelTypeBoxSpinnerAdapter = HostelTypeBoxSpinnerAdapter(context, data)
            spSelectHostelType.adapter = innerCodeSpinnerAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *Api Call for OwnerProfile Details
     */
    private fun getOwnerProfileApi() {
        // Called only in update mode. It sends the same property id as the hostel-type request.
        try {
            var api = ApiInterface.Factory.create(context!!)
            api?.let {
                val gson = Gson()
                val param = HashMap<String, String>()
                param[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val hostelTypeList = api.getOwnerProfile(param)

                // for check request param
                Log.d("REQUEST", gson.toJson(param))
                ApiParser(context).callApiRequest(hostelTypeList, false, ownerprofileApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * callback for Ownerprofile details
     */

    val ownerprofileApiCallback: ApiCallback = object : ApiCallback {
        // On success the owner fields are filled first, and hostelData runs only when the response
        // has a hostel object.
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    //for display response
                    Log.e("Response", gson.toJson(response.body()!!))
                    val apiResponse = Gson().fromJson(gson.toJson(response.body()!!), OwnerProfileResponse::class.java)
                    if (apiResponse.code == AppConstants.successCode) {
                        setData(apiResponse.data!!)
                        apiResponse.data!!.hostel?.let { hostelData(it) }
                    } else {
                        Utility.showDialog(context, apiResponse.msg!!)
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
     * Set data of owner
     */
    private fun setData(data: OwnerProfileResponse.Data) {
        try {
            // The image is loaded only for a non-empty URL; otherwise imgProfile keeps its layout
            // image.
            if (!data.profile_image.isNullOrEmpty()) {
                Glide.with(context)
                        .load(data.profile_image)
                        .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
                        .into(imgProfile)
            }
            edtFirstName.setText(data.first_name)
            edtLastName.setText(data.last_name)
            // A null first or last name makes the !! throw. The catch below then skips everything
            // after it, so the DOB, mobile, email and gender stay unfilled.
            preferenceHelper.userName = data.first_name!!
            preferenceHelper.userLastName = data.last_name!!
            pref.userImage = data.profile_image ?: ""

            // Only an empty string skips this branch. A null dob reaches the !! and throws into
            // the catch.
            if (data.dob != "") {
                txtDOB.setText(Utility.convertOutPassDate(data.dob!!))
            }
            edtMobileNumber.setText(data.mobile)
            edtEmail.setText(data.email)
            // A gender equal to AppConstants.male selects the male tab, and any other non-empty
            // value selects the female tab.
            if (data.gender != "") {
                if (data.gender!! == AppConstants.male) {
                    switchTab(1)
                } else {
                    switchTab(2)
                }
            }
            // Both dashboard actions are broadcast so any registered receivers can pick up the
            // loaded name and image.
            sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set data of owner Hostel Data
     */
    private fun hostelData(data: OwnerProfileResponse.Hostel) {
        try {
            edtHostelName.setText(data.name)
            edtHostelAddress.setText(data.address)
            // The hostel type ID sent on update comes from here. The spinner's selection is not
            // changed to match it.
            selectedHostelTypeID = data.hostel_type_id
            sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     *Api Call for Add OwnerProfile Details
     */
    private fun apiAddUpdateOwnerProfile() {
        // Each form value becomes a text/plain part, and the LinkedHashMap keeps the parts in
        // insertion order. dob is the display text of txtDOB. The hostel type goes as its decimal
        // string, for example "0" when the placeholder is chosen.
        try {
            val api = ApiInterface.Factory.create(context!!)
            api?.let {
                val gson = Gson()
                val param = LinkedHashMap<String, RequestBody?>()
                val firstName = edtFirstName.text.toString()
                val lastName = edtLastName.text.toString()
                val dob = txtDOB.text.toString()
                val email = edtEmail.text.toString()
                val gender = genderType
                val hostelName = edtHostelName.text.toString()
                val hostelAddress = edtHostelAddress.text.toString()
                val hostelType = selectedHostelTypeID
                param[AppConstants.firstName] =
                    RequestBody.create(MediaType.parse("text/plain"), firstName)
                param[AppConstants.lastName] =
                    RequestBody.create(MediaType.parse("text/plain"), lastName)
                param[AppConstants.dob] = RequestBody.create(MediaType.parse("text/plain"), dob)
                param[AppConstants.EMAIL] = RequestBody.create(MediaType.parse("text/plain"), email)
                param[AppConstants.GENDER] =
                    RequestBody.create(MediaType.parse("text/plain"), gender)
                param[AppConstants.PROPERTY_NAME] =
                    RequestBody.create(MediaType.parse("text/plain"), hostelName)
                param[AppConstants.PROPERTY_ADDRESS] =
                    RequestBody.create(MediaType.parse("text/plain"), hostelAddress)
                param[AppConstants.HOSTEL_TYPE] =
                    RequestBody.create(MediaType.parse("text/plain"), hostelType.toString())

                // The image part is always built, but only the non-empty branch below sends it.
                val file = File(selectedFile)
                val requestFile =
                    RequestBody.create(MediaType.parse("image/*"), file)
                val updateProfileImage =
                    MultipartBody.Part.createFormData(AppConstants.updateProfileImage, file.name, requestFile)

                // With no chosen photo the overload without an image is called; otherwise the
                // image part is passed ahead of the text parts.
                if (selectedFile.isEmpty()) {
                    val addUpdateOwnerProfile = api.addOwnerProfileApi(param)
                    // for check request param
                    Log.d("REQUEST", gson.toJson(param))
                    ApiParser(context).callApiRequest(addUpdateOwnerProfile, false, apiAddUpdateOwnerProfileApiCallback, null)
                } else if (selectedFile.isNotEmpty()) {
                    val addUpdateOwnerProfile = api.addOwnerProfileApi(
                        updateProfileImage,
                        param
                    )

                    // for check request param
                    Log.d("REQUEST", gson.toJson(param))
                    ApiParser(context).callApiRequest(addUpdateOwnerProfile, false, apiAddUpdateOwnerProfileApiCallback, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * callback for add/update Ownerprofile
     */

    val apiAddUpdateOwnerProfileApiCallback: ApiCallback = object : ApiCallback {
        // On success, hostel!! requires a hostel in the response. The hostel and profile fields
        // are written to preferences, and then the success dialog tagged ADD_UPDATE_OWNER_PROFILE
        // calls back into PositiveButtonClick. A null anywhere here throws into the catch, so the
        // dialog is not shown.
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    //for display response
                    Log.e("Owner Response", gson.toJson(response.body()!!))
                    val apiResponse = Gson().fromJson(gson.toJson(response.body()!!), OwnerProfileResponse::class.java)
                    if (apiResponse.code == AppConstants.successCode) {
                        hostelOwnerData(apiResponse.data!!.hostel!!)
                        profileFilled(apiResponse.data)
                        Utility.successDialogWithListener(context, apiResponse.msg!!, AppConstants.SweetAlertDialogAction.ADD_UPDATE_OWNER_PROFILE, this@OwnerProfileActivity)
                    } else {
                        Utility.showDialog(context, apiResponse.msg!!)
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
     * Save the data to the preference
     */
    private fun hostelOwnerData(data: OwnerProfileResponse.Hostel) {
        // The stored propertyId is a string, and the hostel-type and profile requests later send
        // it as PROPERTY_ID.
        pref.propertyName = data.name!!
        pref.propertyId = data.id.toString()
    }

    private fun profileFilled(data: OwnerProfileResponse.Data?) {
        // is_profile_filled is stored as a string, which init and setupToolbar compare with "1"
        // and "0" on the next launch. Each !! field must be present; a null ends this method early
        // and, through the caller's catch, skips the success dialog.
        pref.isProfileField = data!!.is_profile_filled!!.toString()
        pref.userName = data.first_name!!
        pref.userLastName = data.last_name!!
        pref.userIsSubscribed = data.isSubscribed!!
        pref.userSubscriptionActive = data.isSubscriptionActive!!
        pref.isRegisteredField = data.is_registered.toString()
        sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
        sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
        // The display name is the first and last name joined by one space, for example "Ann" and
        // "Lee" give "Ann Lee".
        pref.studentName = data.first_name + " " + data.last_name
        pref.studentEmail = data.email!!
        pref.studentPhoneNumber = data.mobile!!
        pref.isSubscribeExpireWarning = data.isNeedToExpireWarning
        pref.remainingDays = data.remainingDays!!
    }

    /**
     * Shows a success dialog
     * @param title
     */
    fun successDialog(title: String) {
        // open Popup
        val builder = AlertDialog.Builder(context)
        // The dialog cannot be cancelled, so it closes only through OK.
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title)
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.ok)) { dialogInterface, i ->
            dialogInterface.dismiss()
            // Only a new user is sent on to the dashboard; for anyone else OK just closes the
            // dialog.
            if (newUser == "1") {
                val starter = Intent(context, OwnerDashboardActivity::class.java)
                // CLEAR_TASK with NEW_TASK leaves the dashboard as the only activity in the task,
                // so Back cannot return to this form.
                starter.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(starter)
            }
        }
        builder.create().show()
    }

    /**
     * The save action opens the dashboard. LOGOUT calls the inherited logoutApi, and any exception
     * from it is only printed.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.ADD_UPDATE_OWNER_PROFILE) {
            val starter = Intent(context, OwnerDashboardActivity::class.java)
            starter.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(starter)
        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Negative buttons need no action on this screen.
     */
    override fun NegativeButtonClick(action: String) {
    }

    /**
     * check for the permission
     */
    private fun permissionBlock() {
        // The image dialog opens only when all three permissions are granted. A denial does
        // nothing here beyond the denied message the library is given.
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    showImageSelectionDialog()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

                }
            })
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .check()
    }


    /**
     * Method to show image selection dialog
     */
    private fun showImageSelectionDialog() {
        // The dialog is dismissed right after the camera or gallery request is launched, so each
        // pick needs a new tap on the photo.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)
        val tvCamera = dialog.findViewById<View>(R.id.tvCamera) as TextView
        val tvGallery = dialog.findViewById<View>(R.id.tvGallery) as TextView
        tvCamera.setOnClickListener {
            openCamera(AppConstants.REQ_CODE_CAMERA)
            dialog.dismiss()
        }
        tvGallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    getString(R.string.select_file)
                ), AppConstants.REQ_CODE_GALLERY
            )
            dialog.dismiss()
        }
        dialog.show()
        val window = dialog.window
        // The size is set after show() so the dialog fills the screen width and wraps its content
        // height.
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Open Camera
     * @param requestCode
     */
    private fun openCamera(requestCode: Int) {
        // If no app can take pictures, resolveActivity returns null and nothing happens.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                // createImageFile stores the new path in cameraFile before the camera starts, so
                // onActivityResult can find the photo with no extra from the camera app. If
                // creating the file throws, photoFile stays null and the camera is not launched.
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            photoFile?.let {
                val photoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(context, "com.lordavex.provider", it)
                } else {
                    Uri.fromFile(photoFile)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }


    /**
     * Creates a temp image file and keeps its path in cameraFile
     *
     * @return File
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // If mkdirs fails, a single mkdir is tried. Neither result is checked, so createTempFile
        // throws if the directory still does not exist.
        val storageDir = File(AppConstants.IMAGE_DIRECTORY)
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                storageDir.mkdir()
            }
        }
        // createTempFile adds a generated part between the prefix (IMAGE_NAME plus the current
        // milliseconds) and ".jpg", so repeated captures get different files.
        val image =
            File.createTempFile(
                AppConstants.IMAGE_NAME + System.currentTimeMillis(),
                ".jpg",
                storageDir
            )
        cameraFile = image.absolutePath
        return image
    }

    /**
     * On Activity Result
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are handled; a cancelled pick or crop leaves selectedFile
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : $cameraFile")
                    // The camera has written to cameraFile, so that file is opened in the square
                    // cropper. Its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(Uri.fromFile(File(cameraFile)))
                        .setActivityTitle("Crop")
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done")
                        .start(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    val uri = data!!.data
                    // A path starting with the Google Photos content prefix is decoded from the
                    // stream, shown and saved through Utility.saveImage, with no cropping. Other
                    // sources go to the cropper, and selectedFile holds the gallery path until the
                    // crop result replaces it.
                    selectedFile = Utility.getPath(uri!!, this)!!
                    if (selectedFile.startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            val inputStream = contentResolver.openInputStream(uri)
                            inputStream?.use {
                                val selectedImage = BitmapFactory.decodeStream(it)
                                imgProfile!!.setImageBitmap(selectedImage)
                                selectedFile = Utility.saveImage(selectedImage, this)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                    } else {
                        CropImage.activity(uri).setActivityTitle("Crop").setAspectRatio(1, 1)
                            .setCropMenuCropButtonTitle("Done")
                            .start(this)
                    }
                    Log.e("TAG", "File : $selectedFile")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped image is read as a bitmap and saved through Utility.saveImage.
                // selectedFile then points at the saved copy, which Glide shows in imgProfile and
                // the next save uploads.
                val result = CropImage.getActivityResult(data)
                val resultUri = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                selectedFile = Utility.saveImage(bitmap, this)!!
                Log.e("TAG", "File : " + selectedFile)
                Glide.with(this@OwnerProfileActivity)
                    .load(selectedFile)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgProfile)
            }
        }
    }
}
