/*
 * Drives the app's screens to store a profile, one medicine, two blood-pressure readings and a
 * consultation, then taps the PDF export and checks two things. First, the text PDFBox pulls from
 * the file written to the cache must hold each stored item and each reading's class. Second, the
 * chooser must wrap a share intent whose stream URI goes through the file provider to that same
 * file and reads back the same bytes.
 */
package com.elsaro.controlmedico

import android.app.Application
import android.content.Intent
import android.net.Uri
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The PDF report of what the app stored, shared through a chooser. */
class PdfTest : AppTestBase() {

    @Test
    fun reportHoldsTheStoredDataAndIsSharedThroughTheFileProvider() {
        entrar()
        tocar("Perfil")
        escribir("Nombres", "Ana")
        escribir("Apellidos", "Paz")
        escribir("Fecha de nacimiento (aaaa-mm-dd)", "1980-05-01")
        tocar("Guardar")
        esperar("Perfil guardado")
        tocarIcono("Volver")
        tocar("Medicamentos")
        tocarIcono("Agregar medicamento")
        escribir("Nombre", "Losartán")
        escribir("Dosis", "50")
        tocar("Guardar")
        // The dose typed as "50" is expected back as 50.0 mg, both here and in the report.
        esperar("50.0 mg")
        tocarIcono("Volver")
        tocar("Tomas de presión")
        nuevaToma("125", "75")
        esperar("125/75 mmHg")
        // The dialog closes only after the save's sync ends, so the second reading is entered into
        // a fresh dialog.
        esperarSin("Nueva toma")
        nuevaToma("150", "95")
        esperar("150/95 mmHg")
        esperarSin("Nueva toma")
        tocarIcono("Volver")
        tocar("Consultas")
        tocarIcono("Agregar consulta")
        escribir("Fecha (aaaa-mm-dd)", "2026-12-20")
        escribir("Doctor", "Dra. Ruiz")
        tocar("Guardar")
        esperar("2026-12-20 — Dra. Ruiz")
        tocarIcono("Volver")

        tocarIcono("Exportar PDF")
        val app = context as Application
        var chooser: Intent? = null
        // The launch's notification permission request is started first: wait for the chooser.
        esperarQue { chooser = shadowOf(app).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
        // single() fails unless the export left exactly one file in the cache's pdf folder.
        val pdf = File(context.cacheDir, "pdf").listFiles()!!.single()
        val texto = PDDocument.load(pdf).use { PDFTextStripper().getText(it) }
        // 125/75 must be reported as ELEVADA and 150/95 as HTA2; a missing string fails with the
        // whole extracted text in the message.
        listOf("Ana Paz", "Losartán — 50.0 mg", "125/75", "ELEVADA", "150/95", "HTA2", "2026-12-20 — Dra. Ruiz")
            .forEach { assertTrue("$it in:\n$texto", it in texto) }

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val envio = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = envio.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The URI's authority and pdf path segment must match the provider's configuration, ending
        // in the written file's name.
        assertEquals("content://com.elsaro.controlmedico.fileprovider/pdf/${pdf.name}", uri.toString())
        // Reading through the content resolver proves the URI resolves to this very file and not
        // just a name that looks right.
        assertArrayEquals(pdf.readBytes(), context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }
}
