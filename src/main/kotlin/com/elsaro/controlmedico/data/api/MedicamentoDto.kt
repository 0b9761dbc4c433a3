/*
 * Describes one medication record for kotlinx serialization, with a dose amount and unit, optional
 * text and date fields, an active flag and an alarm count.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys; during decoding, fields with defaults may be absent,
 * while id, nombre, dosis_cantidad and dosis_unidad must be present.
 */
@Serializable
data class MedicamentoDto(
    val id: Long,
    val nombre: String,
    val presentacion: String? = null,
    val dosis_cantidad: Double,
    val dosis_unidad: String,
    val indicaciones: String? = null,
    val fecha_inicio: String? = null,
    val fecha_fin: String? = null,
    val activo: Int = 1,
    val num_alarmas: Int = 0
)
