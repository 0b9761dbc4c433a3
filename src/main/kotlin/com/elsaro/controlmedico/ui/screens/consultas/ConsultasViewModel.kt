/*
 * Keeps a list of consultations and an add/edit dialog in one StateFlow and changes it in response
 * to calls from the UI. recargar loads the list from ApiService when the ViewModel is created,
 * after a successful save and after each delete attempt. The dialog is filled either empty or from
 * a ConsultaDto, edited one field at a time through the setters, then sent by guardar. Every
 * change goes through upd, which swaps in a transformed copy of the whole state.
 */
package com.elsaro.controlmedico.ui.screens.consultas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.ConsultaDto
import com.elsaro.controlmedico.data.api.ConsultaRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ConsultasViewModel @Inject constructor(private val api: ApiService) : ViewModel() {

    private val _state = MutableStateFlow(ConsultasUiState())
    val state: StateFlow<ConsultasUiState> = _state

    init { recargar() }

    fun recargar() {
        // Clears any earlier error before the request, so an old message doesn't stay shown beside
        // fresh data.
        upd { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            try {
                val r = api.listConsultas()
                // A null data field becomes an empty list, so consultas is never null.
                upd { it.copy(consultas = r.data ?: emptyList(), isLoading = false) }
            } catch (e: Exception) {
                upd { it.copy(isLoading = false, error = e.localizedMessage) }
            }
        }
    }

    // Nuevo formulario vacío: solo se conserva la lista cargada
    fun abrirDialog() = upd {
        // Builds a new state instead of copying, so every form field, the error and isSaving go
        // back to their defaults; only consultas is carried over.
        ConsultasUiState(consultas = it.consultas, isLoading = false, dialogAbierto = true, editingId = null)
    }

    /**
     * take(10) keeps only the yyyy-MM-dd part of the server's date strings, dropping any time
     * suffix before it reaches the form.
     */
    fun abrirEdicion(c: ConsultaDto) = upd {
        it.copy(
            dialogAbierto = true, editingId = c.id,
            fecha = c.fecha_consulta.take(10), doctor = c.nombre_doctor,
            especialidad = c.especialidad ?: "", centro = c.centro_medico ?: "",
            motivo = c.motivo ?: "", diagnostico = c.diagnostico ?: "",
            tratamiento = c.tratamiento ?: "", proximaCita = c.proxima_cita?.take(10) ?: ""
        )
    }

    /**
     * Only hides the dialog; the typed fields and editingId stay in state until abrirDialog or
     * abrirEdicion replaces them.
     */
    fun cerrarDialog() = upd { it.copy(dialogAbierto = false) }

    fun setFecha(v: String)        = upd { it.copy(fecha = v) }
    fun setDoctor(v: String)       = upd { it.copy(doctor = v) }
    fun setEspecialidad(v: String) = upd { it.copy(especialidad = v) }
    fun setCentro(v: String)       = upd { it.copy(centro = v) }
    fun setMotivo(v: String)       = upd { it.copy(motivo = v) }
    fun setDiagnostico(v: String)  = upd { it.copy(diagnostico = v) }
    fun setTratamiento(v: String)  = upd { it.copy(tratamiento = v) }
    fun setProximaCita(v: String)  = upd { it.copy(proximaCita = v) }

    fun guardar() {
        // The snapshot s is what gets sent, so edits made after this point are not included in the
        // request.
        val s = _state.value
        if (s.fecha.isBlank() || s.doctor.isBlank()) {
            upd { it.copy(error = "Fecha y doctor son obligatorios") }; return
        }
        upd { it.copy(isSaving = true) }
        viewModelScope.launch {
            try {
                // Una fecha sin hora (yyyy-MM-dd) se completa con las 09:00:00
                val fechaCompleta = if (s.fecha.length == 10) "${s.fecha} 09:00:00" else s.fecha
                api.saveConsulta(req = ConsultaRequest(
                    id              = s.editingId,
                    fecha_consulta  = fechaCompleta,
                    nombre_doctor   = s.doctor,
                    especialidad    = s.especialidad.ifBlank { null },
                    centro_medico   = s.centro.ifBlank { null },
                    motivo          = s.motivo.ifBlank { null },
                    diagnostico     = s.diagnostico.ifBlank { null },
                    tratamiento     = s.tratamiento.ifBlank { null },
                    proxima_cita    = s.proximaCita.ifBlank { null }
                ))
                upd { it.copy(isSaving = false, dialogAbierto = false) }
                recargar()
            } catch (e: Exception) {
                // The dialog stays open on failure, so the entered values remain for another try.
                upd { it.copy(isSaving = false, error = e.localizedMessage) }
            }
        }
    }

    fun eliminar(id: Long) {
        // runCatching discards any delete failure without setting error; the list reloads either
        // way, so a failed delete simply shows the record again.
        viewModelScope.launch { runCatching { api.deleteConsulta(id = id) }; recargar() }
    }

    private fun upd(block: (ConsultasUiState) -> ConsultasUiState) { _state.value = block(_state.value) }
}
