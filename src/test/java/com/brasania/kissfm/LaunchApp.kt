package com.brasania.kissfm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.InitializationProvider
import app.repository.SettingsStore
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInApiServer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration

/**
 * Starts the app under Robolectric the way the launcher would: the stand-in API server, the
 * manifest's MAIN/LAUNCHER activity with its bound player service, then the drawer items named by
 * -Dscreen (the first, what -Dtap names, then the others). Prints the texts on screen and writes a
 * PNG of the window. Not a test (Surefire's patterns skip the name):
 *   mvn -q test -Dtest=LaunchApp [-Dscreen=kiss_news,...] [-Dtap=<id or text>,...] [-Ddata=<folder>] [-Dshot=<file.png>]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [Device.TimedAudioTrack::class, Device.SystemDownloads::class])
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()

        // The server writes what the app posts into its data folder, so the shipped example is
        // served from a copy; a folder given with -Ddata is used as it is.
        val dataDir = System.getProperty("data")?.let { File(it) }
            ?: Files.createTempDirectory("launch-data").toFile().also { File("stubs/server/data").copyRecursively(it) }
        val server = StandInApiServer(dataDir)
        server.start()
        app.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()

        // Robolectric does not start the manifest's content providers; these two initialise
        // the process lifecycle and WorkManager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Device.addVideoDecoder()
        val player = Device.bindPlayer()

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        var current = Robolectric.buildActivity(cls, Intent(launch)).setup()
        val activity = current.get()
        settle()

        // -Dscreen's first drawer item is picked as a user picks it, through the navigation view's
        // menu; its further items are picked in turn after the taps.
        val screen = System.getProperty("screen", "kiss_one")
        val screens = screen.split(',')
        pick(activity, screens.first())

        // Then each of -Dtap's names, in order, as a user taps it: a view id (btn_download) or a
        // text shown on the screen or in an open dialog (a list row, a dialog's button). An
        // activity of the app that a tap starts is opened as the system opens it, and is the
        // screen from then on.
        System.getProperty("tap")?.split(',')?.forEach { target ->
            val id = app.resources.getIdentifier(target, "id", app.packageName)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
            val view = listOfNotNull(dialog, current.get().window.decorView)
                .firstNotNullOfOrNull { if (id != 0) it.findViewById(id) else findText(it, target) }
                ?: error("nothing to tap named $target")
            generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
            settle()
            val started = shadowOf(current.get()).nextStartedActivity
            if (started?.component?.packageName == app.packageName) {
                @Suppress("UNCHECKED_CAST")
                val next = Class.forName(started.component!!.className) as Class<out Activity>
                val previous = current.pause()
                current = Robolectric.buildActivity(next, started).setup()
                previous.stop()
                settle()
            }
        }
        screens.drop(1).forEach { pick(activity, it) }

        val root = current.get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("shot", "target/screen.png")).absoluteFile
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("LaunchApp: $screen ${root.width}x${root.height} -> $out")
        printTexts(root)
        player.destroy()
        server.stop()
    }

    private fun pick(activity: Activity, item: String) {
        val itemId = activity.resources.getIdentifier(item, "id", activity.packageName)
        require(itemId != 0) { "no drawer item named $item" }
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        settle()
    }

    /** Runs the main looper for a few seconds, so delayed navigation and network answers land. */
    private fun settle() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    private fun findText(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
        else -> null
    }

    private fun printTexts(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
