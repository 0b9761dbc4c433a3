package com.elsaro.controlmedico

import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

/** J7–J9: readings, their offline sync and the chart. */
class TomasTest : AppTestBase() {

    private fun sistolicas(token: String) = backend.lista("presion/list", token).map { it["sistolica"]!!.jsonPrimitive.int }

    @Test
    fun readingIsRecordedEditedAndDeleted() {
        val token = entrar()
        tocar("Tomas de presión")
        nuevaToma("300", "80")
        esperar("Valores inválidos (sis 50-260, dia 30-200)")
        escribir("Sistólica", "125")
        escribir("Diastólica", "75")
        tocar("Guardar")
        esperar("125/75 mmHg")
        esperar("ELEVADA")
        esperarQue { sistolicas(token) == listOf(125) }
        // The dialog closes once the save has synced.
        esperarSin("Nueva toma")

        tocar("125/75 mmHg")
        escribir("Sistólica", "145")
        tocar("Guardar")
        esperar("145/75 mmHg")
        esperar("HTA2")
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
        esperar("Pendiente de sincronizar")
        esperar("Pendientes: 1")
        // The dialog closes once the save's own (failed) sync is over.
        esperarSin("Nueva toma")
        backend.start()
        tocarIcono("Sincronizar")
        esperar("Pendientes: 0")
        esperarQue { sistolicas(token) == listOf(118) }
    }

    @Test
    fun chartNeedsTwoReadingsAndItsSizeChooserChangesTheSummary() {
        val token = backend.login("12345")
        backend.call("presion/save", token, """{"sistolica":200,"diastolica":100,"fecha_hora":"2026-11-01 08:00:00"}""")
        entrar()
        tocar("Gráfica")
        esperar("Necesitas al menos 2 tomas para ver una tendencia.")
        for (dia in 2..8) {
            backend.call("presion/save", token, """{"sistolica":${110 + dia},"diastolica":70,"fecha_hora":"2026-11-0$dia 08:00:00"}""")
        }
        tocarIcono("Atrás")
        tocar("Gráfica")
        esperar("Resumen de 8 tomas")
        nodo("200").assertExists()
        tocar("Últimas 60 ▾")
        tocar("Últimas 7")
        esperar("Resumen de 7 tomas")
        esperarSin("200")
    }
}
