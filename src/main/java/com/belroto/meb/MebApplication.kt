package com.belroto.meb

import android.app.Application
import unnamed.AppLog

/**
 * The app's Application: hands its context to [AppLog], which the rest of the app reads it from.
 */
class MebApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppLog.setAppContext(this)
    }
}
