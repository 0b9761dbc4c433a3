/*
 * Dashboard screen state: loading and PDF-export flags, fetched dashboard and adherence data, and
 * an optional error message.
 */
package com.elsaro.controlmedico.ui.screens.dashboard

import com.elsaro.controlmedico.data.api.AdherenciaDto
import com.elsaro.controlmedico.data.api.DashboardResponse

/**
 * Defaults start with cargando true and every other field null or false.
 */
data class DashboardUiState(
    val cargando: Boolean = true,
    val data: DashboardResponse? = null,
    val adherencia: AdherenciaDto? = null,
    val exportandoPdf: Boolean = false,
    val error: String? = null
)
