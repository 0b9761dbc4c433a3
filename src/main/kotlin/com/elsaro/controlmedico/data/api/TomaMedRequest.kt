/*
 * Serializable body pairing an alarma_id with an estado, optional scheduled date and notes.
 */
package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TomaMedRequest(
    val alarma_id: Long,
    val estado: String,
    val fecha_programada: String? = null,
    val notas: String? = null,
)
