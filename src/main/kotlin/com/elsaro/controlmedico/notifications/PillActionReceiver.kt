package com.elsaro.controlmedico.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.TomaMedRequest
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_ALARMA_ID
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_DIAS
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_DOSIS
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_FECHA_PROGRAMADA
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_HORA
import com.elsaro.controlmedico.notifications.AlarmScheduler.EXTRA_MEDICAMENTO
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives a medicine alarm (posts the reminder and sets the alarm's next occurrence) and the
 * reminder's actions, which mark the dose on the server as tomada, omitida or pospuesta.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class PillActionReceiver : Hilt_PillActionReceiver() {

    @Inject
    lateinit var api: ApiService

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent) // Hilt_PillActionReceiver injects api here
        val alarmaId = intent.getLongExtra(EXTRA_ALARMA_ID, -1L)
        when (intent.action) {
            AlarmScheduler.ACCION_ALARMA -> {
                notificar(context, alarmaId, intent)
                AlarmScheduler.programar(context, alarmaId,
                    intent.getStringExtra(EXTRA_MEDICAMENTO).orEmpty(), intent.getStringExtra(EXTRA_DOSIS).orEmpty(),
                    intent.getStringExtra(EXTRA_HORA).orEmpty(), intent.getStringExtra(EXTRA_DIAS).orEmpty())
            }
            ACCION_RECORDAR -> notificar(context, alarmaId, intent)
            ACCION_TOMADA, ACCION_OMITIDA, ACCION_POSPUESTA -> {
                val estado = intent.action!!.substringAfterLast('.')
                context.getSystemService(NotificationManager::class.java)!!.cancel(alarmaId.toInt())
                if (estado == "pospuesta") {
                    AlarmScheduler.poner(context, System.currentTimeMillis() + POSPONER_MS, alarmaId,
                        Intent(intent).setAction(ACCION_RECORDAR))
                }
                val pendiente = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        api.marcarToma(req = TomaMedRequest(alarmaId, estado, intent.getStringExtra(EXTRA_FECHA_PROGRAMADA)))
                    } catch (_: Exception) {
                        // Offline: the dose stays unmarked.
                    } finally {
                        pendiente.finish()
                    }
                }
            }
        }
    }

    private fun notificar(context: Context, alarmaId: Long, intent: Intent) {
        val nm = context.getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CANAL, "Recordatorios de medicamentos", NotificationManager.IMPORTANCE_HIGH))
        fun accion(titulo: String, accion: String) = Notification.Action.Builder(null, titulo,
            PendingIntent.getBroadcast(context, alarmaId.toInt(),
                Intent(intent).setClass(context, PillActionReceiver::class.java).setAction(accion),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)).build()
        val n = Notification.Builder(context, CANAL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("Hora de tomar ${intent.getStringExtra(EXTRA_MEDICAMENTO)}")
            .setContentText(intent.getStringExtra(EXTRA_DOSIS))
            .setAutoCancel(true)
            .addAction(accion("Tomada", ACCION_TOMADA))
            .addAction(accion("Omitida", ACCION_OMITIDA))
            .addAction(accion("Posponer", ACCION_POSPUESTA))
            .build()
        nm.notify(alarmaId.toInt(), n)
    }

    companion object {
        const val CANAL = "recordatorios"
        const val ACCION_RECORDAR = "com.elsaro.controlmedico.RECORDAR"
        const val ACCION_TOMADA = "com.elsaro.controlmedico.tomada"
        const val ACCION_OMITIDA = "com.elsaro.controlmedico.omitida"
        const val ACCION_POSPUESTA = "com.elsaro.controlmedico.pospuesta"
        private const val POSPONER_MS = 10 * 60 * 1000L
    }
}
