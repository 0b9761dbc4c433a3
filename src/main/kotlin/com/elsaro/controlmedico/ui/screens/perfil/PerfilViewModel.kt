/*
 * Loads, edits, validates and saves the user's medical profile, and uploads a profile photo,
 * through ApiService. All screen data lives in one PerfilUiState held in a StateFlow; each
 * operation replaces it with a modified copy. Loading runs once at construction, the screen edits
 * fields through update, and guardar sends the current snapshot. Photo upload copies the picked
 * content into a cache file, sends it as a multipart part, then deletes the file. The flags
 * cargando and subiendoFoto, plus error, tell the UI which request is running and what failed.
 */
package com.elsaro.controlmedico.ui.screens.perfil

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.PerfilRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

@HiltViewModel
class PerfilViewModel @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    /**
     * Single source of truth for the screen. Writers always read the latest value and copy it, so
     * fields they do not name are kept.
     */
    private val _state = MutableStateFlow(PerfilUiState())
    val state: StateFlow<PerfilUiState> = _state

    /**
     * Fetching starts as soon as the ViewModel is created, so the first emitted state already has
     * cargando set.
     */
    init { cargar() }

    private fun cargar() {
        _state.value = _state.value.copy(cargando = true)
        viewModelScope.launch {
            try {
                val r = api.getPerfil()
                // Server nulls become empty strings so text fields never hold null. sexo falls
                // back to "M", and numbers are shown as text; for example, 70.0 becomes "70.0".
                if (r.ok && r.data != null) {
                    val p = r.data
                    _state.value = _state.value.copy(
                        nombres               = p.nombres               ?: "",
                        apellidos             = p.apellidos             ?: "",
                        fechaNacimiento       = p.fecha_nacimiento      ?: "",
                        sexo                  = p.sexo                  ?: "M",
                        etnia                 = p.etnia                 ?: "",
                        alturaCm              = p.altura_cm?.toString() ?: "",
                        pesoKg                = p.peso_kg?.toString()   ?: "",
                        tipoSangre            = p.tipo_sangre           ?: "",
                        direccion             = p.direccion             ?: "",
                        telefono              = p.telefono              ?: "",
                        contactoEmergencia    = p.contacto_emergencia   ?: "",
                        telefonoEmergencia    = p.telefono_emergencia   ?: "",
                        sintomas              = p.sintomas              ?: "",
                        alergias              = p.alergias              ?: "",
                        enfermedadesCronicas  = p.enfermedades_cronicas ?: "",
                        fotoPath              = p.foto_path,
                        cargando              = false,
                    )
                } else {
                    // An unsuccessful response just clears the spinner. No error is shown and the
                    // fields stay as they were.
                    _state.value = _state.value.copy(cargando = false)
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(cargando = false, error = e.localizedMessage)
            }
        }
    }

    /**
     * Form edits pass a copy-producing lambda, for example update { copy(nombres = it) }. Its
     * result replaces the whole state.
     */
    fun update(block: PerfilUiState.() -> PerfilUiState) { _state.value = _state.value.block() }

    fun subirFoto(uri: Uri) {
        // Any earlier error is cleared so a failed previous attempt does not linger during the new
        // upload.
        _state.value = _state.value.copy(subiendoFoto = true, error = null)
        viewModelScope.launch {
            try {
                // Copying runs on the IO dispatcher. If openInputStream returns null, nothing is
                // written, and the later readBytes throws, which lands in the catch below.
                val tempFile = withContext(Dispatchers.IO) {
                    val tmp = File(appContext.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
                    appContext.contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(tmp).use { output -> input.copyTo(output) }
                    }
                    tmp
                }
                // The MIME type reported by the content provider is used; when it is unknown, the
                // upload is labelled image/jpeg.
                val mime = appContext.contentResolver.getType(uri) ?: "image/jpeg"
                val body = tempFile.asRequestBody(mime)
                val part = MultipartBody.Part.createFormData("foto", tempFile.name, body)
                // The finally block removes the cache copy whether the call returns or throws, so
                // temp files do not pile up.
                val r = try { api.uploadFotoPerfil(foto = part) } finally { tempFile.delete() }
                if (r.ok && r.data != null) {
                    _state.value = _state.value.copy(
                        fotoPath    = r.data.foto_path,
                        subiendoFoto = false,
                    )
                } else {
                    // The server's message is preferred; the fixed text is shown only when it
                    // sends none.
                    _state.value = _state.value.copy(subiendoFoto = false, error = r.error ?: "Error subiendo foto")
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(subiendoFoto = false, error = e.localizedMessage ?: "Error de red")
            }
        }
    }

    // Lee el archivo completo en memoria para el cuerpo de la petición
    private fun File.asRequestBody(mimeType: String): RequestBody =
        readBytes().toRequestBody(mimeType.toMediaTypeOrNull())

    fun guardar() {
        val s = _state.value
        // Only these three fields are required. Validation fails before any request, so cargando
        // is never set on that path.
        if (s.nombres.isBlank() || s.apellidos.isBlank() || s.fechaNacimiento.isBlank()) {
            _state.value = s.copy(error = "Nombres, apellidos y fecha de nacimiento son obligatorios")
            return
        }
        // The request is built from the snapshot s, so edits made while it is in flight are not
        // sent.
        _state.value = s.copy(cargando = true, error = null)
        viewModelScope.launch {
            try {
                // Blank optional texts are sent as null. Height and weight are parsed; "172.5"
                // becomes 172.5, while "abc" or "" becomes null.
                val r = api.savePerfil(req = PerfilRequest(
                    nombres              = s.nombres,
                    apellidos            = s.apellidos,
                    fecha_nacimiento     = s.fechaNacimiento,
                    sexo                 = s.sexo,
                    etnia                = s.etnia.ifBlank { null },
                    altura_cm            = s.alturaCm.toDoubleOrNull(),
                    peso_kg              = s.pesoKg.toDoubleOrNull(),
                    tipo_sangre          = s.tipoSangre.ifBlank { null },
                    direccion            = s.direccion.ifBlank { null },
                    telefono             = s.telefono.ifBlank { null },
                    contacto_emergencia  = s.contactoEmergencia.ifBlank { null },
                    telefono_emergencia  = s.telefonoEmergencia.ifBlank { null },
                    sintomas             = s.sintomas.ifBlank { null },
                    alergias             = s.alergias.ifBlank { null },
                    enfermedades_cronicas = s.enfermedadesCronicas.ifBlank { null },
                    foto_path            = s.fotoPath,
                ))
                // guardado signals the UI that saving succeeded; nothing here resets it.
                if (r.ok) _state.value = _state.value.copy(cargando = false, guardado = true)
                else _state.value = _state.value.copy(cargando = false, error = r.error)
            } catch (e: Exception) {
                _state.value = _state.value.copy(cargando = false, error = e.localizedMessage)
            }
        }
    }
}
