package com.elsaro.controlmedico.ui.screens.grafica

/**
 * cargando stays true from the start of recargar until both repository calls finish.
 */
data class GraficaUiState(
    val cargando: Boolean = false,
    val error: String? = null,
    val tamanoRegistro: TamanoRegistro = TamanoRegistro.ULTIMAS_60
)

/** How many of the latest readings the chart draws. */
enum class TamanoRegistro(val titulo: String, val cantidad: Int) {
    ULTIMAS_7("Últimas 7", 7),
    ULTIMAS_30("Últimas 30", 30),
    ULTIMAS_60("Últimas 60", 60)
}
