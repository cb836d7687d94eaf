// Stand-in for the device camera, written for this project (there is no camera to read under
// Robolectric or on a build machine). It is not any library's code.
package com.lordavex.stub.camera

import android.graphics.Bitmap

/**
 * The picture the "camera" currently sees. The run or a test puts a picture here (for example a
 * bitmap of a QR code); ScannerActivity reads it as its camera frame. null means the camera sees
 * nothing. The frame stays until it is replaced or set back to null.
 */
object StubCamera {
    @Volatile
    @JvmStatic
    var frame: Bitmap? = null
}
