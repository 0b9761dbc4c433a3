/*
 * Immutable screen state: loading and saving flags, an optional error, dialog visibility, the ids
 * of an entry being edited, and form fields.
 */
package com.elsaro.controlmedico.ui.screens.tomas

/**
 * Every form field is held as a String, contexto starts as "basal", and both editing ids default
 * to null.
 */
data class TomasUiState(
    val cargando: Boolean = false,
    val error: String? = null,
    val mostrarDialog: Boolean = false,
    val editingLocalId: Long? = null,
    val editingServerId: Long? = null,
    val sis: String = "",
    val dia: String = "",
    val pulso: String = "",
    val fecha: String = "",
    val hora: String = "",
    val contexto: String = "basal",
    val notas: String = "",
    val guardando: Boolean = false
)
