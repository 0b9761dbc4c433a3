package com.elsaro.controlmedico.ui.screens.medicamentos

import com.elsaro.controlmedico.data.api.AlarmaDto
import com.elsaro.controlmedico.data.api.MedicamentoDto

/**
 * Immutable screen state. A fresh instance starts with cargando true, and the dialog fields
 * default to alarmaHora "08:00" and seven comma-separated alarmaDias entries.
 */
data class MedicamentosUiState(
    val medicamentos: List<MedicamentoDto> = emptyList(),
    val alarmas: List<AlarmaDto> = emptyList(),
    val cargando: Boolean = true,
    val error: String? = null,
    val mostrarDialogMed: Boolean = false,
    val mostrarDialogAlarma: Boolean = false,
    // Dialog medicamento
    val medEditingId: Long? = null,
    val medNombre: String = "",
    val medDosis: String = "",
    val medUnidad: String = "mg",
    val medIndicaciones: String = "",
    // Dialog alarma
    val alarmaMedId: Long = 0,
    val alarmaHora: String = "08:00",
    val alarmaDias: String = "L,M,X,J,V,S,D",
    val guardando: Boolean = false
) {
    /** The alarms of each medicine, keyed by medicamento_id; grouped once per state, not per row. */
    val alarmasPorMed: Map<Long, List<AlarmaDto>> = alarmas.groupBy { it.medicamento_id }
}
