/*
 * Checks each DAO of AppDatabase: queries, counters, replacement, paging and live updates. It also
 * checks a hand-built version 4 file and station stream URIs. Most tests call database() inside
 * background. database() starts Koin with DatabaseFactory, takes the AppDatabase and records it.
 * tearDown then closes that database, stops Koin and shuts down the worker. Live queries are
 * checked with TestObserver.latest, which polls the newest emission so that an earlier pending
 * refresh cannot fail the check.
 */
package app.dao

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.paging.toObservable
import androidx.sqlite.db.SimpleSQLiteQuery
import app.di.DatabaseFactory
import com.brasania.kissfm.db.AppDatabase
import com.brasania.kissfm.models.Chart
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PhotoAlbum
import com.brasania.kissfm.models.Podcast
import com.brasania.kissfm.models.Poster
import com.brasania.kissfm.models.Schedule
import com.brasania.kissfm.models.Station
import com.brasania.kissfm.models.Statistics
import com.brasania.kissfm.models.Stream
import com.brasania.kissfm.models.Video
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The data layer against the file database kissfm.db, opened by DatabaseFactory as the app opens it.
 * Room refuses queries on the main thread, so each case runs on a worker thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {

    /**
     * A single thread runs each background block in turn and is shut down in tearDown.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Kept so that tearDown can close the database; it stays null in tests that never open one.
     */
    private var opened: AppDatabase? = null

    /**
     * Runs the block on the worker and waits for it; get() rethrows a failed assertion wrapped in
     * ExecutionException, so the test still fails.
     */
    private fun <T> background(block: () -> T): T = worker.submit(Callable(block)).get()

    // Registered as appModule registers it.
    private fun database(): AppDatabase {
        val app = RuntimeEnvironment.getApplication()
        // Koin starts here for each test and stops in tearDown, so each test gets a container
        // holding only DatabaseFactory's definition.
        startKoin { androidContext(app); modules(module { single(definition = DatabaseFactory) }) }
        return KoinContextHandler.get().get<AppDatabase>().also { opened = it }
    }

    @After
    fun tearDown() {
        // opened is null when no database was made, and then close is skipped.
        opened?.close()
        stopKoin()
        worker.shutdown()
    }

    // Waits up to 5 s for the latest emission to pass the check; a refresh still pending from an
    // earlier write may emit first.
    private fun <T> TestObserver<T>.latest(check: (T) -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            // Only the newest value counts; lastOrNull is null before any emission, which counts
            // as not yet passing.
            if (values().lastOrNull()?.let(check) == true) return true
            Thread.sleep(50)
        }
        // Returns false instead of throwing, so the caller's assertTrue reports the timeout.
        return false
    }

    /**
     * The link is built from the id, and link is the primary key of the podcasts table, so two
     * podcasts with the same id share one row.
     */
    private fun podcast(id: Int, name: String, artist: String, date: Long) = Podcast().apply {
        externalId = id; link = "http://127.0.0.1/podcast/$id"; this.name = name; this.artist = artist; dateTs = date
    }

    @Test
    fun podcastsAreListedByFilterAndSearchAndTheirCountersMove() = background {
        val dao = database().podcastDao()
        // Dates 100, 300 and 200 give the newest-first order 2, 3, 1.
        dao.insertAll(listOf(
                podcast(1, "Rock night", "DJ One", 100),
                podcast(2, "Morning show", "Rockers", 300).apply { isLiked = true },
                podcast(3, "Deep house", "DJ Two", 200).apply { state = Podcast.State.DOWNLOADED; path = "/files/3.mp3" }))

        // The query is built the way PodcastRepository builds it: filter, search, newest first.
        fun page(condition: String, args: List<Any>, search: String): List<String> {
            // SearchQuery.toLikePattern supplies the pattern that is bound to both LIKE
            // placeholders.
            val searchQuery = SearchQuery().apply { query = search }
            // An empty condition or search adds no clause; for example, is_liked = ? with search
            // rock gives WHERE is_liked = ? AND (LOWER(name) LIKE ? OR LOWER(artist) LIKE ?).
            val where = listOfNotNull(condition.ifEmpty { null },
                    if (search.isEmpty()) null else "(LOWER(name) LIKE ? OR LOWER(artist) LIKE ?)")
            // Arguments follow placeholder order: the filter arguments first, then the pattern
            // twice, once for each LIKE.
            val allArgs = args + if (search.isEmpty()) emptyList() else listOf(searchQuery.toLikePattern(), searchQuery.toLikePattern())
            val sql = "SELECT * FROM podcasts" + (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) + " ORDER BY date_ts DESC"
            // The first PagedList, with page size 50, already loads these few rows, so its
            // snapshot holds the whole result.
            return dao.getPodcastsByQuery(SimpleSQLiteQuery(sql, allArgs.toTypedArray()))
                    .toObservable(50).blockingFirst().snapshot().map { it.name }
        }
        assertEquals(listOf("Morning show", "Deep house", "Rock night"), page("", emptyList(), ""))
        // state is a TEXT column, so the filter binds the enum's string form.
        assertEquals(listOf("Deep house"), page("state = ?", listOf(Podcast.State.DOWNLOADED.toString()), ""))
        // is_liked is an INTEGER column, and 1 selects the liked rows.
        assertEquals(listOf("Morning show"), page("is_liked = ?", listOf(1), ""))
        // Matches Rock night by its name and Morning show by its artist Rockers; newest first puts
        // Morning show (300) ahead of Rock night (100).
        assertEquals(listOf("Morning show", "Rock night"), page("", emptyList(), "ROCK"))
        assertEquals(listOf("Morning show"), page("is_liked = ?", listOf(1), "rock"))

        // A like moves the counter by the delta, a play counts one and clears the new flag.
        dao.insertAll(listOf(podcast(4, "New one", "DJ", 50).apply { isNew = true; liked = 5 }))
        // Each call returns how many rows it updated, here 1 for podcast 4.
        assertEquals(1, dao.updateLiked(true, 1, 4).blockingGet())
        // markPlayed brings played to 1 and clears is_new.
        assertEquals(1, dao.markPlayed(4).blockingGet())
        // The likes counter goes from 5 to 6 and back to 5 with the delta -1, and is_liked ends
        // false.
        assertEquals(1, dao.updateLiked(false, -1, 4).blockingGet())
        dao.getAll().single { it.externalId == 4 }.let {
            assertEquals(5, it.liked); assertEquals(false, it.isLiked); assertEquals(1, it.played); assertEquals(false, it.isNew)
        }
        // Four rows: the first three podcasts plus podcast 4.
        assertEquals(4, dao.getCount())
        // Local state kept by ResyncService: downloaded, liked or new rows.
        assertEquals(listOf(2, 3), dao.getAllPodcasts().map { it.externalId }.sorted())
        // Every podcast except 3, the only one whose state was set to DOWNLOADED.
        assertEquals(listOf(1, 2, 4), dao.getLatestNetworkPodcasts().blockingFirst().map { it.externalId }.sorted())
    }

    @Test
    fun podcastDownloadStatesAndUpsert() = background {
        val dao = database().podcastDao()
        dao.insertAll(listOf(podcast(1, "A", "X", 1), podcast(2, "B", "Y", 2)))
        // Only podcast 1 takes the DOWNLOADING state and the download id 77.
        dao.updateState(1, Podcast.State.DOWNLOADING, 77L)
        assertEquals(listOf(1), dao.podcastList(Podcast.State.DOWNLOADING).blockingGet().map { it.externalId })
        // markDownloaded sets the state and the path, and leaves the download id 77 from
        // updateState in place.
        dao.markDownloaded(1, Podcast.State.DOWNLOADED, "/files/a.mp3", 1234)
        dao.getAll().single { it.externalId == 1 }.let {
            assertEquals(Podcast.State.DOWNLOADED, it.state); assertEquals(77L, it.downloadId)
            assertEquals("/files/a.mp3", it.path); assertEquals(1, it.downloaded)
        }
        // restorePodcast only acts on a row still in the expected state.
        assertEquals(0, dao.restorePodcast(1, Podcast.State.DOWNLOADED, "/other", 1, Podcast.State.NETWORK))
        // Podcast 2 is still in the expected NETWORK state, so it takes the new values; podcast 1
        // above was DOWNLOADED, so its call changed 0 rows.
        assertEquals(1, dao.restorePodcast(2, Podcast.State.DOWNLOADED, "/files/b.mp3", 9, Podcast.State.NETWORK))
        // Both rows, DOWNLOADED by now, go back to NETWORK with an empty path.
        dao.updateDownloadingPodcasts(listOf(1, 2), Podcast.State.NETWORK, 0, "", 0)
        assertTrue(dao.getAll().all { it.state == Podcast.State.NETWORK && it.path == "" })

        // updateAll overwrites a stored podcast (same link) and adds a new one.
        dao.updateAll(listOf(podcast(1, "A renamed", "X", 1).apply { isLiked = true }, podcast(5, "E", "Z", 5)))
        // Podcast 1 keeps its row under the new name, 2 is untouched and 5 is added.
        assertEquals(listOf("A renamed", "B", "E"), dao.getAll().sortedBy { it.externalId }.map { it.name })
        // Deletes by external id, so only podcast 2 remains.
        dao.deleteOfExternalIds(listOf(1, 5))
        assertEquals(listOf(2), dao.getAll().map { it.externalId })
    }

    @Test
    fun newsAreReplacedPagedLikedAndViewed() = background {
        val dao = database().newsDao()
        // The next replaceAll removes news 1, so only the two new rows remain.
        dao.replaceAll(listOf(News().apply { externalId = 1; title = "Old"; date = "2020-01-01" }))
        dao.replaceAll(listOf(
                News().apply { externalId = 2; title = "First"; date = "2021-01-01"; formattedDate = "01.01.2021"; thumbColor = "#102030" },
                News().apply { externalId = 3; title = "Second"; date = "2021-02-01"; isNew = true; likes = 4 }))
        val news = dao.allNews().toObservable(pageSize = 50).blockingFirst().snapshot()
        // Newest date first: Second (2021-02-01) comes before First (2021-01-01).
        assertEquals(listOf("Second", "First"), news.map { it.title })
        assertEquals("#102030", news[1].thumbColor)
        assertEquals("01.01.2021", news[1].formattedDate)

        // Likes news 3 and adds 1 to its 4 likes; each task returns the number of rows it updated.
        assertEquals(1, UpdateNewsLikeTask(dao, true, 1, 3).call())
        assertEquals(1, MarkNewsViewedTask(dao, 3).call())
        // News 3 stays liked after being viewed, so it is the only row that is liked or new: 5
        // likes, 1 view, is_new cleared.
        val stored = dao.getLikedOrNewNews().single()
        assertEquals(5, stored.likes); assertEquals(true, stored.isLiked); assertEquals(false, stored.isNew); assertEquals(1, stored.views)
    }

    @Test
    fun photoAlbumsAreUpsertedWithTheirPhotosAndCountersMove() = background {
        val dao = database().photoAlbumDao()
        dao.upsertAll(listOf(PhotoAlbum().apply { externalId = 1; name = "Party"; photos = listOf("a.jpg", "b.jpg"); isNew = true }))
        // Album 1 is replaced whole: its name and its photo list become those of this second
        // upsert.
        dao.upsertAll(listOf(
                PhotoAlbum().apply { externalId = 1; name = "Party 2"; photos = listOf("c.jpg"); isNew = true; likes = 3 },
                PhotoAlbum().apply { externalId = 2; name = "Concert" }))
        // Album 2 is neither liked nor new, so only album 1 comes back.
        val album = dao.getLikedOrNew().single()
        assertEquals("Party 2", album.name)
        assertEquals(listOf("c.jpg"), album.photos)

        // Likes album 2, raising its likes from 0 to 1, while album 1 keeps its 3 likes.
        assertEquals(1, UpdateLikedCall(dao, true, 1, 2).call())
        // Views album 1 once, which also clears its is_new flag.
        assertEquals(1, UpdateViewedCall(dao, 1).call())
        // A RoomSQLiteQuery taken from Room's pool with no bound arguments; ORDER BY puts the
        // albums in id order 1, 2.
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM photo_albums ORDER BY external_id", 0)
        val albums = PhotoAlbumListQuery(dao, query).call()
        assertEquals(listOf(false, false), albums.map { it.isNew })
        assertEquals(listOf(1, 0), albums.map { it.views })
        assertEquals(listOf(3, 1), albums.map { it.likes })
        assertEquals(true, albums[1].isLiked)
    }

    @Test
    fun postersAreReplacedReadLikedAndViewed() = background {
        val dao = database().posterDao()
        // The next replaceAll drops poster 9.
        dao.replaceAll(listOf(Poster().apply { externalId = 9; title = "Gone" }))
        dao.replaceAll(listOf(
                Poster().apply { externalId = 1; title = "Later"; date = "2030-05-01" },
                Poster().apply { externalId = 2; title = "Sooner"; date = "2030-04-01" }))
        // awaitCount(1) waits for the first page of the live list and keeps the subscription open.
        val pages = dao.getUpcomingPosters().toObservable(50).test().awaitCount(1)
        // Earlier date first: Sooner (2030-04-01), then Later (2030-05-01).
        assertEquals(listOf("Sooner", "Later"), pages.values()[0].snapshot().map { it.title })

        // A change to the table gives the open list a new page.
        assertEquals(1, dao.markViewed(1).blockingGet())
        // markViewed on poster 1, second in the list, must reach the open list as views 0, 1.
        assertTrue(pages.latest { page -> page.snapshot().map { it.views } == listOf(0, 1) })
        pages.dispose()
        // Likes poster 1 with delta 1; it keeps its 1 view, ends liked and is no longer new.
        assertEquals(1, UpdatePosterLikeCountTask(dao, true, 1, 1).call())
        val poster = dao.getPosterByExternalId(1).blockingFirst()
        assertEquals(1, poster.views); assertEquals(1, poster.likes); assertEquals(true, poster.isLiked); assertEquals(false, poster.isNew)
    }

    @Test
    fun videosAreStoredListedAndVerifiedAway() = background {
        val dao = database().videoDao()
        dao.insertVideos(listOf(
                Video().apply { externalId = 1; title = "Clip 1"; date = "2021-01-01"; videoId = "v1" },
                Video().apply { externalId = 2; title = "Clip 2"; date = "2021-03-01" },
                Video().apply { externalId = 3; title = "Clip 3"; date = "2021-02-01" }))
        // A stored video is not overwritten by a second insert.
        dao.insertVideos(listOf(Video().apply { externalId = 1; title = "Other" }))
        // Newest date first: Clip 2, Clip 3, Clip 1. Clip 1 keeps its title despite the second
        // insert.
        assertEquals(listOf("Clip 2", "Clip 3", "Clip 1"), dao.findAll().toObservable(50).blockingFirst().snapshot().map { it.title })
        // The last video is the oldest, Clip 1, and its video id v1 has survived.
        assertEquals("v1", dao.latestVideos().blockingFirst().last().videoId)

        // Only the listed ids dated on or after the start date go.
        dao.deleteWithStartDate(listOf(1, 2), "2021-02-01T00:00:00Z")
        // Video 2 (2021-03-01) is on or after the start date, so it goes. Video 1 is older and
        // stays, and video 3 was never listed.
        assertEquals(listOf(3, 1), dao.latestVideos().blockingFirst().map { it.externalId })
    }

    @Test
    fun chartsAreReplacedPerTypeKeepingTheirLikes() = background {
        val dao = database().chartDao()
        // Builds a chart with only the fields that these checks read.
        fun chart(id: Int, type: Chart.Type, position: Int) = Chart().apply { this.id = id; this.type = type; this.position = position; name = "Song $id" }
        // Two TOP10 charts at positions 2 and 1, and one TOP40 chart.
        dao.insert(chart(1, Chart.Type.TOP10, 2), chart(2, Chart.Type.TOP10, 1), chart(3, Chart.Type.TOP40, 1))
        assertEquals(1, dao.like(1).blockingGet())
        assertEquals(listOf(1), dao.findLiked(Chart.Type.TOP10).map { it.id })

        // replaceAll for TOP10 removes charts 1 and 2 and leaves TOP40 chart 3 alone.
        dao.replaceAll(Chart.Type.TOP10, listOf(chart(4, Chart.Type.TOP10, 1)))
        assertEquals(listOf(4), dao.getCharts(Chart.Type.TOP10).blockingFirst().map { it.id })
        assertEquals(listOf(Chart.Type.TOP40), dao.getCharts(Chart.Type.TOP40).blockingFirst().map { it.type })
        dao.replaceAll(Chart.Type.TOP10, listOf(chart(5, Chart.Type.TOP10, 2), chart(6, Chart.Type.TOP10, 1)))
        // Ordered by position: chart 6 at position 1 comes before chart 5 at position 2.
        assertEquals(listOf(6, 5), dao.getCharts(Chart.Type.TOP10).blockingFirst().map { it.id })

        // An open chart list is read again when a like changes the table.
        val observer = dao.getCharts(Chart.Type.TOP40).test().awaitCount(1)
        assertEquals(false, observer.values()[0].single().isLiked)
        dao.like(3).blockingGet()
        // The like on chart 3 changes the table, so Room queries again; latest waits for the new
        // list.
        assertTrue(observer.latest { it.single().isLiked })
        observer.dispose()
    }

    @Test
    fun schedulesAreReplacedAndReadPerDay() = background {
        val dao = database().scheduleDao()
        dao.replaceAll(listOf(Schedule().apply { day = "monday"; title = "Old" }))
        dao.replaceAll(listOf(
                Schedule().apply { day = "monday"; title = "Breakfast"; time = "07:00" },
                Schedule().apply { day = "tuesday"; title = "Drive"; time = "17:00" },
                Schedule().apply { day = "monday"; title = "Night"; time = "22:00" }))
        // Only Monday's rows come back, and the replaced Old row is gone.
        assertEquals(listOf("Breakfast", "Night"), dao.findByDay("monday").blockingFirst().map { it.title })
    }

    @Test
    fun statisticsAreInsertedOrIncrementedAndDeletedById() = background {
        val dao = database().statisticsDao()
        dao.insert(Statistics(7, Statistics.Source.NEWS, Statistics.Type.VIEW))
        // A second insert with the same external id, source and type raises count instead of
        // adding a row.
        dao.insert(Statistics(7, Statistics.Source.NEWS, Statistics.Type.VIEW))
        dao.insert(Statistics(7, Statistics.Source.NEWS, Statistics.Type.LIKE))
        dao.insert(Statistics(7, Statistics.Source.PHOTO, Statistics.Type.VIEW))
        val rows = dao.getAll().blockingGet()
        // Three rows: NEWS VIEW with count 2, then NEWS LIKE and PHOTO VIEW with 1 each.
        assertEquals(listOf(2, 1, 1), rows.map { it.count })
        assertEquals(listOf(Statistics.Type.VIEW, Statistics.Type.LIKE, Statistics.Type.VIEW), rows.map { it.type })

        // Deletes the two NEWS rows by their generated ids.
        dao.deleteByIds(rows.take(2).map { it.id })
        assertEquals(listOf(Statistics.Source.PHOTO), dao.getAll().blockingGet().map { it.source })
    }

    @Test
    fun streamsAreReplacedBySaveStreams() = background {
        val dao = database().streamDao()
        dao.saveStreams(listOf(Stream().apply { target = "kiss_one"; url = "http://127.0.0.1/old" }))
        // This second saveStreams replaces the earlier stream, so only the two new ones are read
        // back.
        dao.saveStreams(listOf(
                Stream().apply { target = "kiss_one"; url = "http://127.0.0.1/live"; bitrate = 64 },
                Stream().apply { target = "kiss_one"; url = "http://127.0.0.1/live_hd"; hd = true }))
        val streams = dao.getAll().blockingFirst()
        assertEquals(listOf("http://127.0.0.1/live", "http://127.0.0.1/live_hd"), streams.map { it.url })
        // The second stream was given no bitrate, yet it reads back 128.
        assertEquals(listOf(64, 128), streams.map { it.bitrate })
        assertEquals(listOf(false, true), streams.map { it.hd })
    }

    @Test
    fun aVersion4FileOpensThroughMigration4To5() {
        // The file lies where DatabaseFactory opens kissfm.db, so the app's own open finds version
        // 4.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("kissfm.db")
        file.parentFile!!.mkdirs()
        // Written with the plain SQLite API, so Room meets a file it did not create.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V4_SCHEMA.forEach { db.execSQL(it) }
            // Values follow the version 4 column order; news 5 has is_new 1, so getLikedOrNewNews
            // returns it.
            db.execSQL("INSERT INTO news VALUES ('text', 'l', 't', 'Title', '2021-01-01', 'i', 'news', '01.01.2021', 5, 0, 0, 0, 1)")
            db.execSQL("INSERT INTO photo_albums VALUES (6, 'Album', 'l', 0, 0, '2021-01-01', '01.01.2021', 1, 1, 0, 't', '[\"a.jpg\"]')")
            db.execSQL("INSERT INTO videos VALUES (8, 'l', 'Clip', 't', 0, 0, '2021-01-01', 'v', 'u', '01.01.2021', 0, 0)")
            db.execSQL("INSERT INTO charts VALUES (1, 0, 0, 1, 'TOP40', 'l', 0, 3, 'i', '#ffffff', 'Song', 'Artist')")
            // A user version of 4 makes Room migrate the file when it next opens it.
            db.version = 4
        }
        background {
            val db = database()
            // thumb_color, absent in version 4, reads #FFFFFF on each migrated news, album and
            // video row.
            db.newsDao().getLikedOrNewNews().single().let { assertEquals(5, it.externalId); assertEquals("#FFFFFF", it.thumbColor) }
            db.photoAlbumDao().getLikedOrNew().single().let { assertEquals(listOf("a.jpg"), it.photos); assertEquals("#FFFFFF", it.thumbColor) }
            db.videoDao().latestVideos().blockingFirst().single().let { assertEquals("Clip", it.title); assertEquals("#FFFFFF", it.thumbColor) }
            // Chart 3 keeps is_liked set to 1 across the migration.
            assertEquals(listOf(3), db.chartDao().findLiked(Chart.Type.TOP40).map { it.id })
        }
    }

    @Test
    fun stationStreamUriFollowsTheHdSetting() {
        // The HD flag switches Kiss One's stream URI to its _HD variant.
        assertEquals("http://radio.example/Live", Station.KissOne.getStreamUri(false).toString())
        assertEquals("http://radio.example/Live_HD", Station.KissOne.getStreamUri(true).toString())
        // toPlayerSource carries the station's stream URI.
        assertEquals("http://radio.example/Live_Deep", Station.Kiss2Deep.toPlayerSource().streamUri.toString())
    }

    /**
     * Holds the statements that the migration test runs on a blank file.
     */
    companion object {
        // Schema version 4: as version 5, but news, photo_albums and videos have no thumb_color yet.
        val V4_SCHEMA = listOf(
                "CREATE TABLE `podcasts` (`link` TEXT NOT NULL, `liked` INTEGER NOT NULL, `played` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `date_ts` INTEGER NOT NULL, `image` TEXT NOT NULL, `name` TEXT NOT NULL, `artist` TEXT NOT NULL, `image_color` TEXT NOT NULL, `external_id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `state` TEXT NOT NULL, `size` INTEGER NOT NULL, `path` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, PRIMARY KEY(`link`))",
                "CREATE INDEX `index_podcasts_date_ts` ON `podcasts` (`date_ts`)",
                "CREATE INDEX `index_podcasts_external_id` ON `podcasts` (`external_id`)",
                "CREATE INDEX `index_podcasts_state` ON `podcasts` (`state`)",
                "CREATE TABLE `categories` (`name` TEXT NOT NULL, `image` TEXT NOT NULL, `image_color` TEXT NOT NULL, `has_new_items` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`name`))",
                "CREATE TABLE `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `count` INTEGER NOT NULL, `external_id` INTEGER NOT NULL)",
                "CREATE UNIQUE INDEX `index_statistics_external_id_source_type` ON `statistics` (`external_id`, `source`, `type`)",
                "CREATE TABLE `charts` (`is_liked` INTEGER NOT NULL, `liked` INTEGER NOT NULL, `played` INTEGER NOT NULL, `position` INTEGER NOT NULL, `type` TEXT NOT NULL, `link` TEXT NOT NULL, `positionChange` INTEGER NOT NULL, `id` INTEGER NOT NULL, `image` TEXT NOT NULL, `image_color` TEXT NOT NULL, `name` TEXT NOT NULL, `artist` TEXT NOT NULL, PRIMARY KEY(`id`))",
                "CREATE TABLE `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host` TEXT NOT NULL, `link` TEXT NOT NULL, `description` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, `image` TEXT NOT NULL, `time` TEXT NOT NULL, `day` TEXT NOT NULL)",
                "CREATE INDEX `index_schedules_day` ON `schedules` (`day`)",
                "CREATE TABLE `news` (`content` TEXT NOT NULL, `link` TEXT NOT NULL, `thumb` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, `image` TEXT NOT NULL, `type` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `external_id` INTEGER NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))",
                "CREATE TABLE `photo_albums` (`external_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `link` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `photo_count` INTEGER NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `thumb` TEXT NOT NULL, `photos` TEXT NOT NULL, PRIMARY KEY(`external_id`))",
                "CREATE TABLE `posters` (`external_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `thumb` TEXT NOT NULL, `image` TEXT NOT NULL, `description` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))",
                "CREATE TABLE `videos` (`external_id` INTEGER NOT NULL, `link` TEXT NOT NULL, `title` TEXT NOT NULL, `thumb` TEXT NOT NULL, `views` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `date` TEXT NOT NULL, `video_id` TEXT NOT NULL, `video_url` TEXT NOT NULL, `formatted_date` TEXT NOT NULL, `is_liked` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, PRIMARY KEY(`external_id`))",
                "CREATE TABLE `streams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `target` TEXT NOT NULL, `hd` INTEGER NOT NULL)",
                "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                "INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'version-4')")
    }
}
