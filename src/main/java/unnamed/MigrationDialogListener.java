package unnamed;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brasania.kissfm.MainActivity;

import app.radio.client.util.analytics.Analytics;

/**
 * Handles two dialog buttons on a MainActivity target. Mode 0 asks for storage permission and mode
 * 1 ends migration without podcasts. Each mode logs its own analytics event.
 */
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
                String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                // The same request code goes to both calls so the permission result can be matched
                // to this request.
                int requestCode = 100;
                // Runtime permission requests exist only from API 23. Older versions post to the
                // main looper instead of calling requestPermissions.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.r(requestCode);
                    activity.requestPermissions(permissions, requestCode);
                } else {
                    (new Handler(Looper.getMainLooper())).post((Runnable)(new r.i.c.a(permissions, activity, requestCode)));
                }

                Analytics.logEvent(((MainActivity)this.target).getAnalytics(), "kiss_migration_request_permission", null, 2, null);
                break;
            case 1:
                ((MainActivity)this.target).getMigrationViewModel().finishMigration();
                Analytics.logEvent(((MainActivity)this.target).getAnalytics(), "kiss_migration_finish_without_podcasts", null, 2, null);
                break;
            // Any other mode throws NullPointerException.
            default:
                throw null;
        }

    }
}
