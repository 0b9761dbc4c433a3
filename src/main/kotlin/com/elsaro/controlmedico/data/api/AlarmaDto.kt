/*
 * Models one alarm record for kotlinx.serialization, where the snake_case property names are used
 * directly as the field keys.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Only the last three fields may be missing when decoding, and they then become null.
 */
@Serializable
data class AlarmaDto(
    val id: Long,
    val medicamento_id: Long,
    val hora: String,
    val dias_semana: String,
    val cantidad_por_dosis: Double,
    val activa: Int,
    val medicamento_nombre: String? = null,
    val dosis_cantidad: Double? = null,
    val dosis_unidad: String? = null
)
