/*
 * Drives a student profile form that works in two modes, chosen in init from the stored profile
 * flag. In edit mode it fetches the saved profile and fills the fields; in register mode it
 * pre-fills the stored phone number and shows a hostel picker. Images follow one path: a
 * permission check, then a camera or gallery dialog, then onActivityResult, then the crop screen,
 * then a saved local path in selectedFile or selectedKyc, with isKYC choosing the slot. On submit,
 * checkValidation gates apiAddUpdateProfile, which sends the text fields with zero, one or two
 * image parts. A successful reply updates preferences, notifies the dashboards and ends in a
 * dialog whose positive button reopens the dashboard.
 */
package com.lordavex.activities.student

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.StudentStaffProfileResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileNotFoundException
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

/**
 * Handles every view click itself through onClick, and receives the finish-dialog button callbacks
 * through PositiveButtonClick and NegativeButtonClick.
 */
class StudentProfileActivity : BaseActivity(), View.OnClickListener, SweetAlertDialogListener {

    lateinit var btnUpdate: Button
    lateinit var edtFirstName: EditText
    lateinit var edtMiddleName: EditText
    lateinit var edtLastName: EditText
    lateinit var edtEmail: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtAddress: EditText
    lateinit var txtSelectHostel: TextView
    lateinit var txtDOB: TextView
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress: EditText
    lateinit var context: Context
    lateinit var imgProfile: ImageView
    lateinit var imgJob: ImageView
    lateinit var imgStudent: ImageView
    lateinit var imgEditProfile: ImageView
    lateinit var imgKycData: ImageView

    lateinit var imgKYC: ImageView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var txtKYC: TextView
    lateinit var txtAddDocument: TextView
    /**
     * Local file path of a newly picked profile picture; it stays empty until an image is chosen,
     * and apiAddUpdateProfile attaches the picture only when it is non-empty.
     */
    var selectedFile: String = ""
    /**
     * Local file path of a newly picked KYC document image; an empty value means no new document,
     * and setimage(1) and the cancel button reset it to empty.
     */
    var selectedKyc: String = ""
    /**
     * Absolute path of the temporary camera file, written by createImageFile and read back when
     * the camera result arrives.
     */
    private var cameraFile: String = ""
    /**
     * Attachment name the server already holds for this profile; when non-empty, setimage(2) hides
     * the cancel button so a saved document cannot be removed from the preview.
     */
    var currentAttachment: String = ""
    /**
     * Source shown by the full-screen viewer when the KYC preview is tapped; it holds the server
     * attachment and is replaced by the local path after a new crop.
     */
    var currentImageAttachment: String = ""
    lateinit var rvImage: RelativeLayout
    lateinit var llStatus: LinearLayout
    lateinit var llgender: LinearLayout
    lateinit var llHostels: LinearLayout
    lateinit var llProfile: LinearLayout
    lateinit var viewHostel: View
    lateinit var txt_name_toolbar: TextView
    lateinit var img_dawer_click: ImageView
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var imgNotification: ImageView
    lateinit var imgCancel: ImageView
    lateinit var pHelper: PreferenceHelper
    var studentMiddleName: String = ""
    var userType: Int = 0
    /**
     * Chooses the destination slot for the next picked image: true for KYC, false for the profile
     * picture. It is set before permissionBlock and read again in each onActivityResult step, so
     * it has to stay unchanged until the crop result comes back.
     */
    var isKYC: Boolean = false
    /**
     * Records the chosen image source: 1 for camera, 2 for gallery.
     */
    var profileSelected = 0
    lateinit var registerDatePickerDialog: DatePickerDialog
    /**
     * Starts at the current date and afterwards holds the last date picked in the dialog.
     */
    private lateinit var dobregisterStart: Calendar
    /**
     * Occupation code sent to the server: "1" for job, "2" for student, set only by
     * switchJobStatusTab.
     */
    var selectedOccup: String = ""
    /**
     * Gender code sent to the server: "1" for male, "2" for female, set only by switchTab.
     */
    var selectedGender: String = ""
    /**
     * Taken from the launching intent; successDialog opens the dashboard only when this equals
     * "1".
     */
    var newUser: String = ""
    var mobile_number: String = ""
    var jobStatus = 0
    lateinit var group_divider_Guardian: Group
    lateinit var edtRelationWithGuardian: EditText
    lateinit var edtGuardianFullName: EditText
    lateinit var edtGuardianContanctNo: EditText
    lateinit var edtGuardianEmail: EditText
    lateinit var txtSecurityDepositeAmount: TextView

    /**
     * Hostel id kept as the string form of an int extra, sent as the property id field; it stays
     * empty unless a hostel is chosen.
     */
    var hostelId: String = ""
    var hostelName: String = ""


    /**
     * Inflates the given layout with no parent and appends it to the base layout's main_frame. It
     * must run before init, because every findViewById there looks up views from this inflated
     * form.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val view = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(view)
    }

    /**
     * super.onCreate comes first so that main_frame exists. init binds the views that
     * setupToolbar, switchTab and switchJobStatusTab then change. The last two calls set male and
     * job as the starting selections.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_profile)
        this.context = this
        this.pHelper = PreferenceHelper(context)
        loadBundle()
        init()
        setupToolbar()
        switchTab(1)
        switchJobStatusTab(1)

    }


    /**
     * Copies the optional new-user flag and mobile number from the intent; when a key is absent,
     * the field keeps its empty default.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.NEW_USER)) {
            newUser = intent.getStringExtra(AppConstants.NEW_USER)!!
        }
        if (intent.hasExtra(AppConstants.MOBILE_NUMBER)) {
            mobile_number = intent.getStringExtra(AppConstants.MOBILE_NUMBER)!!
        }

    }

    /**
     * Binds the views and wires their clicks, builds the date picker, picks edit or register mode,
     * and registers the hostel receiver. The role is read with a non-null assertion, so a missing
     * role stops setup at that first line.
     */
    fun init() {
        this.userType = pHelper.role!!
        llStatus = findViewById(R.id.llStatus) as LinearLayout
        llgender = findViewById(R.id.llgender) as LinearLayout
        llHostels = findViewById(R.id.llHostels) as LinearLayout
        llProfile = findViewById(R.id.llProfile) as LinearLayout
        viewHostel = findViewById(R.id.viewHostel) as View

        imgJob = findViewById(R.id.imgJob) as ImageView
        imgStudent = findViewById(R.id.imgStudent) as ImageView
        imgMale = findViewById(R.id.imgMale) as ImageView
        imgFemale = findViewById(R.id.imgFemale) as ImageView
        imgProfile = findViewById(R.id.imgProfile) as ImageView
        imgKYC = findViewById(R.id.imgKYC) as ImageView
        imgEditProfile = findViewById(R.id.imgEditProfile) as ImageView
        imgKycData = findViewById(R.id.imgKycData) as ImageView
        imgCancel = findViewById(R.id.imgCancel) as ImageView


        edtFirstName = findViewById(R.id.edtFirstName) as EditText
        edtMiddleName = findViewById(R.id.edtMiddleName) as EditText
        edtLastName = findViewById(R.id.edtLastName) as EditText
        edtEmail = findViewById(R.id.edtEmail) as EditText
        edtMobileNumber = findViewById(R.id.edtMobileNumber) as EditText
        edtAddress = findViewById(R.id.edtAddress) as EditText
        edtRelationWithGuardian = findViewById(R.id.edtRelationWithGuardian) as EditText
        edtGuardianFullName = findViewById(R.id.edtGuardianFullName) as EditText
        edtGuardianContanctNo = findViewById(R.id.edtGuardianContanctNo) as EditText
        edtGuardianEmail = findViewById(R.id.edtGuardianEmail) as EditText
        group_divider_Guardian = findViewById(R.id.group_divider_Guardian)
        txtSecurityDepositeAmount = findViewById(R.id.txtSecurityDepositeAmount)
        txtDOB = findViewById(R.id.txtDOB) as TextView
        txtKYC = findViewById(R.id.txtKYC) as TextView
        txtAddDocument = findViewById(R.id.txtAddDocument) as TextView
        txtSelectHostel = findViewById(R.id.txtSelectHostel)
        txtSelectHostel.setOnClickListener(this)
        btnUpdate = findViewById(R.id.btnUpdate) as Button
        rvImage = findViewById(R.id.rvImage) as RelativeLayout
        edtOccupationTitle = findViewById(R.id.edtOccupationTitle) as EditText
        edtOccupationAddress = findViewById(R.id.edtOccupationAddress) as EditText
        btnUpdate.setOnClickListener(this)
        imgJob.setOnClickListener(this)
        imgStudent.setOnClickListener(this)
        imgFemale.setOnClickListener(this)
        imgMale.setOnClickListener(this)
        imgEditProfile.setOnClickListener(this)
        imgKYC.setOnClickListener(this)
        txtAddDocument.setOnClickListener(this)
        imgKycData.setOnClickListener(this)
        llProfile.setOnClickListener(this)
        txtDOB.setOnClickListener(this)
        imgCancel.setOnClickListener(this)


        // The picker opens on today's date, and maxDate set to the current time blocks picking a
        // future birth date.
        dobregisterStart = Calendar.getInstance(Locale.US)
        val year1 = dobregisterStart.get(Calendar.YEAR)
        val month1 = dobregisterStart.get(Calendar.MONTH)
        val day1 = dobregisterStart.get(Calendar.DAY_OF_MONTH)
        registerDatePickerDialog =
            DatePickerDialog(context, registerDatePickerListenerDialog, year1, month1, day1)
        registerDatePickerDialog.datePicker.maxDate = System.currentTimeMillis()


        // Edit mode applies when the stored flag equals AppConstants.profileField, ignoring case.
        // It loads the profile, relabels the button to update, hides the hostel row and shows the
        // guardian fields. Any other value means registration: the stored phone is pre-filled, the
        // hostel row is shown and the guardian group is hidden.
        if (pHelper.isProfileField.equals(AppConstants.profileField, false)) {
            getprofileApi()
            btnUpdate.setText(getString(R.string.update))
            llHostels.visibility = View.GONE
            viewHostel.visibility = View.GONE
            group_divider_Guardian.visibility = View.VISIBLE
        } else {
            edtMobileNumber.setText(pHelper.phoneNumber)
            btnUpdate.setText(getString(R.string.register))
            llHostels.visibility = View.VISIBLE
            viewHostel.visibility = View.VISIBLE
            group_divider_Guardian.visibility = View.GONE
        }
        // Registered as not exported, so only broadcasts sent from inside the app reach
        // brReceiver; onDestroy removes it again.
        ContextCompat.registerReceiver(
            this,
            brReceiver,
            IntentFilter(AppConstants.ACTION_HOSTEl_LIST),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }


    /**
     * Builds a zero-padded year-month-day string for Utility.convertOutPassDate. For example,
     * monthOfYear 0 and dayOfMonth 5 give month "01" and day "05". The picker's month is
     * zero-based, so the text uses monthOfYear + 1 while Calendar.MONTH takes the raw value.
     */
    private val registerDatePickerListenerDialog =
        DatePickerDialog.OnDateSetListener { view, selectedYear, monthOfYear, dayOfMonth ->

            val strDate = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
            val month = monthOfYear + 1
            val strMonth = if (month < 10) "0$month" else month.toString()
            val selectedDate = "$selectedYear-$strMonth-$strDate"
            txtDOB.setText(Utility.convertOutPassDate(selectedDate))
            dobregisterStart.set(Calendar.YEAR, selectedYear)
            dobregisterStart.set(Calendar.MONTH, monthOfYear)
            dobregisterStart.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }


    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * such as when init fails early, so the call is wrapped before super.onDestroy runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * Acts only on intents that carry the ADD extra. A missing int id reads as 0, which is stored
     * as "0". The label always shows hostelName, so an intent with only an id leaves the earlier
     * name on screen.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            try {
                if (intent.hasExtra(AppConstants.ADD)) {

                    if (intent.hasExtra(AppConstants.HOSTEL_ID)) {
                        hostelId = intent.getIntExtra(AppConstants.HOSTEL_ID, 0).toString()
                    }
                    if (intent.hasExtra(AppConstants.HOSTEL_NAME)) {
                        hostelName = intent.getStringExtra(AppConstants.HOSTEL_NAME)!!
                    }
                    txtSelectHostel.text = hostelName


                }

            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }

    /**
     * Shows a back arrow with the notification icon hidden when the stored flag matches
     * AppConstants.isProfileField, and the drawer icon with notifications otherwise. INVISIBLE
     * keeps the icon's space in the toolbar.
     */
    fun setupToolbar() {
        this.txt_name_toolbar = findViewById(R.id.txt_name_toolbar) as TextView
        this.img_dawer_click = findViewById(R.id.img_dawer_click) as ImageView
        this.imgNotification = findViewById(R.id.img_notification) as ImageView


        if (pHelper.isProfileField.equals(AppConstants.isProfileField, false)) {
            this.img_dawer_click.setImageResource(R.drawable.back_arrow)
            this.imgNotification.visibility = View.INVISIBLE
        } else {
            this.img_dawer_click.setImageResource(R.drawable.blue_drawer_icon)
            this.imgNotification.visibility = View.VISIBLE
        }




        this.txt_name_toolbar.text = getString(R.string.my_profile)
    }


    /**
     * Four routes lead into image picking, and each sets isKYC first: imgEditProfile and llProfile
     * target the profile picture, while imgKYC and txtAddDocument target the KYC document. Every
     * registered view id has its own branch.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnUpdate -> {
                if (checkValidation()) {
                    apiAddUpdateProfile()
                }
            }
            R.id.imgJob -> {
                switchJobStatusTab(1)
            }
            R.id.imgStudent -> {
                switchJobStatusTab(2)
            }
            R.id.imgFemale -> {
                switchTab(2)
            }
            R.id.imgMale -> {
                switchTab(1)
            }
            R.id.imgEditProfile -> {
                isKYC = false
                permissionBlock()
            }
            R.id.imgKYC -> {
                isKYC = true
                permissionBlock()
            }
            R.id.txtAddDocument -> {
                isKYC = true
                permissionBlock()
            }
            R.id.imgKycData -> {
                val intent = Intent(this.context, FullImageTransparentActivity::class.java)
                // The viewer receives the image source under the extra key spelled exactly
                // "imgae_url".
                intent.putExtra("imgae_url", currentImageAttachment)
                startActivity(intent)
            }
            R.id.llProfile -> {
                isKYC = false
                permissionBlock()
            }
            R.id.txtDOB -> {
                Utility.hideSoftKeyBoard(context, txtDOB)
                registerDatePickerDialog.show()
            }
            R.id.imgCancel -> {
                // Discards the newly picked document and returns the KYC area to its add-document
                // state.
                selectedKyc = ""
                setimage(1)
            }
            R.id.txtSelectHostel -> {
                // Opens the hostel list; the chosen hostel comes back through brReceiver.
                val intent = Intent(this.context, HostelListActivity::class.java)
                startActivity(intent)
            }

        }


    }

    /**
     * Position 1 selects male and 2 selects female, swapping both icons and setting the code that
     * gets submitted; any other position changes nothing.
     */
    fun switchTab(position: Int) {
        if (position == 1) {
            genderType = "Male"
            imgMale.setImageResource(R.drawable.male_selected_icon)
            imgFemale.setImageResource(R.drawable.female_unselected_icon)
            selectedGender = "1"
        } else if (position == 2) {
            genderType = "Female"
            imgMale.setImageResource(R.drawable.male_unselected_icon)
            imgFemale.setImageResource(R.drawable.female_selected_icon)
            selectedGender = "2"
        }
    }


    /**
     * Readable gender label kept beside selectedGender; only selectedGender goes into the request.
     */
    private var genderType: String? = ""
    /**
     * Position 1 selects job and 2 selects student. Each sets jobStatus and the submitted code,
     * and swaps the occupation hints between job wording and school or college wording. Any other
     * position changes nothing.
     */
    fun switchJobStatusTab(position: Int) {

        if (position == 1) {
            jobStatus = AppConstants.JOB_STATUS
            imgJob.setImageResource(R.drawable.job_selected_icon)
            imgStudent.setImageResource(R.drawable.student_unselected_icon)
            selectedOccup = "1"
            edtOccupationTitle.hint = context.resources.getString(R.string.occupation_title)
            edtOccupationAddress.hint = context.resources.getString(R.string.occupation_address)
        } else if (position == 2) {
            jobStatus = AppConstants.STUDENT_STATUS
            imgJob.setImageResource(R.drawable.job_unselected_icon)
            imgStudent.setImageResource(R.drawable.student_selected_icon)
            selectedOccup = "2"
            edtOccupationTitle.hint = getString(R.string.school_college_name)
            edtOccupationAddress.hint = getString(R.string.school_college_address)
        }


    }

    /**
     * Checks the rules in order and stops at the first failure, showing one snackbar for it. The
     * mobile number needs at least 10 characters, so 9 digits fail and 11 pass. The guardian email
     * is checked only when filled in. Middle name, last name, address and date of birth are not
     * checked.
     */
    private fun checkValidation(): Boolean {
        var flag = true
        val fName = edtFirstName.text.toString()
        val mobile = edtMobileNumber.text.toString()
        val email = edtEmail.text.toString()
        val occupationTitle = edtOccupationTitle.text.toString()
        val guardianEmail = edtGuardianEmail.text.toString()
        if (fName.isEmpty()) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_empty_fname), -1)
            flag = false
        } else if (mobile.isEmpty()) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_empty_phone), -1)
            flag = false
        } else if (mobile.length < 10) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_mobile_length_invalid), -1)
            flag = false
        } else if (email.isEmpty()) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_empty_email), -1)
            flag = false
        } else if (!Utility.isValidEmail(email)) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_invalid_email), -1)
            flag = false
        } else if (occupationTitle.isEmpty()) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_empty_occupation_title), -1)
            flag = false

        } else if (guardianEmail.isNotEmpty() && !Utility.isValidEmail(guardianEmail)) {
            Utility.showSnackbar(btnUpdate, getString(R.string.snackbar_invalid_guardian_email), -1)
            flag = false
        }
        return flag
    }


    /**
     * Asks for both storage permissions and the camera at once. The picker dialog opens only when
     * all three are granted; on denial nothing happens beyond the library's denied message.
     */
    private fun permissionBlock() {
        TedPermission.with(context).setPermissionListener(object : PermissionListener {
            override fun onPermissionGranted() {
                showImageSelectionDialog()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
            }
        }).setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).check()
    }


    /**
     * Camera and Gallery each record their source in profileSelected and close the dialog. Gallery
     * starts an image-only ACTION_PICK chooser under REQ_CODE_GALLERY. The window is widened to
     * full screen width after show.
     */
    private fun showImageSelectionDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)
        val btnCamera = dialog.findViewById(R.id.tvCamera) as TextView
        val btnGallery = dialog.findViewById(R.id.tvGallery) as TextView
        btnCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openCamera(AppConstants.REQ_CODE_CAMERA)
                profileSelected = 1
                dialog.dismiss()
            }
        })
        btnGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                profileSelected = 2
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        getString(R.string.select_file)
                    ),
                    AppConstants.REQ_CODE_GALLERY
                )
                dialog.dismiss()
            }
        })
        dialog.show()
        val window = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun openCamera(requestCode: Int) {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (photoFile != null) {
                val photoURI = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context, "com.lordavex.provider",
                        photoFile
                    )
                } else {
                    Uri.fromFile(photoFile)
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }

    /**
     * Creates the storage directory if it is missing, with mkdir tried when mkdirs fails.
     * createTempFile adds random characters after the name prefix, so repeated captures never
     * share a file. Its side effect of setting cameraFile is what the camera result step reads.
     */
    private fun createImageFile(): File {
        val storageDir = File(AppConstants.IMAGE_DIRECTORY)
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                storageDir.mkdir()
            }
        }


        val image: File =
            File.createTempFile(AppConstants.IMAGE_NAME + System.currentTimeMillis(), ".jpg", storageDir)
        cameraFile = image.absolutePath
        return image
    }

    /**
     * Non-OK results are ignored, so earlier selections survive a cancelled pick. Camera and
     * gallery results both lead into the crop screen. The crop branch is the step that stores the
     * final saved path and updates the previews.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The camera branch crops the file at cameraFile with a 1:1 ratio, and it does not
            // check isKYC.
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : " + cameraFile)
                    val photoUri = Uri.fromFile(File(cameraFile))

                    CropImage.activity(photoUri).setActivityTitle("Crop").setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done").start(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    // A missing intent or URI throws here, the outer catch stops the branch, and
                    // the previous selections stay as they were.
                    val photoUri = data!!.data!!
                    val path = Utility.getPath(photoUri, this)
                    if (isKYC) {
                        selectedKyc = path
                    } else {
                        selectedFile = path

                    }

                    // For a Google Photos content string, cropping is skipped and the decoded
                    // bitmap goes straight into imgProfile, whatever isKYC is. The stored path
                    // becomes a saved copy of the picture.
                    if (path.startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            val `is` =
                                contentResolver.openInputStream(photoUri)
                            if (`is` != null) {
                                val pictureBitmap =
                                    BitmapFactory.decodeStream(`is`)
                                imgProfile.setImageBitmap(pictureBitmap)
                                `is`.close()
                                val saved = Utility.saveImage(pictureBitmap, this)!!
                                if (isKYC) selectedKyc = saved else selectedFile = saved
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {

                        // A KYC document gets a free-aspect crop, while a profile picture is
                        // locked to 1:1.
                        if (isKYC) {
                            CropImage.activity(photoUri).setActivityTitle("Crop")
                                .setCropMenuCropButtonTitle("Done").start(this)
                        } else {
                            CropImage.activity(photoUri).setActivityTitle("Crop").setAspectRatio(1, 1)
                                .setCropMenuCropButtonTitle("Done").start(this)
                        }


                    }
                    if (isKYC) {
                        Log.e("TAG", "File : " + selectedKyc)
                    } else {
                        Log.e("TAG", "File : " + selectedFile)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // result of the crop screen
                val result = CropImage.getActivityResult(data)
                val resultUri: Uri = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                val path: String? = Utility.saveImage(bitmap, this)
                if (isKYC) {
                    selectedKyc = path!!
                    Glide.with(this).load(path).apply(RequestOptions().placeholder(R.drawable.place_holder))
                        .into(imgKycData)
                    setimage(2)
                    Log.e("TAG", "File : " + selectedKyc)
                    currentImageAttachment = selectedKyc
                } else {
                    selectedFile = path!!
                    Glide.with(this).load(path).apply(RequestOptions().placeholder(R.drawable.place_holder))
                        .into(imgProfile)
                    Log.e("TAG", "File : " + selectedFile)
                }


            } else if (requestCode == 102) {
                // selected hostel
                if (data != null) {
                    if (data.hasExtra(AppConstants.HOSTEL_ID)) {
                        hostelId = data.getIntExtra(AppConstants.HOSTEL_ID, 0).toString()
                    }
                    if (data.hasExtra(AppConstants.HOSTEL_NAME)) {
                        hostelName = data.getStringExtra(AppConstants.HOSTEL_NAME)!!
                    }
                    txtSelectHostel.text = hostelName
                }
            }
        }
    }

    /**
     * Sends only the stored property id. When the factory returns null, no request is made and the
     * form stays empty. The reply goes to profileApiCallback.
     */
    private fun getprofileApi() {
        try {
            val apiService: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()
                var map = HashMap<String, String>()
                map.put(AppConstants.PROPERTY_ID, pHelper.propertyId!!)
                val userResponse = apiService.getStudentProfile(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(userResponse, false, profileApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The body comes back as Any, so it is turned into JSON and parsed again as
     * StudentStaffProfileResponse. A success code fills the form, and any other code shows the
     * server message. A null response is ignored, and parse errors are only logged.
     */
    val profileApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.run {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(this.body()!!).toString())
                    val modelsResponse = gson.fromJson(gson.toJson(this.body()!!), StudentStaffProfileResponse::class.java)
                    val statusCode = modelsResponse.code

                    when (statusCode) {
                        AppConstants.successCode -> {
                            setData(modelsResponse.data!!)
                        }
                        else -> {
                            Utility.showDialog(context, modelsResponse.msg!!)
                        }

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
     * Fills the form from the server data. A null in any field read with a non-null assertion
     * throws, and the catch leaves the remaining fields unfilled. The mobile field is disabled
     * because the number is not resent in the update request. Name, email and phone are also saved
     * to preferences.
     */
    private fun setData(data: StudentStaffProfileResponse.Data) {

        try {
            if (!data.profile_image.isNullOrEmpty()) {
                Glide.with(context).load(data.profile_image).apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(
                        imgProfile
                    )
            }

            edtFirstName.setText(data.first_name)
            edtLastName.setText(data.last_name)
            edtMiddleName.setText(data.middle_name)
            txtDOB.text = Utility.convertOutPassDate(data.dob!!)
            edtMobileNumber.setText(data.mobile)
            edtMobileNumber.isEnabled = false
            edtEmail.setText(data.email)
            // A null guardian field is shown as empty text.
            edtGuardianFullName.setText(data.guardian_name ?: "")
            edtRelationWithGuardian.setText(data.guardian_relation ?: "")
            edtGuardianContanctNo.setText(data.guardian_contact_no ?: "")
            edtGuardianEmail.setText(data.guardian_email ?: "")
            txtSecurityDepositeAmount.setText(AppConstants.CURRENCRY_SYMBOL + Utility.decimalFormate(data.security_deposit!!))

            pHelper.studentName = data.first_name + " " + data.middle_name + " " + data.last_name
            pHelper.studentEmail = data.email!!
            pHelper.studentPhoneNumber = data.mobile!!

            // Gender must match AppConstants.male exactly to select male; every other value
            // selects female. Occupation is compared to AppConstants.job ignoring case, and any
            // other value selects student.
            if (data.gender!! == AppConstants.male) {
                switchTab(1)
            } else {
                switchTab(2)
            }
            if (data.occupation.equals(AppConstants.job, false)) {
                switchJobStatusTab(1)
            } else {
                switchJobStatusTab(2)
            }
            edtOccupationTitle.setText(data.occupation_title)
            edtOccupationAddress.setText(data.occupation_address)
            edtAddress.setText(data.address)
            // currentAttachment is set before setimage(2), so a document already on the server
            // shows without a cancel button.
            if (!data.attachment_name.isNullOrEmpty()) {
                currentAttachment = data.attachment_name!!
                currentImageAttachment = data.attachment_name!!

                setimage(2)

                Glide.with(context).load(data.attachment_name).apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgKycData)

            } else {
                setimage(1)
            }

            // Tells both dashboard screens to refresh from the data just loaded.
            sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * State 1 shows the add-document controls, hides the preview and clears selectedKyc. State 2
     * shows the preview, and the cancel button appears only while no server attachment is
     * recorded, so only a newly picked image can be removed.
     */
    fun setimage(position: Int) {
        if (position == 1) {
            imgKYC.visibility = View.VISIBLE
            txtAddDocument.visibility = View.VISIBLE
            rvImage.visibility = View.GONE
            selectedKyc = ""
        } else if (position == 2) {
            imgKYC.visibility = View.GONE
            txtAddDocument.visibility = View.GONE
            rvImage.visibility = View.VISIBLE
            if (currentAttachment == "") {
                imgCancel.visibility = View.VISIBLE
            } else {
                imgCancel.visibility = View.GONE
            }
        }
    }

    /**
     * Wraps every field as a text/plain part in a LinkedHashMap, so the parts keep insertion
     * order. The date of birth is sent as the text in txtDOB, in its display format. The property
     * id is hostelId, which is empty when no hostel was picked.
     */
    private fun apiAddUpdateProfile() {
        try {
            val apiService: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiService != null) {
                val gson = Gson()
                var map = LinkedHashMap<String, RequestBody?>()
                val firstName = edtFirstName.text.toString()
                val middleName = edtMiddleName.text.toString()
                val lastName = edtLastName.text.toString()
                val dob = txtDOB.text.toString()
                val email = edtEmail.text.toString()
                val gender = selectedGender
                val address = edtAddress.text.toString()
                val occupation = selectedOccup
                val occupationTitle = edtOccupationTitle.text.toString()
                val occupationAddres = edtOccupationAddress.text.toString()
                val propertyId = hostelId
                val rBodyFirstName = RequestBody.create(MediaType.parse("text/plain"), firstName)
                val rBodyMiddleName = RequestBody.create(MediaType.parse("text/plain"), middleName)
                val rBodyLastName = RequestBody.create(MediaType.parse("text/plain"), lastName)
                val rBodyDob = RequestBody.create(MediaType.parse("text/plain"), dob)
                val rBodyEmail = RequestBody.create(MediaType.parse("text/plain"), email)
                val rBodyGender = RequestBody.create(MediaType.parse("text/plain"), gender)
                val rBodyAddress = RequestBody.create(MediaType.parse("text/plain"), address)
                val rBodyOccupation = RequestBody.create(MediaType.parse("text/plain"), occupation)
                val rBodyOccupationTitle = RequestBody.create(MediaType.parse("text/plain"), occupationTitle)
                val rBodyOccupationAddres = RequestBody.create(MediaType.parse("text/plain"), occupationAddres)
                val rBodyPropertyId = RequestBody.create(MediaType.parse("text/plain"), propertyId)
                val rBodyGuardianName = RequestBody.create(MediaType.parse("text/plain"), edtGuardianFullName.text.toString())
                val rBodyGuardianRelation = RequestBody.create(MediaType.parse("text/plain"), edtRelationWithGuardian.text.toString())
                val rBodyGuardianContect = RequestBody.create(MediaType.parse("text/plain"), edtGuardianContanctNo.text.toString())
                val rBodyGuardianEmail = RequestBody.create(MediaType.parse("text/plain"), edtGuardianEmail.text.toString())
                map.put(AppConstants.firstName, rBodyFirstName)
                map.put(AppConstants.middleName, rBodyMiddleName)
                map.put(AppConstants.lastName, rBodyLastName)
                map.put(AppConstants.dob, rBodyDob)
                map.put(AppConstants.EMAIL, rBodyEmail)
                map.put(AppConstants.GENDER, rBodyGender)
                map.put(AppConstants.ADDRESS, rBodyAddress)
                map.put(AppConstants.OCCUPATION, rBodyOccupation)
                map.put(AppConstants.occupationTitle, rBodyOccupationTitle)
                map.put(AppConstants.occupationAddress, rBodyOccupationAddres)
                map.put(AppConstants.PROPERTYID, rBodyPropertyId)
                map.put(AppConstants.GUARDIAN_NAME,rBodyGuardianName)
                map.put(AppConstants.GUARDIAN_RELATION,rBodyGuardianRelation)
                map.put(AppConstants.GUARDIAN_CONTECT_NUMBER,rBodyGuardianContect)
                map.put(AppConstants.GUARDIAN_CONTECT_EMAIL,rBodyGuardianEmail)


                // Both image parts are always built, and the branch below decides which ones go
                // into the request.
                val imageFile = File(selectedFile)
                val imageFile2 = File(selectedKyc)
                val requestFile =
                    RequestBody.create(MediaType.parse("image/*"), imageFile)
                val requestFile2 =
                    RequestBody.create(MediaType.parse("image/*"), imageFile2)

                val body = MultipartBody.Part.createFormData(
                    AppConstants.updateProfileImage,
                    imageFile.name,
                    requestFile
                )
                val body2 =
                    MultipartBody.Part.createFormData(AppConstants.kycAttachment, imageFile2.name, requestFile2)

                val userResponse: Call<Any>
                // Picks the call variant from which paths are set: neither, profile only, KYC
                // only, or both. For example, a new profile picture with no new document sends
                // addStudentProfileApi(body, map). Every variant reports to the same callback.
                if (selectedFile.isEmpty() && selectedKyc.isEmpty()) {
                    userResponse = apiService.addStudentProfileApi(map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(userResponse, false, apiAddUpdateProfileApiCallback, null)
                } else if (selectedFile.isNotEmpty() && selectedKyc.isEmpty()) {
                    userResponse = apiService.addStudentProfileApi(body, map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(userResponse, false, apiAddUpdateProfileApiCallback, null)
                } else if (selectedFile.isEmpty() && selectedKyc.isNotEmpty()) {
                    userResponse = apiService.addStudentProfileApi(body2, map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(userResponse, false, apiAddUpdateProfileApiCallback, null)
                } else {
                    userResponse = apiService.addStudentProfileApi(body, body2, map)
                    Log.d("REQUEST", gson.toJson(map))
                    ApiParser(context).callApiRequest(userResponse, false, apiAddUpdateProfileApiCallback, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On a success code it saves the profile flag and names first, then the image and name
     * preferences, then notifies the dashboards. It then shows the finish dialog with this
     * activity as listener, and the button press returns ADD_UPDATE_PROFILE to
     * PositiveButtonClick. Any other code shows the server message.
     */
    val apiAddUpdateProfileApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.run {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(this.body()!!).toString())
                    val modelsResponse = gson.fromJson(gson.toJson(this.body()!!), StudentStaffProfileResponse::class.java)
                    val statusCode = modelsResponse.code

                    when (statusCode) {
                        AppConstants.successCode -> {
                            profileFilled(modelsResponse.data)
                            // These assertions throw when the reply lacks an image or name, and
                            // the catch then skips the broadcasts and the finish dialog.
                            pHelper.userImage = modelsResponse.data!!.profile_image!!
                            pHelper.userName = modelsResponse.data!!.first_name!!
                            pHelper.userLastName = modelsResponse.data!!.last_name!!
                            sendBroadcast(Intent(AppConstants.ACTION_PROFILE_DASHBOARD))
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                            Utility.showActivityFinishDialog(
                                this@StudentProfileActivity.context,
                                modelsResponse.msg!!,
                                AppConstants.SweetAlertDialogAction.ADD_UPDATE_PROFILE,
                                this@StudentProfileActivity
                            )
                        }
                        else -> {
                            Utility.showDialog(context, modelsResponse.msg!!)
                        }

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
     * Stores the server's is_profile_filled value as text; init and setupToolbar compare this
     * stored flag to choose their mode on the next visit.
     */
    private fun profileFilled(data: StudentStaffProfileResponse.Data?) {
        pHelper.isProfileField = data!!.is_profile_filled!!.toString()
        pHelper.studentName = data.first_name + " " + data.middle_name + " " + data.last_name
        pHelper.studentEmail = data.email!!
        pHelper.studentPhoneNumber = data.mobile!!
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap. OK opens the dashboard as
     * a fresh task only for a new user; otherwise it just closes the dialog.
     */
    fun successDialog(title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title)
        builder.setCancelable(false)

        builder.setPositiveButton(context.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                if (newUser == "1") {
                    val intent = Intent(context, StudentDashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            })


        val alert = builder.create()
        alert.show()
    }

    /**
     * After a profile save, the dashboard starts as a new task with the old task cleared, and this
     * screen finishes. The LOGOUT action calls logoutApi, and any exception from it is only
     * logged.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.ADD_UPDATE_PROFILE) {
            val intent = Intent(context, StudentDashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Declining the dialog needs no action on this screen.
     */
    override fun NegativeButtonClick(action: String) {

    }

    /**
     * Returns the base layout resource; the profile form is added separately into its main_frame
     * container.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }
}
