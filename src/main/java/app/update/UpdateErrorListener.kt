package app.update

import com.google.android.play.core.tasks.OnFailureListener
import e.g.d.k.d

object UpdateErrorListener : OnFailureListener {

    /**
     * The failure is only passed to d.a().b. There is no retry, and nothing reaches the UI.
     */
    override fun onFailure(e: Exception?) {
        val errorText = "Play Store return an error $e"
        d.a().b(e)
    }
}
