/*
 * Provides two stateless string encoders: gzip followed by Base64, and an MD5 hex digest. Each
 * call builds its own streams or digest.
 */
package com.garviria.util

import android.util.Base64
import logging.EventLogger
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.zip.GZIPOutputStream

class StringEncoder {
    companion object {
        /**
         * Returns the string encoded in Base64 enhanced with GZIP compression.
         */
        fun gzipBase64(
            input: String
        ): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // Closing the writer through use flushes the buffer and writes the gzip trailer, so
            // the bytes must be read only after this block.
            OutputStreamWriter(
                GZIPOutputStream(byteArrayOutputStream),
                Charsets.UTF_8
            ).buffered().use { bw -> bw.write(input) }

            return Base64.encodeToString(
                byteArrayOutputStream.toByteArray(),
                Base64.DEFAULT
            )
        }

        /**
         * Returns the MD5 hex string of the input parameter.
         */
        fun md5Hex(
            input: String
        ): String {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(input.toByteArray())
                val messageDigest = digest.digest()

                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    // Masking with 0xFF maps signed bytes to 0..255, so -1 becomes ff, and padding
                    // turns 0x0a into 0a.
                    var h = Integer.toHexString((0xFF and aMessageDigest.toInt()))
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }

                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                ServiceLocator[EventLogger::class].logException(e)
            }
            // If MD5 is unavailable, the exception is logged and a random UUID string is returned
            // instead of a digest.
            return UUID.randomUUID().toString()
        }
    }
}
