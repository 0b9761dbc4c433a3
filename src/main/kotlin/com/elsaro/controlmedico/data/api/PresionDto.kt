/*
 * Holds one blood pressure reading as exchanged with the API, serialized through
 * kotlinx.serialization.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * JSON keys match property names exactly; properties without defaults must appear in input, while
 * nullable ones default to null when absent.
 */
@Serializable
data class PresionDto(
    val id: Long,
    val sistolica: Int,
    val diastolica: Int,
    val pulso: Int? = null,
    val fecha_hora: String,
    val brazo: String? = null,
    val posicion: String? = null,
    val contexto: String? = null,
    val clasificacion_aha: String,
    val notas: String? = null
)
