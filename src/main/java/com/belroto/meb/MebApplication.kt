package com.belroto.meb

import android.app.Application
import com.belroto.meb.signin.SignInStandIn
import unnamed.AppLog

/**
 * The app's Application: hands its context to [AppLog], which the rest of the app reads it from,
 * and signs in the user that the sign-in stand-in names.
 */
class MebApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppLog.setAppContext(this)
        SignInStandIn.signInFromSetting()
    }
}
