// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), written for this project
// from the app's calls only. It is not the library's code.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

/**
 * Loads the picture, cuts the largest centred part with the asked aspect ratio (the whole picture
 * when no ratio was set), writes it as a JPEG into cacheDir and returns its file uri with
 * RESULT_OK. A picture that cannot be read gives RESULT_CANCELED. No user step is needed: the
 * cropped picture is shown and the screen finishes at once.
 */
class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE)
        if (title != null) {
            setTitle(title)
        }
        @Suppress("DEPRECATION")
        val source = intent.getParcelableExtra<Uri>(CropImage.EXTRA_SOURCE)
        val picture = try {
            source?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (picture == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val cropped = crop(picture, intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0))
        val imageView = ImageView(this)
        imageView.setImageBitmap(cropped)
        setContentView(imageView)
        try {
            val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + ".jpg")
            FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            val result = Intent()
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file))
            setResult(RESULT_OK, result)
        } catch (e: Exception) {
            e.printStackTrace()
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun crop(picture: Bitmap, aspectX: Int, aspectY: Int): Bitmap {
        if (aspectX <= 0 || aspectY <= 0) {
            return picture
        }
        var width = picture.width
        var height = (width.toLong() * aspectY / aspectX).toInt()
        if (height > picture.height) {
            height = picture.height
            width = (height.toLong() * aspectX / aspectY).toInt()
        }
        width = width.coerceIn(1, picture.width)
        height = height.coerceIn(1, picture.height)
        return Bitmap.createBitmap(picture, (picture.width - width) / 2, (picture.height - height) / 2, width, height)
    }
}
