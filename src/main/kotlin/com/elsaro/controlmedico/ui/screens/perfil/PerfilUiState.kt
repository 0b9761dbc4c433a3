/*
 * Holds one profile screen's form values plus flags for loading, photo upload, an error message
 * and a saved result; all fields are val, so each change needs a new instance.
 */
package com.elsaro.controlmedico.ui.screens.perfil

/**
 * Height and weight are stored as raw text, so any number parsing happens outside this class; sexo
 * defaults to "M" and fotoPath defaults to null.
 */
data class PerfilUiState(
    val nombres: String = "",
    val apellidos: String = "",
    val fechaNacimiento: String = "",
    val sexo: String = "M",
    val etnia: String = "",
    val alturaCm: String = "",
    val pesoKg: String = "",
    val tipoSangre: String = "",
    val direccion: String = "",
    val telefono: String = "",
    val contactoEmergencia: String = "",
    val telefonoEmergencia: String = "",
    val sintomas: String = "",
    val alergias: String = "",
    val enfermedadesCronicas: String = "",
    val fotoPath: String? = null,
    val cargando: Boolean = false,
    val subiendoFoto: Boolean = false,
    val error: String? = null,
    val guardado: Boolean = false
)
