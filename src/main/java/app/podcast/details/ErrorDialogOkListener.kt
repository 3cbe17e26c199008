package app.podcast.details

import android.content.DialogInterface

/**
 * This listener holds no state, so one shared instance serves every error dialog.
 */
object ErrorDialogOkListener : DialogInterface.OnClickListener {

    // Nothing to do besides letting the dialog close
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
