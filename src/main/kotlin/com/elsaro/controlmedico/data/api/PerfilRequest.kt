package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; null fields are omitted unless encodeDefaults is on.
 */
@Serializable
data class PerfilRequest(
    val nombres: String,
    val apellidos: String,
    val fecha_nacimiento: String,
    val sexo: String,
    val etnia: String? = null,
    val altura_cm: Double? = null,
    val peso_kg: Double? = null,
    val tipo_sangre: String? = null,
    val direccion: String? = null,
    val telefono: String? = null,
    val contacto_emergencia: String? = null,
    val telefono_emergencia: String? = null,
    val sintomas: String? = null,
    val alergias: String? = null,
    val enfermedades_cronicas: String? = null,
    val foto_path: String? = null
)
