/*
 * Draws the login form from LoginViewModel's state flow and sends each keystroke and the Entrar
 * click back to the view model, keeping no state of its own. When the state reports loginOk, an
 * effect calls onLoginOk. While a request is running, the button gives way to a spinner.
 */
package com.elsaro.controlmedico.ui.screens.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Entrada con la cédula del paciente; onLoginOk corre una vez guardada la sesión. */
@Composable
fun LoginScreen(viewModel: LoginViewModel, onLoginOk: () -> Unit) {
    val uiState by viewModel.state.collectAsState()
    // The effect is keyed on loginOk, so it restarts only when that flag changes. It therefore
    // calls onLoginOk once each time the flag turns true, rather than on every recomposition as a
    // direct call would.
    LaunchedEffect(uiState.loginOk) { if (uiState.loginOk) onLoginOk() }

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Control Médico", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        // The field shows uiState.cedula, so typed text appears only after it goes through
        // onCedula into the state. The number keyboard is only a hint, and this field does no
        // filtering or length check.
        OutlinedTextField(value = uiState.cedula, onValueChange = viewModel::onCedula,
            label = { Text("Cédula") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        // The error line exists only while error is non-null.
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // While cargando is true the button is not composed at all, so entrar cannot be triggered
        // again until the flag clears.
        if (uiState.cargando) CircularProgressIndicator()
        else Button(onClick = viewModel::entrar, modifier = Modifier.fillMaxWidth()) { Text("Entrar") }
    }
}
