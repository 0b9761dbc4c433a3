/*
 * Exercises the readings and chart screens through the UI and checks results on the Backend's
 * presion/list, not only on screen. One test rejects an out-of-range value, then creates, edits
 * and deletes a reading. Another saves while the backend is stopped and expects the row to stay
 * pending until a manual sync. The chart test seeds readings on the server, checks the two-reading
 * minimum, then switches the range chooser and compares summary counts and counted line pixels.
 */
package com.elsaro.controlmedico

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Readings, their offline sync and the chart. */
class TomasTest : AppTestBase() {

    /**
     * Polling this list waits until a change has really synced, since the screen may update before
     * the server does.
     */
    private fun sistolicas(token: String) = backend.lista("presion/list", token).map { it["sistolica"]!!.jsonPrimitive.int }

    @Test
    fun readingIsRecordedEditedAndDeleted() {
        val token = entrar()
        tocar("Tomas de presión")
        nuevaToma("300", "80")
        // 300 is above the 50-260 systolic range, so the dialog stays open with this message and
        // its fields are corrected in place.
        esperar("Valores inválidos (sis 50-260, dia 30-200)")
        escribir("Sistólica", "125")
        escribir("Diastólica", "75")
        tocar("Guardar")
        esperar("125/75 mmHg")
        esperar("ELEVADA")
        esperarQue { sistolicas(token) == listOf(125) }
        // The dialog closes once the save has synced.
        esperarSin("Nueva toma")

        // Tapping the reading opens it for editing; 145/75 moves it from ELEVADA to HTA2.
        tocar("125/75 mmHg")
        escribir("Sistólica", "145")
        tocar("Guardar")
        esperar("145/75 mmHg")
        esperar("HTA2")
        // The server must still hold a single reading, now at 145, so the edit updated it rather
        // than adding one.
        esperarQue { sistolicas(token) == listOf(145) }
        esperarSin("Editar toma")

        tocarIcono("Eliminar")
        esperar("Sin tomas")
        esperarQue { sistolicas(token).isEmpty() }
    }

    @Test
    fun offlineReadingStaysPendingUntilASync() {
        val token = entrar()
        tocar("Tomas de presión")
        backend.stop()
        nuevaToma("118", "76")
        // With the backend down the save stays local and is marked pending.
        esperar("Pendiente de sincronizar")
        esperar("Pendientes: 1")
        // The dialog closes once the save's own (failed) sync is over.
        esperarSin("Nueva toma")
        backend.start()
        // Restarting the backend alone uploads nothing; the count drops only after the sync icon
        // is tapped.
        tocarIcono("Sincronizar")
        esperar("Pendientes: 0")
        esperarQue { sistolicas(token) == listOf(118) }
    }

    /**
     * Counts the chart's systolic (0xFFD32F2F) and diastolic (0xFF1976D2) pixels on screen, in a band from 40px below
     * the legend (past the spacer and the card's top strip) down to the summary.
     */
    private fun pixelesDeLaGrafica(): Pair<Int, Int> {
        // Starting 40px below the legend keeps the legend's own colour marks out of the counted
        // band.
        val arriba = nodo("Diastólica").fetchSemanticsNode().boundsInWindow.bottom.toInt() + 40
        val abajo = rule.onNodeWithText("Resumen de", substring = true).fetchSemanticsNode().boundsInWindow.top.toInt()
        var pixeles = IntArray(0)
        scenario!!.onActivity { actividad ->
            val vista = actividad.window.decorView
            val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(imagen))
            // The band's height is abajo - arriba: for example 400 to 900 on a 1080px-wide view
            // gives 1080 × 500 = 540,000 pixels.
            pixeles = IntArray(imagen.width * (abajo - arriba))
            imagen.getPixels(pixeles, 0, imagen.width, 0, arriba, imagen.width, abajo - arriba)
        }
        // Only exact matches count, so anti-aliased edge pixels of other shades are left out; both
        // counts must still be above zero.
        return pixeles.count { it == 0xFFD32F2F.toInt() } to pixeles.count { it == 0xFF1976D2.toInt() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chartNeedsTwoReadingsAndItsSizeChooserChangesTheSummary() {
        val token = backend.login("12345")
        // The 200/100 reading on 1 November is the only one, so the chart shows the two-reading
        // message.
        backend.call("presion/save", token, """{"sistolica":200,"diastolica":100,"fecha_hora":"2026-11-01 08:00:00"}""")
        entrar()
        tocar("Gráfica")
        esperar("Necesitas al menos 2 tomas para ver una tendencia.")
        for (dia in 2..8) {
            // Days 2 to 8 add seven readings with systolic 112 to 118, eight in all; the
            // single-digit day fits the "0$dia" format.
            backend.call("presion/save", token, """{"sistolica":${110 + dia},"diastolica":70,"fecha_hora":"2026-11-0$dia 08:00:00"}""")
        }
        // Leaving and reopening the chart makes it load the readings added on the server
        // meanwhile.
        tocarIcono("Atrás")
        tocar("Gráfica")
        esperar("Resumen de 8 tomas")
        nodo("200").assertExists()
        val ocho = pixelesDeLaGrafica()
        assertTrue("both lines drawn in the card: $ocho", ocho.first > 0 && ocho.second > 0)
        tocar("Últimas 60 ▾")
        tocar("Últimas 7")
        esperar("Resumen de 7 tomas")
        // Last 7 keeps 2 to 8 November and drops the 200 reading, so its value leaves the screen.
        esperarSin("200")
        val siete = pixelesDeLaGrafica()
        assertTrue("both lines drawn in the card: $siete", siete.first > 0 && siete.second > 0)
        // Dropping one reading must change what the two lines draw, not just the summary text.
        assertNotEquals(ocho, siete)
    }
}
