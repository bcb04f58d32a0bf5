/*
 * Hashes a file's bytes with MD5, streaming them through MessageDigest 8 KB at a time so the file
 * is never held in memory whole.
 */
package com.ixmeto.offlinemodule.internal.utilities

import java.io.File
import java.security.MessageDigest

object MD5 {
    /** Lower-case hex md5 of the file's bytes, null when there is no such file. */
    @JvmStatic
    fun getMD5(file: File): String? {
        if (!file.isLegalFile()) {
            return null
        }
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x pads each byte to two digits, so 0x0a gives "0a" and the result is always 32
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
