package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; null fields are omitted unless encodeDefaults is on.
 */
@Serializable
data class ConsultaRequest(
    val id: Long? = null,
    val fecha_consulta: String,
    val nombre_doctor: String,
    val especialidad: String? = null,
    val centro_medico: String? = null,
    val motivo: String? = null,
    val diagnostico: String? = null,
    val tratamiento: String? = null,
    val proxima_cita: String? = null
)
