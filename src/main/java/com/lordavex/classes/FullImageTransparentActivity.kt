/*
 * Sets up the screen in onCreate and fills ivFull once from the intent. When both extras are
 * present the QR extra wins. QR text goes through ZXing's QRCodeWriter into a bit matrix, which is
 * copied pixel by pixel into an ARGB bitmap; the image extra is routed by its prefix to Glide or
 * to BitmapFactory.
 */
package com.lordavex.classes

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.lordavex.R
import com.lordavex.Utility.AppConstants

/**
 * Full-screen, zoomable viewer over a transparent window.
 * - AppConstants.KEY_QR_IMAGE_URL: raw text, drawn here as a 400 x 400 QR code.
 * - "imgae_url": an http(s) URL (loaded with Glide) or a local file path (decoded from the file);
 *   "" shows nothing.
 * The close button finishes the screen.
 */
class FullImageTransparentActivity : Activity(), View.OnClickListener {
    lateinit var ivFull: TouchImageView
    lateinit var ivBack: ImageView

    /**
     * The size asked of the encoder; the bitmap itself takes the width and height of the returned
     * matrix.
     */
    val WIDTH: Int = 400
    val HEIGHT: Int = 400

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_transparent)
        ivFull = findViewById(R.id.ivFull)
        ivBack = findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        loadBundle()
    }

    private fun loadBundle() {
        if (intent.hasExtra(AppConstants.KEY_QR_IMAGE_URL)) {
            // A missing value becomes empty text, which fails to encode, so nothing is shown.
            val qrString = intent.getStringExtra(AppConstants.KEY_QR_IMAGE_URL) ?: ""
            val bitmap = encodeAsBitmap(qrString)
            if (bitmap != null) {
                ivFull.setImageBitmap(bitmap)
            }
        } else if (intent.hasExtra("imgae_url")) {
            val imageUrl = intent.getStringExtra("imgae_url") ?: ""
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                Glide.with(this).load(imageUrl).into(ivFull)
            } else if (imageUrl.isNotEmpty()) {
                // decodeFile gives null for an unreadable file, and the view then stays empty.
                val bitmap = BitmapFactory.decodeFile(imageUrl)
                if (bitmap != null) {
                    ivFull.setImageBitmap(bitmap)
                }
            }
        }
    }

    /** Empty text cannot be encoded: null, and nothing is shown. */
    private fun encodeAsBitmap(str: String): Bitmap? {
        try {
            val result = QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, HEIGHT)
            val width = result.width
            val height = result.height
            // Pixels are stored row by row at y * width + x; with width 400, the pixel at x 3, y 2
            // sits at index 803.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (result.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals the width, matching the row-by-row layout of the pixel array.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onClick(v: View?) {
        // Only ivBack is given this listener.
        when (v!!.id) {
            R.id.ivBack -> finish()
        }
    }
}
