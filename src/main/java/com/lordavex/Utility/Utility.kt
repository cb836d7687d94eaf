/*
 * Collects the helpers the app's screens share into one Kotlin object, which also holds one piece
 * of shared state: the loader dialog in pDialog, created by displayProgressDialog and later
 * dismissed by hideDialog. The alert helpers build SweetAlertDialogs titled with the app name.
 * Some only show the message; others, on confirm, dismiss, finish the activity, return successCode
 * as its result, or pass a caller-supplied action string back to a SweetAlertDialogListener. The
 * date helpers parse a string in one fixed pattern, mostly "yyyy-MM-dd HH:mm:ss.SSS", reformat it
 * for display or for sending, and usually return null on a string that does not match. The file
 * helpers copy, save, rotate and delete images under IMAGE_DIRECTORY, and the rest cover
 * validation, the keyboard, number formatting, Base64, request bodies and showcase tours.
 */
package com.lordavex.Utility

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.lordavex.R
import com.lordavex.Utility.AppConstants.GoToScreen
import com.lordavex.Utility.AppConstants.IMAGE_DIRECTORY
import com.lordavex.Utility.AppConstants.IMAGE_NAME
import com.lordavex.Utility.AppConstants.NOTIFICATION_TYPE
import com.lordavex.Utility.AppConstants.RELATEDID
import com.lordavex.Utility.AppConstants.PROPERTYID
import com.lordavex.classes.SweetAlertDialogListener
import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * A Kotlin object has a single instance, so its vars, and pDialog in particular, are process-wide
 * state that every caller reads and overwrites.
 */
object Utility {

    /*** Set Success or Failure code for response  */
    var successCode = 200
    var locationSuccessCode = 300
    var failureCode = 404

    /**
     * Holds only the loader most recently created by displayProgressDialog, so a second call
     * replaces the reference and hideDialog can then reach only the newer dialog. Reading it
     * before the first call throws UninitializedPropertyAccessException, which hideDialog catches
     * and prints.
     */
    lateinit var pDialog: Dialog


    /*
    *////// Method to show log in logCat for particular Activity ///////////////
    fun showLog(tag: String, message: String) {
        // Every message is written at error level, whatever its content, so it shows even under a
        // logcat filter for errors only.
        Log.e(tag, message)
    }

    /*
    *////// Method to show Short toast for Activity ///////////////
    fun showToast(context: Context?, message: String) {
        // Toast needs a thread with a Looper, so this is normally called from the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /*
              *////// Method to show Short Snackbar ///////////////
    fun showSnackbar(view: View, message: String, length: Int) {
        // length is passed straight to Snackbar, so it takes Snackbar.LENGTH_SHORT, LENGTH_LONG,
        // LENGTH_INDEFINITE or a duration in milliseconds.
        Snackbar.make(view, message, length)
                .setAction("Action", null).show()
    }

    /**
     * Formats the calendar's instant as a 12-hour time with an AM/PM marker, so 14:05 becomes
     * "02:05 PM". The formatter uses the default time zone, not the calendar's own, and any
     * exception gives "".
     */
    fun getTimeFromCalendarWithSecond(calendar: Calendar): String {
        var mins: String
        try {
            mins = SimpleDateFormat("hh:mm aaa", Locale.US).format(calendar.time)
        } catch (e: Exception) {
            mins = ""
            e.printStackTrace()
        }

        return mins
    }


    /**
     * Looks up the DATA column for the content uri and returns the first row's value. It returns
     * "" when there is no row, when the query gives no cursor, or when anything throws, because
     * the catch block is empty.
     */
    fun getPath(uri: Uri, activity: Activity): String {
        var cursor: Cursor? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            cursor = activity.contentResolver.query(uri, projection, null, null, null)
            // If the query returns null, the !! throws, the empty catch swallows it, and the
            // method falls through to return "".
            if (cursor!!.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val filePath = cursor.getString(column_index)
                // The cursor is closed and nulled before the early return, so the finally block
                // sees null and does not close it a second time.
                cursor.close()
                cursor = null
                return filePath
            }
        } catch (e: Exception) {

        } finally {
            // Reached with an open cursor only when moveToFirst found no row or an exception
            // interrupted the read.
            if (cursor != null) {
                cursor.close()
                cursor = null
            }
        }
        return ""
    }


    /*
    * ///// Method to show Alert for Activity ///////////////
    */
    fun showDialog(context: Context, title: String) {

    // The dialog title is always app_name; the caller's title argument becomes the body text. No
    // confirm listener is set, so the button keeps the library's default behaviour.
    val localDialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
    // Not cancelable, so back presses and outside touches do not dismiss it.
    localDialog.setCancelable(false)
    // Runs each time the dialog is shown, once its views exist, and tints its progress bar with
    // R.color.blue resolved from the dialog's own context. The other alert helpers repeat the same
    // step.
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }
    localDialog.show()
}


/*
* ///// Method to show error Success Alert for Activity ///////////////
*/
fun showErrorDialog(context: Context,title: String) {

    val localDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
    localDialog.setCancelable(false)
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }
    localDialog.show()
}


/*
* ///// Method to show error Success Alert for Activity ///////////////
*/
fun showErrorDialogFinishActivity(context: Context,title: String) {

    val localDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
    localDialog.setCancelable(false)

    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }

    // Unlike showFinishDialog, this cast is unchecked: the context must be an Activity, or the
    // click throws ClassCastException. The text is cleared before finish() is called.
    localDialog.setConfirmClickListener { sweetAlertDialog ->
        sweetAlertDialog.setContentText("")
        (context as Activity).finish()
    }
    localDialog.show()
}


/*
* ///// Method to show error Alert for Activity ///////////////
*/
fun showFinishDialog(context: Context,title: String) {

    // Any exception while building or showing the dialog, for example when the window is already
    // gone, is only printed, and no dialog appears.
    try {
        val localDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.resources.getString(R.string.app_name))
                .setContentText(title)
        localDialog.setCancelable(false)

        localDialog.setOnShowListener {
            val color = ContextCompat.getColor(localDialog.context, R.color.blue)
            val localProgressHelperClass = localDialog.progressHelper
            localProgressHelperClass.barColor = color
        }

        localDialog.setConfirmClickListener { sweetAlertDialog ->
            sweetAlertDialog.setContentText("")
            // The ?. makes the click do nothing when the context is not an activity. Otherwise
            // that activity and all activities below it in the same affinity are finished.
            (context as? Activity)?.finishAffinity()
        }
        localDialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


/*
* ///// Method to show Success + Cancel Alert for Activity ///////////////
*/
fun showPositiveNegativeDialog(context: Context,title: String,positiveBtnTitle: String,negativeBtnTitle: String,
                               action: String, sweetAlertDialogListener: SweetAlertDialogListener) {

    // Confirm and cancel carry the caller's labels. Whichever is pressed, the same action string
    // goes back to the listener unchanged, so one listener can serve several dialogs by checking
    // it.
    val localDialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
            .setConfirmText(positiveBtnTitle)
            .setCancelText(negativeBtnTitle)
    localDialog.setCancelable(false)
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }

    // The dialog is dismissed before the listener runs, so the callback starts with no alert on
    // screen.
    localDialog.setConfirmClickListener { sweetAlertDialog -> sweetAlertDialog.dismiss(); sweetAlertDialogListener.PositiveButtonClick(action) }
    localDialog.setCancelClickListener { sweetAlertDialog -> sweetAlertDialog.dismiss(); sweetAlertDialogListener.NegativeButtonClick(action) }
    localDialog.show()
}


/*
* ///// Method to show Success Alert for Activity ///////////////
*/
fun successDialog(context: Context,title: String) {

    // setCancelable(false) is not called here, so a back press can close the dialog without
    // setting a result or finishing the activity.
    val localDialog: SweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
            .setConfirmClickListener { sweetAlertDialog ->
                sweetAlertDialog.setContentText("")
                // successCode is read when the button is clicked, not when the dialog is built, so
                // any change made to it in between is what gets logged and returned.
                showLog("ActionCode Success===", "$successCode")
                (context as Activity).intent.putExtra("actionCode", successCode)
                // context is smart cast to Activity here because of the as cast on the line
                // before.
                context.setResult(successCode, context.intent)
                context.finish()
            }
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }
    localDialog.show()

}


/*
* ///// Method to show Success Alert for Activity ///////////////
*/
fun successDialogWithoutFinishActivity(context: Context,title: String) {
    // Confirm only dismisses; the activity stays open and no result is set.
    val localDialog = SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
            .setConfirmClickListener { sweetAlertDialog ->
                sweetAlertDialog.dismiss()
            }
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)
        val localProgressHelperClass = localDialog.progressHelper
        localProgressHelperClass.barColor = color
    }
    localDialog.show()

}


/*
* ///// Method to show Success Alert for Activity ///////////////
*/
fun successDialogWithListener(context: Context,title: String,action: String,
                              sweetAlertDialogListener: SweetAlertDialogListener) {
    // Confirm dismisses the dialog and then passes action to the listener's positive callback.
    // There is no cancel button.
    val localDialog = SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
            .setTitleText(context.resources.getString(R.string.app_name))
            .setContentText(title)
            .setConfirmClickListener { sweetAlertDialog ->
                sweetAlertDialog.dismiss(); sweetAlertDialogListener.PositiveButtonClick(action)
            }

    // The bar colour is set twice: here, before show, from the caller's context, and again in the
    // show listener from the dialog's context. Both resolve R.color.blue.
    val localProgressHelperClass = localDialog.progressHelper
    localProgressHelperClass.barColor = ContextCompat.getColor(context, R.color.blue)
    localDialog.setOnShowListener {
        val color = ContextCompat.getColor(localDialog.context, R.color.blue)

        localDialog.progressHelper.barColor = color
    }
    localDialog.show()

}


/*
* ///// Method to show Success Alert for Activity ///////////////
*/
fun showActivityFinishDialog(context: Context,title: String,action: String,
                             sweetAlertDialogListener: SweetAlertDialogListener) {
    try {
        // The dialog finishes nothing itself; confirm dismisses it and calls the listener, which
        // decides what to do next. No show listener tints this dialog.
        val localDialog = SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.resources.getString(R.string.app_name))
                .setContentText(title)
        localDialog.setCancelable(false)
        localDialog.setConfirmClickListener { sweetAlertDialog -> sweetAlertDialog.dismiss(); sweetAlertDialogListener.PositiveButtonClick(action) }
        localDialog.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


/*
* ///// Method to check if website is valid ///////////////
*/
private fun isWebsiteValid(urlString: String): Boolean {
    var isValid = false
    try {
        // The URL object is discarded. The constructor serves only as a check, throwing
        // MalformedURLException for a string with no known scheme, which leaves isValid false.
        URL(urlString)

        // Both checks must pass: URLUtil.isValidUrl checks the scheme prefix and Patterns.WEB_URL
        // checks the overall shape.
        if (URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()) {
            isValid = true
        }
    } catch (e: MalformedURLException) {
        isValid = false
    }

    return isValid
}


/*
* ///// Method to check if string is email ///////////////
*/
fun isValidEmail(target: CharSequence): Boolean {
    // Empty input returns false before the pattern runs; otherwise the whole string must match
    // Patterns.EMAIL_ADDRESS.
    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
}


fun showKeyboard(ctx: Context) {
    try {
        // toggleSoftInput toggles rather than only shows: if the keyboard is already up, this call
        // can hide it. HIDE_IMPLICIT_ONLY limits that hiding to a keyboard that was shown
        // implicitly.
        val imm2 = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun hideSoftKeyBoard(context: Context, view: View) {

    try {
        val manager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // No hide flag is passed, so a keyboard shown with SHOW_FORCED, as showKeyboard does,
        // is hidden too.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


/*
* ///// Method to get height of Device  ///////////////
*/
fun getDeviceHeight(context: Activity): Int {
    // Returns half the display height in pixels for the current rotation, using integer division,
    // so 1920 gives 960 and 1921 also gives 960.
    val display = (context as Activity).windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y / 2
}

/*
* ///// Method to get height of Device  ///////////////
*/
fun getDeviceFullHeight(context: Activity): Int {
    // Same lookup as getDeviceHeight but without halving.
    val display = (context as Activity).windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}


/*
* ///// Method to calculate filesize  ///////////////
*/
fun calculateFileSize(filepath: String): Float {
    val file = File(filepath)
    // The Long division truncates to whole KiB before the float divide to MiB: 1,572,864 bytes
    // gives 1536 and then 1.5, while 1,000 bytes gives 0 and then 0.0. A missing file has length 0
    // and also yields 0.0.
    var size = (file.length() / 1024).toFloat()
    size /= 1024

    return size
}


/*
* ///// Method to check if service is running  ///////////////
*/
fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    // Integer.MAX_VALUE asks for every entry, and a match needs the fully qualified class name.
    // The system may limit this list to the caller's own services.
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

fun deleteFile(filePath: String) {
    try {
        val file = File(filePath)
        // A missing path only logs "Not Exists". A non-empty directory cannot be removed by
        // File.delete, so that case logs false.
        if (file.exists()) {
            val isSuccess = file.delete()
            if (isSuccess) {
                Log.e("Deleted File $isSuccess : ", file.absolutePath)
            } else {
                Log.e("Deleted File $isSuccess : ", file.absolutePath)
            }
        } else {
            Log.e("Deleted File Not Exists", filePath)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

fun deleteDirectory() {

    try {
        // IMAGE_DIRECTORY is used as a complete path here and in copyImageFile, while saveImage
        // appends it to the external storage root.
        val filePath = IMAGE_DIRECTORY
        val file = File(filePath)
        if (file.exists()) {
            // The directory is removed together with any files it still contains. If something
            // cannot be removed, this logs false.
            val isSuccess = file.deleteRecursively()
            if (isSuccess) {
                Log.e("Deleted File $isSuccess : ", file.absolutePath)
            } else {
                Log.e("Deleted File $isSuccess : ", file.absolutePath)
            }
        } else {
            Log.e("Deleted File Not Exists", filePath)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}



fun checkImageCompatibleWithApp(path: String): Boolean {
    try {
        // Any read failure, including a missing or non-JPEG file, is caught and returns false.
        val exif = ExifInterface(path)
        val latLong = FloatArray(2)

        // True only when the file carries EXIF GPS latitude and longitude. The coordinates written
        // into latLong are not used.
        return exif.getLatLong(latLong)
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }

}

/**
 * Declares IOException for Java callers. copyTo throws it when the source is missing or the copy
 * fails.
 */
@Throws(IOException::class)
fun copyImageFile( filePath: String): String {
    val sourceFile = File(filePath)

    val filePathDirectory = IMAGE_DIRECTORY


    val destinationFile: File

    val folder = File(filePathDirectory)

    // Short-circuits: an existing folder is used as is; otherwise mkdirs creates it with its
    // parents, then mkdir is tried. If all three fail, no copy is made and "" is returned.
    if (folder.exists() || folder.mkdirs() || folder.mkdir()) {
        // The name is IMAGE_NAME plus the current millisecond plus ".jpeg", and overwrite is true,
        // so two copies made in the same millisecond leave only the second.
        destinationFile = sourceFile.copyTo(File(filePathDirectory, IMAGE_NAME + System.currentTimeMillis() + ".jpeg"),
                true)
        return destinationFile.absolutePath
    }
    return ""
}


fun autoRotate(path: String, bitmap: Bitmap): Bitmap? {
    // Shadows the parameter with a var so the rotated bitmap can replace it; the original bitmap
    // is not recycled.
    var bitmap: Bitmap? = bitmap
    var ei: ExifInterface? = null

    try {
        ei = ExifInterface(path)
    } catch (e: IOException) {
        e.printStackTrace()
    }

    // If the path is not readable by ExifInterface, ei stays null and the bitmap is returned
    // unrotated.
    val orientation = ei?.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED) ?: ExifInterface.ORIENTATION_UNDEFINED

    // Only the three pure rotations are handled. Mirrored, transposed, normal and undefined
    // orientations all return the bitmap unchanged.
    when (orientation) {

        ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(bitmap!!, 90f)

        ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(bitmap!!, 180f)

        ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(bitmap!!, 270f)

        ExifInterface.ORIENTATION_NORMAL -> {
        }
        else -> {
        }
    }
    return bitmap

}

/**
 * Returns a new bitmap rotated about the origin. createBitmap fits the rotated bounds, so a
 * 4000×3000 source turned by 90 or 270 degrees comes back 3000×4000, and filter true smooths the
 * resampling.
 */
fun rotateImage(source: Bitmap, angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)
    return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
            matrix, true)
}


/*
* ///// Method to display Loader while doing any operation ///////////////
*/
fun displayProgressDialog(context: Context) {

    var contextThemeWrapper: ContextThemeWrapper? = null

    // HONEYCOMB is API 11, so the Holo light dialog theme is used on every device at that level or
    // newer, and the plain light theme only below it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        contextThemeWrapper = ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
    } else {
        contextThemeWrapper = ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar)
    }

    // pDialog is assigned before the try, so it refers to the new dialog even if the window setup
    // below fails.
    pDialog = Dialog(contextThemeWrapper)

    try {
        // The feature request must come before setContentView, because a window rejects feature
        // requests once content has been added.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pDialog.setContentView(R.layout.custom_loader_layout)
        // A transparent background and no dimming leave only the loader layout visible over an
        // undarkened screen.
        pDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses cannot close the loader; only hideDialog removes it.
        pDialog.setCancelable(false)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // show() is outside the try, so a failure to show the dialog reaches the caller.
    pDialog.show()
}


/*
* ///// Method to convert date to dd MMM yyyy format ///////////////
*/
fun convertDate(date: String): String? {
    // Three outcomes: the reformatted date, null when the input fails to parse, or "" for any
    // other exception. The parser is lenient by default and ignores trailing text, but input
    // without the ".SSS" part fails and gives null.
    var sendDate: String? = null
    try {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val date1 = sdf.parse(date)
            val formatter = SimpleDateFormat("dd MMM yyyy", Locale.US)


            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

fun convertDateToMillis(date: String): Long {
    var sendMillis: Long = 0
    try {
        try {
            // Parsed in the default time zone. A parse failure gives 0, which callers cannot tell
            // apart from the epoch itself.
            sendMillis = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).parse(date).time
            println("Date in milli :: $sendMillis")
        } catch (e: ParseException) {

            sendMillis = 0
            e.printStackTrace()
        }


        return sendMillis
    } catch (e: Exception) {
        e.printStackTrace()
        return 0
    }

}

/*
* ///// Method to convert date to yyyy-MM-dd HH:mm:ss.SSS format ///////////////
*/
fun convertDateToApiFormat(date: String): String? {
    // Reverses the display format: a 12-hour input of "02:30 PM" comes out as "14:30:00.000", and
    // the milliseconds are always zero.
    var sendDate: String? = null
    try {

        try {
            val dateFormat = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US)
            val finalDate = dateFormat.parse(date)
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            sendDate = format.format(finalDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}


/*
* ///// Method to convert yyyy-MM-dd date to dd MMM yyyy format ///////////////
*/
fun convertOutPassDate(date: String): String? {
    var sendDate: String? = null
    try {
        try {
            // Input has no time part, so the parsed instant is midnight in the default zone; only
            // its day is shown again.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date1 = sdf.parse(date)
            val formatter = SimpleDateFormat("dd MMM yyyy", Locale.US)

            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

/*
* ///// Method to convert date to hh:mm a, dd MMM yyyy format ///////////////
*/
fun convertDateTime(date: String): String? {
    var sendDate: String? = null
    try {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val date1 = sdf.parse(date)
            // Puts the 12-hour time first, so an input time of 14:30 shows as "02:30 PM," followed
            // by the date.
            val formatter = SimpleDateFormat("hh:mm a, dd MMM yyyy", Locale.US)

            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}


/*
* ///// Method to convert date to yyyy-mm-dd format ///////////////
*/
fun removeTimeFromDate(date: String): String? {
    var sendDate: String? = null
    try {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val date1 = sdf.parse(date)
            // Only the date part survives; the time and milliseconds are dropped.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}


/*
* ///// Method to convert API Date to default date ///////////////
*/
fun convertApiDateToDefaultDate(date: String): String? {
    var sendDate: String? = null
    try {

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val date1 = sdf.parse(date)
            // Same date as removeTimeFromDate, but separated by slashes instead of hyphens.
            val formatter = SimpleDateFormat("yyyy/MM/dd", Locale.US)

            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}


/*
* ///// Method to convert API Date to default Time ///////////////
*/
fun convertApiDateToDefaultTime(date: String): String? {
    var sendDate: String? = null
    try {

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val date1 = sdf.parse(date)
            // 24-hour time with seconds, so an input time of 14:30:05.123 becomes "14:30:05".
            val formatter = SimpleDateFormat("HH:mm:ss", Locale.US)

            sendDate = formatter.format(date1)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return sendDate
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}


/*
* ///// Method to Get Time From normal date ///////////////
*/
fun getTimeFromDate(date: String): String? {
    var sendDate: String? = null
    try {

        // Unlike the helpers above, this has no outer catch, so only ParseException is turned into
        // a null result. An input time of 14:30 gives "02:30 PM".
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val date1 = sdf.parse(date)
        val formatter = SimpleDateFormat("hh:mm a", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate

}


/*
* ///// Method to convert time to my time format ///////////////
*/
fun convertLongToTime(time: Long): String {
    val date = Date(time)
    // No Locale is passed, so the device's default locale and time zone apply. The output uses the
    // same pattern that most helpers here parse.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    return format.format(date)
}


/*
* ///// Method to convert Date Time from Dashboard ///////////////
*/
fun getDateTimeFromDashBoard(date: String): String? {
    var sendDate: String? = null
    try {

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val date1 = sdf.parse(date)
        // The time comes first, joined to the date by " - ".
        val formatter = SimpleDateFormat("hh:mm a - dd MMM yyyy", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate

}

/*
* ///// Method to convert Date Time from Notification ///////////////
*/
fun getDateTimeFromNotification(date: String): String? {
    var sendDate: String? = null
    try {

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val date1 = sdf.parse(date)
        // Same as getDateTimeFromDashBoard but with two spaces between the time and the date
        // instead of " - ".
        val formatter = SimpleDateFormat("hh:mm a  dd MMM yyyy", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate

}

/*
* ///// Method to convert Time for API ///////////////
*/
fun convertOutPassTime(date: String): String? {
    var sendTime: String? = null
    try {
        // Neither formatter is given a Locale, so both follow the device default. The milliseconds
        // are kept, so 14:30:05.123 stays "14:30:05.123".
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        val date1 = sdf.parse(date)
        val formatter = SimpleDateFormat("HH:mm:ss.SSS")

        sendTime = formatter.format(date1)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendTime
}

/*
* ///// Method to convert date to dd/MM/yyyy Format ///////////////
*/
fun convertToCalendarTime(date: String): String? {
    var sendDate: String? = null
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        val date1 = sdf.parse(date)
        val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.US)

        sendDate = formatter.format(date1)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate
}

/*
* ///// Method to convert date to MM-dd-yy Format ///////////////
*/
fun convertDateDateOfBirth(date: String): String? {
    var sendDate: String? = null
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date1 = sdf.parse(date)
        // Writes a two-digit year, and neither formatter is given a Locale.
        val formatter = SimpleDateFormat("MM-dd-yy")

        sendDate = formatter.format(date1)
    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate
}


/*
* ///// Method to hide  Loader while doing any operation ///////////////
*/
fun hideDialog() {

    try {
        // isShowing keeps an already dismissed loader from being dismissed again. The catch also
        // covers the case where displayProgressDialog was never called.
        if (pDialog.isShowing) {
            pDialog.dismiss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/*
* ///// Method to send bradcast to trigger another class  ///////////////
*/
fun sendBroadCast(context: Context, intent: Intent) {
    // The intent is sent exactly as given, so the receivers reached depend entirely on its action,
    // component and package.
    context.sendBroadcast(intent)
}


/*
* ///// Method to validate email address ///////////////
*/
fun validateEmail(target: String?): Boolean {
    // null and one-character strings are rejected before any pattern work.
    if (target == null || target.length <= 1) {
        return false
    }
    var emailPattern: Pattern? = null
    // The local part is runs of allowed symbols joined by single dots, so leading, trailing or
    // doubled dots fail. The domain needs at least one dot, so "a@b" is rejected. The pattern is
    // compiled again on every call.
    val EMAIL_PATTERN = "^[a-zA-Z0-9!#\$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#\$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\$"
    emailPattern = Pattern.compile(EMAIL_PATTERN)
    val matcher = emailPattern.matcher(target)
    return matcher.matches()
}


/*
* ///// Method to get time in Am and Pm format  ///////////////
*/
fun updateTime(hours: Int, mins: Int): String {

    var hours = hours
    var timeSet = ""
    // Converts a 24-hour hour: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 drop by 12 with PM.
    // Values outside 0 to 23 are not checked, so 25 gives "13:00 PM".
    if (hours > 12) {
        hours -= 12
        timeSet = "PM"
    } else if (hours == 0) {
        hours += 12
        timeSet = "AM"
    } else if (hours == 12)
        timeSet = "PM"
    else
        timeSet = "AM"

    var minutes = ""
    // Minutes are padded to two digits but hours are not, so (13, 7) gives "1:07 PM" and (0, 5)
    // gives "12:05 AM".
    minutes = if (mins < 10)
        "0$mins"
    else
        mins.toString()

    val aTime = "$hours:$minutes $timeSet"
    return aTime
}


fun saveImage(myBitmap: Bitmap, activity: Activity): String {
    val bytes = ByteArrayOutputStream()
    // Compresses the whole image to JPEG at quality 100 in memory before any file is opened.
    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    // The external storage root and IMAGE_DIRECTORY are joined by plain string concatenation, with
    // no separator added between them.
    val wallpaperDirectory = File(
            Environment.getExternalStorageDirectory().toString() + IMAGE_DIRECTORY)
    // have the object build the directory structure, if needed.
    Log.d("fee", wallpaperDirectory.toString())
    if (!wallpaperDirectory.exists()) {

        // The mkdirs result is ignored. If the folder cannot be created, createNewFile throws
        // IOException, which is caught below and gives "".
        wallpaperDirectory.mkdirs()
    }

    try {
        Log.d("heel", wallpaperDirectory.toString())
        // The name uses the current millisecond and ".jpg", while copyImageFile uses ".jpeg".
        val f = File(wallpaperDirectory, IMAGE_NAME + Calendar.getInstance()
                .timeInMillis + ".jpg")
        f.createNewFile()
        // use closes the stream even if writing fails. The activity serves only as the context for
        // the media scan.
        FileOutputStream(f).use { fo ->
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(activity,
                    arrayOf(f.path),
                    arrayOf("image/*"), null)
        }
        Log.d("TAG", "File Saved::--->" + f.absolutePath)

        return f.absolutePath
    } catch (e1: IOException) {
        e1.printStackTrace()
    }

    return ""
}


/*
* ///// Method to Convert Am and Pm time to hh:mm:ss  ///////////////
*/
fun convertAMPMToHHMMSSTime(time: String): String? {
    var sendDate: String? = null
    try {
        // Only a time is parsed, so the date fields default to the epoch day; only the time part
        // is formatted below.
        val sdf = SimpleDateFormat("hh:mm a", Locale.US)
        val date1 = sdf.parse(time)
        // "HH" gives a 24-hour time, so "02:30 PM" becomes "14:30:00" and "02:30 AM" becomes
        // "02:30:00". Returns null when the input does not match "hh:mm
        // a".
        val formatter = SimpleDateFormat("HH:mm:ss", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate
}


/*
* ///// Convert date to Api Time  ///////////////
*/
fun convertToHHMMSSTime(time: String): String? {
    var sendDate: String? = null
    try {
        // Takes the same 12-hour input as convertDateToApiFormat but writes a day-first date with
        // a 24-hour time, so "02:30 PM" becomes "14:30:00".
        val sdf = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US)
        val date1 = sdf.parse(time)
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate
}


fun decimalFormate(amount: String): String? {

    val amount11 = amount.toDouble()
    // No fraction digits are kept, so the value is rounded to a whole number with DecimalFormat's
    // default HALF_EVEN mode: 2.5 gives "2" and 3.5 gives "4". Separators follow the default
    // locale.
    val format = DecimalFormat("#,##,##,##,###")
    val result = format.format(amount11)
    return result
}

fun decimalFormateRemove(amount: String): String? {

    val amount11 = amount.toDouble()
    // No grouping and no decimals: "1234.56" becomes "1235".
    val format = DecimalFormat("##########")
    val result = format.format(amount11)
    return result
}

fun decimalFormateSub(amount: String): String? {

    val amount11 = amount.toDouble()
    // Always two decimals, and the integer part has no minimum digit, so "5" gives "5.00" and
    // "0.5" gives ".50".
    val format = DecimalFormat("#,##,##,##,###.00")
    val result = format.format(amount11)
    return result
}

/*
* ///// Convert date to Api Time  ///////////////
*/
fun convertCalendarToApiDate(time: String): String? {
    var sendDate: String? = null
    try {
        // Accepts a hyphenated date with a 12-hour time and returns the same day-first 24-hour
        // format as convertToHHMMSSTime.
        val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
        val date1 = sdf.parse(time)
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)

        sendDate = formatter.format(date1)

    } catch (e: ParseException) {
        e.printStackTrace()
    }

    return sendDate
}


fun returnIntentWithNotificationExtra(activityIntent: Intent, getBundleIntent: Intent): Intent {
    // hasExtra checks only that the key is present, so even a stored false triggers the copy, and
    // the flag is then written as true.
    if (getBundleIntent.hasExtra(GoToScreen.IS_FROM_NOTIFICATION)) {
        activityIntent.putExtra(GoToScreen.IS_FROM_NOTIFICATION, true)
        // Missing string extras are copied across as null values. Both branches return the same
        // intent object that was passed in, modified in place or not.
        activityIntent.putExtra(GoToScreen.IS_FOR, getBundleIntent.getStringExtra(GoToScreen.IS_FOR))
        activityIntent.putExtra(NOTIFICATION_TYPE, getBundleIntent.getStringExtra(NOTIFICATION_TYPE))
        activityIntent.putExtra(RELATEDID, getBundleIntent.getStringExtra(RELATEDID))
        activityIntent.putExtra(PROPERTYID, getBundleIntent.getStringExtra(PROPERTYID))
        return activityIntent
    } else {
        return activityIntent

    }
}


/********** showcase view *************/

/*
* ///// Method to display Showcase view for Sequency  ///////////////
*/
fun displayRoundShowCaseView(activity: Activity, view: View, showcase_id: String,
                             title: String, message: String, isTargetTouchable: Boolean,
                             dismissOutsideTouch: Boolean,
                             delayInMillis: Int) {
    try {
        // isTargetTouchable controls both whether the target can be touched and whether touching
        // it dismisses the tour; dismissOutsideTouch controls touches elsewhere. The builder's
        // default shape is used here.
        MaterialShowcaseView.Builder(activity)
                .setTarget(view)
                .setDismissOnTouch(dismissOutsideTouch)
                .setDismissOnTargetTouch(isTargetTouchable)
                .setTitleText(title)
                .setContentText(message)
                .setTargetTouchable(isTargetTouchable)
                .setDelay(delayInMillis)
                .singleUse(showcase_id) // provide a unique ID used to ensure it is only shown once
                .renderOverNavigationBar()
                .show()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}


/*
* ///// Method to display Rectangle Showcase view for Sequency  ///////////////
*/
fun displayRectangleShowCaseView(activity: Activity, view: View, showcase_id: String,
                                 title: String, message: String, isTargetTouchable: Boolean,
                                 dismissOutsideTouch: Boolean,
                                 delayInMillis: Int) {
    try {
        // Same as displayRoundShowCaseView except that withRectangleShape draws a rectangle around
        // the target.
        MaterialShowcaseView.Builder(activity)
                .setTarget(view)
                .setDismissOnTouch(dismissOutsideTouch)
                .setDismissOnTargetTouch(isTargetTouchable)
                .setTitleText(title)
                .setContentText(message)
                .setTargetTouchable(isTargetTouchable)
                .withRectangleShape()
                .setDelay(delayInMillis)
                .singleUse(showcase_id) // provide a unique ID used to ensure it is only shown once
                .renderOverNavigationBar()
                .show()
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/****************   encode/decode value *****************/

fun encodeBase64(text: String): String {
    try {
        val data = text.toByteArray(charset("UTF-8"))
        // Base64.DEFAULT wraps lines and ends the output with a newline, so "abc" becomes "YWJj"
        // followed by a line break.
        return Base64.encodeToString(data, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        return text
    }

}

fun decodeBase64(base64: String): String {
    try {
        val base64EncodedText = base64

        // Invalid Base64 throws IllegalArgumentException, and the catch then returns the input
        // unchanged, so a caller cannot tell a failed decode from a successful one.
        val data = Base64.decode(base64EncodedText, Base64.DEFAULT)
        // Bytes that are not valid UTF-8 are replaced with the Unicode replacement character
        // rather than causing an error.
        val decodedText = String(data, charset("UTF-8"))
        return decodedText
    } catch (e: Exception) {
        e.printStackTrace()
        return base64
    }

}

fun bodyConverter(value: String): RequestBody {
    // The string is sent as is with a JSON content type; nothing checks that it is valid JSON.
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), value)
}


}
