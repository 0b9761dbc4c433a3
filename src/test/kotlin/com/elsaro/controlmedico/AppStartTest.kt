/*
 * Checks start-up and session handling end to end under Robolectric. It covers which screen opens
 * with and without a saved session, login validation, dashboard contents built from data stored on
 * the test backend, the dark-mode preference, and logout. Each test starts logged out through
 * AppTestBase and drives the UI by visible text and content descriptions. perfilEnServidor writes
 * a profile straight to the backend under its own login, so the app finds it later when logging in
 * with the same cédula.
 */
package com.elsaro.controlmedico

import android.Manifest
import androidx.compose.ui.test.onAllNodesWithText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The start, Login and the Dashboard. */
class AppStartTest : AppTestBase() {

    /** Stores a profile for the cédula on the stand-in through its own routes. */
    private fun perfilEnServidor(cedula: String): String {
        // This login is itself logged by the backend, which is what the request count in the
        // short-cédula test relies on.
        val token = backend.login(cedula)
        backend.call("perfil/save", token,
            """{"nombres":"Ana","apellidos":"Paz","fecha_nacimiento":"1980-05-01","sexo":"F"}""")
        return token
    }

    @Test
    fun startOpensLoginWithoutSessionAndDashboardWithOne() {
        abrirApp()
        esperar("Entrar")
        // Robolectric records permission requests instead of showing a dialog. The test asserts
        // that the notification permission was among those requested at start.
        scenario!!.onActivity {
            assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(it).lastRequestedPermission.requestedPermissions)
        }
        // entrar leaves a stored session, so reopening the activity must land on the dashboard,
        // recognised by its logout icon, with no Entrar button anywhere.
        entrar()
        abrirApp()
        esperar("Cerrar sesión", descripcion = true)
        assertTrue(rule.onAllNodesWithText("Entrar").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun loginRejectsShortCedulaAndReachesDashboardWithTheName() {
        abrirApp()
        // A four-digit cédula must be rejected on the device. The error text is matched as a
        // substring.
        escribir("Cédula", "1234")
        tocar("Entrar")
        esperar("La cédula debe tener al menos 5 dígitos")
        // The stand-in logs requests in order: the first login it sees is the test's own.
        perfilEnServidor("55555")
        // Exactly one auth/login in the log, the helper's own, proves the rejected four-digit
        // attempt sent no request.
        esperarQue { backend.peticiones.any { "auth/login" in it } }
        assertEquals(1, backend.peticiones.count { "auth/login" in it })
        escribir("Cédula", "55555")
        tocar("Entrar")
        esperar("Hola, Ana Paz")
    }

    @Test
    fun dashboardShowsLastReadingWithItsClassAndAdherence() {
        // Two readings are stored at different times, and the dashboard must show the later 150/95
        // with its class. One tomada and one omitida mark on the same alarm give 1 of 2, shown as
        // 50%.
        val token = perfilEnServidor("12345")
        backend.call("presion/save", token, """{"sistolica":120,"diastolica":70,"fecha_hora":"2026-12-01 08:00:00"}""")
        backend.call("presion/save", token, """{"sistolica":150,"diastolica":95,"fecha_hora":"2026-12-02 08:00:00"}""")
        backend.call("medicamento/save", token, """{"nombre":"Losartán","dosis_cantidad":50.0}""")
        // The ids 1 rely on these being the first medicine and alarm that the fresh backend
        // creates.
        backend.call("alarma/save", token, """{"medicamento_id":1,"hora":"08:00:00"}""")
        backend.call("toma_med/marcar", token, """{"alarma_id":1,"estado":"tomada"}""")
        backend.call("toma_med/marcar", token, """{"alarma_id":1,"estado":"omitida"}""")
        entrar("12345")
        esperar("150/95 mmHg")
        esperar("HTA2")
        esperar("50% (1 de 2)")
    }

    @Test
    fun darkModeChoiceSurvivesLogout() {
        entrar()
        tocarIcono("Modo oscuro")
        // The preference is written asynchronously, so the test polls the DataStore flow until it
        // flips rather than reading it right after the click.
        esperarQue { runBlocking { session.darkModeFlow.first() } == true }
        tocarIcono("Cerrar sesión")
        esperar("Entrar")
        // Logout must clear the session but keep the dark-mode choice. The toggle after logging in
        // again turns it off, which shows the kept value was read back.
        assertEquals(true, runBlocking { session.darkModeFlow.first() })
        entrar()
        tocarIcono("Modo oscuro")
        esperarQue { runBlocking { session.darkModeFlow.first() } == false }
    }

    @Test
    fun logoutLandsOnLoginWithTheSessionGone() {
        val token = entrar()
        tocarIcono("Cerrar sesión")
        esperar("Entrar")
        assertNull(runBlocking { session.tokenFlow.first() })
        // The stand-in closed the session too: the old token is refused.
        assertTrue(runCatching { backend.call("dashboard", token) }.isFailure)
    }
}
