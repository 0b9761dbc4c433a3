package com.elsaro.controlmedico

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elsaro.controlmedico.data.preferences.SessionManager
import com.elsaro.controlmedico.data.preferences.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the app from MainActivity against the backend stand-in, as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    val backend = Backend()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val session get() = SessionManager(context)
    var scenario: ActivityScenario<MainActivity>? = null
        private set

    @Before
    fun sinSesion() {
        // The DataStore outlives each test's application in this JVM: start every test logged out.
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @After
    fun cerrar() {
        scenario?.close()
        backend.stop()
    }

    fun abrirApp() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Opens the app and logs in through the Login screen; returns the stand-in's token for it. */
    fun entrar(cedula: String = "12345"): String {
        abrirApp()
        escribir("Cédula", cedula)
        tocar("Entrar")
        esperar("Cerrar sesión", descripcion = true)
        return runBlocking { session.tokenFlow.first()!! }
    }

    /** On the Tomas screen: enters a reading in the dialog and saves it. */
    fun nuevaToma(sis: String, dia: String) {
        tocarIcono("Agregar toma")
        escribir("Sistólica", sis)
        escribir("Diastólica", dia)
        tocar("Guardar")
    }

    fun esperar(texto: String, descripcion: Boolean = false, timeout: Long = 10_000) {
        rule.waitUntil(timeout) {
            (if (descripcion) rule.onAllNodesWithContentDescription(texto) else rule.onAllNodesWithText(texto, substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun esperarSin(texto: String) = esperarQue { rule.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty() }

    /** Waits for condicion, running what the app posts to the main thread meanwhile. */
    fun esperarQue(timeout: Long = 10_000, condicion: () -> Boolean) =
        rule.waitUntil(timeout) { shadowOf(Looper.getMainLooper()).idle(); condicion() }

    fun nodo(texto: String): SemanticsNodeInteraction = rule.onNodeWithText(texto)

    /** Clicks the node with that text, scrolled into view where it stands in a scrolling list. */
    fun tocar(texto: String) {
        nodo(texto).apply { runCatching { performScrollTo() } }.performClick()
        rule.waitForIdle()
    }

    fun tocarIcono(descripcion: String) { rule.onNodeWithContentDescription(descripcion).performClick(); rule.waitForIdle() }

    fun escribir(etiqueta: String, valor: String) { nodo(etiqueta).performTextReplacement(valor) }
}
