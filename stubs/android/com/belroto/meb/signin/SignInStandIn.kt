// Stand-in for the store's sign-in, which is not part of this program: it signs in the user that
// the setting "meb.signIn" names, as "user_name,user_id,token" of a user of the server the app
// talks to. Without the setting the app starts signed out.
package com.belroto.meb.signin

import unnamed.DatabaseUtil

/**
 * Signs in the user the "meb.signIn" setting names: that user's row in the users table becomes
 * the current one.
 */
object SignInStandIn {

    fun signInFromSetting() {
        val (userName, userId, token) = System.getProperty("meb.signIn")?.split(",")?.takeIf { it.size == 3 } ?: return
        DatabaseUtil.write {
            execSQL("UPDATE users SET is_current = 0")
            execSQL(
                "INSERT OR IGNORE INTO users (user_name, user_id, token) VALUES (?, ?, ?)",
                arrayOf<Any>(userName, userId.toInt(), token)
            )
            execSQL("UPDATE users SET user_id = ?, token = ?, is_current = 1 WHERE user_name = ?", arrayOf<Any>(userId.toInt(), token, userName))
        }
    }
}
