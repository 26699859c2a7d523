package unnamed

import com.twmacinta.util.MD5

/**
 * The validation key of a book's reading period: the MD5 hex of user name, book id, the period's
 * end and the sample flag, salted. The mybooks table keeps it beside the period, so a period
 * changed in the table no longer matches its key.
 */
object ValidationKeyGenerator {

    @JvmStatic
    fun generate(userName: String?, bookId: Int, validThroughDate: String?, isSample: Int): String {
        val md5 = MD5()
        md5.Update(userName + Constants.MD5_SALT + bookId + validThroughDate + isSample + Constants.MD5_SUFFIX, null)
        return md5.asHex()
    }
}
