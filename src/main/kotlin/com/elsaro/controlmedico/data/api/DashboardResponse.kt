/*
 * Serializable dashboard payload; both fields default to null when their keys are absent.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DashboardResponse(
    val perfil: PerfilDto? = null,
    val ultima_presion: PresionDto? = null,
)
