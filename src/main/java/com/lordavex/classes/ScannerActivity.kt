package com.lordavex.classes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lordavex.R
import com.lordavex.stub.camera.StubCamera

/**
 * QR scanner, started for result once CAMERA is granted. It looks at the camera frame (StubCamera,
 * the stand-in for the device camera) every FRAME_INTERVAL ms and shows it as the preview. The
 * first frame holding a QR code ends the screen with RESULT_OK and the code's text in the "code"
 * extra. Until then it shows a waiting message; Cancel or Back ends it with RESULT_CANCELED.
 */
class ScannerActivity : Activity(), View.OnClickListener {
    lateinit var ivScannerPreview: ImageView
    lateinit var txtScannerMessage: TextView
    lateinit var btnScannerCancel: Button

    private val FRAME_INTERVAL = 300L
    private val handler = Handler(Looper.getMainLooper())
    private var lastFrame: Bitmap? = null

    private val frameRunnable = object : Runnable {
        override fun run() {
            if (!readFrame()) {
                handler.postDelayed(this, FRAME_INTERVAL)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        ivScannerPreview = findViewById(R.id.ivScannerPreview)
        txtScannerMessage = findViewById(R.id.txtScannerMessage)
        btnScannerCancel = findViewById(R.id.btnScannerCancel)
        btnScannerCancel.setOnClickListener(this)
        setResult(RESULT_CANCELED)
    }

    override fun onResume() {
        super.onResume()
        handler.post(frameRunnable)
    }

    override fun onPause() {
        handler.removeCallbacks(frameRunnable)
        super.onPause()
    }

    /** Returns true when a QR code was read and the screen is finishing. */
    private fun readFrame(): Boolean {
        val frame = StubCamera.frame
        if (frame == null) {
            txtScannerMessage.text = "Waiting for the camera..."
            return false
        }
        if (frame !== lastFrame) {
            lastFrame = frame
            ivScannerPreview.setImageBitmap(frame)
        }
        val text = decode(frame)
        if (text == null) {
            txtScannerMessage.text = "No QR code found. Point the camera at the QR code."
            return false
        }
        val data = Intent()
        data.putExtra("code", text)
        setResult(RESULT_OK, data)
        finish()
        return true
    }

    private fun decode(frame: Bitmap): String? {
        val width = frame.width
        val height = frame.height
        val pixels = IntArray(width * height)
        frame.getPixels(pixels, 0, width, 0, 0, width, height)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        return try {
            QRCodeReader().decode(bitmap).text
        } catch (e: NotFoundException) {
            null
        } catch (e: ChecksumException) {
            null
        } catch (e: FormatException) {
            null
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnScannerCancel -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }
}
