/*
 * Holds one reading as a serializable data class; only sistolica and diastolica must be given, and
 * every other field defaults to null.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PresionRequest(
    val id: Long? = null,
    val sistolica: Int,
    val diastolica: Int,
    val pulso: Int? = null,
    val fecha_hora: String? = null,
    val brazo: String? = null,
    val posicion: String? = null,
    val contexto: String? = null,
    val notas: String? = null
)
