// Stand-in for the YouTube Android Player API (not served): builds the intent that hands a video to the installed YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class YouTubeStandalonePlayer {

    // The YouTube apps for phones, TVs and Google TV, in the order they are looked for.
    private static final String[] YOUTUBE_PACKAGES = {
            "com.google.android.youtube",
            "com.google.android.youtube.tv",
            "com.google.android.youtube.googletv"
    };
    private static final String ACTION_START = "com.google.android.youtube.api.StandalonePlayerActivity.START";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = new Intent(ACTION_START)
                .putExtra("developer_key", developerKey)
                .putExtra("video_id", videoId)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode)
                .putExtra("app_package", activity.getPackageName());
        // Addressed to the YouTube app that is installed. With none, the intent names the phone
        // app and starting it fails with ActivityNotFoundException, which callers handle.
        intent.setPackage(installedYouTubePackage(activity.getPackageManager()));
        return intent;
    }

    private static String installedYouTubePackage(PackageManager packageManager) {
        for (String name : YOUTUBE_PACKAGES) {
            try {
                packageManager.getApplicationInfo(name, 0);
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                // Not this one; try the next.
            }
        }
        return YOUTUBE_PACKAGES[0];
    }
}
