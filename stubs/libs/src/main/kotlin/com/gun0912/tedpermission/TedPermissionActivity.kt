// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), written for this project from the
// app's calls only. It is not the library's code.
package com.gun0912.tedpermission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast

/**
 * Transparent screen that asks for the missing permissions and reports the answer to the
 * listener of the check() that started it. On denial the denied message (if any) is shown as a
 * toast. Needs a manifest entry with a translucent theme.
 */
class TedPermissionActivity : Activity() {

    companion object {
        internal const val EXTRA_PERMISSIONS = "tedpermission.permissions"
        internal const val EXTRA_DENIED_MESSAGE = "tedpermission.denied_message"
        internal const val EXTRA_REQUEST_ID = "tedpermission.request_id"
        private const val REQUEST_CODE = 10

        private val listeners = HashMap<Int, PermissionListener?>()
        private var nextId = 1

        internal fun register(listener: PermissionListener?): Int {
            val id = nextId++
            listeners[id] = listener
            return id
        }
    }

    private var requestId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestId = intent.getIntExtra(EXTRA_REQUEST_ID, 0)
        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val asked = intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray()
        val denied = ArrayList<String>()
        for (permission in asked) {
            // The answer in grantResults counts; a permission it leaves out is checked directly.
            val index = permissions.indexOf(permission)
            val granted = if (index >= 0 && index < grantResults.size) {
                grantResults[index] == PackageManager.PERMISSION_GRANTED
            } else {
                checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
            if (!granted) {
                denied.add(permission)
            }
        }
        val listener = listeners.remove(requestId)
        if (denied.isEmpty()) {
            listener?.onPermissionGranted()
        } else {
            val deniedMessage = intent.getCharSequenceExtra(EXTRA_DENIED_MESSAGE)
            if (!deniedMessage.isNullOrEmpty()) {
                Toast.makeText(applicationContext, deniedMessage, Toast.LENGTH_LONG).show()
            }
            listener?.onPermissionDenied(denied)
        }
        finish()
    }
}
