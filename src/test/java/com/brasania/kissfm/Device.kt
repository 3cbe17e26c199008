package com.brasania.kissfm

import android.app.DownloadManager
import android.content.ComponentName
import android.database.Cursor
import android.media.AudioTrack
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.SystemClock
import com.brasania.kissfm.player.PlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * The host's part where Robolectric's device differs from a phone, for the start command and the
 * tests: the bound player service, a video decoder, an audio track that plays in time and a
 * download manager that downloads.
 */
object Device {

    /**
     * Creates PlayerService as the system does when MainActivity binds it (Robolectric binds no
     * service by itself). Call before the activity starts; destroy it after.
     */
    fun bindPlayer(): ServiceController<PlayerService> {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(PlayerService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayerService::class.java), service.get().onBind(null))
        return service
    }

    /**
     * Robolectric's device lists no video decoder, so ExoPlayer leaves a video track unplayed. This
     * lists an H.264 decoder, as a phone has; Robolectric's codec behind the name hands each sample on.
     */
    fun addVideoDecoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) }
        val baseline = MediaCodecInfo.CodecProfileLevel().apply {
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
            level = MediaCodecInfo.CodecProfileLevel.AVCLevel31
        }
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
            .setProfileLevels(arrayOf(baseline))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder").setCapabilities(capabilities).build())
    }

    /**
     * Robolectric's AudioTrack counts every byte written as played at once, so a file ends as soon
     * as it is decoded. A device's track plays in time: this one's head moves with the clock while
     * it plays, up to what was written.
     */
    @Implements(AudioTrack::class)
    class TimedAudioTrack : ShadowAudioTrack() {
        @field:RealObject
        lateinit var track: AudioTrack
        private var playedMs = 0L
        private var checkedAt = 0L

        @Implementation
        override fun play() {
            super.play()
            checkedAt = SystemClock.uptimeMillis()
        }

        @Implementation
        override fun getPlaybackHeadPosition(): Int {
            val now = SystemClock.uptimeMillis()
            if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - checkedAt
            checkedAt = now
            return minOf(super.getPlaybackHeadPosition().toLong(), playedMs * track.sampleRate / 1000).toInt()
        }

        @Implementation
        override fun flush() {
            super.flush()
            playedMs = 0
        }
    }

    /**
     * The system's download manager, where Robolectric's only keeps the requests: each one is
     * fetched on a thread of its own, reported running at half its size until the app has polled
     * it twice, then written to its destination and reported successful. As on a device, ids
     * start at 1 (the app reads 0 as no download) and removing a download deletes its file.
     */
    @Implements(DownloadManager::class)
    class SystemDownloads : ShadowDownloadManager() {
        private val polls = AtomicInteger()

        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long {
            var id = super.enqueue(request)
            if (id == 0L) {
                super.remove(id)
                id = super.enqueue(request)
            }
            val download = shadowOf(request)
            thread(isDaemon = true) {
                val bytes = URL(download.uri.toString()).readBytes()
                download.totalSize = bytes.size.toLong()
                download.bytesSoFar = bytes.size / 2L
                val seen = polls.get()
                download.status = DownloadManager.STATUS_RUNNING
                val end = System.currentTimeMillis() + 10_000
                while (polls.get() < seen + 2 && System.currentTimeMillis() < end) Thread.sleep(10)
                if (getRequest(id) != null) {
                    File(download.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
                    download.bytesSoFar = bytes.size.toLong()
                    download.status = DownloadManager.STATUS_SUCCESSFUL
                }
            }
            return id
        }

        @Implementation
        override fun query(query: DownloadManager.Query): Cursor {
            polls.incrementAndGet()
            return super.query(query)
        }

        @Implementation
        override fun remove(vararg ids: Long): Int {
            ids.forEach { id -> getRequest(id)?.let { File(shadowOf(it).destination.path!!).delete() } }
            return super.remove(*ids)
        }
    }
}
