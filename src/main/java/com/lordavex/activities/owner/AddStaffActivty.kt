/*
 * Collects a staff member's name, mobile, email, address, role and optional profile photo, and
 * sends them to the server as a new staff member or as an update to an existing one. onCreate
 * reads the intent extras first, then binds the toolbar, then the form, because the form setup
 * depends on both. The role spinner fills asynchronously from the role list API, with a
 * placeholder entry at index 0; in edit mode the staff member's current role is then preselected.
 * The photo path goes permission check, camera or gallery, crop, then a saved file path in
 * selectedFile, and that path decides which upload endpoint is used. A successful save broadcasts
 * the returned record with add or edit markers and shows a success dialog.
 */
package com.lordavex.activities.owner

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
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
import com.lordavex.adapter.StaffRoleSpinnerAdapter
import com.lordavex.classes.StaffDialogClass
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.AddNewStaffResponse
import com.lordavex.model.response.StaffMemberListResponse
import com.lordavex.model.response.StaffRoleResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Objects

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class AddStaffActivty : AppCompatActivity(), View.OnClickListener {
    lateinit var context: Context
    lateinit var edtStaffName: EditText
    lateinit var edtStaffLastName: EditText
    lateinit var edtMobileNumber: EditText
    lateinit var edtEmail: EditText
    lateinit var edtAddress: EditText
    lateinit var btnAdd: Button
    lateinit var imgProfile: ImageView
    /**
     * Path of the image to upload. It stays empty until a photo is chosen, and while it is empty
     * addEditStaffMemberApi uses the endpoint without an image part.
     */
    var selectedFile = ""
    /**
     * Written by createImageFile just before the camera launches and read back in
     * onActivityResult, since the camera result carries no image data.
     */
    private var cameraFile = ""
    lateinit var spRole: Spinner
    /**
     * Holds the same entries as the spinner, including the placeholder at index 0, so a spinner
     * position indexes straight into it.
     */
    lateinit var roleTypeList: ArrayList<StaffRoleResponse.Data>
    /**
     * Role id sent to the server; 0 is the placeholder's id and stays the value until the spinner
     * reports a real role.
     */
    var selectedStaffRoleId = 0

    /**
     * Set only when the dashboard extra is present; it adds a second broadcast after a successful
     * save.
     */
    var isDashboard = false
    /**
     * Only the presence of the EDIT extra matters here; its value is never read.
     */
    var isEdit = false
    var staffDetail: StaffMemberListResponse.Data? = null
    /**
     * List position passed in by the caller, sent back unchanged in the edit broadcast; defaults
     * to 0.
     */
    var edit_position = 0
    lateinit var pref: PreferenceHelper
    var userID = 0

    //ToolBar
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView
    lateinit var image_back: ImageView
    lateinit var tvPopup: TextView


    /**
     * loadBundle must run before init because init branches on isEdit and staffDetail. setToolbar
     * must also run before init because init writes textview_title, a lateinit field that would
     * throw if not yet bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_staff_activty)
        context = this
        loadBundle()
        setToolbar()
        init()
    }


    /**
     * Binds the form views, switches texts between add and edit mode, attaches the role listener
     * and then starts the role list request.
     */
    fun init() {
        roleTypeList = ArrayList()
        pref= PreferenceHelper(context)
        imgProfile = findViewById(R.id.imgProfile)
        edtStaffName = findViewById(R.id.edtStaffName)
        edtMobileNumber = findViewById(R.id.edtMobileNumber)
        edtAddress = findViewById(R.id.edtAddress)
        edtStaffLastName = findViewById(R.id.edtStaffLastName)
        edtEmail = findViewById(R.id.edtEmail)
        tvPopup = findViewById(R.id.tvPopup)

        tvPopup.setOnClickListener(this)
        spRole = findViewById(R.id.spRole)
        btnAdd = findViewById(R.id.btnAdd)
        imgProfile.setOnClickListener(this)
        btnAdd.setOnClickListener(this)

        // In edit mode the mobile field is disabled so the number cannot be changed, and the title
        // set by setToolbar is replaced.
        if (isEdit) {
            textview_title.text = getString(R.string.edit_staff)
            btnAdd.text = getString(R.string.update)
            edtMobileNumber.isEnabled = false
            setViewsForStaff()
        } else {
            btnAdd.text = getString(R.string.add)
            textview_title.text = getString(R.string.add_staff)
        }

        spRole.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Guards against indexing an empty list before roles arrive; picking position 0
                // selects the placeholder and sets the id back to 0.
                if (roleTypeList.size > 0)
                    selectedStaffRoleId = roleTypeList[position].id
            }
        }

        // Runs after the listener is attached, so any selection made once the adapter is set is
        // already captured.
        staffRoleListApi()

    }

    /**
     * Prefills the form from the record passed in; Glide shows the default user icon while the
     * image loads or if it fails, and any exception is only printed.
     */
    private fun setViewsForStaff() {
        try {
            if (staffDetail != null) {
                Glide.with(this).load(staffDetail?.profile_image).
                apply(RequestOptions().placeholder(R.drawable.user_profile_icon)).into(imgProfile)
                edtStaffName.setText(staffDetail?.first_name)
                edtStaffLastName.setText(staffDetail?.last_name)
                edtEmail.setText(staffDetail?.email)
                edtMobileNumber.setText(staffDetail?.mobile)
                edtAddress.setText(staffDetail?.address)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each flag is driven by whether its extra exists. The staff record is cast to
     * StaffMemberListResponse.Data, and this cast is not inside a try block.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.EDIT_POSITION)) {
            edit_position = intent.getIntExtra(AppConstants.EDIT_POSITION, 0)
        }
        if (intent.hasExtra(AppConstants.EDIT)) {
            isEdit = true
        }
        if (intent.hasExtra(AppConstants.STAFF_LIST)) {
            staffDetail = intent.getSerializableExtra(AppConstants.STAFF_LIST) as StaffMemberListResponse.Data
        }
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
        }

    }

    /**
     * Hides the second back icon and sets the add title as a default, which init replaces in edit
     * mode.
     */
    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)

        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.add_staff)
    }

    /**
     * Routes the four registered click targets; the save button submits only after checkValidation
     * passes.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgProfile -> {
                permissionBlock()
            }

            R.id.btnAdd -> {
                if (checkValidation()) {
                    addEditStaffMemberApi()
                }
            }
            R.id.image_back -> {
                finish()
            }
            R.id.tvPopup -> {
                // Opens StaffDialogClass as a separate activity; nothing is returned from it to
                // this screen.
                val intent = Intent(this, StaffDialogClass::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Asks for storage and camera permissions in one request; the photo dialog opens only from the
     * granted callback, and denial does nothing here beyond the library's denied message.
     */
    private fun permissionBlock() {
        val permissionlistener = object : PermissionListener {
            override fun onPermissionGranted() {
                showImageSelectionDialog()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
            }
        }

        TedPermission.with(context)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
                .setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                .check()
    }

    /**
     * Shows a title-less two-option dialog; each option starts its own request and then dismisses
     * the dialog.
     */
    private fun showImageSelectionDialog() {

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)
        val tvCamera: TextView
        val tvGallery: TextView


        tvCamera = dialog.findViewById<View>(R.id.tvCamera) as TextView
        tvGallery = dialog.findViewById<View>(R.id.tvGallery) as TextView


        tvCamera.setOnClickListener {
            openCamera(AppConstants.REQ_CODE_CAMERA)
            dialog.dismiss()
        }

        tvGallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            // The gallery pick returns through onActivityResult with REQ_CODE_GALLERY.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), AppConstants.REQ_CODE_GALLERY)
            dialog.dismiss()

        }


        dialog.show()
        // The width is set after show(); requireNonNull throws if the dialog has no window.
        Objects.requireNonNull<Window>(dialog.window).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

    }

    /**
     * Launches the camera only when an app can handle the capture intent and the target file was
     * created; otherwise the tap does nothing.
     */
    private fun openCamera(requestCode: Int) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }

            if (photoFile != null) {
                val photoUri: Uri
                photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(context, "com.lordavex.provider", photoFile)
                } else {
                    Uri.fromFile(photoFile)
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(cameraIntent, requestCode)
            }
        }
    }

    /**
     * Creates the directory if needed, then a uniquely named jpg in it. createTempFile puts random
     * digits between the prefix (image name plus current millis) and ".jpg", so two captures in
     * the same millisecond still get separate files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val storageDir = AppConstants.IMAGE_DIRECTORY
        val file = File(storageDir)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file.mkdir()
            }
        }
        val image = File.createTempFile(
                // prefix
                AppConstants.IMAGE_NAME + System.currentTimeMillis(),
                // suffix
                ".jpg",
                // directory
                file
        )
        // The path is stored here because the camera result carries no data when EXTRA_OUTPUT is
        // set. onActivityResult reads the photo back from cameraFile.
        cameraFile = image.absolutePath
        return image
    }


    /**
     * Any result other than RESULT_OK, such as a cancel, returns early and leaves selectedFile
     * unchanged. Camera results go to the cropper, gallery results go to the cropper or are saved
     * directly, and crop results are saved and shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        } else if (requestCode == AppConstants.REQ_CODE_CAMERA) {
            try {
                Log.e("Tag", "File : $cameraFile")
                // The cropper gets a file URI built from the path stored in createImageFile; its
                // result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                val imageUri = Uri.fromFile(File(cameraFile))
                CropImage.activity(imageUri)
                        .setActivityTitle("Crop")
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done")
                        .start(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
            try {
                // A missing URI or a null path from Utility.getPath throws here and is caught
                // below, so selectedFile keeps its earlier value.
                val contentURI = data!!.data!!
                selectedFile = Utility.getPath(contentURI, this)!!
                // When getPath returns a path still in this content-URI form, the image is decoded
                // from the stream, shown and saved through Utility.saveImage, skipping the crop
                // step. Any other path goes to the cropper, and until the crop result arrives
                // selectedFile holds the getPath result.
                if (selectedFile.startsWith("content://com.google.android.apps.photos.content")) {
                    try {
                        val inputStream = contentResolver.openInputStream(contentURI)
                        if (inputStream != null) {
                            // use closes the stream once decoding finishes, even if decoding
                            // throws.
                            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                            imgProfile.setImageBitmap(bitmap)
                            selectedFile = Utility.saveImage(bitmap, this)!!
                        }

                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                } else {
                    CropImage.activity(contentURI)
                            .setActivityTitle("Crop")
                            .setAspectRatio(1, 1)
                            .setCropMenuCropButtonTitle("Done")
                            .start(this)
                }
                Log.e("TAG", "File : $selectedFile")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Reads the cropped image from the returned URI, saves it through Utility.saveImage
            // and makes that saved path the upload file, then shows it with Glide.
            val result = CropImage.getActivityResult(data)
            val mResultUri = result.uri
            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, mResultUri)
            selectedFile = Utility.saveImage(bitmap, this)!!
            Log.e("TAG", "File : $selectedFile")
            //load new cropped image url into image view
            Glide.with(this).load(selectedFile).
                    apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgProfile)
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its snackbar and returns false.
     * Example: first name "Ann" with mobile "98765" has length 5, which is under 10, so the length
     * message is shown. Email is optional, and only a non-empty one is format-checked. Last name
     * and address are never checked.
     */
    private fun checkValidation(): Boolean {
        var isFlag = false
        val firstName = edtStaffName.text.toString()
        val lastName = edtStaffLastName.text.toString()
        val mobile = edtMobileNumber.text.toString()
        val email = edtEmail.text.toString()
        val address = edtAddress.text.toString()

        if (firstName.isEmpty()) {
            Utility.showSnackbar(btnAdd, getString(R.string.snackbar_empty_fname), Snackbar.LENGTH_SHORT)
            return false
        } else if (mobile.isEmpty()) {
            Utility.showSnackbar(btnAdd, getString(R.string.snackbar_empty_phone), Snackbar.LENGTH_SHORT)
            return false
        } else if (mobile.length < 10) {
            Utility.showSnackbar(btnAdd, getString(R.string.snackbar_mobile_length_invalid), Snackbar.LENGTH_SHORT)
            return false
        } else if (email.isNotEmpty() && !Utility.isValidEmail(email)) {
            Utility.showSnackbar(btnAdd, getString(R.string.snackbar_invalid_email), Snackbar.LENGTH_SHORT)
            return false
        } else if (spRole.selectedItem == null || spRole.selectedItem.toString().trim() == resources.getString(R.string.select_staff_role)) {
            Utility.showSnackbar(btnAdd, getString(R.string.error_staff_role), Snackbar.LENGTH_SHORT)
            return false
        } else {
            isFlag = true
            return isFlag
        }

    }

    //region ********* Api Calls **********
    val getStaffRoleListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) try {
                Log.e("Response", Gson().toJson(response.body()!!))
                val res = Gson().fromJson(Gson().toJson(response.body()!!), StaffRoleResponse::class.java)
                when {
                    res.code == AppConstants.successCode -> {

                        val data = res.data
                        if (data != null && data.isNotEmpty())
                            setStaffRoleListData(data)

                    }

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        // Shows the throwable's message, or its string form when the message is null.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Sends an empty parameter map; the response is handled by getStaffRoleListApiCallback.
     */
    private fun staffRoleListApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val request = HashMap<String, String>()
                val call: Call<Any> = apiInterface.getStaffRoleApi(request)
                Log.d("REQUEST", Gson().toJson(request))
                ApiParser(context).callApiRequest(call, false, getStaffRoleListApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Puts a placeholder with id 0 at the front of the server list and copies the result into
     * roleTypeList, so spinner positions and list indices match. Example: server roles A(5) and
     * B(9) become placeholder(0), A(5), B(9); in edit mode a role_id of 9 selects position 2, and
     * with no match the selection stays on the placeholder.
     */
    private fun setStaffRoleListData(data: ArrayList<StaffRoleResponse.Data>) {
        try {
            val staffData = StaffRoleResponse.Data()
            staffData.display_name = getString(R.string.select_staff_role)
            staffData.id = 0
            data.add(0, staffData)

            roleTypeList.addAll(data)
            val adapter = StaffRoleSpinnerAdapter(context, data)
            spRole.adapter = adapter

            if (isEdit && staffDetail != null) {
                (0 until roleTypeList.size)
                        .firstOrNull { roleTypeList[it].id == staffDetail!!.role_id }
                        ?.let { spRole.setSelection(it) }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * On the success code, broadcasts ACTION_STAFF_LIST carrying the returned record plus either
     * an ADD marker or an EDIT marker with edit_position. It adds a dashboard broadcast when
     * opened from there, then shows the success dialog; any other code shows the server message in
     * a dialog.
     */
    val addEditStaffMemberApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) try {
                Log.e("Response", Gson().toJson(response.body()!!))
                // This local response shadows the Retrofit parameter from here on.
                val response = Gson().fromJson(Gson().toJson(response.body()!!), AddNewStaffResponse::class.java)
                when {
                    response.code == AppConstants.successCode -> {
                        val intent = Intent(AppConstants.ACTION_STAFF_LIST)
                        intent.putExtra(AppConstants.STAFF_LIST, response.data)
                        if (!isEdit)
                            intent.putExtra(AppConstants.ADD, "1")
                        else {
                            intent.putExtra(AppConstants.EDIT, "1")
                            intent.putExtra(AppConstants.EDIT_POSITION, edit_position)
                        }
                        sendBroadcast(intent)
                        if (isDashboard) {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        }
                        Utility.successDialog(context, response.msg!!)
                    }


                    else -> Utility.showDialog(context, response.msg!!)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }


    /**
     * Builds plain-text multipart fields in a LinkedHashMap, so the fields keep the order in which
     * they are put. Empty optional fields are still sent as empty strings. A null property id from
     * preferences throws at the !! and is caught, so no request is sent.
     */
    private fun addEditStaffMemberApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {

                var call: retrofit2.Call<Any>?
                val request = LinkedHashMap<String, RequestBody?>()


                val firstName = RequestBody.create(MediaType.parse("text/plain"), edtStaffName.text.toString())
                val lastName = RequestBody.create(MediaType.parse("text/plain"), edtStaffLastName.text.toString())
                val email = RequestBody.create(MediaType.parse("text/plain"), edtEmail.text.toString())
                val mobile = RequestBody.create(MediaType.parse("text/plain"), edtMobileNumber.text.toString())
                val address = RequestBody.create(MediaType.parse("text/plain"), edtAddress.text.toString())
                val staffRole = RequestBody.create(MediaType.parse("text/plain"), selectedStaffRoleId.toString())
                val propertyId = RequestBody.create(MediaType.parse("text/plain"), pref.propertyId!!)


                request.put(AppConstants.FIRST_NAME, firstName)
                request.put(AppConstants.LAST_NAME, lastName)
                request.put(AppConstants.EMAIL, email)
                request.put(AppConstants.MOBILE, mobile)
                request.put(AppConstants.ADDRESS, address)
                request.put(AppConstants.STAFF_ROLE_TYPE, staffRole)
                request.put(AppConstants.PROPERTY_ID, propertyId)

                if (isEdit) {
                    // The edit request carries the existing record's id as USER_ID, or 0 if no
                    // record was passed in.
                    val id = if (staffDetail != null) staffDetail!!.id else 0
                    val userId = RequestBody.create(MediaType.parse("text/plain"), id.toString())
                    request.put(AppConstants.USER_ID, userId)
                }
                // The endpoint depends on whether a photo was chosen in this session; editing
                // without a new photo uses the no-image call.
                if (selectedFile.isEmpty()) {
                    call =  apiInterface.addEditStaffMemberWithoutImageApi(request)
                    Log.d("REQUEST", Gson().toJson(request))
                    ApiParser(context).callApiRequest(call, false, addEditStaffMemberApiCallback, null)
                } else {
                    val file = File(selectedFile)
                    val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                    val fileData = MultipartBody.Part.createFormData(AppConstants.PROFILE_IMAGE, file.name, requestBody)
                    call =  apiInterface.addEditStaffMemberApi(fileData, request)
                    Log.d("REQUEST", Gson().toJson(request))
                    ApiParser(context).callApiRequest(call, false, addEditStaffMemberApiCallback, null)
                }

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    //endregion
}
