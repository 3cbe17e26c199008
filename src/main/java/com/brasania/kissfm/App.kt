package com.brasania.kissfm

import android.app.Application
import app.radio.core.di.appModule
import app.repository.StatisticsReporter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        //        Firebase Crashlytics impl
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

//        Start DI
        // A context left by an earlier Application in the same process (Robolectric makes one per
        // test) is closed first, since startKoin refuses to start twice.
        stopKoin()
        startKoin {

            // Koin logs errors only: at INFO it times module loading through kotlin.time, whose
            // classes this Kotlin runtime no longer has in the form Koin 2 was built against.
            androidLogger(Level.ERROR)

            androidContext(this@App)

            modules(appModule)
        }

        // Dispatchers.Unconfined runs the block on this thread until its first suspension, so the
        // service is resolved inside onCreate. It must come after startKoin, because get() reads
        // Koin's global context.
        GlobalScope.launch(Dispatchers.Unconfined) {
            get<StatisticsReporter>()
        }

    }

}
