/*
 * Shows the details of one outpass in a full-screen activity and can render a string as a QR
 * bitmap. onCreate sets the layout and a black status bar, then loadBundle reads the QR string,
 * the outpass id and the serialized outpass item from the launching intent. After that, init binds
 * the views, registers the activity as their click listener and fills the text fields from the
 * outpass item. loadBundle must run before init, because setDataOnViews reads the outpassDetail
 * field that loadBundle sets. Clicks either close the screen or open a full image view that is
 * given the QR string.
 */
package com.lordavex.classes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.model.response.OutPassListResponse

/**
 * One onClick method handles clicks for every view registered in init, and it tells them apart by
 * view id.
 */
class CustomDialogScannerClass : Activity(), View.OnClickListener {
    lateinit var textview_title: TextView
    lateinit var image_back: ImageView
    lateinit var ivBack: ImageView
    lateinit var ivFull: TouchImageView
    var link: String = ""
    lateinit var pHelper: PreferenceHelper
lateinit var context: Context
    lateinit var img: RelativeLayout
    lateinit var rlQRScan: RelativeLayout
    lateinit var txtStatus: TextView
    lateinit var txtReason: TextView
    lateinit var txtDesc: TextView
    lateinit var txtStartDate: TextView
    lateinit var txtEndDate: TextView
    lateinit var txtStartTime: TextView
    lateinit var txtEndTime: TextView
    lateinit var imgStartEdit: ImageView
    lateinit var imgEndEdit: ImageView
    lateinit var imgQR: ImageView
    lateinit var imgCancel: ImageView
    lateinit var llTime: LinearLayout
    /**
     * Stays 0 when the intent has no OUTPASS_ID extra.
     */
    var outpass_id: Int = 0

    var outpassDetail: OutPassListResponse.Data? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_dialog_scanner_success)
        context = this
        pHelper = PreferenceHelper(context)
        // The status bar color setter exists only from Lollipop on. Any failure while setting it
        // is printed and the screen keeps loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val window = window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(Color.BLACK)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        loadBundle()
        init()
    }

    var qrString: String = ""
    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.QR_STRING)) {
                // If the extra is present but getStringExtra returns null, the !! throws. The
                // catch then skips the id and item reads, so outpassDetail stays null.
                qrString = intent.getStringExtra(AppConstants.QR_STRING)!!
            }
            if (intent.hasExtra(AppConstants.OUTPASS_ID)) {
                outpass_id = intent.getIntExtra(AppConstants.OUTPASS_ID, 0)
            }
            if (intent.hasExtra(AppConstants.OUTPASS_ITEM)) {
                // A value of another type makes the cast throw. The catch prints it and leaves
                // outpassDetail null.
                outpassDetail =
                    intent.getSerializableExtra(AppConstants.OUTPASS_ITEM) as OutPassListResponse.Data?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun init() {
        imgCancel = findViewById(R.id.imgCancel)
        img = findViewById(R.id.img)
        rlQRScan = findViewById(R.id.rlQRScan)
        txtStatus = findViewById(R.id.txtStatus)
        txtReason = findViewById(R.id.txtReason)
        txtDesc = findViewById(R.id.txtDesc)
        txtStartDate = findViewById(R.id.txtStartDate)
        txtEndDate = findViewById(R.id.txtEndDate)
        txtStartTime = findViewById(R.id.txtStartTime)
        txtEndTime = findViewById(R.id.txtEndTime)
        imgStartEdit = findViewById(R.id.imgStartEdit)
        imgEndEdit = findViewById(R.id.imgEndEdit)
        imgQR = findViewById(R.id.imgQR)
        llTime = findViewById(R.id.llTime)

        imgQR.setOnClickListener(this)
        imgCancel.setOnClickListener(this)
        img.setOnClickListener(this)
        rlQRScan.setOnClickListener(this)

        // With a null outpassDetail nothing is set, so every text view shows its layout default.
        setDataOnViews(outpassDetail)
    }

    private fun setDataOnViews(outpassDetail: OutPassListResponse.Data?) {
        if (outpassDetail != null) {
            try {
                txtStatus.text = outpassDetail.status_name
                txtReason.text = outpassDetail.title
                txtDesc.text = outpassDetail.reason_description

                // The check-out time is unwrapped with !!. A null check-out time throws, and the catch leaves the
                // fields already set in place while skipping the rest, including the image load.
                // A null check-in time leaves the end fields at their layout defaults.
                txtStartDate.text = Utility.convertDate(outpassDetail.check_out_time!!)
                txtStartTime.text = Utility.getTimeFromDate(outpassDetail.check_out_time!!)

                outpassDetail.check_in_time?.let {
                    txtEndDate.text = Utility.convertDate(it)
                    txtEndTime.text = Utility.getTimeFromDate(it)
                }

                // The request is tied to this activity. The placeholder shows until the profile
                // image loads into imgQR.
                Glide.with(this)
                    .load(outpassDetail.profile_image)
                    .apply(RequestOptions().placeholder(R.drawable.place_holder))
                    .into(imgQR)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.rlQRScan -> finish()
            R.id.imgCancel -> finish()
            // The tapped image shows the profile picture, but the full image screen receives
            // qrString. That value is "" when the intent had no QR_STRING extra.
            R.id.imgQR -> {
                val intent = Intent(context, FullImageTransparentActivity::class.java)
                intent.putExtra(AppConstants.KEY_QR_IMAGE_URL, qrString)
                context.startActivity(intent)
            }
        }
    }

    /**
     * These are ARGB ints. -0x1000000 is 0xFF000000, opaque black, and -0x1 is 0xFFFFFFFF, opaque
     * white.
     */
    val BLACK = -0x1000000
    val WHITE = -0x1
    val WIDTH = 400
    val HEIGHT = 400

    // Renders the QR matrix of the given text as a black-and-white bitmap
    @Throws(WriterException::class)
    fun encodeAsBitmap(str: String): Bitmap? {
        try {
            val result: BitMatrix
            try {
                // WIDTH is passed as both width and height, so a 400×400 square matrix is
                // requested with no encoding hints. Input the writer rejects with
                // IllegalArgumentException makes the method return null.
                result = MultiFormatWriter().encode(
                    str,
                    BarcodeFormat.QR_CODE,
                    WIDTH, WIDTH, null
                )
            } catch (iae: IllegalArgumentException) {
                return null
            }
            val w = result.width
            val h = result.height
            // The pixels are stored in row-major order. For example, with w = 400 the module at x
            // = 3, y = 2 goes to index 2 * 400 + 3 = 803.
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // An offset of 0 and a stride of w match the row-major layout of pixels, so row y
            // starts at index y * w.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (e: Exception) {
            // A WriterException is caught here as well, so callers get null rather than the
            // exception declared by @Throws.
            e.printStackTrace()
        }

        return null
    }

}
