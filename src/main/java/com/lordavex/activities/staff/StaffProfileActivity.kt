/*
 * Shows and submits a staff member's own profile form inside the base layout's frame. onCreate
 * reads the intent extras, sets up the toolbar and views, and selects male by default. It then
 * either fetches the existing profile to prefill the form, when the stored isProfileField
 * preference is "1", or prefills only the phone number for a new registration. A photo from the
 * camera or gallery is usually cropped, then saved to a file whose path ends up in selectedFile.
 * The register button validates the form and sends a multipart request; on success it writes
 * preferences, broadcasts dashboard refreshes and lets PositiveButtonClick restart
 * StaffMainActivity.
 */
package com.lordavex.activities.staff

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
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.OwnerProfileResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class StaffProfileActivity : BaseActivity(), View.OnClickListener, SweetAlertDialogListener {

    /**
     * Returns the shared base layout. The staff form itself is added into that layout's main_frame
     * by setXmlContentView, so onCreate can only call that after super.onCreate.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    /**
     * Inflates the layout without a parent and appends it to main_frame. Every findViewById for
     * the form widgets depends on this having run first.
     */
    private fun setXmlContentView(layoutId: Int) {
        val view = LayoutInflater.from(this).inflate(layoutId, null)
        val frameLayout = findViewById<FrameLayout>(R.id.main_frame)
        frameLayout.addView(view)
    }

    lateinit var context: Context
    lateinit var pref: PreferenceHelper

    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var txt_name_toolbar: TextView
    lateinit var img_dawer_click: ImageView
    lateinit var imgNotification: ImageView

    lateinit var imgProfile: ImageView
    lateinit var imgEditProfile: ImageView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var edtFirstName: EditText
    lateinit var edtLastName: EditText
    lateinit var txtDOB: TextView
    lateinit var edtMobileNumber: EditText
    lateinit var edtEmail: EditText
    lateinit var edtAddress: EditText
    lateinit var btnRegister: Button
    lateinit var llProfile: LinearLayout
    lateinit var llDOB: LinearLayout

    /**
     * Holds "1" for male or "2" for female. Only switchTab sets it, and it is sent as the gender
     * part.
     */
    private var genderType: String = ""
    private var dobDate: String = ""
    /**
     * Copied from the NEW_USER extra. successDialog opens StaffMainActivity only when it equals
     * "1".
     */
    private var newUser: String = ""

    var mobile_number = ""
    /**
     * Path of the image to upload. While it is empty, the request goes out with no image part. A
     * gallery pick, a direct decode or a finished crop overwrites it.
     */
    var selectedFile: String = ""
    /**
     * Absolute path of the temp file handed to the camera. createImageFile writes it, and the
     * camera result branch reads it back.
     */
    private var cameraFile: String = ""
    lateinit var registerDatePickerDialog: DatePickerDialog
    /**
     * Starts at today and takes each picked date. Only its starting values seed the dialog.
     */
    private lateinit var dobregisterStart: Calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_staff_profile)
        context = this
        pref = PreferenceHelper(context)
        // pref must exist before setupToolbar and init, because both read isProfileField.
        // switchTab(1) must follow init, which assigns imgMale and imgFemale. When the profile
        // loads later, setData can switch the selection to female.
        loadBundle()
        setupToolbar()
        init()
        switchTab(1)

    }

    /**
     * Each field changes only when its extra is present; otherwise it keeps its empty default.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.NEW_USER)) {
            newUser = intent.getStringExtra(AppConstants.NEW_USER)
        }
        if (intent.hasExtra(AppConstants.MOBILE_NUMBER)) {
            mobile_number = intent.getStringExtra(AppConstants.MOBILE_NUMBER)
        }
    }

    fun init() {
        imgProfile = findViewById(R.id.imgProfile)
        imgEditProfile = findViewById(R.id.imgEditProfile)
        imgMale = findViewById(R.id.imgMale)
        imgFemale = findViewById(R.id.imgFemale)
        edtFirstName = findViewById(R.id.edtFirstName)
        edtLastName = findViewById(R.id.edtLastName)
        edtEmail = findViewById(R.id.edtEmail)
        edtAddress = findViewById(R.id.edtAddress)
        edtMobileNumber = findViewById(R.id.edtMobileNumber)
        txtDOB = findViewById(R.id.txtDOB)
        btnRegister = findViewById(R.id.btnRegister)
        llProfile = findViewById(R.id.llProfile)
        llDOB = findViewById(R.id.llDOB)


        btnRegister.setOnClickListener(this)
        imgEditProfile.setOnClickListener(this)
        llProfile.setOnClickListener(this)
        imgFemale.setOnClickListener(this)
        imgMale.setOnClickListener(this)
        txtDOB.setOnClickListener(this)

        // The picker opens on today's date. maxDate stops it from offering future birth dates.
        dobregisterStart = Calendar.getInstance(Locale.US)
        registerDatePickerDialog = DatePickerDialog(
            context,
            registerDatePickerListenerDialog,
            dobregisterStart.get(Calendar.YEAR),
            dobregisterStart.get(Calendar.MONTH),
            dobregisterStart.get(Calendar.DAY_OF_MONTH)
        )
        registerDatePickerDialog?.datePicker?.maxDate = System.currentTimeMillis()
        // "1" means a profile already exists, so it is fetched in the background and the button
        // reads Update. Any other value is treated as a new registration, and the stored phone
        // number is copied into the mobile field.
        if (pref.isProfileField == "1") {
            getOwnerProfileApi()
            btnRegister.text = getString(R.string.update)
        } else {
            edtMobileNumber.setText(pref.phoneNumber)
            btnRegister.text = getString(R.string.register)
        }
    }


    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        img_dawer_click = findViewById(R.id.img_dawer_click)
        imgNotification = findViewById(R.id.img_notification)

        // Only exactly "0" shows the back arrow and hides the notification icon. Any other value,
        // "1" included, shows the drawer icon.
        if (pref.isProfileField == "0") {
            img_dawer_click.setImageResource(R.drawable.back_arrow)
            imgNotification.visibility = View.INVISIBLE
        } else {
            img_dawer_click.setImageResource(R.drawable.blue_drawer_icon)
            imgNotification.visibility = View.VISIBLE
        }
        txt_name_toolbar.text = getString(R.string.add_your_details)

    }

    override fun onClick(view: View?) {
        // llProfile and imgEditProfile both go through the permission check to the photo dialog.
        // The register button calls the API only when checkValidation passes.
        when (view!!.id) {
            R.id.llProfile -> {
                permissionBlock()
            }
            R.id.imgEditProfile -> {
                permissionBlock()
            }
            R.id.imgMale -> {
                switchTab(1)
            }
            R.id.imgFemale -> {
                switchTab(2)
            }
            R.id.txtDOB -> {
                registerDatePickerDialog.show()
            }
            R.id.btnRegister -> {
                if (checkValidation())
                    apiAddUpdateOwnerProfile()
            }

        }
    }

    /**
     * Any position other than 1 or 2 leaves genderType and both icons unchanged.
     */
    fun switchTab(position: Int) {
        if (position == 1) {
            genderType = "1"
            imgMale.setImageResource(R.drawable.male_selected_icon)
            imgFemale.setImageResource(R.drawable.female_unselected_icon)
        } else if (position == 2) {
            genderType = "2"
            imgMale.setImageResource(R.drawable.male_unselected_icon)
            imgFemale.setImageResource(R.drawable.female_selected_icon)
        }

    }


    /**
     * Built during construction, so it is already set when init passes it to DatePickerDialog. The
     * picker's month is 0-based. For example, year 1990, month 2, day 5 becomes "1990-03-05",
     * which convertOutPassDate formats for txtDOB. That displayed text is what
     * apiAddUpdateOwnerProfile later sends as dob.
     */
    private var registerDatePickerListenerDialog: DatePickerDialog.OnDateSetListener =
        object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                var dayStr: String = ""
                if (day < 10)
                    dayStr = 0.toString() + day.toString();
                else
                    dayStr = day.toString();
                var month1 = month + 1
                var monthStr: String = "";
                if (month1 < 10)
                    monthStr = 0.toString() + month1.toString();
                else
                    monthStr = month1.toString();
                val date = year.toString() + "-" + monthStr + "-" + dayStr
                txtDOB.text = Utility.convertOutPassDate(date)
                val dateTime = year.toString() + "/" + monthStr + "/" + dayStr + " 00:00:00"
                // The Calendar takes the 0-based month unchanged. These updates do not reach the
                // dialog, which was built with the earlier values.
                dobregisterStart.set(Calendar.YEAR, year);
                dobregisterStart.set(Calendar.MONTH, month);
                dobregisterStart.set(Calendar.DAY_OF_MONTH, day);

            }


        }

    /**
     * Runs the checks in order and stops at the first failure, showing one snackbar. First name is
     * required. Mobile is required and must be exactly 10 characters, and both cases use the same
     * message. Email is optional but must pass isValidEmail when present. For example, a mobile of
     * "98765" shows the number snackbar. Last name, DOB and address are not checked.
     */
    private fun checkValidation(): Boolean {
        var isValid = false
        val firstName = edtFirstName.text.toString()
        val mobileNumber = edtMobileNumber.text.toString()
        val email = edtEmail.text.toString()
        when {
            firstName.isEmpty() -> Utility.showSnackbar(
                btnRegister,
                getString(R.string.snackbar_empty_fname), BaseTransientBottomBar.LENGTH_SHORT
            )
            mobileNumber.isEmpty() -> Utility.showSnackbar(
                btnRegister,
                getString(R.string.snackbar_empty_number), BaseTransientBottomBar.LENGTH_SHORT
            )
            mobileNumber.length != 10 -> Utility.showSnackbar(
                btnRegister,
                getString(R.string.snackbar_empty_number), BaseTransientBottomBar.LENGTH_SHORT
            )
            email.isNotEmpty() && !Utility.isValidEmail(email) -> Utility.showSnackbar(
                btnRegister,
                getString(R.string.snackbar_invalid_email), BaseTransientBottomBar.LENGTH_SHORT
            )
            else -> isValid = true
        }
        return isValid
    }


    /**
     * Asks for storage read, storage write and camera together. The photo dialog opens only on
     * onPermissionGranted. On denial, nothing happens here beyond the denied message given to the
     * library.
     */
    private fun permissionBlock() {
        TedPermission.with(context)
            .setPermissionListener(
                object :
                    PermissionListener {
                    override fun onPermissionGranted() {
                        showImageSelectionDialog()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {}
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
     * A two-option popup in which each option dismisses the popup after launching. Camera uses
     * REQ_CODE_CAMERA and the gallery chooser uses REQ_CODE_GALLERY, which are the codes
     * onActivityResult dispatches on.
     */
    private fun showImageSelectionDialog() {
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
            val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            photoPickerIntent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(photoPickerIntent, getString(R.string.select_file)),
                AppConstants.REQ_CODE_GALLERY
            )
            dialog.dismiss()
        }
        dialog.show()
        // Called after show, once the dialog's window exists, so the full-width layout applies to
        // it.
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Launches the camera only when some app handles image capture and the temp file was created;
     * otherwise it returns without doing anything. From API 24, file URIs passed to other apps are
     * rejected, so a FileProvider content URI is used there. Older versions get a plain file URI.
     */
    private fun openCamera(onRequestCode: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                var photoURI: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) photoURI =
                    FileProvider.getUriForFile(
                        context,
                        "com.lordavex.provider",
                        photoFile
                    ) else photoURI = Uri.fromFile(photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, onRequestCode)
            }
        }
    }

    /**
     * Stores the path in cameraFile before the camera runs, because the camera result is read
     * back from that path rather than from the returned intent. If mkdirs fails, mkdir is tried
     * once more. createTempFile appends a random suffix to IMAGE_NAME plus the current millis.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val imageDirectory = File(AppConstants.IMAGE_DIRECTORY)
        if (!imageDirectory.exists() && !imageDirectory.mkdirs()) imageDirectory.mkdir()
        val file = File.createTempFile(AppConstants.IMAGE_NAME + System.currentTimeMillis(), ".jpg", imageDirectory)
        cameraFile = file.absolutePath
        return file
    }

    /**
     * Results other than RESULT_OK, such as a cancel, are ignored, and selectedFile keeps its
     * earlier value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            // The camera writes into the file at cameraFile, so the returned intent's data is not
            // read. That file goes to a 1:1 crop.
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : " + cameraFile)
                    CropImage.activity(Uri.fromFile(File(cameraFile)))
                        .setActivityTitle("Crop")
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done")
                        .start(this);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    // The !! calls throw into the outer catch when the data or the resolved path
                    // is null, leaving selectedFile unchanged.
                    val selectedImage = intent!!.data
                    selectedFile = Utility.getPath(selectedImage!!, this)!!
                    // Google Photos content is shown directly instead of being cropped
                    if (selectedFile.startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            // The decoded bitmap is shown and also saved through saveImage, so the
                            // upload has a file path to read.
                            val stream = contentResolver.openInputStream(selectedImage)
                            if (stream != null) {
                                val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                                imgProfile.setImageBitmap(bitmap)
                                selectedFile = Utility.saveImage(bitmap, this)!!
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        // Until the crop returns, selectedFile holds the getPath result. A
                        // cancelled crop returns a non-OK result, so that path stays.
                        CropImage.activity(selectedImage)
                            .setActivityTitle("Crop")
                            .setAspectRatio(1, 1)
                            .setCropMenuCropButtonTitle("Done")
                            .start(this);
                    }

                    Log.e("TAG", "File : " + selectedFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Reads the cropped URI into a bitmap, saves it through saveImage, and shows the
                // saved file in imgProfile with Glide.
                val result = CropImage.getActivityResult(intent)
                val selectedImage = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                selectedFile = Utility.saveImage(bitmap, this)!!
                Log.e("TAG", "File : " + selectedFile)
                Glide.with(this)
                    .load(selectedFile)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgProfile)
            }
        }
    }

    /**
     * Sends the property id stored in preferences. If it is null, the !! throws into the catch and
     * no request is made.
     */
    private fun getOwnerProfileApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                var requestObject = HashMap<String, String>()
                requestObject[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call = apiInterface.getOwnerProfile(requestObject)
                Log.d("REQUEST", gson.toJson(requestObject))
                ApiParser(context).callApiRequest(call, false, ownerprofileApiCallback, null)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The untyped body is serialised to JSON and parsed back into OwnerProfileResponse. A code
     * equal to successCode fills the form; any other code shows msg in a dialog. A null response
     * does nothing.
     */
    val ownerprofileApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val response =
                        Gson().fromJson(Gson().toJson(response.body()!!), OwnerProfileResponse::class.java)
                    if (response.code == AppConstants.successCode) {
                        setData(response.data!!)
                    } else {
                        Utility.showDialog(context, response.msg!!)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Fills the form from the fetched profile. The image loads only when profile_image is
     * non-empty; otherwise imgProfile keeps its current drawable.
     */
    private fun setData(data: OwnerProfileResponse.Data) {
        try {
            if (!data.profile_image.isNullOrEmpty()) {
                Glide.with(context)
                    .load(data.profile_image)
                    .apply(RequestOptions().placeholder(R.drawable.user_profile_icon))
                    .into(imgProfile)
            }

            edtFirstName.setText(data.first_name)
            edtLastName.setText(data.last_name)
            // A null dob also passes this check, and the !! then throws into the catch, leaving
            // every later field unset.
            if (data.dob != "") {
                txtDOB.text = Utility.convertOutPassDate(data.dob!!)
            }
            edtMobileNumber.setText(data.mobile)
            edtEmail.setText(data.email)

            if (data.gender != "") {
                // A gender equal to AppConstants.male selects tab 1. Any other non-empty value
                // selects tab 2.
                if (data.gender!! == AppConstants.male) {
                    switchTab(1)
                } else {
                    switchTab(2)
                }
            }
            edtAddress.setText(data.address)

            // The preference writes and broadcasts run last. A null first_name or last_name
            // throws here, and the catch then skips the dashboard broadcasts.
            pref.userImage = data.profile_image.orEmpty()
            pref.userName = data.first_name!!
            pref.userLastName = data.last_name!!

            sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the text parts in insertion order; the mobile number is not among them. When
     * selectedFile is empty, the map-only overload is called. Otherwise the image part is sent as
     * well. The two branches cover every length, so exactly one request is made.
     */
    private fun apiAddUpdateOwnerProfile() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                var map = LinkedHashMap<String, RequestBody?>()
                val firstname = edtFirstName.text.toString()
                val lastname = edtLastName.text.toString()
                // Sends the formatted text shown in txtDOB, whether it came from the picker or
                // from the loaded profile.
                val dob = txtDOB.text.toString()
                val email = edtEmail.text.toString()
                val address = edtAddress.text.toString()
                map[AppConstants.firstName] =
                    RequestBody.create(MediaType.parse("text/plain"), firstname)
                map[AppConstants.lastName] =
                    RequestBody.create(MediaType.parse("text/plain"), lastname)
                map[AppConstants.dob] =
                    RequestBody.create(MediaType.parse("text/plain"), dob)
                map[AppConstants.EMAIL] =
                    RequestBody.create(MediaType.parse("text/plain"), email)
                map[AppConstants.GENDER] =
                    RequestBody.create(MediaType.parse("text/plain"), genderType)
                map[AppConstants.ADDRESS] =
                    RequestBody.create(MediaType.parse("text/plain"), address)

                // Built even when selectedFile is empty, but only the non-empty branch uses body.
                val file = File(selectedFile)
                val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val body: MultipartBody.Part =
                    MultipartBody.Part.createFormData(AppConstants.updateProfileImage, file.name, requestFile)
                if (selectedFile.length == 0) {
                    val call = apiInterface.addOwnerProfileApi(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(call, false, apiAddUpdateOwnerProfileApiCallback, null)
                } else if (selectedFile.length != 0) {
                    val call = apiInterface.addOwnerProfileApi(body, map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(call, false, apiAddUpdateOwnerProfileApiCallback, null)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success, profileFilled runs first, and then the success dialog opens with the
     * ADD_UPDATE_OWNER_PROFILE action and this activity as its listener, so OK leads to
     * PositiveButtonClick. If profileFilled throws, the catch skips the dialog.
     */
    val apiAddUpdateOwnerProfileApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Owner Response", Gson().toJson(response.body()!!))
                    val response =
                        Gson().fromJson(Gson().toJson(response.body()!!), OwnerProfileResponse::class.java)
                    if (response.code == AppConstants.successCode) {
                        profileFilled(response.data)
                        Utility.successDialogWithListener(
                            context, response.msg!!, AppConstants.SweetAlertDialogAction.ADD_UPDATE_OWNER_PROFILE,
                            this@StaffProfileActivity
                        )
                    } else {
                        Utility.showDialog(context, response.msg!!)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    private fun profileFilled(data: OwnerProfileResponse.Data?) {
        // Stores is_profile_filled as a string. On the next launch, setupToolbar and init compare
        // that string with "0" and "1".
        pref.isProfileField = data!!.is_profile_filled!!.toString()
        pref.userName = data.first_name!!
        pref.userLastName = data.last_name!!
        sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
        sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
        pref.isSubscribeExpireWarning = data.isNeedToExpireWarning
        // remainingDays!! throws when the server omits it. The stored name values and the
        // broadcasts above have already gone out by then.
        pref.remainingDays = data.remainingDays!!
    }

    /**
     * An AlertDialog that cannot be cancelled. OK dismisses it and moves on only when newUser is
     * "1"; otherwise it just closes.
     */
    fun successDialog(title: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setTitle(context.resources.getString(R.string.app_name))
        alertDialog.setMessage(title)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(context.getString(R.string.ok)) { dialog, which ->
            dialog.dismiss()
            if (newUser == "1") {
                val intent = Intent(context, StaffMainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK clears the back stack, so Back cannot return
                // to this profile screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }

        }
        alertDialog.create().show()

    }

    /**
     * Compares the action string. ADD_UPDATE_OWNER_PROFILE always opens StaffMainActivity,
     * whatever newUser holds. LOGOUT calls logoutApi, and any exception it throws is printed.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.ADD_UPDATE_OWNER_PROFILE) {
            val intent = Intent(context, StaffMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)

        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Negative clicks have no effect on this screen.
     */
    override fun NegativeButtonClick(action: String) {

    }
}
