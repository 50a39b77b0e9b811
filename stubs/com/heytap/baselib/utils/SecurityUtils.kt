/*
 * Stand-in for the network library (com.heytap.log, .logging, .baselib.utils, .nearx.net), which no
 * registry serves: only the members this project calls, doing the plain local work.
 */
package com.heytap.baselib.utils

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object SecurityUtils {
    object ECDSA {
        /** Whether signature is a SHA256withECDSA signature of data by the Base64 X.509 public key. */
        fun verify(data: ByteArray, signature: ByteArray, publicKey: String): Boolean = try {
            val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(key)
                update(data)
                verify(signature)
            }
        } catch (e: Exception) {
            false
        }
    }
}
