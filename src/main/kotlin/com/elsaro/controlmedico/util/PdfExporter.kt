/*
 * Builds a multipage PDF report from a patient profile and lists of blood pressure readings,
 * medications and consultations, saves it in the app cache and hands it to other apps for sharing.
 * exportar draws the sections in a fixed order onto a page canvas while tracking a vertical cursor
 * y. A local helper finishes the current page and opens a new one whenever the next block would
 * cross the bottom margin. It shares the page, canvas and y variables with the drawing code.
 * compartir takes a File returned by exportar, turns it into a content URI through FileProvider
 * and opens a share chooser.
 */
package com.elsaro.controlmedico.util

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.elsaro.controlmedico.data.api.ConsultaDto
import com.elsaro.controlmedico.data.api.MedicamentoDto
import com.elsaro.controlmedico.data.api.PerfilDto
import com.elsaro.controlmedico.data.api.PresionDto
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Genera un PDF clínico con el historial del paciente.
 * Usa android.graphics.pdf.PdfDocument (nativo, sin dependencias).
 */
object PdfExporter {

    private const val PAGE_W = 595   // A4 595pt
    private const val PAGE_H = 842   // A4 842pt
    /**
     * The margin in PDF points applies on every side, so rules end at PAGE_W - MARGIN = 559 and
     * the page-break limit is 842 - 36 = 806.
     */
    private const val MARGIN = 36f

    fun exportar(
        context: Context,
        perfil: PerfilDto?,
        tomas: List<PresionDto>,
        medicamentos: List<MedicamentoDto>,
        consultas: List<ConsultaDto>
    ): File {
        val doc = PdfDocument()
        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
        var page = doc.startPage(pageInfo)
        var canvas: Canvas = page.canvas
        // y is the baseline of the next line of text, and each drawing step reads it and then
        // advances it by that line's height.
        var y = MARGIN

        // Reserves extra points before a block is drawn: if the block would pass 806, the current
        // page is finished and page, canvas and y are replaced. For example, y = 800 with extra =
        // 14 gives 814 > 806, so drawing resumes at y = 36 on the next page.
        fun saltoPaginaSiHaceFalta(extra: Float) {
            if (y + extra > PAGE_H - MARGIN) {
                // A page must be finished before the next one can be started on the same document.
                doc.finishPage(page)
                pageNum++
                pageInfo = PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNum).create()
                page = doc.startPage(pageInfo)
                // Each page has its own canvas; later drawText calls read this var, so they land
                // on the new page.
                canvas = page.canvas
                y = MARGIN
            }
        }

        // Paints
        val titlePaint = Paint().apply { color = Color.parseColor("#D32F2F"); textSize = 20f; isFakeBoldText = true }
        val sectionPaint = Paint().apply { color = Color.parseColor("#1976D2"); textSize = 14f; isFakeBoldText = true }
        val labelPaint = Paint().apply { color = Color.DKGRAY; textSize = 10f; isFakeBoldText = true }
        val textPaint = Paint().apply { color = Color.BLACK; textSize = 10f }
        val smallPaint = Paint().apply { color = Color.GRAY; textSize = 8f }
        val linePaint = Paint().apply { color = Color.LTGRAY; strokeWidth = 0.5f }

        // === PORTADA ===
        canvas.drawText("Control Médico — Reporte clínico", MARGIN, y, titlePaint)
        // From the starting y of 36, the title baseline is at 36, the date at 60, the rule at 76
        // and the first section header at 92.
        y += 24f
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        canvas.drawText("Generado: ${sdf.format(Date())}", MARGIN, y, smallPaint)
        y += 16f
        canvas.drawLine(MARGIN, y, PAGE_W - MARGIN, y, linePaint)
        y += 16f

        // === PACIENTE ===
        canvas.drawText("Datos del paciente", MARGIN, y, sectionPaint)
        y += 18f
        // A null profile gets one placeholder line, while each present profile field shows a dash
        // when its value is missing.
        if (perfil != null) {
            val rows = listOf(
                "Nombre" to "${perfil.nombres.orEmpty()} ${perfil.apellidos.orEmpty()}",
                "Edad" to "${perfil.edad ?: "—"} años",
                "Fecha nacimiento" to (perfil.fecha_nacimiento ?: "—"),
                "Sexo" to (perfil.sexo ?: "—"),
                "Etnia" to (perfil.etnia ?: "—"),
                "Tipo sangre" to (perfil.tipo_sangre ?: "—"),
                "Altura" to "${perfil.altura_cm ?: "—"} cm",
                "Peso" to "${perfil.peso_kg ?: "—"} kg",
                "Teléfono" to (perfil.telefono ?: "—"),
                "Dirección" to (perfil.direccion ?: "—"),
                "Alergias" to (perfil.alergias ?: "—"),
                "Enfermedades crónicas" to (perfil.enfermedades_cronicas ?: "—"),
                "Síntomas actuales" to (perfil.sintomas ?: "—")
            )
            for ((lab, valor) in rows) {
                saltoPaginaSiHaceFalta(14f)
                canvas.drawText("$lab:", MARGIN, y, labelPaint)
                // Values start 130 points right of the label's start, so the value column lines up
                // whatever the label length.
                canvas.drawText(valor, MARGIN + 130f, y, textPaint)
                y += 14f
            }
        } else {
            canvas.drawText("Sin perfil registrado", MARGIN, y, textPaint)
            y += 14f
        }
        y += 12f

        // === MEDICAMENTOS ACTIVOS ===
        saltoPaginaSiHaceFalta(40f)
        canvas.drawText("Medicación actual", MARGIN, y, sectionPaint)
        y += 18f
        if (medicamentos.isEmpty()) {
            canvas.drawText("Sin medicamentos", MARGIN, y, textPaint)
            y += 14f
        } else {
            for (m in medicamentos.filter { it.activo == 1 }) {
                // Reserves 24 points per entry, room for the name line and the optional
                // indications line of 12 points each.
                saltoPaginaSiHaceFalta(24f)
                canvas.drawText("• ${m.nombre} — ${m.dosis_cantidad} ${m.dosis_unidad}", MARGIN, y, textPaint)
                y += 12f
                if (!m.indicaciones.isNullOrBlank()) {
                    canvas.drawText("  ${m.indicaciones}", MARGIN, y, smallPaint)
                    y += 12f
                }
            }
        }
        y += 12f

        // === TOMAS RECIENTES ===
        saltoPaginaSiHaceFalta(60f)
        // The count shown is the size of tomas as passed in, and no limit is applied here.
        canvas.drawText("Tomas de presión arterial (últimas ${tomas.size})", MARGIN, y, sectionPaint)
        y += 18f
        // Header tabla
        canvas.drawText("Fecha", MARGIN, y, labelPaint)
        canvas.drawText("Sis/Dia", MARGIN + 140f, y, labelPaint)
        canvas.drawText("Pulso", MARGIN + 200f, y, labelPaint)
        canvas.drawText("Clasificación", MARGIN + 250f, y, labelPaint)
        canvas.drawText("Contexto", MARGIN + 360f, y, labelPaint)
        // Only 4 points are added before the rule, so it runs just under the header text.
        y += 4f
        canvas.drawLine(MARGIN, y, PAGE_W - MARGIN, y, linePaint)
        y += 12f
        if (tomas.isEmpty()) {
            canvas.drawText("Sin tomas registradas", MARGIN, y, textPaint)
            y += 14f
        } else {
            for (t in tomas) {
                saltoPaginaSiHaceFalta(14f)
                canvas.drawText(t.fecha_hora.take(16), MARGIN, y, textPaint)
                canvas.drawText("${t.sistolica}/${t.diastolica}", MARGIN + 140f, y, textPaint)
                canvas.drawText("${t.pulso ?: 0}", MARGIN + 200f, y, textPaint)
                canvas.drawText(t.clasificacion_aha.uppercase(), MARGIN + 250f, y, textPaint)
                canvas.drawText(t.contexto ?: "—", MARGIN + 360f, y, textPaint)
                y += 13f
            }
        }
        y += 12f

        // === CONSULTAS ===
        saltoPaginaSiHaceFalta(40f)
        canvas.drawText("Consultas médicas", MARGIN, y, sectionPaint)
        y += 18f
        if (consultas.isEmpty()) {
            canvas.drawText("Sin consultas registradas", MARGIN, y, textPaint)
            y += 14f
        } else {
            for (c in consultas) {
                // Each consultation reserves 50 points for its heading line, up to three optional
                // detail lines and the spacing after it.
                saltoPaginaSiHaceFalta(50f)
                canvas.drawText("${c.fecha_consulta.take(10)} — ${c.nombre_doctor}", MARGIN, y, labelPaint)
                y += 12f
                if (!c.especialidad.isNullOrBlank()) {
                    canvas.drawText("  Especialidad: ${c.especialidad}", MARGIN, y, textPaint)
                    y += 12f
                }
                if (!c.diagnostico.isNullOrBlank()) {
                    // Diagnosis and treatment are cut to 80 characters because each is drawn on a
                    // single line with no wrapping.
                    canvas.drawText("  Dx: ${c.diagnostico.take(80)}", MARGIN, y, textPaint)
                    y += 12f
                }
                if (!c.tratamiento.isNullOrBlank()) {
                    canvas.drawText("  Tx: ${c.tratamiento.take(80)}", MARGIN, y, textPaint)
                    y += 12f
                }
                y += 4f
            }
        }

        // Pie de página
        canvas.drawText("Generado por Control Médico v1.0", MARGIN, PAGE_H - 20f, smallPaint)

        // The last page has to be finished before writeTo saves the document's pages.
        doc.finishPage(page)

        // Files go under cacheDir/pdf, and each name carries the current time in milliseconds so
        // successive exports get separate files.
        val dir = File(context.cacheDir, "pdf").apply { if (!exists()) mkdirs() }
        val file = File(dir, "control_medico_${System.currentTimeMillis()}.pdf")
        // use closes the stream even if writeTo throws, and finally releases the document.
        try {
            FileOutputStream(file).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    fun compartir(context: Context, file: File) {
        // getUriForFile needs a FileProvider registered under this authority whose paths include
        // the pdf cache folder, or it throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Reporte Control Médico")
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Compartir reporte").apply {
            // NEW_TASK lets startActivity work when context is not an Activity, such as an
            // application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
