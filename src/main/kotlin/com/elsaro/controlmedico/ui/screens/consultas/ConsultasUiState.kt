package com.elsaro.controlmedico.ui.screens.consultas

import com.elsaro.controlmedico.data.api.ConsultaDto

/**
 * The list plus the dialog's form; the form fields hold text, with fecha as yyyy-MM-dd.
 */
data class ConsultasUiState(
    val consultas: List<ConsultaDto> = emptyList(),
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null,
    val dialogAbierto: Boolean = false,
    val editingId: Long? = null,
    val fecha: String = "",
    val doctor: String = "",
    val especialidad: String = "",
    val centro: String = "",
    val motivo: String = "",
    val diagnostico: String = "",
    val tratamiento: String = "",
    val proximaCita: String = ""
)
