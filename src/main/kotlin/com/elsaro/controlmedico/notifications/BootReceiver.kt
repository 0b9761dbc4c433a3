package com.elsaro.controlmedico.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elsaro.controlmedico.data.api.ApiService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** After a reboot the OS alarms are gone: every active alarm on the server is set again. */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var api: ApiService

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent) // Hilt_BootReceiver injects api here
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pendiente = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                api.listAlarmas().data.orEmpty().filter { it.activa == 1 }.forEach { a ->
                    AlarmScheduler.programar(context, a.id, a.medicamento_nombre ?: "Medicamento",
                        a.dosis_cantidad?.let { "$it ${a.dosis_unidad.orEmpty()}" } ?: "",
                        a.hora.take(5), a.dias_semana)
                }
            } catch (_: Exception) {
                // Offline: the alarms come back with the next boot.
            } finally {
                pendiente.finish()
            }
        }
    }
}
