/*
 * Handles a page change in the station pager: it selects the station at that position, keeps
 * playback going on it when the player was playing or buffering, and logs the choice.
 */
package app.kisstwo

import androidx.viewpager.widget.ViewPager
import app.repository.StationRepository
import com.brasania.kissfm.models.PlayerState

class StationPageChangeListener(val fragment: KissTwoFragment) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        val viewModel = fragment.viewModel
        // The pager position is used as an index into StationRepository.stations, so the pager's
        // pages must follow that list's order.
        val selectedStation = StationRepository.stations[position]
        // Checked before selectStation, so reselecting the stored position never restarts
        // playback.
        val shouldPlay = viewModel.stationPositionLive.value != position
        viewModel.kissTwoRepository.selectStation(selectedStation.type)
        // Keep playing when switching to another station.
        if (shouldPlay && (viewModel.playerStateLive.value == PlayerState.PLAY || viewModel.playerStateLive.value == PlayerState.BUFFERING)) {
            // In any other player state only the selection changes and no audio starts.
            viewModel.playStation(selectedStation)
        }
        fragment.analytics.logEvent("kiss_two_station_selected", mapOf("param_station" to selectedStation.name))
    }
}
