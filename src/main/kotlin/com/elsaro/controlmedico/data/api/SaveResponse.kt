package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an empty JSON object still decodes.
 */
@Serializable
/**
 * Respuesta generica para operaciones de guardado.
 */
data class SaveResponse(
    val id: Long? = null,
    val creado: Boolean? = null,
    val actualizado: Boolean? = null
)
