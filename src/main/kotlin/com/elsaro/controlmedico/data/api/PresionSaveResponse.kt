package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id or clasificacion_aha; absent creado and actualizado become null.
 */
@Serializable
/**
 * Respuesta con el registro de presion guardado o actualizado.
 */
data class PresionSaveResponse(
    val id: Long,
    val clasificacion_aha: String,
    val creado: Boolean? = null,
    val actualizado: Boolean? = null
)
