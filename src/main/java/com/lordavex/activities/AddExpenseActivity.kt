/*
 * Screen for creating a new expense or editing an existing one, with an optional image attachment.
 * onCreate reads the launch extras into isEdit and isDashboard, sets up the toolbar, then binds
 * the form; in edit mode it fills the form from the GetExpensesResponse.Data passed in. Tapping
 * the add area asks for storage and camera permissions and then offers camera or gallery.
 * onActivityResult saves the chosen bitmap through Utility.saveImage into selectedFile and
 * previews it. On submit the form is validated and sent as multipart text parts, plus a file part
 * when selectedFile is set, and the response callback broadcasts the saved expense.
 */
package com.lordavex.activities

import android.Manifest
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
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.AddUpdateExpenseResponse
import com.lordavex.model.response.GetExpensesResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.LinkedHashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class AddExpenseActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * Set to the activity itself in onCreate, before any other setup, because init, the dialogs
     * and the API calls all read it.
     */
    lateinit var context: Context
    lateinit var pref: PreferenceHelper

    /**
     * The lateinit views are assigned in setToolbar and init, so any use before onCreate finishes
     * throws UninitializedPropertyAccessException.
     */
    lateinit var edtExpenseTitle: EditText
    lateinit var edtExpenseDesc: EditText
    lateinit var edtExpenseAmount: EditText
    lateinit var imgCancel: ImageView
    lateinit var imgExpense: ImageView
    lateinit var btnNewExpense: Button

    lateinit var llAddImage: LinearLayout
    lateinit var rvImage: RelativeLayout
    lateinit var image_back: ImageView
    lateinit var image_back2: ImageView
    lateinit var textview_title: TextView

    /**
     * Local path of the image picked in this session; an empty string means no new image, which
     * makes apiAddUpdateExpenseList choose the call without a file part.
     */
    var selectedFile = ""
    /**
     * Absolute path of the temp file the camera writes into; it is kept between createImageFile
     * and the camera branch of onActivityResult.
     */
    private var cameraFile = ""
    var expenseAmount = ""
    var expenseId = ""
    /**
     * The amount parsed as an Int on submit; a value of 0 stops the request and shows a toast
     * instead.
     */
    var expenseAmountNotZero = 0
    /**
     * Attachment name of the expense being edited, sent as the attachment text part when no new
     * file is chosen; imgCancel clears it so an empty value is sent.
     */
    var expenseExistsImage = ""
    /**
     * Image URL or local path handed to the full-screen viewer when the preview is tapped; it is
     * updated after camera and gallery picks.
     */
    var expenseExistsImageUpdate = ""
    var isEdit = false
    var isDashboard = false


    /**
     * The order of calls matters: loadBundle sets isEdit before init reads it, and setToolbar
     * assigns textview_title before init overwrites its text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_expense)
        context = this
        loadBundle()
        setToolbar()
        init()
    }

    /**
     * Binds the form views and sets the button and title text from the launch extras. In edit mode
     * it also copies the passed expense into the fields and the image state.
     */
    fun init() {
        pref = PreferenceHelper(context)
        edtExpenseTitle = findViewById(R.id.edtExpenseTitle)
        edtExpenseDesc = findViewById(R.id.edtExpenseDesc)
        edtExpenseAmount = findViewById(R.id.edtExpenseAmount)
        imgCancel = findViewById(R.id.imgCancel)
        imgExpense = findViewById(R.id.imgExpense)
        imgExpense.setOnClickListener(this)
        btnNewExpense = findViewById(R.id.btnNewExpense)

        // If both EDIT and dashboard extras are present, the dashboard block runs second, so the
        // texts end up as add_expense.
        if (intent.hasExtra(AppConstants.EDIT)) {
            btnNewExpense.text = getString(R.string.edit_expense)
            textview_title.text = getString(R.string.edit_expense)

        }
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
            btnNewExpense.text = getString(R.string.add_expense)
            textview_title.text = getString(R.string.add_expense)

        }

        btnNewExpense.setOnClickListener(this)
        llAddImage = findViewById(R.id.llAddImage)
        llAddImage.setOnClickListener(this)
        rvImage = findViewById(R.id.rvImage)
        rvImage.setOnClickListener(this)
        imgCancel.setOnClickListener(this)

        // The expense arrives as a Serializable extra and is cast straight to
        // GetExpensesResponse.Data, so the caller must pass that type under EXPENSE_LIST.
        if (isEdit) {
            val getExpenseList = intent.getSerializableExtra(AppConstants.EXPENSE_LIST)
            val data = getExpenseList as GetExpensesResponse.Data
            edtExpenseTitle.setText(data.title)
            edtExpenseDesc.setText(data.description)
            // The field shows the formatted amount, while expenseAmount keeps the raw string from
            // the response.
            edtExpenseAmount.setText(Utility.decimalFormate(data.amount!!))
            expenseAmount = data.amount!!
            expenseId = data.id.toString()
            val image = data.file_name
            // The preview is switched on only when a file URL exists; otherwise the add-image area
            // stays visible as laid out.
            if (!image.isNullOrEmpty()) {
                Glide.with(this)
                    .load(image)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgExpense)
                setImage(2)
            }
            expenseExistsImage = data.attachment_name!!
            expenseExistsImageUpdate = data.file_name!!
        }
    }


    /**
     * Only the presence of each extra is checked, not its value, so any value under EDIT or
     * dashboard turns the flag on.
     */
    fun loadBundle() {
        if (intent.hasExtra(AppConstants.EDIT)) {
            isEdit = true
        }
        if (intent.hasExtra(AppConstants.dashboard)) {
            isDashboard = true
        }
    }

    /**
     * Hides the second toolbar icon and sets the default title; init may replace the title
     * afterwards.
     */
    fun setToolbar() {
        image_back2 = findViewById(R.id.image_back2)
        textview_title = findViewById(R.id.textview_title)
        image_back = findViewById(R.id.image_back)
        image_back.setOnClickListener(this)
        image_back2.visibility = View.GONE
        textview_title.text = getString(R.string.add_expense)
    }


    /**
     * Routes every click registered in init and setToolbar by view id; ids that are not listed are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.btnNewExpense -> {
                if (checkValidation()) {
                    val title = edtExpenseTitle.text.toString()
                    val desc = edtExpenseDesc.text.toString()
                    var amount = ""
                    // In edit mode commas are removed before parsing, so a prefilled "1,500"
                    // becomes "1500" and then 1500. In add mode the raw text is parsed as it is.
                    if (isEdit) {
                        amount = edtExpenseAmount.text.toString().replace(",", "")
                        expenseAmountNotZero = amount.toInt()
                    } else {
                        amount = edtExpenseAmount.text.toString()
                        expenseAmountNotZero = edtExpenseAmount.text.toString().toInt()
                    }
                    // Validation only rejects empty text, so a typed 0 passes checkValidation and
                    // is caught here.
                    if (expenseAmountNotZero != 0) {
                        apiAddUpdateExpenseList(title, desc, amount)
                    } else {
                        val message = getString(R.string.no_of_expense_error)
                        Utility.showToast(context, message)
                    }
                }
            }

            R.id.image_back -> {
                finish()
            }

            // Clears both the new pick and the existing attachment name and shows the add area
            // again. expenseExistsImageUpdate is left unchanged.
            R.id.imgCancel -> {
                selectedFile = ""
                expenseExistsImage = ""
                setImage(1)
            }

            R.id.imgExpense -> {
                // The extra key is spelled "imgae_url" and must match the key the viewer reads.
                val intent = Intent(context, FullImageTransparentActivity::class.java)
                intent.putExtra("imgae_url", expenseExistsImageUpdate)
                startActivity(intent)
            }

            R.id.llAddImage -> {
                permissionBlock()
            }
        }
    }

    /**
     * Checks the fields in the order title, description, amount and shows a snackbar only for the
     * first empty one. It returns true only when all three have text.
     */
    private fun checkValidation(): Boolean {
        val title = edtExpenseTitle.text.toString()
        val desc = edtExpenseDesc.text.toString()
        val amount = edtExpenseAmount.text.toString()
        var flag = false
        when {
            title.isEmpty() -> {
                Utility.showSnackbar(btnNewExpense, getString(R.string.snackbar_empty_expense_title), -1)
            }
            desc.isEmpty() -> {
                Utility.showSnackbar(btnNewExpense, getString(R.string.snackbar_empty_expense_desc), -1)
            }
            amount.isEmpty() -> {
                Utility.showSnackbar(btnNewExpense, getString(R.string.snackbar_empty_amount), -1)
            }
            else -> flag = true
        }
        return flag
    }


    /**
     * The image source dialog opens only once all three permissions are granted; on denial nothing
     * happens here beyond the denied message configured on TedPermission.
     */
    private fun permissionBlock() {
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    showImageSelectionDialog()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

                }
            }).setDeniedMessage(resources.getString(R.string.reject_permission_cant_use_service))
            .setPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .check()
    }

    /**
     * Shows a title-less popup with camera and gallery options, and each option dismisses the
     * popup after starting its activity.
     */
    private fun showImageSelectionDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_add_photo)

        val tvCamera = dialog.findViewById<TextView>(R.id.tvCamera)
        val tvGallery = dialog.findViewById<TextView>(R.id.tvGallery)
        tvCamera.setOnClickListener {
            openCamera(AppConstants.REQ_CODE_CAMERA)
            dialog.dismiss()
        }
        tvGallery.setOnClickListener {
            // The gallery pick is wrapped in a chooser and answered under REQ_CODE_GALLERY, where
            // data.data holds the picked image URI.
            val intentGallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intentGallery.type = "image/*"
            startActivityForResult(
                Intent.createChooser(intentGallery, getString(R.string.select_file)),
                AppConstants.REQ_CODE_GALLERY
            )
            dialog.dismiss()
        }
        dialog.show()
        // The layout is set after show() so the popup spans the screen width and wraps its content
        // height.
        val window: Window? = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    /**
     * Starts the capture only if some app can handle ACTION_IMAGE_CAPTURE and the output file
     * could be created; otherwise the tap does nothing.
     */
    private fun openCamera(requestCamera: Int) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (photoFile != null) {
                // From Android N on, the output is exposed as a content URI through the
                // "com.lordavex.provider" FileProvider authority; older versions get a plain file
                // URI.
                val photoURI =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                        context,
                        "com.lordavex" + ".provider",
                        photoFile
                    ) else Uri.fromFile(photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, requestCamera)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val photoPath = AppConstants.IMAGE_DIRECTORY
        val storageDir = File(photoPath)
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) storageDir.mkdir()
        }
        // createTempFile appends its own random part to the prefix, and the prefix already
        // includes the current time in milliseconds.
        val image = File.createTempFile(
            AppConstants.IMAGE_NAME + System.currentTimeMillis(),
            ".jpg",
            storageDir
        )
        // cameraFile is set before the camera starts because onActivityResult reads this path
        // back. The camera result intent carries no data when EXTRA_OUTPUT is used.
        cameraFile = image.absolutePath
        return image
    }

    /**
     * Any result that is not RESULT_OK returns early, so a cancelled camera or gallery pick keeps
     * the previous selection and preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        // The photo is read back from cameraFile, not from data, then saved again through
        // Utility.saveImage; that saved path becomes selectedFile.
        if (requestCode == AppConstants.REQ_CODE_CAMERA) {//camera
            try {
                Log.e("Tag", "File : $cameraFile")
                val fromFile = Uri.fromFile(File(cameraFile))
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, fromFile)
                val f = Utility.saveImage(bitmap, this)
                selectedFile = f!!
                Log.e("TAG", "File : $selectedFile")
                expenseExistsImageUpdate = selectedFile
                Glide.with(this)
                    .load(f)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgExpense)
                setImage(2)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {//gallery
            try {
                // The picked URI is decoded into a bitmap and written out again, so selectedFile
                // always points to a file made by Utility.saveImage, never to the gallery source.
                val uri = data!!.data
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                val f = Utility.saveImage(bitmap, this)
                selectedFile = f!!
                expenseExistsImageUpdate = selectedFile
                Log.e("TAG", "File : $selectedFile")
                Glide.with(this)
                    .load(f)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgExpense)
                setImage(2)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {//crop
            val result = CropImage.getActivityResult(data)
            val resultUri = result.uri
            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
            val f = Utility.saveImage(bitmap, this)
            selectedFile = f!!
            Log.e("TAG", "File : $selectedFile")
            Glide.with(this)
                .load(f)
                .apply(RequestOptions().placeholder(R.drawable.place_holder))
                .into(imgExpense)
            setImage(2)
        }
    }

    /**
     * Builds text parts for title, description, amount and property id. In edit mode it adds the
     * expense id, then picks the call with or without a file part depending on selectedFile.
     */
    private fun apiAddUpdateExpenseList(title: String, desc: String, amount: String) {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            val gson = Gson()
            if (apiInterface != null) {
                val map: LinkedHashMap<String, RequestBody?> = LinkedHashMap()
                val ReqtitleBody = RequestBody.create(MediaType.parse("text/plain"), title)
                val ReqdescriptionBody = RequestBody.create(MediaType.parse("text/plain"), desc)
                val ReqAmountBody = RequestBody.create(MediaType.parse("text/plain"), amount)
                val ReqExpenseIdBody = RequestBody.create(MediaType.parse("text/plain"), expenseId)
                val ReqPropertyBody =
                    RequestBody.create(MediaType.parse("text/plain"), pref.propertyId!!)
                // Carries the existing attachment name; it is added only when editing without a
                // new image, so the server can tell the old file is kept or, after imgCancel,
                // removed.
                val ReqNoImgBody =
                    RequestBody.create(MediaType.parse("text/plain"), expenseExistsImage)

                map[AppConstants.TITLE] = ReqtitleBody
                map[AppConstants.DESCRIPTION] = ReqdescriptionBody
                map[AppConstants.AMOUNT] = ReqAmountBody
                map[AppConstants.PROPERTY_ID] = ReqPropertyBody


                // The file part is built on every call but is sent only when selectedFile is
                // non-empty.
                val file = File(selectedFile)
                val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
                val fileToUpload =
                    MultipartBody.Part.createFormData(AppConstants.attachment, file.name, requestBody)


                // There are four paths, from edit or add times file or no file. Every path uses
                // the same callback and passes false and null to callApiRequest.
                if (isEdit) {
                    map[AppConstants.EXPENSE_ID] = ReqExpenseIdBody
                    if (selectedFile.isEmpty()) { //when no image
                        map[AppConstants.attachment] = ReqNoImgBody
                        val call = apiInterface.addWithOutUpdateExpenseApi(map)
                        Log.d("REQUEST", gson.toJson(map))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdateExpenseListApiCallback,
                            null
                        )
                    } else {
                        val call = apiInterface.addUpdateExpenseApi(fileToUpload, map)
                        Log.d("REQUEST", gson.toJson(map))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdateExpenseListApiCallback,
                            null
                        )
                    }
                } else {
                    if (selectedFile.isEmpty()) { //when no image
                        val call = apiInterface.addWithOutUpdateExpenseApi(map)
                        Log.d("REQUEST", gson.toJson(map))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdateExpenseListApiCallback,
                            null
                        )
                    } else {
                        val call = apiInterface.addUpdateExpenseApi(fileToUpload, map)
                        Log.d("REQUEST", gson.toJson(map))
                        ApiParser(context).callApiRequest(
                            call,
                            false,
                            addUpdateExpenseListApiCallback,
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
     * The response body arrives as Any, so it is turned back into JSON and parsed as
     * AddUpdateExpenseResponse before the code is checked.
     */
    val addUpdateExpenseListApiCallback: ApiCallback = object : ApiCallback {

        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Expenses Response", Gson().toJson(response.body()!!))
                    val addUpdateExpenseResponse = Gson().fromJson(
                        Gson().toJson(response.body()!!),
                        AddUpdateExpenseResponse::class.java
                    )
                    // On success it broadcasts ACTION_EXPENSE_LIST with the saved data and an EDIT
                    // or ADD flag of "1". A dashboard launch also broadcasts ACTION_DASHBOARD. Any
                    // other code shows the server message in a dialog.
                    if (addUpdateExpenseResponse.code == AppConstants.successCode) {
                        val iAdd = Intent(AppConstants.ACTION_EXPENSE_LIST)
                        if (isEdit) {
                            iAdd.putExtra(
                                AppConstants.EXPENSE_LIST,
                                addUpdateExpenseResponse.data as Serializable
                            )
                            iAdd.putExtra(AppConstants.EDIT, "1")
                            sendBroadcast(iAdd)
                        } else {
                            iAdd.putExtra(
                                AppConstants.EXPENSE_LIST,
                                addUpdateExpenseResponse.data as Serializable
                            )
                            iAdd.putExtra(AppConstants.ADD, "1")
                            sendBroadcast(iAdd)
                        }
                        if (isDashboard) {
                            sendBroadcast(Intent(AppConstants.ACTION_DASHBOARD))
                        }
                        Utility.successDialog(context,addUpdateExpenseResponse.msg!!)
                    } else {
                        Utility.showDialog(context,addUpdateExpenseResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Network or parsing failures from the call show the throwable's message, or its toString
        // when there is no message.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context,t.message ?: t.toString())
        }


    }

    /**
     * Shows a dialog that cannot be cancelled and has one OK button, which dismisses it and closes
     * this activity.
     */
    fun successdialog(context: Context, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.app_name))
        builder.setMessage(title)
        builder.setCancelable(false)
        builder.setPositiveButton(
            context.getString(R.string.ok)
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Value 1 shows the add-image area and hides the preview, and value 2 does the opposite. Any
     * other value leaves both unchanged.
     */
    fun setImage(typ: Int) {
        when (typ) {
            1 -> {
                rvImage.visibility = View.GONE
                llAddImage.visibility = View.VISIBLE
            }

            2 -> {
                rvImage.visibility = View.VISIBLE
                llAddImage.visibility = View.GONE
            }
        }
    }


}
