package com.elsaro.controlmedico.ui.screens.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Datos de una acción del dashboard. */
data class AccionDashboard(
    val titulo: String,
    val subtitulo: String,
    val icono: ImageVector,
    val colorInicio: Color,
    val colorFin: Color,
    val onClick: () -> Unit
)
