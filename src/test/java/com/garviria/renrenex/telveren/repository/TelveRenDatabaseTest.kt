package com.garviria.renrenex.telveren.repository

import android.app.Application
import app.collage.idmap.CollageIdMapping
import com.garviria.renrenex.model.collage.Background
import com.garviria.renrenex.model.collage.Collage
import com.garviria.renrenex.repository.CollageRepository2
import com.garviria.renrenex.telveren.repository.db.TelveRenDatabase
import com.garviria.util.config.ConfigPrefs
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import testsupport.AppKoin
import testsupport.TestEditor
import io.reactivex.schedulers.Schedulers
import com.garviria.renrenex.api.model.PicUser
import com.google.gson.Gson
import session.PicUserSession
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * My collages' database (Room, TelveRenDatabase_Impl) as the app's Koin builds it: a saved collage
 * is mapped to its cloud backup, the mapping is read back by local and by cloud id, and the
 * repository's list of cloud collages finds the local collage through it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelveRenDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()

    @Before
    fun setUp() {
        ConfigPrefs.getPreferences(context).edit()
            .putString("pref_target_pc_authority", "http://" + server.authority())
            .commit()
        // The repository watches its backup work; the app's start initialises WorkManager.
        TestEditor.startScreens(context)
        // Signed in as the back end's user 1 (the session is one per process, as in the app).
        PicUserSession.getInstance().apply {
            setAccessToken("token")
            set(Gson().fromJson("{\"id\":\"1\"}", PicUser::class.java))
        }
    }

    @After
    fun tearDown() {
        AppKoin.stopAppStart()
        server.stop()
    }

    /** A backup on the back end, as an upload of the collage's JSON leaves it; returns its id. */
    private fun backUp(): Long {
        val request = Request.Builder()
            .url(server.baseUrl() + "api/v2/users/1/collage_backups/create_or_update?revision=3")
            .post("{}".toRequestBody("application/json".toMediaType()))
            .build()
        val body = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        return Regex("\"id\":\"(\\d+)\"").find(body)!!.groupValues[1].toLong()
    }

    /** Room refuses the main thread: the app reaches the database from its worker threads. */
    private val worker = Executors.newSingleThreadExecutor()

    private fun <T> off(block: () -> T): T = worker.submit(Callable { block() }).get()

    @Test
    fun aSavedCollageIsFoundThroughItsCloudMapping() {
        val koin = GlobalContext.get()
        val dao = koin.get<TelveRenDatabase>().getCollageDao()
        // Saved as the app saves a collage it brings in: a new record, then its pages.
        val collages = koin.get<CollageRepository2>()
        val group = collages.importCollages(listOf(Collage.create(600, 600, Background.transparent))).blockingGet()
        val localId = group.id
        collages.updateCollage(group.collages.first().apply { id = localId }, -1L).blockingGet()
        val cloudId = backUp()

        off {
            assertNull(dao.findByLocalId(localId))
            dao.insertMapping(CollageIdMapping(localId, 77L))
            dao.insertMapping(CollageIdMapping(localId, cloudId))
            assertEquals(cloudId, dao.findByLocalId(localId)!!.cloudCollageId)
            assertEquals(localId, dao.findByCloudId(cloudId)!!.localCollageId)
            assertNull(dao.findByCloudId(77L))
        }

        val cloud = koin.get<TelveRenRepository>().fetchCloudCollages()
            .subscribeOn(Schedulers.io())
            .timeout(10, TimeUnit.SECONDS).blockingGet().single()
        assertEquals(cloudId.toString(), cloud.cloudCollageId)
        assertEquals(localId, cloud.localId)

        off { dao.deleteByCloudId(cloudId) }
        assertEquals(emptyList<CollageIdMapping>(), off { dao.getAllMappings() })
    }
}
