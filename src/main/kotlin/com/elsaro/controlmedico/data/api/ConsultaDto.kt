package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; fields without defaults must be present or decoding fails.
 */
@Serializable
data class ConsultaDto(
    val id: Long,
    val fecha_consulta: String,
    val nombre_doctor: String,
    val especialidad: String? = null,
    val centro_medico: String? = null,
    val motivo: String? = null,
    val diagnostico: String? = null,
    val tratamiento: String? = null,
    val proxima_cita: String? = null
)
