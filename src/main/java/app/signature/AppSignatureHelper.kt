/*
 * Builds a string of SHA-1 digests of the app's signing signatures, each Base64 encoded and joined
 * by colons. If the package or the algorithm is missing, it returns an empty string.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignatureHelper {
    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        try {
            val signatures: Array<Signature> =
                ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES).signatures
            val myObj = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            for (signature in signatures) {
                digest.update(signature.toByteArray())
                // Calling digest() resets the digest, so each signature is hashed on its own. With
                // Base64.DEFAULT each entry ends in a newline before its colon.
                myObj.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT)).append(":")
            }
            if (myObj.isNotEmpty()) {
                // Removes the trailing colon left by the last entry, and is skipped when there are
                // no signatures.
                myObj.setLength(myObj.length - 1)
            }

            return myObj.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}
