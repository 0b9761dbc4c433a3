/*
 * Generic serializable envelope where ok flags the outcome, and data or error stays null when not
 * sent.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val ok: Boolean,
    val data: T? = null,
    val error: String? = null
)
