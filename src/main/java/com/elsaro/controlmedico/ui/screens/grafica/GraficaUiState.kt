package com.elsaro.controlmedico.ui.screens.grafica

/**
 * cargando stays true from the start of recargar until both repository calls finish.
 */
data class GraficaUiState(
    val cargando: Boolean = false,
    val error: String? = null
)
