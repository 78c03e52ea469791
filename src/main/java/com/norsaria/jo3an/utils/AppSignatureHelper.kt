package com.norsaria.jo3an.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The app hash the SMS Retriever API expects at the end of a verification SMS: SHA-256 of the
 * package name and the signing certificate, cut to 9 bytes and 11 Base64 characters. One hash per
 * signature the app is signed with.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    val appSignatures: ArrayList<String>
        get() {
            val appCodes = ArrayList<String>()
            try {
                @Suppress("DEPRECATION")
                val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                signatures?.forEach { appCodes.add(hash(packageName, it.toCharsString())) }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return appCodes
        }

    private fun hash(packageName: String, signature: String): String {
        val messageDigest = MessageDigest.getInstance(HASH_TYPE)
        messageDigest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
        val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
        return Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP)
                .substring(0, NUM_BASE64_CHAR)
    }

    companion object {
        private const val HASH_TYPE = "SHA-256"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
