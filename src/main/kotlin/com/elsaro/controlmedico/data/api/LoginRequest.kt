/*
 * Serializable login body: a required cedula plus an optional dispositivo that defaults to null.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val cedula: String,
    val dispositivo: String? = null
)
