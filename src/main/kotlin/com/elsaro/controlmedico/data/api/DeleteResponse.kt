/*
 * Serializable delete result; eliminado stays null when its key is missing.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DeleteResponse(
    val eliminado: Boolean? = null,
)
