/*
 * Keeps each page's canvas from startPage and turns only its recorded lines and text into PDFBox
 * pages in writeTo. Unlike Android's PdfDocument, finishPage and close do nothing here, and
 * shapes, paths and bitmaps drawn on a page never reach the file.
 */
package com.elsaro.controlmedico.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stand-in for the host's PDF renderer, used only where Robolectric runs the app (registered in
 * src/test/resources/robolectric.properties): Robolectric has no native PdfDocument. Each page is a
 * Canvas whose drawn text and lines Robolectric's legacy graphics mode records; writeTo writes them
 * out as a real PDF through PDFBox.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val paginas = mutableListOf<Pair<PdfDocument.PageInfo, Canvas>>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas(Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888))
        paginas += pageInfo to canvas
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun close() = Unit

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            for ((info, canvas) in paginas) {
                val alto = info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), alto))
                doc.addPage(page)
                val dibujo = Shadow.extract<ShadowLegacyCanvas>(canvas)
                PDPageContentStream(doc, page).use { cs ->
                    for (i in 0 until dibujo.linePaintHistoryCount) {
                        val l = dibujo.getDrawnLine(i)
                        color(cs, l.paint)
                        cs.setLineWidth(l.paint.strokeWidth)
                        cs.moveTo(l.startX, alto - l.startY)
                        cs.lineTo(l.stopX, alto - l.stopY)
                        cs.stroke()
                    }
                    for (i in 0 until dibujo.textHistoryCount) {
                        val t = dibujo.getDrawnTextEvent(i)
                        color(cs, t.paint)
                        cs.beginText()
                        // The paint's typeface is ignored: text is set in Helvetica, bold only for
                        // fake-bold paints.
                        cs.setFont(if (t.paint.isFakeBoldText) PDType1Font.HELVETICA_BOLD else PDType1Font.HELVETICA, t.paint.textSize)
                        cs.newLineAtOffset(t.x, alto - t.y)
                        // The standard fonts encode WinAnsi only: other characters become '?'.
                        cs.showText(t.text.map { c -> if (runCatching { PDType1Font.HELVETICA.encode(c.toString()) }.isSuccess) c else '?' }.joinToString(""))
                        cs.endText()
                    }
                }
            }
            doc.save(out)
        }
    }

    private fun color(cs: PDPageContentStream, paint: Paint) {
        val c = paint.color
        // Alpha is dropped, so translucent paint comes out opaque, unlike on Android.
        cs.setNonStrokingColor((c shr 16 and 0xff) / 255f, (c shr 8 and 0xff) / 255f, (c and 0xff) / 255f)
        cs.setStrokingColor((c shr 16 and 0xff) / 255f, (c shr 8 and 0xff) / 255f, (c and 0xff) / 255f)
    }
}
