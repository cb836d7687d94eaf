package com.lordavex.network

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.pedant.SweetAlert.SweetAlertDialog
import com.lordavex.R
import com.lordavex.Utility.CheckInternetConnection
import com.lordavex.Utility.Utility
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.InternetDialogListener

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs the Retrofit calls of one screen. The call is enqueued, and the result is handed to the
 * ApiCallback on the main thread after the loader of this instance is dismissed.
 */
class ApiParser(var context: Context) {

    private val checkInternet = CheckInternetConnection(context)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The loader of this instance only, so calls made at the same time from other instances do
     * not replace it.
     */
    private var loader: Dialog? = null

    /**
     * The calls of this instance that keep the loader open until they complete.
     */
    private val loaderCalls = HashSet<Call<*>>()

    /*
    * ///// Method to call api with the loader shown until the response ///////////////
    */
    fun callApiRequest(call: Call<*>?, isCancelable: Boolean, apiCallback: ApiCallback,
                       internetDialogListener: InternetDialogListener?) {
        if (call == null) {
            return
        }
        if (!checkInternet.isConnectingToInternet()) {
            // Without a listener the screen itself gets the retry and back actions when it
            // handles them; otherwise the call fails like any network error.
            val listener = internetDialogListener ?: context as? InternetDialogListener
            if (listener != null) {
                showInternetDialog(listener)
            } else {
                sendNoInternetFailure(call, apiCallback)
            }
            return
        }
        showDialog()
        loader?.setCancelable(isCancelable)
        loaderCalls.add(call)
        enqueue(call, apiCallback)
    }

    /*
    * ///// Method to call api in the background, without loader or dialog ///////////////
    */
    fun callApiRequestWithoutLoader(call: Call<*>?, isCancelable: Boolean, apiCallback: ApiCallback,
                                    internetDialogListener: InternetDialogListener?) {
        if (call == null) {
            return
        }
        if (!checkInternet.isConnectingToInternet()) {
            sendNoInternetFailure(call, apiCallback)
            return
        }
        enqueue(call, apiCallback)
    }

    /*
    * ///// Method to show the loader; does nothing while it is already showing ///////////////
    */
    fun showDialog() {
        if (loader != null && loader!!.isShowing) {
            return
        }
        Utility.displayProgressDialog(context)
        loader = Utility.pDialog
    }

    /*
    * ///// Method to hide the loader ///////////////
    */
    fun dismissDialog() {
        try {
            if (loader != null && loader!!.isShowing) {
                loader!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loader = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun enqueue(call: Call<*>, apiCallback: ApiCallback) {
        (call as Call<Any>).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // Every HTTP response goes to onResponse, whatever its code.
                mainHandler.post {
                    if (loaderCalls.remove(call) && loaderCalls.isEmpty()) dismissDialog()
                    apiCallback.onResponse(call, response)
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                mainHandler.post {
                    if (loaderCalls.remove(call) && loaderCalls.isEmpty()) dismissDialog()
                    apiCallback.onFailure(call, t)
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun sendNoInternetFailure(call: Call<*>, apiCallback: ApiCallback) {
        mainHandler.post {
            apiCallback.onFailure(call as Call<Any>, IOException(NO_INTERNET_MESSAGE))
        }
    }

    /*
    * ///// Method to show the no internet dialog with retry and back ///////////////
    */
    private fun showInternetDialog(listener: InternetDialogListener) {
        // One dialog is enough when a screen starts several calls while offline. A dialog left by
        // another screen, which may have closed with it showing, does not count.
        if (internetDialog != null && internetDialog!!.isShowing && internetDialogContext === context) {
            return
        }
        val localDialog = SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.resources.getString(R.string.app_name))
                .setContentText(NO_INTERNET_MESSAGE)
                .setConfirmText("Retry")
                .setCancelText("Back")
        localDialog.setCancelable(false)
        localDialog.setConfirmClickListener { sweetAlertDialog ->
            sweetAlertDialog.dismiss()
            internetDialog = null
            listener.onRetryClick()
        }
        localDialog.setCancelClickListener { sweetAlertDialog ->
            sweetAlertDialog.dismiss()
            internetDialog = null
            listener.onBackClick()
        }
        internetDialog = localDialog
        internetDialogContext = context
        localDialog.show()
    }

    companion object {
        const val NO_INTERNET_MESSAGE = "No internet connection. Please check your connection and try again."

        private var internetDialog: SweetAlertDialog? = null
        private var internetDialogContext: Context? = null
    }
}
