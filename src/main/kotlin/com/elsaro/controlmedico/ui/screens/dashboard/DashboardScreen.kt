package com.elsaro.controlmedico.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elsaro.controlmedico.Routes

/**
 * Inicio del paciente: su nombre, la última toma con su clasificación, la adherencia y las
 * acciones que abren cada sección.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(viewModel: DashboardViewModel, onNavigate: (String) -> Unit, onLogout: () -> Unit) {
    val uiState by viewModel.state.collectAsState()
    val darkGuardado by viewModel.darkModeFlow.collectAsState(initial = null)
    val dark = darkGuardado ?: isSystemInDarkTheme()
    // The view model loads once; coming back from another screen loads again.
    var primeraVez by rememberSaveable { mutableStateOf(true) }
    LaunchedEffect(Unit) { if (primeraVez) primeraVez = false else viewModel.recargar() }

    val acciones = listOf(
        AccionDashboard("Medicamentos", "Tus medicinas y alarmas", Icons.Default.Medication,
            Color(0xFFD32F2F), Color(0xFFEF5350)) { onNavigate(Routes.MEDICAMENTOS) },
        AccionDashboard("Tomas de presión", "Registra tu presión", Icons.Default.Favorite,
            Color(0xFF1976D2), Color(0xFF64B5F6)) { onNavigate(Routes.TOMAS) },
        AccionDashboard("Consultas", "Tus citas médicas", Icons.AutoMirrored.Filled.EventNote,
            Color(0xFF388E3C), Color(0xFF81C784)) { onNavigate(Routes.CONSULTAS) },
        AccionDashboard("Gráfica", "Tendencia de tu presión", Icons.AutoMirrored.Filled.ShowChart,
            Color(0xFF7B1FA2), Color(0xFFBA68C8)) { onNavigate(Routes.GRAFICA) },
        AccionDashboard("Perfil", "Tus datos personales", Icons.Default.Person,
            Color(0xFF455A64), Color(0xFF90A4AE)) { onNavigate(Routes.PERFIL) }
    )

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Control Médico", fontWeight = FontWeight.Bold) },
            actions = {
                IconButton(onClick = { viewModel.toggleDarkMode(dark) }) {
                    Icon(if (dark) Icons.Default.LightMode else Icons.Default.DarkMode, contentDescription = "Modo oscuro")
                }
                if (uiState.exportandoPdf) CircularProgressIndicator()
                else IconButton(onClick = viewModel::exportarPdf) {
                    Icon(Icons.Default.PictureAsPdf, contentDescription = "Exportar PDF")
                }
                IconButton(onClick = { viewModel.logout(onLogout) }) {
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Cerrar sesión")
                }
            }
        )
    }) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val perfil = uiState.data?.perfil
            Text("Hola, ${perfil?.nombres.orEmpty()} ${perfil?.apellidos.orEmpty()}".trim(),
                fontSize = 22.sp, fontWeight = FontWeight.Bold)
            if (uiState.cargando) CircularProgressIndicator()
            uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Última toma", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    val ultima = uiState.data?.ultima_presion
                    if (ultima == null) Text("Sin tomas registradas")
                    else {
                        Text("${ultima.sistolica}/${ultima.diastolica} mmHg", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        Text("${ultima.clasificacion_aha.uppercase()} • ${ultima.fecha_hora.take(16)}")
                    }
                    Spacer(Modifier.padding(4.dp))
                    Text("Adherencia", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    val adh = uiState.adherencia
                    Text(adh?.adherencia_pct?.let { "${it.toInt()}% (${adh.tomadas ?: 0} de ${adh.total})" } ?: "Sin datos")
                }
            }
            acciones.forEach { AccionCard(it) }
        }
    }
}

@Composable
private fun AccionCard(a: AccionDashboard) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(a.colorInicio, a.colorFin)), RoundedCornerShape(12.dp))
            .clickable(onClick = a.onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(a.icono, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(a.titulo, color = Color.White, fontWeight = FontWeight.Bold)
            Text(a.subtitulo, color = Color.White, fontSize = 12.sp)
        }
    }
}
