package com.elsaro.controlmedico.data.api

import kotlinx.serialization.Serializable

/**
 * Property names match the JSON keys; every field may be absent and then decodes as null.
 */
@Serializable
data class PerfilDto(
    val nombres: String? = null,
    val apellidos: String? = null,
    val fecha_nacimiento: String? = null,
    val edad: Int? = null,
    val sexo: String? = null,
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
