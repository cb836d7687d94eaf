package com.lordavex.activities.owner

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.Utility
import com.lordavex.classes.SweetAlertDialogListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

class AddStudentActivity : AppCompatActivity(), View.OnClickListener, SweetAlertDialogListener {
    lateinit var context: Context

    lateinit var spPaymentMethod: Spinner
    lateinit var spMonthLimit: Spinner
    lateinit var spMonthLimitToPay: Spinner

    lateinit var edtMobileNumber: EditText
    lateinit var txtStartDate: TextView
    lateinit var imgMale: ImageView
    lateinit var imgFemale: ImageView
    lateinit var imgJob: ImageView
    lateinit var imgStudent: ImageView
    lateinit var edtOccupationTitle: EditText
    lateinit var edtOccupationAddress:EditText
    lateinit var btnAllocate: TextView
    lateinit var btnReAllocate: TextView
    lateinit var btnDeAllocate:TextView
    lateinit var imgHostel: ImageView
    lateinit var llNumber: LinearLayout

    lateinit var txtFloorId: TextView
    lateinit var txtRoomId: TextView
    lateinit var txtBedId: TextView


    /**
     * Ids stay 0 until a "112" allocation result arrives, or when that result lacks the extra.
     */
    private var selectedBedId = 0
    private var selectedFloorId = 0
    private var selectedRoomId = 0
    private var genderType = 0
    private var jobStatus = 0

    private var selectedBedName = ""
    private var selectedFloorName = ""
    private var selectedRoomName = ""
    /**
     * Disables mobile, start date, photo and the three spinners. Nothing in this class enables
     * them again.
     */
    fun updatedataClickEvent(){
        edtMobileNumber.isEnabled=false
        txtStartDate.isClickable=false
        imgHostel.isClickable=false
        spPaymentMethod.isEnabled=false
        spMonthLimit.isEnabled=false
        spMonthLimitToPay.isEnabled=false
    }
    private var selectedFile = ""

    /**
     * The photo dialog opens only when storage and camera permissions are all granted. On denial
     * only TedPermission's denied message appears.
     */
    private fun permissionBlock() {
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
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(
                Intent.createChooser(intent, this.getString(R.string.select_file)),
                AppConstants.REQ_CODE_GALLERY
            )
            dialog.dismiss()
        }
        dialog.show()
        // setLayout is called after show() so the full width applies to the shown window instead
        // of the layout's own size.
        val window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun openCamera(requestCode: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app able to handle ACTION_IMAGE_CAPTURE, this does nothing.
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // If the file could not be created, the camera is silently not launched.
            if (photoFile != null) {
                val photoUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context, "com.lordavex.provider", photoFile
                    )
                } else {
                    Uri.fromFile(photoFile)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, requestCode)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val path = AppConstants.IMAGE_DIRECTORY
        val direct = File(path)
        if (!direct.exists()) {
            // mkdirs builds missing parents. The mkdir fallback only creates the last level.
            if (!direct.mkdirs()) {
                direct.mkdir()
            }
        }
        // createTempFile inserts random characters between prefix and suffix, so two captures in
        // the same millisecond still get distinct names.
        val image = File.createTempFile(
            AppConstants.IMAGE_NAME + System.currentTimeMillis(),
            ".jpg",
            direct
        )
        // The camera is launched with EXTRA_OUTPUT, so its result carries no image data. The
        // REQ_CODE_CAMERA branch finds the photo only through this path.
        selectedFile = image.absolutePath
        return image
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstants.REQ_CODE_CAMERA) {
                try {
                    Log.e("Tag", "File : $selectedFile")
                    // The cropper forces a square 1:1 crop. Its result comes back under the
                    // request code handled further down.
                    CropImage.activity(Uri.fromFile(File(selectedFile)))
                        .setActivityTitle("Crop")
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle("Done")
                        .start(this)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == AppConstants.REQ_CODE_GALLERY) {
                try {
                    // A null intent or URI throws here and is swallowed by the catch below, so
                    // nothing is shown.
                    val selectedImageUri = data!!.data!!
                    selectedFile = Utility.getPath(selectedImageUri, this)!!
                    // A Google Photos content string is kept as selectedFile and decoded straight
                    // into imgHostel, skipping the cropper. selectedFile then holds a content
                    // string, not a file path.
                    if (selectedFile.startsWith("content://com.google.android.apps.photos.content")) {
                        try {
                            val inputStream: InputStream? =
                                contentResolver.openInputStream(selectedImageUri)
                            if (inputStream != null) {
                                val bitmap = BitmapFactory.decodeStream(inputStream)
                                imgHostel.setImageBitmap(bitmap)
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        CropImage.activity(selectedImageUri)
                            .setActivityTitle("Crop")
                            .setAspectRatio(1, 1)
                            .setCropMenuCropButtonTitle("Done")
                            .start(this)
                    }
                    Log.e("TAG", "File : $selectedFile")
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == 203) {
                // handle result of CropImageActivity
                val result = CropImage.getActivityResult(data)
                // Cropper result. The cropped bitmap is re-saved through Utility.saveImage, and
                // selectedFile ends up pointing at that saved copy.
                val resultUri = result.uri
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                selectedFile = Utility.saveImage(bitmap, this@AddStudentActivity)!!
                Log.e("TAG", "File : $selectedFile")
                Glide.with(this@AddStudentActivity).load(selectedFile)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgHostel)
            }
        } else if (resultCode==101){
            // allocation result
            if (data!=null){
                val viewType=data.getStringExtra(AppConstants.ALLOCATES_SUCCESS)
                if (viewType=="110"){
                    getStudentDetailsApi()
                    llNumber.visibility=View.VISIBLE
                    btnAllocate.isEnabled = false
                    btnAllocate.setTextColor(ContextCompat.getColor(context,R.color.grey))
                    btnReAllocate.setTextColor(ContextCompat.getColor(context,R.color.black))
                    btnDeAllocate.setTextColor(ContextCompat.getColor(context, R.color.black))
                    btnDeAllocate.isClickable=true
                    btnReAllocate.isClickable=true
                }else if (viewType=="111"){
                    getStudentDetailsApi()
                }else if (viewType=="112"){
                    llNumber.visibility=View.VISIBLE
                    // A missing id extra becomes 0. A missing name extra leaves the previous name
                    // and label text untouched.
                    selectedFloorId=data.getIntExtra(AppConstants.FLOOR_ID,0)
                    if (data.hasExtra(AppConstants.FLOOR_NAME)){
                        selectedFloorName=data.getStringExtra(AppConstants.FLOOR_NAME)!!
                        txtFloorId.text=selectedFloorName
                    }
                    selectedRoomId=data.getIntExtra(AppConstants.ROOM_ID,0)
                    if (data.hasExtra(AppConstants.ROOM_NAME)){
                        selectedRoomName=data.getStringExtra(AppConstants.ROOM_NAME)!!
                        txtRoomId.text=selectedRoomName
                    }
                    selectedBedId=data.getIntExtra(AppConstants.BED_ID,0)
                    if (data.hasExtra(AppConstants.BED_NAME)){
                        selectedBedName=data.getStringExtra(AppConstants.BED_NAME)!!
                        txtBedId.text=selectedBedName
                    }
                // Runs only for "112", and only after all three ids have been overwritten.
                getSingleMonthFeeApi()
                }
            }
        }
    }

    /**
     * Only positions 1 and 2 are handled. Any other value leaves genderType, starting at 0, and
     * the icons unchanged.
     */
    fun switchTab(position: Int) {
        when(position){
            1 -> {
                genderType = AppConstants.MALE
                imgMale.setImageResource(R.drawable.male_selected_icon)
                imgFemale.setImageResource(R.drawable.female_unselected_icon)
            }

            2 -> {
                genderType = AppConstants.FEMALE
                imgMale.setImageResource(R.drawable.male_unselected_icon)
                imgFemale.setImageResource(R.drawable.female_selected_icon)
            }
        }
    }

    /**
     * Takes the position as a string. "1" selects job, "2" selects student, and each swaps the
     * occupation field hints to match; other values change nothing.
     */
    fun switchJobStatusTab(position: String) {
        when(position){
            "1" -> {
                jobStatus = AppConstants.JOB_STATUS
                imgJob.setImageResource(R.drawable.job_selected_icon)
                imgStudent.setImageResource(R.drawable.student_unselected_icon)
                edtOccupationTitle.hint = context.resources.getString(R.string.occupation_title)
                edtOccupationAddress.hint = context.resources.getString(R.string.occupation_address)
            }
            "2" -> {
                jobStatus = AppConstants.STUDENT_STATUS
                imgJob.setImageResource(R.drawable.job_unselected_icon)
                imgStudent.setImageResource(R.drawable.student_selected_icon)
                edtOccupationTitle.hint=getString(R.string.school_college_name)
                edtOccupationAddress.hint=getString(R.string.school_college_address)
            }
        }
    }
}
