// Stand-in for com.twmacinta.util.MD5 (Fast MD5), which no registry here serves: the members the
// app calls, handing on to java.security.MessageDigest. asHex() gives the lower-case hex digest.
package com.twmacinta.util

import java.security.MessageDigest

/**
 * An MD5 digest fed with text: [Update] adds text in a charset, [asHex] gives the digest so far.
 */
class MD5 {

    private val digest = MessageDigest.getInstance("MD5")

    /** Adds [text] encoded in [charsetName], or in UTF-8 when it is null. */
    fun Update(text: String, charsetName: String?) {
        digest.update(if (charsetName == null) text.toByteArray(Charsets.UTF_8) else text.toByteArray(charset(charsetName)))
    }

    /** The digest as 32 lower-case hex digits. */
    fun asHex(): String = (digest.clone() as MessageDigest).digest().joinToString("") { "%02x".format(it) }
}
