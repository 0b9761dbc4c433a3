/*
 * Shows a blood-pressure trend screen. It collects two flows from GraficaViewModel: a state
 * holding a loading flag and the chosen record size, and the list of readings. From these it shows
 * one of three bodies. With at least two readings it shows a colour legend, a Canvas line chart of
 * systolic and diastolic values, and a summary card. Picking a size in the top-bar menu calls
 * setTamano, and the screen recomposes when the flows emit again. The red and blue colours are
 * written as literals in both the legend and the chart, so they must be changed together.
 */
package com.elsaro.controlmedico.ui.screens.grafica

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GraficaScreen(viewModel: GraficaViewModel, onBack: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val tomas by viewModel.tomas.collectAsState()

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Gráfica de presión") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás")
                }
            },
            actions = {
                var expanded by remember { mutableStateOf(false) }
                Box {
                    TextButton(onClick = { expanded = true }) {
                        Text("${state.tamanoRegistro.titulo} ▾")
                    }
                    // The expanded flag is remembered inside the actions slot. Both dismissing the
                    // menu and choosing an item set it back to false.
                    DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
                        // Lists every TamanoRegistro entry. A click closes the menu first and then
                        // asks the view model for that size.
                        TamanoRegistro.entries.forEach { t ->
                            DropdownMenuItem(
                                text = { Text(t.titulo) },
                                onClick = { expanded = false; viewModel.setTamano(t) })
                        }
                    }
                }
            }
        )
    }) { pad ->
        Column(modifier = Modifier.padding(pad).fillMaxSize().padding(16.dp)) {
            // The spinner shows only while loading with no readings yet. During a reload that
            // still has earlier readings, the old chart stays on screen.
            if (state.cargando && tomas.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (tomas.size < 2) {
                // This branch also covers an empty list after loading finishes. It guards the
                // chart and the summary, because min(), max() and the division by tomas.size - 1
                // all need at least two readings.
                Text("Necesitas al menos 2 tomas para ver una tendencia.")
            } else {
                Leyenda()
                Spacer(Modifier.height(12.dp))
                // The card has a fixed height of 280 dp, and the Canvas fills it, so the plot area
                // is that height minus the pixel paddings.
                Card(
                    modifier = Modifier.fillMaxWidth().height(280.dp),
                    content = { GraficaPresion(tomas = tomas, modifier = Modifier.fillMaxSize()) }
                )
                Spacer(Modifier.height(16.dp))
                EstadisticasResumen(tomas)
            }
        }
    }
}

@Composable
private fun Leyenda() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Uses the same red as sisColor in GraficaPresion. The blue below matches diaColor.
        Box(Modifier.size(14.dp).background(Color(0xFFD32F2F), RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(6.dp)); Text("Sistólica", fontSize = 12.sp)
        Spacer(Modifier.width(16.dp))
        Box(Modifier.size(14.dp).background(Color(0xFF1976D2), RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(6.dp)); Text("Diastólica", fontSize = 12.sp)
    }
}

@Composable
private fun GraficaPresion(tomas: List<TomaPresionEntity>, modifier: Modifier = Modifier) {
    val sistolicas = tomas.map { it.sistolica }
    val diastolicas = tomas.map { it.diastolica }
    // The Y range always covers at least 60 to 160, plus a 5-unit margin on each side. For
    // example, a lowest diastolic of 70 and a highest systolic of 150 give minY 55 and maxY 165. A
    // diastolic of 50 would lower minY to 45.
    val minY = (diastolicas.min().coerceAtMost(60)) - 5
    val maxY = (sistolicas.max().coerceAtLeast(160)) + 5
    // rangoY is a Float, so (v - minY) / rangoY is a fractional division and not integer division.
    // In the example above it is 110.
    val rangoY = (maxY - minY).toFloat()
    val gridColor = MaterialTheme.colorScheme.outlineVariant
    val labelColor = MaterialTheme.colorScheme.onSurfaceVariant
    val sisColor = Color(0xFFD32F2F)
    val diaColor = Color(0xFF1976D2)
    val textMeasurer = rememberTextMeasurer()

    Canvas(modifier = modifier) {
        // These paddings are raw pixels, not dp. The 40 px on the left leaves room for the grid
        // labels drawn at x = 0.
        val padLeft = 40f; val padBottom = 20f; val padTop = 10f
        val w = size.width - padLeft
        val h = size.height - padBottom - padTop

        // Grilla
        listOf(60, 80, 100, 120, 140, 160, 180).forEach { v ->
            if (v <= maxY && v >= minY) {
                // Canvas y grows downward, so the value's fraction of the range is subtracted from
                // the bottom edge. With minY 55 and rangoY 110, the value 60 sits about 4.5% of h
                // above padTop + h.
                val y = padTop + h - ((v - minY) / rangoY) * h
                drawLine(gridColor, Offset(padLeft, y), Offset(size.width, y),
                    strokeWidth = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)))
                // The label is lifted 10 px so it sits roughly centred on its dashed line.
                drawText(textMeasurer, v.toString(), topLeft = Offset(0f, y - 10f),
                    style = TextStyle(color = labelColor, fontSize = 9.sp))
            }
        }
        // Points are spaced by index, not by time. The first lands at padLeft and the last at
        // size.width; with five readings, index 2 lands at padLeft + 0.5 * w. The y mapping
        // matches the grid lines.
        fun coord(i: Int, v: Int): Offset {
            val x = padLeft + (i.toFloat() / (tomas.size - 1)) * w
            val y = padTop + h - ((v - minY) / rangoY) * h
            return Offset(x, y)
        }
        // The first point starts the path with moveTo, and each later point joins the previous one
        // with lineTo.
        val sisPath = Path().apply {
            sistolicas.forEachIndexed { i, v ->
                val p = coord(i, v); if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
            }
        }
        drawPath(sisPath, sisColor, style = Stroke(width = 4f, cap = StrokeCap.Round))
        val diaPath = Path().apply {
            diastolicas.forEachIndexed { i, v ->
                val p = coord(i, v); if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y)
            }
        }
        drawPath(diaPath, diaColor, style = Stroke(width = 4f, cap = StrokeCap.Round))
        // The dots are drawn after both paths so the markers sit on top of the lines.
        sistolicas.forEachIndexed { i, v -> drawCircle(sisColor, radius = 5f, center = coord(i, v)) }
        diastolicas.forEachIndexed { i, v -> drawCircle(diaColor, radius = 5f, center = coord(i, v)) }
    }
}

@Composable
private fun EstadisticasResumen(tomas: List<TomaPresionEntity>) {
    val sis = tomas.map { it.sistolica }; val dia = tomas.map { it.diastolica }
    // toInt() truncates the mean, so an average of 120.8 is shown as 120.
    val avgSis = sis.average().toInt(); val avgDia = dia.average().toInt()
    // Only the systolic maximum and minimum are computed and shown.
    val maxSis = sis.max(); val minSis = sis.min()
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("Resumen de ${tomas.size} tomas", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Row {
                // Each column gets weight 1f, so the three columns share the row width equally.
                EstColumn("Promedio", "$avgSis/$avgDia", Modifier.weight(1f))
                EstColumn("Máxima", "$maxSis", Modifier.weight(1f))
                EstColumn("Mínima", "$minSis", Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun EstColumn(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        Text(value, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
