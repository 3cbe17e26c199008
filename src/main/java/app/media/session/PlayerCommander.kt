/*
 * Turns playback requests and pause, resume and stop calls into PlayerCommand events on a single
 * PublishSubject. Only subscribers present at emission time receive them, and nothing is replayed
 * later.
 */
package app.media.session

import com.brasania.kissfm.models.NewPlaybackRequestCommand
import com.brasania.kissfm.models.Playback
import com.brasania.kissfm.models.PlayerCommand
import io.reactivex.subjects.PublishSubject

class PlayerCommander {
    val commands: PublishSubject<PlayerCommand> = PublishSubject.create()

    fun requestPlayback(request: Playback) {
        commands.onNext(NewPlaybackRequestCommand(request))
    }

    fun pause() {
        commands.onNext(PlayerCommand(PlayerCommand.Command.PAUSE))
    }

    fun resume() {
        commands.onNext(PlayerCommand(PlayerCommand.Command.RESUME))
    }

    fun stop() {
        commands.onNext(PlayerCommand(PlayerCommand.Command.STOP))
    }

}
