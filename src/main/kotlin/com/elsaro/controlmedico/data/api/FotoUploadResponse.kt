/*
 * Serializable upload result; foto_path has no default, so decoding fails without it.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class FotoUploadResponse(
    val foto_path: String,
)
