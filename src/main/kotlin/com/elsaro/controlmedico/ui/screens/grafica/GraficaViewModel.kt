package com.elsaro.controlmedico.ui.screens.grafica

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity
import com.elsaro.controlmedico.data.repository.TomaPresionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class GraficaViewModel @Inject constructor(
    private val repo: TomaPresionRepository
) : ViewModel() {

    private val _state = MutableStateFlow(GraficaUiState())
    val state: StateFlow<GraficaUiState> = _state

    /**
     * Reversing before takeLast keeps the first N emitted items (N from tamanoRegistro, 60 by
     * default), in reverse order: a 100-item list yields items 59 down to 0.
     */
    val tomas: StateFlow<List<TomaPresionEntity>> = repo.observar()
        .combine(_state) { lista, s -> lista.reversed().takeLast(s.tamanoRegistro.cantidad) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Sincroniza y refresca los datos al crearse.
        recargar()
    }

    fun setTamano(t: TamanoRegistro) { _state.value = _state.value.copy(tamanoRegistro = t) }

    fun recargar() {
        _state.value = _state.value.copy(cargando = true)
        // The two repository calls run one after the other; cargando clears only after both.
        viewModelScope.launch {
            repo.sincronizar()
            repo.refrescarDesdeServidor()
            _state.value = _state.value.copy(cargando = false)
        }
    }
}
