/*
 * Reads the app's signing certificates from PackageManager, using the API that fits the running
 * Android version, and turns each one into a short code through hash. appSignatures builds a new
 * list on each read. Failures are logged, not thrown: an unknown package yields an empty list, and
 * a missing digest algorithm drops that certificate.
 */
package com.lordavex.classes

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.util.Log
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The 11-character app hash the SMS Retriever needs at the end of the OTP message: SHA-256 of
 * "<package name> <signing certificate as hex chars>", first 9 bytes, Base64 without padding or
 * wrapping, first 11 characters. One hash per signing certificate.
 */
class AppSignatureHashHelper(private val context: Context) {

    private val HASH_TYPE = "SHA-256"
    private val NUM_HASHED_BYTES = 9
    private val NUM_BASE64_CHAR = 11

    /** Empty when no signature can be read. */
    val appSignatures: ArrayList<String>
        get() {
            val appCodes = ArrayList<String>()
            try {
                val packageName = context.packageName
                val packageManager = context.packageManager
                @Suppress("DEPRECATION")
                val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo?.apkContentsSigners
                } else {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                }
                if (signatures != null) {
                    for (signature in signatures) {
                        // toCharsString gives the certificate as hex characters, which become the
                        // second part of the hashed text.
                        val hash = hash(packageName, signature.toCharsString())
                        if (hash != null) {
                            appCodes.add(hash)
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("AppSignatureHashHelper", "Package not found", e)
            }
            return appCodes
        }

    private fun hash(packageName: String, signature: String): String? {
        // Package name and certificate text are joined with a single space before hashing.
        val appInfo = "$packageName $signature"
        try {
            val messageDigest = MessageDigest.getInstance(HASH_TYPE)
            messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
            // Keeps 9 of the 32 digest bytes; 9 bytes are 72 bits, which Base64 encodes into
            // exactly 12 characters with no padding, and the next step keeps 11.
            val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
            val base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
            return base64Hash.substring(0, NUM_BASE64_CHAR)
        } catch (e: NoSuchAlgorithmException) {
            Log.e("AppSignatureHashHelper", "No Such Algorithm Exception", e)
        }
        return null
    }
}
