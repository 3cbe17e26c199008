/*
 * Tests ApiClient against a local server running on a fresh copy of the stub data, and tests its
 * Gson setup on JSON that holds nulls. The first test shows that the base-URL setting is read for
 * each request, so both services and the like call reach the server it names. The other two show
 * that null JSON values in non-null Kotlin String properties come back as empty strings rather
 * than failing the parse.
 */
package app.network

import android.app.Application
import app.repository.SettingsStore
import com.brasania.kissfm.models.News
import com.brasania.kissfm.models.PodcastCategory
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StandInApiServer
import java.io.File

/**
 * A plain Application is used, so the client is built directly in each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: StandInApiServer

    @Before
    fun setUp() {
        val data = folder.newFolder("data")
        // Each test gets its own copy in a new temporary folder; overwrite lets the copy replace
        // any file already there.
        File("stubs/server/data").copyRecursively(data, overwrite = true)
        server = StandInApiServer(data)
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun baseUrlSettingRoutesBothServicesAndTheAbsoluteLikeUrl() {
        val context = RuntimeEnvironment.getApplication()
        val api = ApiClient(context)
        // Set after the client is built: the setting is read per request.
        SettingsStore(context).prefs.edit().putString(SettingsStore.KEY_API_BASE_URL, server.baseUrl()).commit()

        val news = api.radioDevsService.fetchNews().blockingFirst()
        // The ids come back in the order the stub data lists them.
        assertEquals(listOf(101, 102, 103, 104), news.map { it.externalId })
        assertEquals("Summer festival line-up announced", news[0].title)

        val response = api.kissService.likeSong(601).blockingFirst()
        assertEquals(200, response.code())
        // The server records each like it receives, which shows that the like request went to this
        // server as well.
        assertEquals(listOf(601), server.likes())
    }

    @Test
    fun jsonNullsReadWithoutFailingTheResponse() {
        val api = ApiClient(RuntimeEnvironment.getApplication())
        val type = object : TypeToken<List<News?>>() {}.type
        val list: List<News?> = api.gson.fromJson("""[null, {"external_id": 7, "title": null}]""", type)

        // A null list element stays null; only properties are filled.
        assertNull(list[0])
        // A null non-null String property is filled with "" instead.
        assertEquals("", list[1]!!.title)
        assertEquals(7, list[1]!!.externalId)
    }

    @Test
    fun aNullValStringReadsAsEmptyToo() {
        // The same filling applies to a val property: name comes back as "" while image keeps its
        // value.
        val category = ApiClient(RuntimeEnvironment.getApplication()).gson.fromJson("""{"name": null, "image": "a.png"}""", PodcastCategory::class.java)
        assertEquals("", category.name)
        assertEquals("a.png", category.image)
    }
}
