package com.lordavex

import android.app.Application
import android.content.Context

import com.google.firebase.FirebaseApp

/**
 * Keeps the application context for code that has no activity at hand, such as toasts from API
 * callbacks.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // Firebase is normally started by its ContentProvider before this runs; a second call just
        // returns the existing app. It reads google_app_id and the other values from resources.
        FirebaseApp.initializeApp(this)
    }

    companion object {
        lateinit var context: Context
    }
}
