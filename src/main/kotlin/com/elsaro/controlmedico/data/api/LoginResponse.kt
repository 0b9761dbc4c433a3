/*
 * Serializable login reply: token, expira kept as plain text, user id, profile flag, and perfil
 * defaulting to null when absent.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
    val expira: String,
    val usuario_id: Long,
    val tiene_perfil: Boolean,
    val perfil: PerfilDto? = null
)
