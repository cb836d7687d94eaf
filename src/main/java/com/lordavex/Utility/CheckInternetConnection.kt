package com.lordavex.Utility

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device currently has a connected network. It needs the
 * ACCESS_NETWORK_STATE permission.
 */
class CheckInternetConnection(var context: Context) {

    /*
    *////// Method to check the active network is connected ///////////////
    @Suppress("DEPRECATION")
    fun isConnectingToInternet(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = connectivityManager?.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
