/*
 * The single host activity swaps content fragments as navigation items arrive, moves the main
 * layout between mini player states, and runs the in-app flexible update flow. It also asks for
 * the storage permission once the migration ends and keeps PlayerService bound from onStart to
 * onStop. When the server's force-resync value differs from the local one, it starts
 * ResyncService. The view models come from Koin, and SettingsStore's preferences are read on every
 * start.
 */
package com.brasania.kissfm

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import app.analytics.Analytics
import app.chart.ChartFragment
import app.kisstwo.KissTwoFragment
import app.image.request.MiniplayerCollapseRunnable
import app.image.request.MiniplayerExpandRunnable
import app.image.request.PlayerViewModel
import app.image.request.UpdateRestartListener
import app.migration.MigrationViewModel
import app.navigation.NavigationItem
import app.navigation.NavigationViewModel
import app.news.list.NewsListFragment
import app.photos.ui.PhotosListFragment
import app.podcast.details.PodcastDetailsFragment
import app.podcast.list.PodcastListFragment
import app.poster.details.PostersFragment
import app.kissone.KissOneFragment
import app.repository.SettingsStore
import app.schedule.ScheduleFragment
import app.settings.ui.SettingsFragment
import app.sleeptimer.ui.SleepTimerFragment
import app.update.UpdateErrorListener
import app.update.UpdateStateListener
import app.update.UpdateViewModel
import app.videos.VideosFragment
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.player.PlayerService
import com.brasania.kissfm.resync.ResyncService
import com.brasania.kissfm.ui.kissonevideo.KissOneVideoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.install.model.AppUpdateType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {

    val analytics: Analytics by inject()
    /**
     * viewModel() scopes these to this activity, so the same instances survive a re-creation and
     * keep their last LiveData values.
     */
    val appUpdateViewModel: UpdateViewModel by viewModel()
    val migrationViewModel: MigrationViewModel by viewModel()

    /**
     * The transition the mini player runnables animate the main layout with.
     */
    val miniplayerTransition: Transition = ChangeBounds()

    private val navigationViewModel: NavigationViewModel by viewModel()
    private val playerViewModel: PlayerViewModel by viewModel()
    private val settingsStore: SettingsStore by inject()

    /**
     * Binding keeps PlayerService running while the activity is shown; nothing is read from it.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers below look up main and snap_container, and showScreen needs content, so
        // the layout has to be set first.
        setContentView(R.layout.activity_main)

        // navItems keeps its last item, so after a re-creation the first delivery repeats what the
        // restored fragments already show and is skipped.
        var skipRestored = savedInstanceState != null
        // skipRestored is a local captured by this lambda, so each activity instance has its own
        // flag and drops only its own first delivery.
        navigationViewModel.navItems.observe(this, Observer {
            if (skipRestored) skipRestored = false else showScreen(it)
        })

        playerViewModel.visibility.observe(this, Observer {
            // post queues the runnable on the main thread instead of running it inside the
            // observer.
            val main = findViewById<ConstraintLayout>(R.id.main)
            when (it) {
                // HIDE posts the expand runnable. The two SHOW values both post the collapse
                // runnable and differ only in the boolean, which is true for SHOW_WITH_ANIMATION.
                PlayerViewModel.PlaybackVisibility.HIDE -> main.post(MiniplayerExpandRunnable(this))
                PlayerViewModel.PlaybackVisibility.SHOW -> main.post(MiniplayerCollapseRunnable(this, false))
                PlayerViewModel.PlaybackVisibility.SHOW_WITH_ANIMATION -> main.post(MiniplayerCollapseRunnable(this, true))
                // A null value leaves the layout as it is.
                null -> {}
            }
        })

        // Flexible update: the suggestion time is stored per version, for the two-day interval
        // UpdateStateListener checks.
        appUpdateViewModel.updateInfo.observe(this, Observer {
            appUpdateViewModel.settingsRepository.prefs.edit()
                .putLong("KEY_APP_UPDATE_SUGGESTED_AT_" + appUpdateViewModel.versionCode, System.currentTimeMillis())
                .apply()
            // The time is stored before the flow starts, so it is kept even when the user declines
            // the update.
            appUpdateViewModel.appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.FLEXIBLE, this, REQUEST_CODE_UPDATE)
        })
        appUpdateViewModel.restartRequired.observe(this, Observer {
            // LENGTH_INDEFINITE keeps the bar up until its action is used or it is dismissed.
            Snackbar.make(findViewById(R.id.snap_container), R.string.update_downloaded_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.update_restart_action, UpdateRestartListener(this))
                .show()
        })
        appUpdateViewModel.restartEvent.observe(this, Observer {
            // completeUpdate runs only when restartEvent fires, not straight from the Snackbar.
            appUpdateViewModel.appUpdateManager.completeUpdate()
        })
        // This query runs on every onCreate, so a rotation checks for an update again.
        appUpdateViewModel.appUpdateManager.appUpdateInfo
            .addOnSuccessListener(UpdateStateListener(appUpdateViewModel))
            .addOnFailureListener(UpdateErrorListener)

        // Likes are imported by then; the podcast files still need the storage permission.
        migrationViewModel.migrationFinished.observe(this, Observer {
            // With the permission already granted, no dialog appears and nothing here calls
            // migratePodcastFiles or finishMigration.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Because the dialog can't be cancelled, the user must pick one of the two
                // buttons, which reach MigrationDialogListener as index 0 and index 1.
                AlertDialog.Builder(this)
                    .setTitle(R.string.migration_dialog_title)
                    .setMessage(R.string.migration_dialog_message)
                    .setPositiveButton(R.string.migration_dialog_allow, MigrationDialogListener(0, this))
                    .setNegativeButton(R.string.migration_dialog_finish, MigrationDialogListener(1, this))
                    .setCancelable(false)
                    .show()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if it isn't running, and each bind here is matched
        // by the unbind in onStop.
        bindService(Intent(this, PlayerService::class.java), serviceConnection, BIND_AUTO_CREATE)

        // A full resync runs when the force-resync value the server sent last differs from the one
        // the last resync stored.
        val prefs = settingsStore.prefs
        // Both reads fall back to DEFAULT_FORCE_RESYNC, so with neither key stored the strings
        // match and no resync runs. A server value with no local value differs and starts one, and
        // the check repeats on every onStart until the two are equal.
        if (prefs.getString(SettingsStore.KEY_SERVER_FORCE_RESYNC, DEFAULT_FORCE_RESYNC) != prefs.getString(KEY_LOCAL_FORCE_RESYNC, DEFAULT_FORCE_RESYNC)) {
            startService(Intent(this, ResyncService::class.java))
        }
    }

    override fun onStop() {
        super.onStop()
        // Once unbound, PlayerService is no longer held by this activity while it is stopped.
        unbindService(serviceConnection)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Asked from the migration dialog: with the permission the podcast files move too,
        // without it the migration ends with the likes alone.
        if (requestCode == REQUEST_CODE_STORAGE) {
            // An interrupted request gives an empty grantResults. firstOrNull turns that into
            // null, which counts as a denial and finishes the migration.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                migrationViewModel.migratePodcastFiles()
            } else {
                migrationViewModel.finishMigration()
            }
        }
    }

    /**
     * Content screens replace one another; settings and the sleep timer go on the back stack,
     * since their back buttons return to the screen below.
     */
    private fun showScreen(item: NavigationItem) {
        // Unknown ids return without changing the screen.
        val fragment: Fragment = when (item.id) {
            R.id.kiss_one -> KissOneFragment()
            R.id.kiss_one_video -> {
                startActivity(Intent(this, KissOneVideoActivity::class.java))
                return
            }
            R.id.kiss_two -> KissTwoFragment()
            R.id.kiss_podcasts -> PodcastListFragment()
            // The item must carry a Bundle holding a "podcast" Parcelable. A missing bundle or
            // value throws NullPointerException at !!.
            R.id.kiss_podcast_details -> PodcastDetailsFragment.newInstance(item.data!!.getParcelable<Podcast>("podcast")!!)
            R.id.kiss_chart -> ChartFragment()
            R.id.kiss_schedule -> ScheduleFragment()
            R.id.kiss_news -> NewsListFragment()
            R.id.kiss_photo -> PhotosListFragment()
            R.id.kiss_posters -> PostersFragment()
            R.id.kiss_video -> VideosFragment()
            R.id.settings -> SettingsFragment()
            R.id.sleep_timer -> SleepTimerFragment()
            else -> return
        }
        // replace removes whatever fragment is in content, so only one screen sits there at a
        // time.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.content, fragment)
        if (item.id == R.id.settings || item.id == R.id.sleep_timer) {
            transaction.addToBackStack(null)
        }
        // commit is asynchronous. navItems is observed with this activity as owner, so screens
        // change only while the activity is started.
        transaction.commit()
    }

    companion object {
        /**
         * onRequestPermissionsResult checks REQUEST_CODE_STORAGE, and REQUEST_CODE_UPDATE is
         * passed to startUpdateFlowForResult.
         */
        const val REQUEST_CODE_STORAGE = 100
        const val REQUEST_CODE_UPDATE = 101
        const val KEY_LOCAL_FORCE_RESYNC = "KEY_LOCAL_FORCE_RESYNC"
        /**
         * The fallback for both force-resync reads, so a key missing on one side compares as this
         * value.
         */
        const val DEFAULT_FORCE_RESYNC = "01/01/2021"
    }
}
