/*
 * Backs a medication screen by loading medications and alarms from ApiService, driving the add and
 * edit dialogs for both, and mirroring alarm creation and deletion into AlarmScheduler on the
 * device. All screen state is one MedicamentosUiState held in a MutableStateFlow and replaced
 * whole with copy, mostly through upd. Each successful save and each delete ends with recargar,
 * which refetches both lists so the screen shows server data. Dialog fields are filled by the open
 * and setter methods before guardarMed or guardarAlarma reads them.
 */
package com.elsaro.controlmedico.ui.screens.medicamentos

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.api.AlarmaRequest
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.MedicamentoDto
import com.elsaro.controlmedico.data.api.MedicamentoRequest
import com.elsaro.controlmedico.notifications.AlarmScheduler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MedicamentosViewModel @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private val _state = MutableStateFlow(MedicamentosUiState())
    val state: StateFlow<MedicamentosUiState> = _state

    /**
     * The first load starts as soon as the ViewModel is created.
     */
    init { recargar() }

    fun recargar() {
        // Set before launching so the loading flag and cleared error show at once, not after the
        // first network call.
        _state.value = _state.value.copy(cargando = true, error = null)
        viewModelScope.launch {
            try {
                // The two calls run one after the other, so if either throws, neither list is
                // updated, and a null data field becomes an empty list.
                val medResp    = api.listMedicamentos()
                val alarmaResp = api.listAlarmas()
                _state.value = _state.value.copy(
                    medicamentos = medResp.data    ?: emptyList(),
                    alarmas      = alarmaResp.data ?: emptyList(),
                    cargando     = false
                )
            } catch (e: Exception) {
                _state.value = _state.value.copy(cargando = false, error = e.localizedMessage)
            }
        }
    }

    // ── Medicamento ───────────────────────────────────────────────────────────

    fun abrirNuevoMed() = upd { it.copy(
        mostrarDialogMed   = true,
        medEditingId       = null,
        medNombre          = "",
        medDosis           = "",
        medUnidad          = "mg",
        medIndicaciones    = ""
    ) }

    /**
     * The numeric dose becomes editable text, for example 500.0 becomes "500.0", and null
     * indications become an empty field.
     */
    fun abrirEditarMed(med: MedicamentoDto) = upd { it.copy(
        mostrarDialogMed   = true,
        medEditingId       = med.id,
        medNombre          = med.nombre,
        medDosis           = med.dosis_cantidad.toString(),
        medUnidad          = med.dosis_unidad,
        medIndicaciones    = med.indicaciones ?: ""
    ) }

    /**
     * Only hides the dialog, and the fields keep their values until the next open resets them.
     */
    fun cerrarMed() = upd { it.copy(mostrarDialogMed = false) }

    fun setMedNombre(v: String)    = upd { it.copy(medNombre = v) }
    fun setMedDosis(v: String)     = upd { it.copy(medDosis = v) }
    fun setMedUnidad(v: String)    = upd { it.copy(medUnidad = v) }
    fun setMedIndic(v: String)     = upd { it.copy(medIndicaciones = v) }

    fun guardarMed() {
        // This snapshot is what the request uses, so edits made after tapping save are not sent.
        val s = _state.value
        if (s.medNombre.isBlank() || s.medDosis.toDoubleOrNull() == null) {
            upd { it.copy(error = "Nombre y dosis son obligatorios") }; return
        }
        upd { it.copy(guardando = true) }
        viewModelScope.launch {
            try {
                // The id is null after abrirNuevoMed and the edited medication's id after
                // abrirEditarMed, and blank indications are sent as null.
                api.saveMedicamento(req = MedicamentoRequest(
                    id               = s.medEditingId,
                    nombre           = s.medNombre,
                    dosis_cantidad   = s.medDosis.toDouble(),
                    dosis_unidad     = s.medUnidad,
                    indicaciones     = s.medIndicaciones.ifBlank { null }
                ))
                upd { it.copy(guardando = false, mostrarDialogMed = false) }
                recargar()
            } catch (e: Exception) {
                upd { it.copy(guardando = false, error = e.localizedMessage) }
            }
        }
    }

    fun eliminarMed(id: Long) {
        viewModelScope.launch {
            // Cancelar alarmas asociadas al medicamento antes de borrarlo
            _state.value.alarmas
                .filter { it.medicamento_id == id }
                .forEach { AlarmScheduler.cancelar(appContext, it.id) }
            // A failed server delete is ignored, so the device alarms stay cancelled and the
            // reload shows whatever the server still has.
            runCatching { api.deleteMedicamento(id = id) }
            recargar()
        }
    }

    // ── Alarma ────────────────────────────────────────────────────────────────

    fun abrirNuevaAlarma(medicamentoId: Long) = upd { it.copy(
        mostrarDialogAlarma = true,
        alarmaMedId         = medicamentoId,
        alarmaHora          = "08:00",
        alarmaDias          = "L,M,X,J,V,S,D"
    ) }

    fun cerrarAlarma() = upd { it.copy(mostrarDialogAlarma = false) }

    fun setAlarmaHora(v: String)  = upd { it.copy(alarmaHora = v) }
    fun setAlarmaDias(v: String)  = upd { it.copy(alarmaDias = v) }

    /**
     * No validation is done here, and the hour "08:00" is sent as "08:00:00" while AlarmScheduler
     * gets "08:00".
     */
    fun guardarAlarma() {
        val s = _state.value
        upd { it.copy(guardando = true) }
        viewModelScope.launch {
            try {
                val resp = api.saveAlarma(req = AlarmaRequest(
                    medicamento_id = s.alarmaMedId,
                    hora           = s.alarmaHora + ":00",
                    dias_semana    = s.alarmaDias
                ))
                // Programa la alarma OS con el id devuelto por el servidor
                val nuevoId = resp.data?.id
                // A device alarm is scheduled only when the server reports ok and returns an id,
                // and otherwise the dialog still closes and the list reloads.
                if (resp.ok && nuevoId != null) {
                    // If the medication is not in the loaded list, the alarm uses the name
                    // "Medicamento" and an empty dose text, and otherwise a dose such as 500.0 mg
                    // gives "500.0 mg".
                    val med = _state.value.medicamentos.find { it.id == s.alarmaMedId }
                    AlarmScheduler.programar(
                        context        = appContext,
                        alarmaId       = nuevoId,
                        medicamento    = med?.nombre ?: "Medicamento",
                        dosisTexto     = med?.let { "${it.dosis_cantidad} ${it.dosis_unidad}" } ?: "",
                        hora           = s.alarmaHora,
                        diasSemana     = s.alarmaDias
                    )
                }
                upd { it.copy(guardando = false, mostrarDialogAlarma = false) }
                recargar()
            } catch (e: Exception) {
                upd { it.copy(guardando = false, error = e.localizedMessage) }
            }
        }
    }

    fun eliminarAlarma(id: Long) {
        viewModelScope.launch {
            // The device alarm is cancelled before the server call, whether or not that call
            // succeeds.
            AlarmScheduler.cancelar(appContext, id)
            runCatching { api.deleteAlarma(id = id) }
            recargar()
        }
    }

    /**
     * Every dialog and flag change goes through here, replacing the whole state with the block's
     * result.
     */
    private fun upd(block: (MedicamentosUiState) -> MedicamentosUiState) {
        _state.value = block(_state.value)
    }
}
