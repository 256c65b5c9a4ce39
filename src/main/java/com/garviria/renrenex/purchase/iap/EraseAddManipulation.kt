package com.garviria.renrenex.purchase.iap

import android.content.Context
import android.util.Base64
import com.garviria.renrenex.google_beta.R
import com.garviria.util.ServiceLocator
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a Play purchase against the licence public key of the app that sold it. The key is the
 * app's base64 X.509 RSA key from resources; a missing or empty key, or any error, fails the check.
 */
object EraseAddManipulation {

    fun verify(appName: String, signedData: String, signature: String): Boolean {
        val context = ServiceLocator.get(Context::class.java)
        val keyRes = when (appName) {
            context.getString(R.string.app_name_beta) -> R.string.iab_pub_key_beta
            context.getString(R.string.app_name_picparty) -> R.string.iab_pub_key_picola
            else -> R.string.iab_pub_key_google
        }
        val base64Key = context.getString(keyRes)
        if (base64Key.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        return try {
            verify(generatePublicKey(base64Key), signedData, signature)
        } catch (e: Exception) {
            false
        }
    }

    private fun generatePublicKey(base64Key: String): PublicKey {
        val decoded = Base64.decode(base64Key, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decoded))
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        return Signature.getInstance("SHA1withRSA").run {
            initVerify(publicKey)
            update(signedData.toByteArray())
            verify(signatureBytes)
        }
    }
}
