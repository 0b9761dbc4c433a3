/*
 * Backs the dashboard screen by loading summary and adherence data into one state flow, at
 * creation and on demand. It also builds and shares a PDF report from several API lists, flips the
 * stored dark-mode setting, and clears the session on logout. Each action runs in the view model
 * scope and publishes a DashboardUiState the UI observes.
 */
package com.elsaro.controlmedico.ui.screens.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.preferences.SessionManager
import com.elsaro.controlmedico.util.PdfExporter
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val api: ApiService,
    private val session: SessionManager,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Writable only here; state exposes the same flow read-only.
     */
    private val _state = MutableStateFlow(DashboardUiState())
    val state: StateFlow<DashboardUiState> = _state
    val darkModeFlow: Flow<Boolean?> = session.darkModeFlow

    init { recargar() }

    fun recargar() {
        // Copies the current state, so loaded data stays visible while loading and any old error
        // is cleared.
        _state.value = _state.value.copy(cargando = true, error = null)
        viewModelScope.launch {
            try {
                val r = api.dashboard()
                // A failing adherence call yields null instead of failing the whole reload.
                val adh = runCatching { api.adherencia() }.getOrNull()
                // Builds a new state rather than copying, so fields not passed fall back to their
                // defaults.
                _state.value = if (r.ok) DashboardUiState(
                    cargando = false, data = r.data, adherencia = adh?.data
                ) else DashboardUiState(cargando = false, error = r.error)
            } catch (e: Exception) {
                _state.value = DashboardUiState(cargando = false, error = e.localizedMessage)
            }
        }
    }

    fun exportarPdf() {
        _state.value = _state.value.copy(exportandoPdf = true, error = null)
        viewModelScope.launch {
            try {
                val dash = api.dashboard().data
                // At most 100 pressure readings; a null list becomes empty so the report still
                // builds.
                val tomas = api.listPresion(limit = 100).data ?: emptyList()
                val meds = api.listMedicamentos().data ?: emptyList()
                val cons = api.listConsultas().data ?: emptyList()
                val file = withContext(Dispatchers.IO) {
                    PdfExporter.exportar(appContext, dash?.perfil, tomas, meds, cons)
                }
                // Cleared before sharing; if sharing throws, the catch sets the flag false again
                // with an error.
                _state.value = _state.value.copy(exportandoPdf = false)
                PdfExporter.compartir(appContext, file)
            } catch (e: Exception) {
                _state.value = _state.value.copy(exportandoPdf = false, error = "Error PDF: ${e.localizedMessage}")
            }
        }
    }

    fun toggleDarkMode(actual: Boolean) {
        // Stores the opposite of the passed value; the new value returns through darkModeFlow.
        viewModelScope.launch { session.setDarkMode(!actual) }
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // La sesión local se borra aunque falle el logout en el servidor
            runCatching { api.logout() }
            // Runs only after the server call finishes or fails, and before the caller's callback.
            session.clear()
            onDone()
        }
    }
}
