/*
 * Builds the readings repository outside any UI from the same module factories the app uses, over
 * a Room DAO and an HTTP client that reads its token from the session. Each test stops the Backend
 * before saving, so readings are written locally only; the first one then restarts it to check how
 * refresh and sync treat those pending rows.
 */
package com.elsaro.controlmedico

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elsaro.controlmedico.data.preferences.SessionManager
import com.elsaro.controlmedico.data.repository.TomaPresionRepository
import com.elsaro.controlmedico.di.DatabaseModule
import com.elsaro.controlmedico.di.NetworkModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository as its own providers build it, with the stand-in stopped and back. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val backend = Backend()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val session = SessionManager(ctx)
    private val dao = DatabaseModule.provideTomaPresionDao(DatabaseModule.provideDatabase(ctx))
    private val repo = TomaPresionRepository(dao, NetworkModule.provideApiService(NetworkModule.provideOkHttp(session)), session)
    /**
     * The 7L given to saveSession is the same value the pending rows are queried with below.
     */
    private val token = backend.login("12345").also { runBlocking { session.saveSession(it, 7L, "12345") } }

    @After
    fun parar() = backend.stop()

    private suspend fun guardar(sis: Int, dia: Int) = repo.guardar(null, null, sis, dia, null, "2026-12-01 08:00:00", "basal", null)

    @Test
    fun offlineReadingsStayPendingWithTheirAhaClassThroughARefreshUntilSynced() = runBlocking {
        // One reading reaches the server before it stops, so after the refresh the local list
        // holds it plus the three pending ones: 4.
        backend.call("presion/save", token, """{"sistolica":110,"diastolica":70}""")
        backend.stop()
        guardar(185, 70)
        guardar(125, 80)
        guardar(125, 75)
        val clases = dao.pendientes(7L).sortedBy { it.localId }.map { it.clasificacionAha }
        // Classes follow insertion order: 185/70 crisis, 125/80 hta1, 125/75 elevada.
        assertEquals(listOf("crisis", "hta1", "elevada"), clases)

        backend.start()
        repo.refrescarDesdeServidor()
        assertEquals(4, repo.observar().first().size)
        // The refresh must not overwrite or drop the three local-only rows; they stay pending.
        assertEquals(3, repo.pendientesCount().first())

        repo.sincronizar()
        assertEquals(0, repo.pendientesCount().first())
        // After the sync the server holds its own reading plus the three uploaded ones.
        assertEquals(4, backend.lista("presion/list", token).size)
    }

    @Test
    fun deletedReadingThatNeverReachedTheServerVanishesAtOnce() = runBlocking {
        backend.stop()
        val id = guardar(130, 85)
        repo.eliminar(id)
        // The row was never sent, so eliminar must remove it at once, with no server call pending.
        assertNull(dao.porLocalId(id))
    }
}
