/*
 * Shows the stored blood-pressure readings and one shared dialog for adding and editing them. It
 * collects three flows: the UI state (loading, dialog fields, errors), the list itself and the
 * count of readings not yet synced. The count sits in the top bar beside a sync button that is
 * always enabled, even at zero. The floating button opens the dialog through abrirDialog, and a
 * card click opens it through abrirEdicion; the title reveals the mode by whether editingLocalId
 * is set. Every field edit, save, cancel and delete goes to the view model.
 */
package com.elsaro.controlmedico.ui.screens.tomas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity
import com.elsaro.controlmedico.ui.components.Campo

/**
 * Mis tomas de presión: guardadas en Room y sincronizadas con el servidor; las pendientes se
 * cuentan arriba y se envían con el botón de sincronizar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TomasScreen(viewModel: TomasViewModel, onBack: () -> Unit) {
    val uiState by viewModel.state.collectAsState()
    val tomas by viewModel.tomas.collectAsState()
    val pendientes by viewModel.pendientesCount.collectAsState()

    // The top bar and the floating button stay in place whatever the list state is, so sync and
    // add are reachable even while loading or empty.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Tomas de presión", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver") }
                },
                actions = {
                    Text("Pendientes: $pendientes", fontSize = 12.sp)
                    IconButton(onClick = viewModel::sincronizar) { Icon(Icons.Default.Sync, contentDescription = "Sincronizar") }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = viewModel::abrirDialog) {
                Icon(Icons.Default.Add, contentDescription = "Agregar toma")
            }
        }
    ) { pad ->
        Box(modifier = Modifier.padding(pad).fillMaxSize()) {
            // The branches are tried in order. The spinner shows only when loading with nothing to
            // show, so a reload over an existing list keeps the list on screen. An empty list
            // after loading shows the hint instead.
            when {
                uiState.cargando && tomas.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                tomas.isEmpty() -> Text("Sin tomas. Pulsa + para agregar.", Modifier.padding(24.dp))
                else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(12.dp)) {
                    // Keying rows by localId lets Compose keep each row's identity as readings are
                    // inserted or removed. LazyColumn rejects duplicate keys, so localId must be
                    // unique within the list.
                    items(tomas, key = { it.localId }) { t ->
                        TomaItem(t, onEdit = { viewModel.abrirEdicion(t) }, onDelete = { viewModel.eliminar(t.localId) })
                    }
                }
            }
        }
    }

    // The dialog is composed only while mostrarDialog is true. Tapping outside and pressing
    // Cancelar both end in cerrarDialog, so the two close the dialog the same way.
    if (uiState.mostrarDialog) {
        // Confirm is disabled while guardando, so one dialog cannot send two saves, and its label
        // switches to show the save is running.
        AlertDialog(
            onDismissRequest = viewModel::cerrarDialog,
            confirmButton = {
                TextButton(onClick = viewModel::guardar, enabled = !uiState.guardando) {
                    Text(if (uiState.guardando) "Guardando..." else "Guardar")
                }
            },
            dismissButton = { TextButton(onClick = viewModel::cerrarDialog) { Text("Cancelar") } },
            title = { Text(if (uiState.editingLocalId != null) "Editar toma" else "Nueva toma") },
            text = {
                val numero = KeyboardOptions(keyboardType = KeyboardType.Number)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The number keyboard on the three numeric fields is only a hint; their values
                    // stay strings in the state, and any parsing happens in the view model's save.
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(uiState.sis, viewModel::setSis, label = { Text("Sistólica") },
                            singleLine = true, modifier = Modifier.weight(1f), keyboardOptions = numero)
                        OutlinedTextField(uiState.dia, viewModel::setDia, label = { Text("Diastólica") },
                            singleLine = true, modifier = Modifier.weight(1f), keyboardOptions = numero)
                    }
                    OutlinedTextField(uiState.pulso, viewModel::setPulso, label = { Text("Pulso") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = numero)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Fecha and hora use the default keyboard and are not validated on this
                        // screen.
                        OutlinedTextField(uiState.fecha, viewModel::setFecha, label = { Text("Fecha") },
                            singleLine = true, modifier = Modifier.weight(1f))
                        OutlinedTextField(uiState.hora, viewModel::setHora, label = { Text("Hora") },
                            singleLine = true, modifier = Modifier.weight(1f))
                    }
                    Campo("Contexto", uiState.contexto, viewModel::setContexto)
                    // Notes may take up to three lines, unlike the single-line fields above.
                    OutlinedTextField(uiState.notas, viewModel::setNotas, label = { Text("Notas") },
                        maxLines = 3, modifier = Modifier.fillMaxWidth())
                    uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
        )
    }
}

/**
 * Shows one reading as a card: tapping anywhere on the card opens it for editing, and the trash
 * icon deletes it by localId.
 */
@Composable
private fun TomaItem(t: TomaPresionEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(onClick = onEdit, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("${t.sistolica}/${t.diastolica} mmHg", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                // The class is upper-cased. Pulso is optional, so the separator and pulse text are
                // appended only when it is non-null: a pulse of 72 gives the class followed by " •
                // Pulso 72", and no pulse gives the class alone.
                Text("${t.clasificacionAha.uppercase()}${t.pulso?.let { " • Pulso $it" } ?: ""}", fontSize = 12.sp)
                // take(16) keeps the first 16 characters, so "yyyy-mm-dd hh:mm:ss" loses its
                // seconds and shows date, hour and minute. A shorter string is shown whole.
                Text(t.fechaHora.take(16), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Only the exact value "pending" marks the row as unsynced; any other syncStatus
                // shows no notice.
                if (t.syncStatus == "pending") Text("Pendiente de sincronizar", fontSize = 11.sp, color = MaterialTheme.colorScheme.error)
            }
            IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = MaterialTheme.colorScheme.error) }
        }
    }
}
