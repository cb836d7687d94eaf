// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), written for this project
// from the app's calls only. It is not the library's code.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * CropImage.activity(uri).setActivityTitle(..).setAspectRatio(x, y).setCropMenuCropButtonTitle(..)
 * .start(activity) opens CropImageActivity for CROP_IMAGE_ACTIVITY_REQUEST_CODE; its answer is read
 * back with getActivityResult(data).uri.
 */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    internal const val EXTRA_SOURCE = "cropimage.source"
    internal const val EXTRA_TITLE = "cropimage.title"
    internal const val EXTRA_ASPECT_X = "cropimage.aspect_x"
    internal const val EXTRA_ASPECT_Y = "cropimage.aspect_y"
    internal const val EXTRA_CROP_BUTTON_TITLE = "cropimage.crop_button_title"
    internal const val EXTRA_RESULT = "cropimage.result"

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /** The cropped picture's uri, as CropImageActivity put it in its result intent. */
    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult {
        // A null data intent or a missing result makes this throw in this stub, unlike the
        // library, which returns null for null data.
        @Suppress("DEPRECATION")
        val uri = data!!.getParcelableExtra<Uri>(EXTRA_RESULT)!!
        return ActivityResult(uri)
    }

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private var title: CharSequence? = null
        private var aspectX = 0
        private var aspectY = 0
        private var cropButtonTitle: CharSequence? = null

        fun setActivityTitle(title: CharSequence?): ActivityBuilder {
            this.title = title
            return this
        }

        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int): ActivityBuilder {
            aspectX = aspectRatioX
            aspectY = aspectRatioY
            return this
        }

        fun setCropMenuCropButtonTitle(title: CharSequence?): ActivityBuilder {
            cropButtonTitle = title
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_ASPECT_X, aspectX)
            intent.putExtra(EXTRA_ASPECT_Y, aspectY)
            intent.putExtra(EXTRA_CROP_BUTTON_TITLE, cropButtonTitle)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult internal constructor(val uri: Uri)
}
