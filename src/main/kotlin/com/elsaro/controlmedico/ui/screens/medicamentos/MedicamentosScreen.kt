/*
 * Renders the patient's medication list and two modal dialogs, driven by the state flow of
 * MedicamentosViewModel. The screen only reads that state. Every tap, text edit and chip toggle
 * goes to a view-model method, which is expected to produce the next state. The list area shows a
 * spinner, an empty message or one card per medication, and each card's alarms are looked up in a
 * map keyed by medication id. The medication and alarm dialogs open while their flags in the state
 * are true, and both read the same saving flag.
 */
package com.elsaro.controlmedico.ui.screens.medicamentos

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elsaro.controlmedico.data.api.AlarmaDto
import com.elsaro.controlmedico.data.api.MedicamentoDto
import com.elsaro.controlmedico.ui.components.TimePickerField

/**
 * Gestión de mis medicamentos y sus alarmas recurrentes.
 * Lista medicamentos del paciente; cada uno permite editar/borrar y
 * agregar/quitar alarmas programables (hora + días de la semana).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedicamentosScreen(viewModel: MedicamentosViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen whenever the view model emits a new state, so
    // everything below reflects the latest snapshot.
    val uiState by viewModel.state.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis medicamentos", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::abrirNuevoMed) {
                // The floating button only asks the view model to open an empty medication dialog.
                // Nothing is created until guardarMed is called from that dialog.
                Icon(Icons.Default.Add, contentDescription = "Agregar medicamento")
            }
        }
    ) { pad ->
        Box(modifier = Modifier.padding(pad).fillMaxSize()) {
            // The branches are checked in order, so loading wins. While cargando is true, an empty
            // list still shows the spinner rather than the empty message.
            when {
                uiState.cargando -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // Reached only when loading has finished and the list is empty.
                uiState.medicamentos.isEmpty() -> Text("Sin medicamentos. Pulsa + para agregar.", Modifier.padding(24.dp))
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(12.dp)
                ) {
                    // Items are keyed by medication id, so ids must be unique within the list;
                    // LazyColumn rejects duplicate keys. A medication with no entry in
                    // alarmasPorMed gets an empty alarm list through orEmpty, and its card then
                    // shows no divider.
                    items(uiState.medicamentos, key = { it.id }) { med ->
                        MedicamentoItem(
                            med = med,
                            alarmas = uiState.alarmasPorMed[med.id].orEmpty(),
                            onEditMed = { viewModel.abrirEditarMed(med) },
                            onDeleteMed = { viewModel.eliminarMed(med.id) },
                            onAddAlarma = { viewModel.abrirNuevaAlarma(med.id) },
                            onDeleteAlarma = { viewModel.eliminarAlarma(it) }
                        )
                    }
                }
            }
        }
    }

    // Both dialogs are declared after the Scaffold, so they draw over the list. Dismissing by
    // tapping outside and pressing Cancel both go to cerrarMed. The title switches to the edit
    // wording whenever medEditingId is non-null.
    if (uiState.mostrarDialogMed) {
        AlertDialog(
            onDismissRequest = viewModel::cerrarMed,
            confirmButton = {
                TextButton(onClick = viewModel::guardarMed, enabled = !uiState.guardando) {
                    // While guardando is true the button is disabled and shows the saving label,
                    // so repeated taps cannot call guardarMed again until the flag clears.
                    Text(if (uiState.guardando) "Guardando..." else "Guardar")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::cerrarMed) { Text("Cancelar") } },
            title = { Text(if (uiState.medEditingId != null) "Editar medicamento" else "Nuevo medicamento") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each field echoes its state value and sends every keystroke to its setter.
                    // The text shown is always what the view model stored, not a local copy.
                    OutlinedTextField(value = uiState.medNombre, onValueChange = viewModel::setMedNombre,
                        label = { Text("Nombre") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The decimal keyboard only shapes the on-screen keys. The setter still
                        // receives raw text, so any conversion to a number happens outside this
                        // screen.
                        OutlinedTextField(value = uiState.medDosis, onValueChange = viewModel::setMedDosis,
                            label = { Text("Dosis") }, singleLine = true, modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                        OutlinedTextField(value = uiState.medUnidad, onValueChange = viewModel::setMedUnidad,
                            label = { Text("Unidad") }, singleLine = true, modifier = Modifier.weight(1f))
                    }
                    // The hint is plain text; the Unidad field above accepts any input.
                    Text("Unidades: mg, g, ml, ui, mcg", fontSize = 11.sp)
                    OutlinedTextField(value = uiState.medIndicaciones, onValueChange = viewModel::setMedIndic,
                        label = { Text("Indicaciones") }, singleLine = false, maxLines = 3,
                        modifier = Modifier.fillMaxWidth())
                    // A non-null error is shown inside the medication dialog, under the fields.
                    uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
        )
    }

    // The alarm dialog always titles itself as a new alarm and offers no editing. It shares
    // guardando with the medication dialog, so its Guardar button is disabled under the same flag.
    if (uiState.mostrarDialogAlarma) {
        AlertDialog(
            onDismissRequest = viewModel::cerrarAlarma,
            confirmButton = {
                TextButton(onClick = viewModel::guardarAlarma, enabled = !uiState.guardando) {
                    Text(if (uiState.guardando) "Guardando..." else "Guardar")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::cerrarAlarma) { Text("Cancelar") } },
            title = { Text("Nueva alarma") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The time value and its setter pass straight through to TimePickerField,
                    // which owns the picking interaction.
                    TimePickerField("Hora", uiState.alarmaHora, viewModel::setAlarmaHora)
                    Text("Días de la semana", fontSize = 12.sp)
                    // The stored day list is parsed into a set of trimmed, non-empty tokens, so
                    // "L, V" and "L,V" select the same chips and an empty list selects none.
                    // Toggling rebuilds the string from that set, which keeps insertion order
                    // rather than weekday order. For example, "L,V" plus M becomes "L,V,M".
                    val dias = uiState.alarmaDias.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
                    // Scrolls sideways where a narrow screen cannot fit all seven chips.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Chips are always drawn in this fixed order, L to D, whatever order the
                        // stored string uses. Selection depends only on membership in the parsed
                        // set.
                        listOf("L", "M", "X", "J", "V", "S", "D").forEach { d ->
                            FilterChip(
                                selected = d in dias,
                                onClick = {
                                    val nuevo = if (d in dias) dias - d else dias + d
                                    viewModel.setAlarmaDias(nuevo.joinToString(","))
                                },
                                label = { Text(d) }
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws one medication as a clickable card with its alarms listed below. It holds no state and
 * reports every action through the callbacks it receives.
 */
@Composable
private fun MedicamentoItem(
    med: MedicamentoDto,
    alarmas: List<AlarmaDto>,
    onEditMed: () -> Unit,
    onDeleteMed: () -> Unit,
    onAddAlarma: () -> Unit,
    onDeleteAlarma: (Long) -> Unit
) {
    // A tap anywhere on the card opens the edit dialog, while the icon buttons inside handle their
    // own taps for adding an alarm or deleting.
    Card(onClick = onEditMed, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(med.nombre, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                    // A missing presentacion prints as nothing but keeps the separator. For
                    // example, dose 500 with unit mg and no presentation shows "500 mg • ".
                    Text("${med.dosis_cantidad} ${med.dosis_unidad} • ${med.presentacion ?: ""}", fontSize = 12.sp)
                    // Null, empty and whitespace-only indications are all hidden instead of
                    // drawing an empty line.
                    if (!med.indicaciones.isNullOrBlank()) Text(med.indicaciones, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                IconButton(onClick = onAddAlarma) { Icon(Icons.Default.Add, contentDescription = "Agregar alarma") }
                IconButton(onClick = onDeleteMed) { Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = MaterialTheme.colorScheme.error) }
            }
            // The divider and rows appear only when the medication has at least one alarm.
            if (alarmas.isNotEmpty()) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                alarmas.forEach { a ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Alarm, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        // take(5) keeps hours and minutes, so "08:30:00" shows as "08:30". A
                        // shorter string is shown whole, and the day list is printed exactly as
                        // stored.
                        Text("${a.hora.take(5)} • ${a.dias_semana}", modifier = Modifier.weight(1f), fontSize = 13.sp)
                        // Only the alarm id travels up; the screen forwards it to eliminarAlarma.
                        IconButton(onClick = { onDeleteAlarma(a.id) }, modifier = Modifier.size(28.dp)) {
                            Icon(Icons.Default.Delete, contentDescription = "Eliminar", modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}
