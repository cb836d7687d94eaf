/*
 * Runs the screen where a student adds a new complaint or edits an existing one. The user picks a
 * complaint type from a list loaded from the server, writes a description, and can attach a photo
 * from the camera or the gallery. onCreate reads two flags from the intent and binds the views. It
 * then requests the complaint types; their callback fills the spinner and, when editing, selects
 * the complaint's saved type. A picked image passes through permissionBlock, the selection dialog
 * and onActivityResult, which stores a local file path. On submit, apiAddUpdateComplaintList
 * checks that path to choose between a multipart upload and a text-only request. The success
 * callback clears the form and broadcasts the result.
 */
package com.lordavex.activities.student

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.lordavex.adapter.ComplaintTypeSpinnerAdapter
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.AddUpdateComplaintResponse
import com.lordavex.model.response.ComplainTypeListResponse
import com.lordavex.model.response.ComplaintListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.Serializable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response

/**
 * Click handling for the back arrow, submit button, preview image, cancel icon and add-image area
 * all goes through the single onClick below.
 */
class AddNewComplaintActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var spComplaintType: Spinner
    lateinit var btnNewComplaint: Button
    lateinit var edtComplaintDesc: EditText
    lateinit var imgComplaint: ImageView
    lateinit var llAddImage: LinearLayout
    lateinit var rvImage: RelativeLayout
    lateinit var textview_title: TextView
    lateinit var edtOtherComplaint: EditText
    lateinit var image_back2: ImageView
    lateinit var imgCancel: ImageView
    lateinit var context: Context
    lateinit var complaintList: ArrayList<ComplainTypeListResponse.Data>
    /**
     * Id of the chosen complaint type. 0 is the placeholder row, which checkValidation rejects; 1
     * is the type whose title comes from edtOtherComplaint.
     */
    var selectedComplaintId = 0
    lateinit var preferenceHelper: PreferenceHelper
    /**
     * Set only by loadBundle. It switches the title texts, the edit prefill, the request
     * parameters and the broadcast extra.
     */
    var isEdit = false
    var isDashBoard = false
    var isRegister: Int = 0
    lateinit var image_back: ImageView
    /**
     * Absolute path of an image saved from the camera, gallery or cropper. Empty means no new
     * image, and that decides which API call is used on submit; setImage(0) empties it again.
     */
    var selectedFile: String = ""
    /**
     * Path of the temp file the camera writes into. It is set by createImageFile and read back in
     * onActivityResult, because the capture intent gets an output Uri and returns no image data.
     */
    private var cameraFilePath: String = ""
    var selectedComplaintType: String = ""
    /**
     * Server id of the complaint being edited, sent as COMPLAINT_ID. It stays empty when adding.
     */
    var complaintId: String = ""
    /**
     * Value sent as COMPLAINT_IMAGE_EXISTING in an edit without a new file. It starts as the
     * complaint's attachment, and the cancel icon sets it to "".
     */
    var complaintExistsImage: String = ""
    /**
     * Source shown by the full-screen viewer. In edit mode it is the attachment link; after a pick
     * it is the saved local path.
     */
    var complaintExistsImageUpdate: String = ""
    /**
     * loadBundle must run before init, because init reads isEdit to pick titles and prefill
     * fields. setToolbar must also come first, because it binds textview_title and
     * edtOtherComplaint, which init and the spinner listener use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_complaint)
        context = this
        loadBundle()
        setToolbar()
        init()
    }

    /**
     * Only the presence of each extra counts; its value is ignored.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.EDIT))
            isEdit = true
        if (intent.hasExtra(AppConstants.dashboard))
            isDashBoard = true

    }

    /**
     * The second back icon is hidden, and only image_back closes the screen.
     */
    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        edtOtherComplaint = findViewById(R.id.edtOtherComplaint)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
    }


    fun init() {
        complaintList = ArrayList()
        preferenceHelper = PreferenceHelper(context)
        edtComplaintDesc = findViewById(R.id.edtComplaintDesc)
        imgComplaint = findViewById(R.id.imgComplaint)
        btnNewComplaint = findViewById(R.id.btnNewComplaint)
        llAddImage = findViewById(R.id.llAddImage)
        rvImage = findViewById(R.id.rvImage)
        imgCancel = findViewById(R.id.imgCancel)
        btnNewComplaint.setOnClickListener(this)
        imgComplaint.setOnClickListener(this)
        llAddImage.setOnClickListener(this)
        imgCancel.setOnClickListener(this)
        spComplaintType = findViewById(R.id.spComplaintType)

        if (isEdit) {
            textview_title.text = getString(R.string.edit_complaint)
            btnNewComplaint.text = getString(R.string.edit_complaint)
        } else {
            btnNewComplaint.text = getString(R.string.add_complaint)
            textview_title.text = getString(R.string.add_complaint)
        }

        // Setting the adapter in setcomplainTypeListData selects position 0. That fires this
        // listener and resets selectedComplaintId to the placeholder's 0. The size check covers
        // any callback that arrives while the list is still empty.
        spComplaintType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int,
                l: Long
            ) {
                if (complaintList.size > 0) {
                    selectedComplaintId = complaintList[position].id
                    var title = complaintList[position].name
                    // The free-text field is shown only for the type named OTHERS. The text
                    // captured here is whatever was typed at selection time; at submit, type id 1
                    // re-reads the field.
                    if (title == AppConstants.OTHERS) {
                        edtOtherComplaint.visibility = View.VISIBLE
                        selectedComplaintType = edtOtherComplaint.text.toString()
                    } else {
                        edtOtherComplaint.visibility = View.GONE
                        selectedComplaintType = title!!
                    }
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // The types request is asynchronous. The edit prefill below therefore runs before the
        // spinner has items, and the saved type is selected later, in setcomplainTypeListData.
        apiComplaintList()

        try {
            // The extra is cast straight to ComplaintListResponse.Data. The description, id and
            // preview are set first, and the two image fields are filled last. If either
            // attachment value is null, the !! throws into the catch below, and the earlier fields
            // stay set.
            if (isEdit) {
                var complaint = intent.getSerializableExtra(AppConstants.COMPLAINT_LIST) as ComplaintListResponse.Data
                edtComplaintDesc.setText(complaint.description)
                complaintId = complaint.id.toString()
                if (!complaint.attachment_link.isNullOrEmpty()) {
                    Glide.with(this).load(complaint.attachment_link)
                        .apply(RequestOptions().placeholder(R.drawable.place_holder))
                        .into(imgComplaint)
                    // Shows the preview container and hides the add-image area, without touching
                    // selectedFile.
                    setImage(1)
                }
                complaintExistsImage = complaint!!.attachment!!
                complaintExistsImageUpdate = complaint!!.attachment_link!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onClick(v: View?) {
        // Only the views registered in setToolbar and init send clicks here.
        when (v!!.id) {
            R.id.image_back -> {
                finish()
            }
            R.id.btnNewComplaint -> {
                // The request starts only when the type, the "other" title and the description
                // pass validation.
                if (checkValidation()) {
                    apiAddUpdateComplaintList(
                        selectedComplaintId,
                        selectedComplaintType,
                        edtComplaintDesc.text.toString()
                    )
                }
            }
            R.id.imgCancel -> {
                // Clearing the existing image means an edit submitted without a new file sends an
                // empty COMPLAINT_IMAGE_EXISTING. setImage(0) also empties selectedFile, so
                // neither old nor new image is kept.
                complaintExistsImage = ""
                setImage(0)
            }
            R.id.imgComplaint -> {
                val intent = Intent(context, FullImageTransparentActivity::class.java)
                // The key string is passed as written, with the attachment link or the local path
                // as its value.
                intent.putExtra("imgae_url", complaintExistsImageUpdate)
                startActivity(intent)
            }
            R.id.llAddImage -> {
                // The photo dialog opens only after the permission check succeeds.
                permissionBlock()
            }
        }
    }

    /**
     * Sends an empty parameter map. If the factory returns null, no request is made and the
     * spinner stays empty.
     */
    private fun apiComplaintList() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val reqHashmap = HashMap<String, String>()
                val call: Call<Any>? = apiInterface.complainTypeListApi(reqHashmap)
                Log.d("REQUEST", gson.toJson(reqHashmap))
                ApiParser(context).callApiRequest(
                    call,
                    false,
                    complainTypeListApiCallback,
                    null
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The untyped body is turned back into JSON and then parsed as ComplainTypeListResponse. A
     * null body makes the !! throw, which the catch only prints.
     */
    val complainTypeListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                response?.let {
                    Log.e(
                        "Complaint Type Response",
                        Gson().toJson(response!!.body()!!)
                    )
                    var res = Gson().fromJson(
                        Gson().toJson(response!!.body()!!),
                        ComplainTypeListResponse::class.java
                    )
                    // Any code other than successCode shows the server's msg in a dialog instead
                    // of filling the spinner.
                    if (res.code == AppConstants.successCode) {
                        setcomplainTypeListData(res.data!!)
                    } else
                        Utility.showDialog(context, res.msg!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Example: server types [A, B, C] become [C, B, A] after reverse. The placeholder is then
     * added at index 0, giving [Select, C, B, A], so spinner positions line up with complaintList
     * indexes. complaintList is only appended to here, so it relies on being empty from init.
     */
    private fun setcomplainTypeListData(data: java.util.ArrayList<ComplainTypeListResponse.Data>) {
        try {

            var defaultItem = ComplainTypeListResponse.Data()
            defaultItem.name = getString(R.string.select_complaint_type)
            defaultItem.id = 0
            complaintList.addAll(data)
            complaintList.reverse()
            complaintList.add(0, defaultItem)
            var adapter = ComplaintTypeSpinnerAdapter(context, complaintList)
            spComplaintType.adapter = adapter
            // In edit mode, the spinner jumps to the row whose id matches the complaint's
            // complaints_area_id. For type id 1, the saved title also goes into the free-text
            // field.
            if (isEdit) {
                if (intent.hasExtra(AppConstants.COMPLAINT_LIST)) {
                    val complaint = intent.getSerializableExtra(AppConstants.COMPLAINT_LIST) as ComplaintListResponse.Data
                    for (i in 0 until complaintList.size) {
                        if (complaintList[i].id == complaint.complaints_area_id) {
                            spComplaintType.setSelection(i)
                            if (complaintList[i].id == 1) {
                                edtOtherComplaint.setText(complaint.title)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for storage read/write and camera in one request. The dialog is shown only when all are
     * granted; on denial the listener does nothing.
     */
    private fun permissionBlock() {
        val permissionListener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                showImageSelectionDialog()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
            }
        }
        TedPermission.with(context)
            .setPermissionListener(permissionListener)
            .setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).check()
    }

    /**
     * The layout is set after show() so the dialog spans the full width. Both choices dismiss the
     * dialog once the next activity is started.
     */
    private fun showImageSelectionDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)
        val tv_camera: TextView = dialog.findViewById(R.id.tvCamera)
        val tv_gallery: TextView = dialog.findViewById(R.id.tvGallery)
        tv_camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openCamera(AppConstants.REQ_CODE_CAMERA)
                dialog.dismiss()
            }
        })

        // Opens the image picker through a chooser. The result comes back with REQ_CODE_GALLERY
        // and holds the picked Uri in data.
        tv_gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.type = "image/*"
                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file)),
                    AppConstants.REQ_CODE_GALLERY
                )
                dialog.dismiss()
            }
        })

        dialog.show()
        dialog.window!!.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Nothing happens if no app can take pictures, or if the temp file cannot be created, since
     * photoFile then stays null.
     */
    private fun openCamera(reqCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (photoFile != null) {
                val photoURI: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI =
                        FileProvider.getUriForFile(context, "com.lordavex.provider", photoFile)
                } else {
                    photoURI = Uri.fromFile(photoFile)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, reqCode)
            }
        }
    }

    /**
     * mkdir is tried when mkdirs fails. createTempFile inserts a generated part between the prefix
     * and ".jpg", so each capture gets its own file.
     */
    private fun createImageFile(): File {
        val mediaStorageDir = File(AppConstants.IMAGE_DIRECTORY)
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir.mkdir()
            }
        }
        val image = File.createTempFile(
            AppConstants.IMAGE_NAME + System.currentTimeMillis(),
            ".jpg",
            mediaStorageDir
        )
        cameraFilePath = image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the previous image state stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            // Reads the full-size photo from cameraFilePath and saves a copy through
            // Utility.saveImage. The returned name becomes selectedFile and both image fields. A
            // null name makes the !! throw into the catch, and nothing changes.
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : " + cameraFilePath)
                    val fileUri = Uri.fromFile(File(cameraFilePath))
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(
                            contentResolver,
                            fileUri
                        )
                    var fileName = Utility.saveImage(bitmap, this) //provide bitmap here
                    selectedFile = fileName!!
                    complaintExistsImage = selectedFile.toString()
                    complaintExistsImageUpdate = selectedFile.toString()

                    Log.e("TAG", "File : " + selectedFile)

                    Glide.with(this).load(fileName)
                        .apply(RequestOptions().placeholder(R.drawable.place_holder))
                        .into(imgComplaint)
                    setImage(1)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    val fileUri = data!!.data
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(
                            contentResolver,
                            fileUri
                        )
                    var fileName = Utility.saveImage(bitmap, this) //provide bitmap here
                    selectedFile = fileName!!
                    complaintExistsImage = selectedFile.toString()
                    complaintExistsImageUpdate = selectedFile.toString()
                    Log.e("TAG", "File : " + selectedFile)

                    Glide.with(this).load(fileName)
                        .apply(RequestOptions().placeholder(R.drawable.place_holder))
                        .into(imgComplaint)
                    setImage(1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                val resultUri: Uri = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                var fileName = Utility.saveImage(bitmap, this) //provide bitmap here
                selectedFile = fileName!!
                complaintExistsImageUpdate = selectedFile.toString()
                complaintExistsImage = selectedFile.toString()
                Log.e("TAG", "File : " + selectedFile)
                Glide.with(this).load(fileName)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgComplaint)
                setImage(1)
            }

        }

    }

    /**
     * Builds text/plain parts for the type id, title, description and property id. It then chooses
     * the endpoint: a non-empty selectedFile uses addUpdatecomplaintListApi with the image part,
     * and an empty one uses addWithOutUpdatecomplaintListApi.
     */
    private fun apiAddUpdateComplaintList(id: Int, title: String, desc: String) {
        try {

            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val fileHashMap = LinkedHashMap<String, RequestBody?>()
                var body: MultipartBody.Part? = null
                val complaint_id = id.toString()
                var titletxt = title
                // Type 1 takes its title from the free-text field
                if (complaint_id == 1.toString()) {
                    titletxt = edtOtherComplaint.text.toString()
                }
                var complaintType = RequestBody.create(
                    MediaType.parse("text/plain"),
                    complaint_id
                )
                var complaintTitle = RequestBody.create(
                    MediaType.parse("text/plain"),
                    titletxt
                )
                var complaintDescription = RequestBody.create(
                    MediaType.parse("text/plain"),
                    desc
                )
                // The !! throws if no property id is stored. The catch at the end then drops the
                // request without any message to the user.
                var property_id = RequestBody.create(
                    MediaType.parse("text/plain"),
                    preferenceHelper.propertyId!!
                )

                var complaintId1 = RequestBody.create(
                    MediaType.parse("text/plain"),
                    complaintId
                )

                val complaintImageExisting = RequestBody.create(
                    MediaType.parse("text/plain"),
                    complaintExistsImage
                )

                fileHashMap.put(AppConstants.COMPLAINT_TYPE, complaintType)
                fileHashMap.put(AppConstants.COMPLAINT_TITLE, complaintTitle)
                fileHashMap.put(AppConstants.COMPLAINT_DESCRIPTION, complaintDescription)
                fileHashMap.put(AppConstants.PROPERTY_ID, property_id)
                // The file part is always built, even from an empty path, but it is only sent in
                // the branches where selectedFile is non-empty.
                val file = File(selectedFile)
                val requestBody = RequestBody.create(
                    MediaType.parse("image/*"),
                    file
                )
                body = MultipartBody.Part.createFormData(
                    AppConstants.COMPLAINT_IMAGE,
                    file.name, requestBody
                )



                // Edit requests add COMPLAINT_ID so the server updates that complaint. Add
                // requests leave it out.
                if (isEdit) {
                    fileHashMap.put(AppConstants.COMPLAINT_ID, complaintId1)
                    if (!selectedFile.isEmpty()) {
                        val call: Call<Any>? = apiInterface.addUpdatecomplaintListApi(
                            body,
                            fileHashMap
                        )
                        Log.d("REQUEST", gson.toJson(fileHashMap))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdatecomplainListApiCallback,
                            null
                        )
                    } else {
                        // COMPLAINT_IMAGE_EXISTING is sent only when editing without a new file.
                        // complaintExistsImage then holds the original attachment, or "" if the
                        // cancel icon was used. After a pick, selectedFile is non-empty, so this
                        // branch is not taken.
                        fileHashMap.put(AppConstants.COMPLAINT_IMAGE_EXISTING, complaintImageExisting)
                        val call: Call<Any>? = apiInterface.addWithOutUpdatecomplaintListApi(
                            fileHashMap
                        )
                        Log.d("REQUEST", gson.toJson(fileHashMap))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdatecomplainListApiCallback,
                            null
                        )
                    }
                } else {
                    // A new complaint without an image sends only the four text parts.
                    if (selectedFile.isEmpty()) {
                        val call: Call<Any>? = apiInterface.addWithOutUpdatecomplaintListApi(
                            fileHashMap
                        )
                        Log.d("REQUEST", gson.toJson(fileHashMap))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdatecomplainListApiCallback,
                            null
                        )
                    } else {
                        val call: Call<Any>? = apiInterface.addUpdatecomplaintListApi(
                            body,
                            fileHashMap
                        )
                        Log.d("REQUEST", gson.toJson(fileHashMap))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdatecomplainListApiCallback,
                            null
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Parses the body the same way as the types callback, but as AddUpdateComplaintResponse.
     */
    val addUpdatecomplainListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                response?.let {
                    Log.e(
                        "Complaint Type Response",
                        Gson().toJson(response!!.body()!!)
                    )
                    var res =
                        Gson().fromJson(
                            Gson().toJson(response!!.body()!!),
                            AddUpdateComplaintResponse::class.java
                        )
                    // On success the form resets: setImage(0) empties selectedFile, and selection
                    // 0 resets the type id to 0 through the listener. isEdit and complaintId are
                    // not cleared, so a second submit in edit mode targets the same complaint
                    // again.
                    if (res.code == AppConstants.successCode) {
                        setImage(0)
                        edtComplaintDesc.setText("")
                        spComplaintType.setSelection(0)
                        // Sends the saved complaint in a broadcast flagged EDIT or ADD with "1",
                        // so a receiver can tell an update from a new entry.
                        val i = Intent(AppConstants.ACTION_COMPLAINT_LIST)
                        if (isEdit) {
                            i.putExtra(AppConstants.COMPLAINT_LIST, res.data as Serializable?)
                            i.putExtra(AppConstants.EDIT, "1")
                            sendBroadcast(i)

                        } else {
                            i.putExtra(AppConstants.COMPLAINT_LIST, res.data as Serializable?)
                            i.putExtra(AppConstants.ADD, "1")
                            sendBroadcast(i)

                        }
                        // The dashboard gets its own broadcast only when this screen was opened
                        // from it.
                        if (isDashBoard)
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))

                        Utility.successDialog(context, res.msg!!)
                    } else {
                        Utility.showDialog(context, res.msg!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Type 0 returns to the no-image state and clears selectedFile. Any other value only swaps
     * visibility, so callers load the preview before passing 1.
     */
    fun setImage(type: Int) {
        if (type == 0) {
            llAddImage.visibility = View.VISIBLE
            rvImage.visibility = View.GONE
            selectedFile = ""
            imgComplaint.setImageResource(R.drawable.complaint_icon)
        } else {
            llAddImage.visibility = View.GONE
            rvImage.visibility = View.VISIBLE
        }


    }

    /**
     * Checks run in this order: the placeholder type, then an empty title for type 1, then an
     * empty description. Only the first failure is shown. Example: type 1 with an empty free-text
     * field shows the title error, even if the description is also empty. A description of only
     * spaces is not empty, so it passes.
     */
    private fun checkValidation(): Boolean {
        var description = edtComplaintDesc.text.toString()
        if (selectedComplaintId == 0) {
            Utility.showSnackbar(btnNewComplaint, getString(R.string.error_complaint_type), -1)
            return false
        } else if (selectedComplaintId == 1) {
            if (edtOtherComplaint.text.isNullOrEmpty()) {
                Utility.showSnackbar(btnNewComplaint, getString(R.string.error_complaint_title), -1)
                return false
            }
        }
        if (description.isEmpty()) {
            Utility.showSnackbar(btnNewComplaint, getString(R.string.error_description), -1)
            return false
        }
        return true
    }

    /**
     * Shows a dialog that cannot be cancelled. Its OK button dismisses it and finishes this
     * activity.
     */
    fun successdialog(context: Context, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title).setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.ok)) { arg0, arg1 ->
            arg0.dismiss()
            finish()
        }
        val alert11 = builder.create()
        alert11.show()
    }
}
