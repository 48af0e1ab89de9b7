/*
 * Encrypts text with AES in CBC mode under a key read from a Base64-encoded string resource,
 * returning one Base64 string of a fresh random IV followed by the ciphertext, or null on any
 * failure.
 */
package com.brirotia.app.utilmaster

import android.content.Context
import android.util.Base64
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesEncryptor(context: Context) {
    var key: String

    init {
        // The resource is decoded once, when the object is built, and kept as text; encrypt turns
        // it back into bytes as UTF-8.
        key = String(Base64.decode(context.getString(R.string.skf), Base64.DEFAULT))
    }

    fun encrypt(plainText: String): String? {
        val iv: ByteArray?
        val actualPlainData: ByteArray?
        val encrypted: ByteArray?
        try {
            val keyLen: Int = key.length
            // Only key lengths of 16, 24 or 32 pass; any other length throws, and the catch below
            // turns that into a null result.
            if (keyLen != 16 && keyLen != 24 && keyLen != 32) {
                throw Exception("")
            }

            // The IV is the hex text of 8 random bytes, sent in front of the ciphertext
            iv = ByteArray(8)
            SecureRandom().nextBytes(iv)
            val buf = CharArray(iv.size * 2)
            val hexDigits = "0123456789ABCDEF".toCharArray()
            for (i in iv.indices) {
                val s = iv[i].toInt() and 0xFF
                buf[2 * i] = hexDigits[s ushr 4]
                buf[2 * i + 1] = hexDigits[s and 0xF]
            }
            val ivHex = String(buf)

            // The 16 hex characters become 16 ASCII bytes, the IV length that AES in CBC mode
            // requires.
            val ivBytes = ivHex.toByteArray(Charsets.UTF_8)

            val ivSpec = IvParameterSpec(ivBytes)

            val skeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec)
            actualPlainData = plainText.toByteArray(Charsets.UTF_8)
            encrypted = cipher.doFinal(actualPlainData)

            // For example, a 5-byte plaintext pads to 16 bytes, so the buffer holds 16 + 16 = 32
            // bytes, which encode to 44 Base64 characters.
            val allBytes = ByteBuffer.allocate(ivBytes.size + encrypted.size)
            allBytes.put(ivBytes)
            allBytes.put(encrypted)

            return Base64.encodeToString(allBytes.array(), Base64.DEFAULT).replace("\n", "")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }
}
