/*
 * String helpers for UTF-8 byte length, SHA-1 hex digests, light HTML cleanup, first-line
 * extraction and full-width digit normalization.
 */
package app.util

import android.util.Log
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.math.min

fun String.byteLength(): Int {
    // Counts UTF-8 bytes rather than characters, so "a" is 1 and "가" is 3.
    return toByteArray(Charsets.UTF_8).size
}

fun String.sha1Hex(): String {
    val stringBuilder = StringBuilder()
    try {
        val digest = MessageDigest.getInstance("SHA-1")
        digest.update(toByteArray(Charsets.UTF_8))
        val messageDigest = digest.digest()
        for (b in messageDigest) {
            // Adding 0x100 forces three hex digits, so dropping the first one leaves a zero-padded
            // pair. The byte 0x0A gives "10a", then "0a", and the 20 digest bytes yield 40
            // characters.
            stringBuilder.append(((b.toInt() and 0xff) + 0x100).toString(16).substring(1))
        }
    } catch (e: NoSuchAlgorithmException) {
        Log.e("hashSh1", e.message ?: "error not has message")
    }
    // If SHA-1 is unavailable, the error is logged and an empty string is returned.
    return stringBuilder.toString()
}

fun normalizeParagraphEnds(bodyHtml: String): String =
    bodyHtml.replace("</p>", "</p>\n")

// exceptTagNames에 없는 태그를 모두 제거하고 "&nbsp;"를 공백으로 바꾼다.
fun String.stripHtmlTags(exceptTagNames: List<String>) : String =
    replace(
        Regex(
            "<(?!/?${
                if(exceptTagNames.isEmpty()) " " else exceptTagNames.joinToString("|/?")
            }).*?>"),
        ""
    ). replace("&nbsp;", " ")

fun String.firstLineOf() : String {
    val end = indexOf("\n")
    // Cuts at the first newline and never returns more than 256 characters. An empty string gives
    // an empty string.
    return substring(0, min(256, if(end == -1) this.length else end))
}
/**
 * - Converts full-width digits (U+FF10..U+FF19) to ASCII (0x30..0x39)
 * - Converts the minus sign (U+2212) to ASCII hyphen-minus (0x2D)
 * - Keeps other characters as-is
 */
fun String.normalizeFullWidthDigits(): String {
    if (isEmpty()) return ""
    return buildString {
        var i = 0
        while (i < this@normalizeFullWidthDigits.length) {
            val cp = this@normalizeFullWidthDigits.codePointAt(i)
            when (cp) {
                in 0xFF10..0xFF19 -> appendCodePoint(cp - 0xFEE0) // full-width digits -> ASCII
                0x2212 -> appendCodePoint(0x002D) // minus sign -> ASCII
                else -> append(this@normalizeFullWidthDigits[i])
            }
            i++
        }
    }
}
