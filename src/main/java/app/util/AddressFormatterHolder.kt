/*
 * Turns an underscore-separated address record into one display string. formatAddress rejects
 * short input, then either joins every field in stored order for Korean or reorders fields 0 to 6
 * into a comma-separated form. Each non-null result goes through normalizeFullWidth, which turns
 * full-width digits and the minus sign into ASCII.
 */
package app.util

import java.util.Locale

abstract class AddressFormatterHolder {
    companion object AddressFormatter {

        fun formatAddress(
            locale: Locale,
            formattedAddress: String?
        ): String? {

            // Null or empty input, and any record with fewer than seven fields, yields null rather
            // than a partial address.
            if (formattedAddress.isNullOrEmpty()) {
                return null
            }

            val addressParts = formattedAddress.split("_")
            if (addressParts.size < 7) {
                return null
            }

            // Both display names are rendered in the default locale's language, so any Korean
            // locale takes the native layout, not only KOREA.
            val korean = Locale.KOREA.displayLanguage
            val fullAddress = if (locale.displayLanguage == korean) {
                joinNonBlank(addressParts)
            } else {
                formatAddressParts(addressParts.toTypedArray())
            }

            return normalizeFullWidth(fullAddress)
        }

        /**
         * 비어 있지 않은 항목을 공백 하나로 구분해 이어 붙인다.
         */
        private fun joinNonBlank(addressPart: List<String?>): String {
            // Blank entries add nothing, and each kept entry is trimmed and followed by one space,
            // which the final trim removes. Fields past index 6 are kept too, so ["서울", " ", "중구
            // "] gives "서울 중구".
            return addressPart
                .joinToString(separator = "") {
                    if (it.isNullOrBlank()) {
                        ""
                    } else {
                        "${it.trim()} "
                    }
                }
                .trim()
        }

        /**
         * 영문 주소 형식: [5] [6], [4] [3], [2] [1], [0] 순서로 조합하며 비어 있는 [1]~[4] 항목은 생략한다.
         */
        private fun formatAddressParts(addressParts: Array<String>): String {
            // Fields 5, 6 and 0 are written even when blank, and fields past index 6 are dropped.
            // For A_B_C_D_E_F_G the output is "F G, E D, C B, A".
            return buildString {
                append(nullToEmpty(addressParts[5]))
                append(" ")
                append(nullToEmpty(addressParts[6]))
                append(",")
                append(" ")

                if (!addressParts[4].isBlank()) {
                    append(nullToEmpty(addressParts[4]))
                    append(" ")
                }
                if (!addressParts[3].isBlank()) {
                    append(nullToEmpty(addressParts[3]))
                    append(",")
                    append(" ")
                }
                if (!addressParts[2].isBlank()) {
                    append(nullToEmpty(addressParts[2]))
                    append(" ")
                }
                if (!addressParts[1].isBlank()) {
                    append(nullToEmpty(addressParts[1]))
                    append(",")
                    append(" ")
                }
                append(addressParts[0])
            }
        }

        /**
         * '１０３동'을 '103동'으로 변경하기 위한 메서드
         */
        private fun normalizeFullWidth(text: String?): String {
            if (text.isNullOrEmpty()) return ""

            return buildString {
                var index = 0
                while (index < text.length) {
                    val codePoint = text.codePointAt(index)

                    // Subtracting 0xFEE0 maps the full-width block onto ASCII, so 0xFF11 becomes
                    // 0x31 ('1').
                    if (codePoint in 0xFF10..0xFF19) {
                        appendCodePoint(codePoint - 0xFEE0)
                    } else if (codePoint == 0x2212) {
                        appendCodePoint(0x002D)
                    } else {
                        append(text[index])
                    }

                    index++
                }
            }
        }

        private fun nullToEmpty(str: String?): String {
            return str ?: ""
        }
    }
}
