/*
 * Medication data for kotlinx serialization; omitted presentation, unit and active flag take
 * defaults.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Serialized keys match these snake_case property names exactly.
 */
@Serializable
data class MedicamentoRequest(
    val id: Long? = null,
    val nombre: String,
    val presentacion: String = "pastilla",
    val dosis_cantidad: Double,
    val dosis_unidad: String = "mg",
    val indicaciones: String? = null,
    val fecha_inicio: String? = null,
    val fecha_fin: String? = null,
    val activo: Int = 1
)
