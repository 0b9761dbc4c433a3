/*
 * Supplies the app's Material 3 theme: ControlMedicoTheme wraps content in MaterialTheme and picks
 * one of two fixed color schemes. It uses the dark scheme when darkTheme is true, and by default
 * that flag follows the system dark-mode setting at composition time.
 */
package com.elsaro.controlmedico.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFFD32F2F),
    onPrimary = Color.White,
    secondary = Color(0xFF1976D2),
    background = Color(0xFFF7F7F7),
    surface = Color.White
)

/**
 * Slots not set here, such as onPrimary, keep the defaults of darkColorScheme.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFEF5350),
    secondary = Color(0xFF64B5F6),
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E)
)

@Composable
fun ControlMedicoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
