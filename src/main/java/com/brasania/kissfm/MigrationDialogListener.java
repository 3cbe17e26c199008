/*
 * Handles one button of MainActivity's migration dialog. Mode 0 asks for storage write permission
 * and logs the request. Mode 1 ends the migration through the view model and logs that it finished
 * without podcasts.
 */
package com.brasania.kissfm;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;


public final class MigrationDialogListener implements DialogInterface.OnClickListener {
    // Selects which of the dialog actions this listener runs.
    public final int mode;
    public final Object target;

    public MigrationDialogListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                MainActivity activity = (MainActivity)this.target;
                // The answer arrives later in the activity's permission callback, so nothing here
                // waits for the user.
                String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                // MainActivity matches the permission result to this request by its code.
                ActivityCompat.requestPermissions(activity, permissions, MainActivity.REQUEST_CODE_STORAGE);

                ((MainActivity)this.target).getAnalytics().logEvent("kiss_migration_request_permission", null);
                break;
            case 1:
                ((MainActivity)this.target).getMigrationViewModel().finishMigration();
                ((MainActivity)this.target).getAnalytics().logEvent("kiss_migration_finish_without_podcasts", null);
                break;
            default:
                // Any other mode throws NullPointerException.
                throw null;
        }

    }
}
