/*
 * Backs the blood-pressure readings screen, holding the form and dialog fields in one StateFlow
 * and exposing the repository's reading list and pending count as StateFlows. Creating the model
 * starts a sync followed by a server refresh. abrirDialog or abrirEdicion fill the form, the
 * setters change one field each, and guardar validates the fields, passes them to the repository
 * and then closes the dialog.
 */
package com.elsaro.controlmedico.ui.screens.tomas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity
import com.elsaro.controlmedico.data.repository.TomaPresionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TomasViewModel @Inject constructor(
    private val repo: TomaPresionRepository
) : ViewModel() {

    private val _state = MutableStateFlow(TomasUiState())
    val state: StateFlow<TomasUiState> = _state

    /**
     * Starts as an empty list, and keeps collecting the repository for 5 seconds after the last
     * collector stops, so a quick resubscribe reuses the same upstream.
     */
    val tomas: StateFlow<List<TomaPresionEntity>> = repo.observar()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val pendientesCount: StateFlow<Int> = repo.pendientesCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    init {
        recargar()
    }

    fun recargar() {
        // The error is cleared so an old message does not stay visible during the reload.
        _state.value = _state.value.copy(cargando = true, error = null)
        viewModelScope.launch {
            // Pending local changes are synced before the server refresh, and cargando is cleared
            // only after both calls return.
            repo.sincronizar()
            repo.refrescarDesdeServidor()
            // Reads _state.value again instead of a captured copy, so field edits made while the
            // calls ran are kept.
            _state.value = _state.value.copy(cargando = false)
        }
    }

    fun sincronizar() {
        viewModelScope.launch {
            repo.sincronizar()
        }
    }

    fun abrirDialog() {
        val now = Date()
        // Locale.US keeps the digits in the same format that abrirEdicion splits and guardar joins
        // back together.
        val hoy = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
        val ahora = SimpleDateFormat("HH:mm", Locale.US).format(now)
        // Both ids are nulled, so guardar passes no local or server id for a new reading.
        _state.value = _state.value.copy(
            mostrarDialog = true, editingLocalId = null, editingServerId = null,
            sis = "", dia = "", pulso = "", contexto = "basal", notas = "",
            fecha = hoy, hora = ahora, error = null
        )
    }

    fun abrirEdicion(t: TomaPresionEntity) {
        // Expects the date and time separated by a space, and cuts the time to five characters, so
        // "08:30:00" becomes "08:30". A missing part falls back to the current date or time.
        val partes = t.fechaHora.split(" ")
        val fecha = partes.getOrNull(0) ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val hora = partes.getOrNull(1)?.substring(0, 5) ?: SimpleDateFormat("HH:mm", Locale.US).format(Date())
        _state.value = _state.value.copy(
            mostrarDialog = true, editingLocalId = t.localId,
            editingServerId = t.serverId, sis = t.sistolica.toString(),
            dia = t.diastolica.toString(),
            pulso = t.pulso?.toString() ?: "", contexto = t.contexto ?: "basal",
            notas = t.notas ?: "",
            fecha = fecha, hora = hora, error = null
        )
    }

    fun cerrarDialog() { _state.value = _state.value.copy(mostrarDialog = false) }
    fun setSis(v: String) { _state.value = _state.value.copy(sis = v) }
    fun setDia(v: String) { _state.value = _state.value.copy(dia = v) }
    fun setPulso(v: String) { _state.value = _state.value.copy(pulso = v) }
    fun setFecha(v: String) { _state.value = _state.value.copy(fecha = v) }
    fun setHora(v: String) { _state.value = _state.value.copy(hora = v) }
    fun setContexto(v: String) { _state.value = _state.value.copy(contexto = v) }
    fun setNotas(v: String) { _state.value = _state.value.copy(notas = v) }

    fun guardar() {
        val s = _state.value
        val sis = s.sis.toIntOrNull(); val dia = s.dia.toIntOrNull()
        // Both numbers must parse and fall in range, so a systolic value of "300" sets the error.
        // Pulse is not checked, and a non-numeric pulse reaches the repository as null.
        if (sis == null || dia == null || sis !in 50..260 || dia !in 30..200) {
            _state.value = s.copy(error = "Valores inválidos (sis 50-260, dia 30-200)")
            return
        }
        if (s.fecha.isBlank() || s.hora.isBlank()) {
            _state.value = s.copy(error = "Fecha y hora obligatorias")
            return
        }
        _state.value = s.copy(error = null, guardando = true)
        viewModelScope.launch {
            // Uses the snapshot s taken before launch. The time gets ":00" appended, so "08:30" is
            // stored as "08:30:00", and blank notes become null.
            repo.guardar(
                localId = s.editingLocalId, serverId = s.editingServerId,
                sistolica = sis, diastolica = dia, pulso = s.pulso.toIntOrNull(),
                fechaHora = "${s.fecha} ${s.hora}:00",
                contexto = s.contexto,
                notas = s.notas.ifBlank { null }
            )
            _state.value = _state.value.copy(mostrarDialog = false, guardando = false)
        }
    }

    fun eliminar(localId: Long) {
        // No screen state changes here; the list only updates through what repo.observar() emits.
        viewModelScope.launch { repo.eliminar(localId) }
    }
}
