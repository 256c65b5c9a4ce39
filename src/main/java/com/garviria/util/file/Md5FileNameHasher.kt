package com.garviria.util.file

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * A hash function implemented using md5.
 *
 * Not suitable for cryptography. Use only when simple hashing is necessary.
 */
class Md5FileNameHasher : FileNameHasher {
  override fun hash(fileName: String): String {
    try {
      val md = MessageDigest.getInstance("MD5")
      md.update(fileName.toByteArray())
      val digest = md.digest()
      val stringBuilder = StringBuilder()
      digest.forEach {
        // Masking with 0xFF turns signed bytes into 0..255, and padding keeps two hex digits each,
        // so the result is always 32 lowercase characters.
        val hex = it.toInt().and(0xFF).toString(16)
        stringBuilder.append(
          StringBuilder(hex).apply { while (length < 2) insert(0, "0") }
        )
      }
      return stringBuilder.toString()
    } catch (e: NoSuchAlgorithmException) {
      throw IllegalStateException("Algorithm MD5 is always exist, should not throw this exception", e)
    }
  }
}
