/*
 * Holds the selected navigation destination as LiveData and saves content choices in SettingsStore
 * preferences. init restores the last saved number as a menu id right away. selectItem maps ids
 * back to numbers, saves them and publishes the item after a delay through a Handler. The
 * companion numbers must stay in step with both when blocks.
 */
package app.navigation

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.repository.SettingsStore
import com.brasania.kissfm.R

class NavigationViewModel(private val settings: SettingsStore) : ViewModel() {
    val navItems = MutableLiveData<NavigationItem>()
    /**
     * Handler() binds to the looper of the thread that creates it, so this ViewModel must be built
     * on a thread with a looper, usually the main one.
     */
    private val handler = Handler()

    init {
        // A missing or unknown saved number falls back to kiss_one. Assigning value directly needs
        // the main thread, unlike postValue.
        navItems.value = (when (settings.prefs.getInt(KEY_SELECTED_MENU_ITEM, KISS_ONE)) {
            KISS_TWO -> NavigationItem(R.id.kiss_two)
            KISS_PODCASTS -> NavigationItem(R.id.kiss_podcasts)
            KISS_CHART -> NavigationItem(R.id.kiss_chart)
            KISS_SCHEDULE -> NavigationItem(R.id.kiss_schedule)
            KISS_NEWS -> NavigationItem(R.id.kiss_news)
            KISS_PHOTOS -> NavigationItem(R.id.kiss_photo)
            KISS_POSTERS -> NavigationItem(R.id.kiss_posters)
            KISS_VIDEO -> NavigationItem(R.id.kiss_video)
            else -> NavigationItem(R.id.kiss_one)
        })
    }

    /**
     * Returns true only for content destinations, whose choice is persisted. Settings,
     * sleep_timer and the video screen are published after the same delay but return false; any
     * other id does nothing.
     */
    fun selectItem(navItem: NavigationItem): Boolean = when (navItem.id) {
        R.id.kiss_one, R.id.kiss_two, R.id.kiss_podcasts, R.id.kiss_podcast_details, R.id.kiss_chart, R.id.kiss_schedule, R.id.kiss_news, R.id.kiss_photo, R.id.kiss_posters, R.id.kiss_video -> {
            // kiss_podcast_details has no number of its own and is saved as KISS_ONE, so after a
            // restart init opens kiss_one.
            val posRef = when (navItem.id) {
                R.id.kiss_two -> KISS_TWO
                R.id.kiss_podcasts -> KISS_PODCASTS
                R.id.kiss_chart -> KISS_CHART
                R.id.kiss_schedule -> KISS_SCHEDULE
                R.id.kiss_news -> KISS_NEWS
                R.id.kiss_photo -> KISS_PHOTOS
                R.id.kiss_posters -> KISS_POSTERS
                R.id.kiss_video -> KISS_VIDEO
                else -> KISS_ONE
            }
            settings.prefs.edit().putInt(KEY_SELECTED_MENU_ITEM, posRef).apply()
            // Pending runnables are never removed here, so quick taps each publish their item
            // after the delay, in the order they were tapped.
            handler.postDelayed(NavigationRunnable(this, navItem), DELAY_TIME)
            true
        }
        R.id.settings, R.id.sleep_timer, R.id.kiss_one_video ->{
            handler.postDelayed(UncheckedNavigationRunnable(this, navItem), DELAY_TIME)
            false
        }
        else -> false
    }

    private class NavigationRunnable(private val viewModel: NavigationViewModel, private val item: NavigationItem) : Runnable {
        override fun run() {
            viewModel.navItems.postValue(item)
        }
    }

    private class UncheckedNavigationRunnable(private val viewModel: NavigationViewModel, private val item: NavigationItem) : Runnable {
        override fun run() {
            viewModel.navItems.postValue(item)
        }
    }

    companion object {

        const val KEY_SELECTED_MENU_ITEM = "KEY_SELECTED_MENU_ITEM"

        const val KISS_ONE = 1
        const val KISS_TWO = 2
        const val KISS_PODCASTS = 3
        const val KISS_CHART = 4
        const val KISS_SCHEDULE = 5
        const val KISS_NEWS = 6
        const val KISS_PHOTOS = 7
        const val KISS_POSTERS = 8
        const val KISS_VIDEO = 9

        /**
         * Milliseconds passed to postDelayed before a selected item is published.
         */
        const val DELAY_TIME = 450L

    }

}
