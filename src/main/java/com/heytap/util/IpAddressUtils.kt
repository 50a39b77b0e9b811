/*
 * Checks IP address text against IPv4 and IPv6 patterns and parses IPv4 text into four bytes. The
 * IPv4 check strips whitespace first, while the IPv6 check does not.
 */
package com.heytap.util

object IpAddressUtils {
    @JvmStatic
    fun isValidIp(str: String?): Boolean {
        return isIpv4(str) || isIpv6(str)
    }

    @JvmStatic
    fun isIpv4(addr: String?): Boolean {
        if (addr == null) return false
        val matcher = IpPatterns.ipv4Pattern().matcher(Regex("\\s").replace(addr, ""))
        return matcher.matches()
    }

    @JvmStatic
    fun isIpv6(ipAddr: String?): Boolean {
        if (ipAddr == null) return false
        return IpPatterns.ipv6Pattern().matcher(ipAddr).matches()
    }


    /**
     * Parses IPv4 text into four bytes; the last part may fill all remaining bytes, as in "127.1".
     */
    @JvmStatic
    fun parseIpv4(src: String): ByteArray? {
        val dst = ByteArray(4)
        var byteIndex = 0
        val srcLength = src.length
        // Fifteen characters is the length of the longest dotted quad, 255.255.255.255.
        if (srcLength == 0 || srcLength > 15) {
            return null
        }

        var ipv4 = 0L
        var index = 0
        while (index < srcLength) {
            val char = src[index]
            if (char == '.') {
                // Every part before a dot must have a digit and fit in one byte.
                if (index == 0 || src[index - 1] == '.' || ipv4 < 0 || ipv4 > 255) {
                    return null
                }
                // A fourth dot would mean a fifth part, so the text is rejected.
                if (byteIndex == 3) {
                    return null
                }
                dst[byteIndex++] = (ipv4 and 0xff).toByte()

                ipv4 = 0
            } else {
                val digit = Character.digit(char, 10)
                if (digit < 0) {
                    return null
                }
                ipv4 *= 10
                ipv4 += digit.toLong()
            }
            index++
        }
        // A trailing dot leaves the last part empty and is rejected.
        if (ipv4 < 0 || src.last() == '.') return null
        // The last part must fit the bytes still free, (4 - byteIndex) * 8 bits. For "127.1",
        // byteIndex is 1, so 1 must be below 2^24.
        if (ipv4 >= (1L shl (4 - byteIndex) * 8)) return null
        // The last part fills the remaining bytes big-endian: "127.1" gives 127, 0, 0, 1.
        when (byteIndex) {
            0 -> {
                dst[0] = ((ipv4 shr 24) and 0xff).toByte()
                dst[1] = ((ipv4 shr 16) and 0xff).toByte()
                dst[2] = ((ipv4 shr 8) and 0xff).toByte()
                dst[3] = ((ipv4 shr 0) and 0xff).toByte()
            }
            1 -> {
                dst[1] = ((ipv4 shr 16) and 0xff).toByte()
                dst[2] = ((ipv4 shr 8) and 0xff).toByte()
                dst[3] = ((ipv4 shr 0) and 0xff).toByte()
            }
            2 -> {
                dst[2] = ((ipv4 shr 8) and 0xff).toByte()
                dst[3] = ((ipv4 shr 0) and 0xff).toByte()

            }
            3 -> dst[3] = ((ipv4 shr 0) and 0xff).toByte()
        }
        return dst

    }
}
