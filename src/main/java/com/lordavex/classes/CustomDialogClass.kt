/*
 * Shows one outpass's details next to a QR code drawn from a string passed in the launching
 * intent. onCreate secures and styles the window, then loadBundle reads the intent extras before
 * init binds the views, so init and setDataOnViews see the values already loaded. encodeAsBitmap
 * turns qrString into a black-and-white bitmap with ZXing. Tapping the QR opens a full-screen
 * viewer with the same string. Cancel and back both send the ACTION_OUTPASS_SCANNER broadcast and
 * then close the screen.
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
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.model.response.OutPassListResponse

class CustomDialogClass : Activity(), View.OnClickListener {
    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper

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
    lateinit var imgCancel: ImageView
    lateinit var imgQR: ImageView
    lateinit var llTime: LinearLayout
    lateinit var image_back: ImageView
    lateinit var textview_title: TextView
    lateinit var ivBack: ImageView
    lateinit var ivFull: TouchImageView

    var outpass_id: Int = 0
    var outpassDetail: OutPassListResponse.Data? = null
    var link = ""
    /**
     * Raw text that is both encoded into the QR image and forwarded unchanged to the full-screen
     * viewer; it stays empty when the extra is absent or unreadable.
     */
    var qrString = ""

    /**
     * Opaque ARGB colours: -0x1 is 0xFFFFFFFF (white) and -0x1000000 is 0xFF000000 (black), used
     * for unset and set QR modules.
     */
    val WHITE: Int = -0x1
    val BLACK: Int = -0x1000000
    /**
     * The requested QR edge length in pixels; the encode call uses it for both width and height.
     */
    val WIDTH: Int = 400

    val HEIGHT: Int = 400


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_dialog_scan)
        context = this
        pHelper = PreferenceHelper(context)
        // FLAG_SECURE keeps this window's content out of screenshots, screen recordings and
        // non-secure displays.
        if (Build.VERSION.SDK_INT >= 11) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // Paints the status bar black; any failure is caught so the screen still opens with the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val w: Window = window
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                w.statusBarColor = Color.BLACK
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Order matters: init reads outpassDetail and qrString, so the extras must be loaded
        // first.
        loadBundle()
        init()
    }

    private fun loadBundle() {
        try {
            if (intent.hasExtra(AppConstants.QR_STRING)) {
                // If the key exists but holds null, the non-null assertion throws, the catch below
                // swallows it, and later extras in this try are not read.
                qrString = intent.getStringExtra(AppConstants.QR_STRING)!!
            }

            if (intent.hasExtra(AppConstants.OUTPASS_ID)) {
                outpass_id = intent.getIntExtra(AppConstants.OUTPASS_ID, 0)
            }

            if (intent.hasExtra(AppConstants.OUTPASS_ITEM)) {
                // A value of another type raises ClassCastException, which is caught, leaving
                // outpassDetail null.
                outpassDetail = intent.getSerializableExtra(AppConstants.OUTPASS_ITEM) as OutPassListResponse.Data?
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

        // A null detail leaves every text view with its layout default.
        setDataOnViews(outpassDetail);

        try {
            // encodeAsBitmap returns null on failure, and passing null to setImageBitmap leaves
            // the view with no image.
            val encodeAsBitmap = encodeAsBitmap(qrString)
            imgQR.setImageBitmap(encodeAsBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDataOnViews(outpassDetail: OutPassListResponse.Data?) {
        try {
            if (outpassDetail != null) {
                txtStatus.text = outpassDetail.status_name;
                txtReason.text = outpassDetail.title;
                txtDesc.text = outpassDetail.reason_description;
                // A null check_out_time or check_in_time throws here; the catch keeps the status,
                // reason and description already set, but the date and time views after it stay
                // unset.
                txtStartDate.text = Utility.convertDate(outpassDetail.check_out_time!!);
                txtStartTime.text = Utility.getTimeFromDate(outpassDetail.check_out_time!!);
                txtEndDate.text = Utility.convertDate(outpassDetail.check_in_time!!);
                txtEndTime.text = Utility.getTimeFromDate(outpassDetail.check_in_time!!);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgCancel -> {
                // Tells any registered receiver that the scanner dialog is closing before this
                // activity finishes.
                val intent = Intent(AppConstants.ACTION_OUTPASS_SCANNER)
                sendBroadcast(intent)
                finish()
            }
            R.id.imgQR -> {
                val inImage = Intent(context, FullImageTransparentActivity::class.java)
                // Sends the QR source text, not an image or URL, under this key; the viewer has to
                // render it itself.
                inImage.putExtra(AppConstants.KEY_QR_IMAGE_URL, qrString)
                context.startActivity(inImage)
            }
            else -> {}
        }
    }

    @Throws(WriterException::class)
    fun encodeAsBitmap(str: String): Bitmap? {
        try {
            val result: BitMatrix
            try {
                // ZXing sizes the matrix to the requested dimensions and uses default hints
                // because the last argument is null.
                result = MultiFormatWriter().encode(
                    str,
                    BarcodeFormat.QR_CODE, WIDTH, WIDTH, null
                )
            } catch (iae: IllegalArgumentException) {
                // ZXing throws IllegalArgumentException for inputs such as empty contents, so an
                // empty qrString yields no bitmap.
                return null
            }

            val w = result.width
            val h = result.height
            // The pixels are stored row-major, so the module at x=3, y=2 in a 400-wide matrix
            // lands at index 2*400+3 = 803.
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // A stride of w matches the row-major layout of pixels, so each row is copied whole.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Behaves the same as the cancel button, so leaving by back sends the same broadcast.
     */
    override fun onBackPressed() {
        val intent = Intent(AppConstants.ACTION_OUTPASS_SCANNER)
        sendBroadcast(intent)
        finish()
    }
}
