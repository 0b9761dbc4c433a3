package com.elsaro.controlmedico

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elsaro.controlmedico.data.preferences.SessionManager
import com.elsaro.controlmedico.ui.screens.consultas.ConsultasScreen
import com.elsaro.controlmedico.ui.screens.dashboard.DashboardScreen
import com.elsaro.controlmedico.ui.screens.grafica.GraficaScreen
import com.elsaro.controlmedico.ui.screens.login.LoginScreen
import com.elsaro.controlmedico.ui.screens.medicamentos.MedicamentosScreen
import com.elsaro.controlmedico.ui.screens.perfil.PerfilScreen
import com.elsaro.controlmedico.ui.screens.tomas.TomasScreen
import com.elsaro.controlmedico.ui.theme.ControlMedicoTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The launcher: Login without a stored token, the Dashboard with one. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Android 13 the reminders only show once the user allows notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        val inicio = if (runBlocking { session.tokenFlow.first() }.isNullOrEmpty()) Routes.LOGIN else Routes.DASHBOARD
        setContent {
            // No stored choice follows the system setting.
            val dark by session.darkModeFlow.collectAsState(initial = null)
            ControlMedicoTheme(darkTheme = dark ?: isSystemInDarkTheme()) {
                Surface(Modifier.fillMaxSize()) {
                    val nav = rememberNavController()
                    val volver: () -> Unit = { nav.popBackStack() }
                    NavHost(navController = nav, startDestination = inicio) {
                        composable(Routes.LOGIN) {
                            LoginScreen(hiltViewModel(), onLoginOk = {
                                nav.navigate(Routes.DASHBOARD) { popUpTo(Routes.LOGIN) { inclusive = true } }
                            })
                        }
                        composable(Routes.DASHBOARD) {
                            DashboardScreen(hiltViewModel(), onNavigate = { nav.navigate(it) }, onLogout = {
                                nav.navigate(Routes.LOGIN) { popUpTo(Routes.DASHBOARD) { inclusive = true } }
                            })
                        }
                        composable(Routes.MEDICAMENTOS) { MedicamentosScreen(hiltViewModel(), volver) }
                        composable(Routes.TOMAS) { TomasScreen(hiltViewModel(), volver) }
                        composable(Routes.CONSULTAS) { ConsultasScreen(hiltViewModel(), volver) }
                        composable(Routes.GRAFICA) { GraficaScreen(hiltViewModel(), volver) }
                        composable(Routes.PERFIL) { PerfilScreen(hiltViewModel(), volver) }
                    }
                }
            }
        }
    }
}
