package unnamed

import java.security.MessageDigest

/**
 * Hashes the device's id, so the id itself is not handed around.
 */
object DeviceUuidHasher {

    /** The SHA-256 of [deviceUuid], in hex. */
    fun hash(deviceUuid: String): String =
        MessageDigest.getInstance("SHA-256").digest(deviceUuid.toByteArray()).joinToString("") { "%02x".format(it) }
}
