/*
 * Serializable data holding dose adherence counts and a percentage; absent fields decode as null,
 * and an absent total as zero.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AdherenciaDto(
    val tomadas: Int? = null,
    val omitidas: Int? = null,
    val pospuestas: Int? = null,
    val total: Int = 0,
    val adherencia_pct: Double? = null,
)
