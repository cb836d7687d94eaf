// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), written for this project from the
// app's calls only. It is not the library's code.
package com.gun0912.tedpermission

/**
 * Told once per check(): granted when every asked permission is held, otherwise denied with the
 * permissions still missing.
 */
interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: ArrayList<String>?)
}
