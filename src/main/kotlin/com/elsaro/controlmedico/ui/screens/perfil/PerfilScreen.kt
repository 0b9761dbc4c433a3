/*
 * Renders the editable profile form from PerfilViewModel's state and sends each edit back through
 * update, as a copy of that state with one property changed. The photo follows a separate path
 * from the form. The system content picker returns a Uri that goes straight to subirFoto,
 * independent of Guardar, and the state reports progress through subiendoFoto and the stored path
 * through fotoPath. Guardar calls guardar, and the outcome comes back as the error text or the
 * guardado flag.
 */
package com.elsaro.controlmedico.ui.screens.perfil

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elsaro.controlmedico.ui.components.Campo

/** Mi perfil: datos personales y médicos, y la foto, que se sube aparte. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PerfilScreen(viewModel: PerfilViewModel, onBack: () -> Unit) {
    val s by viewModel.state.collectAsState()
    // The launcher must be registered through remember during composition before a click can
    // launch it. A cancelled pick yields a null Uri, which is dropped here, so subirFoto only ever
    // receives a chosen file.
    val elegirFoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::subirFoto)
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Mi perfil", fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver") }
            }
        )
    }) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // fotoPath is shown raw, as stored, and null means no photo has been uploaded yet.
            Text(s.fotoPath?.let { "Foto: $it" } ?: "Sin foto")
            // The picker button is not composed during an upload, so a second pick cannot start
            // while one is running.
            if (s.subiendoFoto) CircularProgressIndicator()
            else OutlinedButton(onClick = { elegirFoto.launch("image/*") }) { Text("Cambiar foto") }
            // Each field passes a lambda on the state's copy that replaces one property and keeps
            // all the others. The birth date is free text in the labelled format and is not parsed
            // here.
            Campo("Nombres", s.nombres) { v -> viewModel.update { copy(nombres = v) } }
            Campo("Apellidos", s.apellidos) { v -> viewModel.update { copy(apellidos = v) } }
            Campo("Fecha de nacimiento (aaaa-mm-dd)", s.fechaNacimiento) { v -> viewModel.update { copy(fechaNacimiento = v) } }
            Text("Sexo")
            // Sexo is picked from two fixed letters. A chip shows as selected only while sexo
            // equals its letter exactly, so any other stored value leaves both unselected.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("M", "F").forEach { x ->
                    FilterChip(selected = s.sexo == x, onClick = { viewModel.update { copy(sexo = x) } }, label = { Text(x) })
                }
            }
            Campo("Etnia", s.etnia) { v -> viewModel.update { copy(etnia = v) } }
            // Height and weight stay strings in the state, so non-numeric text is accepted by
            // these fields.
            Campo("Altura (cm)", s.alturaCm) { v -> viewModel.update { copy(alturaCm = v) } }
            Campo("Peso (kg)", s.pesoKg) { v -> viewModel.update { copy(pesoKg = v) } }
            Campo("Tipo de sangre", s.tipoSangre) { v -> viewModel.update { copy(tipoSangre = v) } }
            Campo("Dirección", s.direccion) { v -> viewModel.update { copy(direccion = v) } }
            Campo("Teléfono", s.telefono) { v -> viewModel.update { copy(telefono = v) } }
            Campo("Contacto de emergencia", s.contactoEmergencia) { v -> viewModel.update { copy(contactoEmergencia = v) } }
            Campo("Teléfono de emergencia", s.telefonoEmergencia) { v -> viewModel.update { copy(telefonoEmergencia = v) } }
            Campo("Síntomas", s.sintomas) { v -> viewModel.update { copy(sintomas = v) } }
            Campo("Alergias", s.alergias) { v -> viewModel.update { copy(alergias = v) } }
            Campo("Enfermedades crónicas", s.enfermedadesCronicas) { v -> viewModel.update { copy(enfermedadesCronicas = v) } }
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The confirmation line appears only while guardado is true.
            if (s.guardado) Text("Perfil guardado", color = MaterialTheme.colorScheme.primary)
            // The button is disabled while cargando, so guardar cannot be called again until that
            // flag clears.
            Button(onClick = viewModel::guardar, enabled = !s.cargando, modifier = Modifier.fillMaxWidth()) { Text("Guardar") }
        }
    }
}
