package unnamed

import com.belroto.meb.dataaccess.webservice.mybook.model.OptKeyData
import java.util.concurrent.ConcurrentHashMap

/**
 * Content keys fetched from the server and not yet written: [backup] writes them into the user's
 * books, AES-encrypted under the device id as the book manager stores a downloaded book's key.
 */
object OptKeyStore {

    private val pending = ConcurrentHashMap<Int, OptKeyData>()

    @JvmStatic
    fun keep(keys: List<OptKeyData>) = keys.forEach { pending[it.book_id] = it }

    @JvmStatic
    fun hasPendingBackup(userName: String): Boolean = pending.isNotEmpty()

    @JvmStatic
    fun backup(userName: String) {
        val memberId = DatabaseUtil.read {
            rawQuery("SELECT user_id FROM users WHERE user_name = ?", arrayOf(userName)).use { if (it.moveToFirst()) it.getString(0) else null }
        } ?: return
        val deviceId = GlobalVariables.getDeviceUuid(AppLog.getAppContext())
        fun encrypt(key: String?) = key?.takeIf { it.isNotEmpty() && it != "null" }?.let { AesCipher.encrypt(deviceId, userName + memberId + it) }
        for (key in pending.values.toList()) {
            DatabaseUtil.write {
                execSQL("UPDATE mybooks SET enc_optkey = ?, alter_enc_optkey = ? WHERE user_name = ? AND book_id = ?",
                    arrayOf(encrypt(key.opt_key), encrypt(key.alter_opt_key), userName, key.book_id))
            }
            pending.remove(key.book_id)
        }
    }
}
