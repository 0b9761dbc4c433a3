/*
 * Serializable request body for one alarm tied to medicamento_id; id may be null, and activa is an
 * Int defaulting to 1.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AlarmaRequest(
    val id: Long? = null,
    val medicamento_id: Long,
    val hora: String,
    val dias_semana: String = "L,M,X,J,V,S,D",
    val cantidad_por_dosis: Double = 1.0,
    val activa: Int = 1
)
