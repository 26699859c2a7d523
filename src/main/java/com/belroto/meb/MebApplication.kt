package com.belroto.meb

import android.app.Application
import com.belroto.meb.signin.SignInStandIn
import unnamed.AppLog
import unnamed.getMebDownloadManager
import unnamed.getMyBookManager
import unnamed.getShoppingCart
import unnamed.getUserManager

/**
 * The app's Application: hands its context to [AppLog], which the rest of the app reads it from,
 * and signs in the user that the sign-in stand-in names. With someone signed in it syncs the user's
 * books, resumes the saved download queue and loads the saved cart.
 */
class MebApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppLog.setAppContext(this)
        SignInStandIn.signInFromSetting()
        if (getUserManager().currentUser != null) {
            getMyBookManager().refreshMyCloudAndSync({ AppLog.log("Sync at start failed: $it") }) {}
            getMebDownloadManager().queueDownloadsFromAutoSave()
            getShoppingCart().loadFromDatabase()
        }
    }
}
