package com.elsaro.controlmedico.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Sets and cancels the OS alarm of each medicine alarm. The alarm fires PillActionReceiver with
 * ACCION_ALARMA; the PendingIntent is keyed by the alarm id, so setting it again replaces it.
 */
object AlarmScheduler {
    const val ACCION_ALARMA = "com.elsaro.controlmedico.ALARMA"
    const val EXTRA_ALARMA_ID = "alarma_id"
    const val EXTRA_MEDICAMENTO = "medicamento"
    const val EXTRA_DOSIS = "dosis"
    const val EXTRA_HORA = "hora"
    const val EXTRA_DIAS = "dias_semana"
    const val EXTRA_FECHA_PROGRAMADA = "fecha_programada"

    // Calendar.DAY_OF_WEEK - 1 indexes this list: Sunday is 1 in Calendar.
    private val DIAS = listOf("D", "L", "M", "X", "J", "V", "S")

    fun programar(
        context: Context,
        alarmaId: Long,
        medicamento: String,
        dosisTexto: String,
        hora: String,
        diasSemana: String
    ) {
        val cuando = proximaOcurrencia(hora, diasSemana, System.currentTimeMillis()) ?: return
        val intent = Intent(context, PillActionReceiver::class.java).setAction(ACCION_ALARMA)
            .putExtra(EXTRA_ALARMA_ID, alarmaId)
            .putExtra(EXTRA_MEDICAMENTO, medicamento)
            .putExtra(EXTRA_DOSIS, dosisTexto)
            .putExtra(EXTRA_HORA, hora)
            .putExtra(EXTRA_DIAS, diasSemana)
            .putExtra(EXTRA_FECHA_PROGRAMADA, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cuando))
        poner(context, cuando, alarmaId, intent)
    }

    fun cancelar(context: Context, alarmaId: Long) {
        val intent = Intent(context, PillActionReceiver::class.java).setAction(ACCION_ALARMA)
        val pi = PendingIntent.getBroadcast(context, alarmaId.toInt(), intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
        context.getSystemService(AlarmManager::class.java)!!.cancel(pi)
        pi.cancel()
    }

    /** Sets an alarm at millis that delivers intent; an intent's action and alarmaId key it. */
    internal fun poner(context: Context, millis: Long, alarmaId: Long, intent: Intent) {
        val pi = PendingIntent.getBroadcast(context, alarmaId.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val am = context.getSystemService(AlarmManager::class.java)!!
        // Without the exact-alarm permission (API 31+) the alarm is set inexact.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi)
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi)
        }
    }

    /**
     * The first moment after desde at hora ("HH:mm", seconds ignored) on one of diasSemana
     * (letters L,M,X,J,V,S,D); null when no day is given.
     */
    internal fun proximaOcurrencia(hora: String, diasSemana: String, desde: Long): Long? {
        val partes = hora.split(":")
        val dias = diasSemana.split(",").map { it.trim() }
        val cal = Calendar.getInstance().apply {
            timeInMillis = desde
            set(Calendar.HOUR_OF_DAY, partes[0].toInt())
            set(Calendar.MINUTE, partes[1].toInt())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Today and the next seven days: a time already past today falls to next week's same day.
        repeat(8) {
            if (cal.timeInMillis > desde && DIAS[cal.get(Calendar.DAY_OF_WEEK) - 1] in dias) return cal.timeInMillis
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return null
    }
}
