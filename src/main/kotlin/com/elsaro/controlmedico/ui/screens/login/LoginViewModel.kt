/*
 * Drives the login screen: the UI reads state and passes typed input through onCedula, then calls
 * entrar. entrar validates the cédula locally, calls the API in viewModelScope, and on success
 * saves token, user id and cédula to the session and sets loginOk.
 */
package com.elsaro.controlmedico.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.LoginRequest
import com.elsaro.controlmedico.data.preferences.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val api: ApiService,
    private val session: SessionManager
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state

    fun onCedula(v: String) { _state.value = _state.value.copy(cedula = v) }

    fun entrar() {
        val ced = _state.value.cedula
        // Short input fails without a network call, so "1234" sets the error and leaves cargando
        // unchanged.
        if (ced.length < 5) {
            _state.value = _state.value.copy(error = "La cédula debe tener al menos 5 dígitos")
            return
        }
        // Clearing error drops any message from an earlier failed attempt.
        _state.value = _state.value.copy(cargando = true, error = null)
        viewModelScope.launch {
            try {
                // El primer parámetro de login usa su valor por defecto.
                val resp = api.login(req = LoginRequest(ced, "android-app"))
                val data = resp.data
                // An ok response with null data still falls to the error branch.
                if (resp.ok && data != null) {
                    session.saveSession(data.token, data.usuario_id, ced)
                    _state.value = _state.value.copy(cargando = false, loginOk = true)
                } else {
                    _state.value = _state.value.copy(cargando = false, error = resp.error ?: "Error al entrar")
                }
            } catch (e: Exception) {
                // A failure in the request or in saveSession ends loading and shows its message.
                _state.value = _state.value.copy(cargando = false, error = e.localizedMessage ?: "Sin conexión")
            }
        }
    }
}
