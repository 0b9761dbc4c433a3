/*
 * Holds the login screen's typed cédula, loading flag, error text and success flag.
 */
package com.elsaro.controlmedico.ui.screens.login

data class LoginUiState(
    val cedula: String = "",
    val cargando: Boolean = false,
    val error: String? = null,
    val loginOk: Boolean = false
)
