package com.elsaro.controlmedico

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elsaro.controlmedico.data.preferences.SessionManager
import com.elsaro.controlmedico.data.repository.TomaPresionRepository
import com.elsaro.controlmedico.di.DatabaseModule
import com.elsaro.controlmedico.di.NetworkModule
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The repository as its own providers build it, with no server reachable (J8). */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Test
    fun offlineReadingStaysPendingWithItsClass() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val session = SessionManager(ctx)
        session.saveSession("token", 7L, "12345")
        val cerrado = ServerSocket(0).use { it.localPort }
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, "http://127.0.0.1:$cerrado/")
        val dao = DatabaseModule.provideTomaPresionDao(DatabaseModule.provideDatabase(ctx))
        val repo = TomaPresionRepository(dao, NetworkModule.provideApiService(NetworkModule.provideOkHttp(session)), session)

        repo.guardar(null, null, 185, 70, 72, "2026-12-01 08:00:00", "basal", null)

        val pendientes = dao.pendientes(7L)
        assertEquals(1, pendientes.size)
        assertEquals("crisis", pendientes[0].clasificacionAha)
        assertEquals(null, pendientes[0].serverId)
    }
}
