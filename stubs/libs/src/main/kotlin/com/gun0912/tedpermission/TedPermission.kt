// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), written for this project from the
// app's calls only. It is not the library's code.
package com.gun0912.tedpermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Entry point: TedPermission.with(context).setPermissionListener(..).setDeniedMessage(..)
 * .setPermissions(..).check().
 */
class TedPermission private constructor() {

    companion object {
        @JvmStatic
        fun with(context: Context): Builder = Builder(context)
    }

    class Builder internal constructor(private val context: Context) {
        internal var listener: PermissionListener? = null
        internal var deniedMessage: CharSequence? = null
        internal var permissions: Array<out String> = emptyArray()

        fun setPermissionListener(listener: PermissionListener): Builder {
            this.listener = listener
            return this
        }

        fun setDeniedMessage(deniedMessage: CharSequence?): Builder {
            this.deniedMessage = deniedMessage
            return this
        }

        fun setPermissions(vararg permissions: String): Builder {
            this.permissions = permissions
            return this
        }

        /**
         * Every permission already held: onPermissionGranted() at once. Otherwise the missing
         * ones are asked for by TedPermissionActivity, which reports back to the listener.
         */
        fun check() {
            val missing = ArrayList<String>()
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission)
                }
            }
            if (missing.isEmpty()) {
                listener?.onPermissionGranted()
                return
            }
            val intent = Intent(context, TedPermissionActivity::class.java)
            intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
            intent.putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage)
            intent.putExtra(TedPermissionActivity.EXTRA_REQUEST_ID, TedPermissionActivity.register(listener))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
