/*
 * Tests medicines and their reminder alarms end to end. It covers medicine CRUD through the UI,
 * the OS alarms that AlarmScheduler sets and cancels, the notification shown when one fires and
 * its Tomada action, re-arming after boot, and the next-occurrence arithmetic. OS alarms are read
 * from Robolectric's shadow AlarmManager. medicamentoConAlarma builds the usual starting point: a
 * logged-in user with one medicine stored on the backend and a Monday 07:30 alarm added through
 * the UI.
 */
package com.elsaro.controlmedico

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import com.elsaro.controlmedico.notifications.AlarmScheduler
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Medicines, their alarms, the reminder and the reboot. */
class MedicamentosTest : AppTestBase() {
    /**
     * Both are getters, so each access asks the shadow again instead of holding a list captured
     * once.
     */
    private val alarmManager get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val alarmas get() = alarmManager.scheduledAlarms

    /** Opens Medicamentos with a medicine stored on the stand-in and adds it an alarm on Mondays at 07:30, chosen from an empty day list. */
    private fun medicamentoConAlarma(): String {
        val token = entrar()
        backend.call("medicamento/save", token, """{"nombre":"Losartán","dosis_cantidad":50.0}""")
        tocar("Medicamentos")
        esperar("Losartán")
        tocarIcono("Agregar alarma")
        escribir("Hora", "07:30")
        // Clears all seven days first, then picks Monday alone.
        listOf("L", "M", "X", "J", "V", "S", "D", "L").forEach { tocar(it) }
        tocar("Guardar")
        // The row lists the chosen days by letter, so "07:30 • L" confirms that Monday alone
        // remained selected.
        esperar("07:30 • L")
        return token
    }

    @Test
    fun medicineIsAddedEditedAndDeleted() {
        val token = entrar()
        tocar("Medicamentos")
        tocarIcono("Agregar medicamento")
        escribir("Nombre", "Losartán")
        // A comma decimal must be refused with this message. "50" is then accepted and shown as
        // 50.0 mg with pastilla as the form.
        escribir("Dosis", "2,5")
        tocar("Guardar")
        esperar("Nombre y dosis son obligatorios")
        escribir("Dosis", "50")
        tocar("Guardar")
        esperar("50.0 mg • pastilla")
        tocar("Losartán")
        escribir("Nombre", "Enalapril")
        tocar("Guardar")
        // Names are compared as JSON text with their quotes, hence the escaped quotes in the
        // expected list.
        esperarQue { backend.lista("medicamento/list", token).map { it["nombre"].toString() } == listOf("\"Enalapril\"") }
        // The dialog closes, then the list reloads with the new name.
        esperarSin("Editar medicamento")
        esperar("Enalapril")
        tocarIcono("Eliminar")
        esperar("Sin medicamentos")
        esperarQue { backend.lista("medicamento/list", token).isEmpty() }
    }

    @Test
    fun alarmSetsTheOsAlarmAndDeletingItOrItsMedicineCancelsIt() {
        val antes = LocalDateTime.now()
        medicamentoConAlarma()
        // Builds the expected trigger: today at 07:30, moved forward a day at a time until it is
        // after the test's start and falls on a Monday. If the test starts on a Monday at 08:00,
        // today's 07:30 is past, so the result is the following Monday.
        var lunes = antes.withHour(7).withMinute(30).withSecond(0).withNano(0)
        while (!lunes.isAfter(antes) || lunes.dayOfWeek != DayOfWeek.MONDAY) lunes = lunes.plusDays(1)
        assertEquals(listOf(lunes.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()), alarmas.map { it.triggerAtMs })

        // Index 1 is the alarm's delete icon and index 0 the medicine's, in screen order. Deleting
        // the alarm must cancel its OS alarm.
        rule.onAllNodesWithContentDescription("Eliminar")[1].performClick()
        esperarQue { alarmas.isEmpty() }
        tocarIcono("Agregar alarma")
        // Saving the dialog untouched gives the default alarm: 08:00 on every day.
        tocar("Guardar")
        esperar("08:00 • L,M,X,J,V,S,D")
        assertEquals(1, alarmas.size)
        // Deleting the medicine must also cancel the OS alarm of the alarm that belongs to it.
        rule.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        esperar("Sin medicamentos")
        assertTrue(alarmas.isEmpty())
    }

    @Test
    fun firedAlarmNotifiesAndItsTakenActionCountsInTheAdherence() {
        val token = medicamentoConAlarma()
        // Firing removes the one-shot alarm from the schedule. Once the main looper runs the
        // receiver, the notification is posted under the alarm's id and an alarm is set again.
        alarmManager.fireAlarm(alarmas.single())
        assertTrue(alarmas.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        val alarmaId = backend.lista("alarma/list", token).single()["id"]!!.jsonPrimitive.int
        val aviso = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(alarmaId)
        assertEquals("Hora de tomar Losartán", aviso.extras.getString("android.title"))
        assertEquals(1, alarmas.size) // set again for next Monday

        // Sending the Tomada action's PendingIntent must record a taken dose on the server. With
        // no other marks, adherence is 1 of 1, shown as 100% on the dashboard.
        aviso.actions.first { it.title == "Tomada" }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        esperarQue { backend.call("toma_med/adherencia", token).toString().contains("\"tomadas\":1") }
        tocarIcono("Volver")
        esperar("100% (1 de 1)")
    }

    @Test
    fun bootSetsTheActiveAlarmsAgain() {
        val token = entrar()
        backend.call("medicamento/save", token, """{"nombre":"Losartán","dosis_cantidad":50.0}""")
        backend.call("alarma/save", token, """{"medicamento_id":1,"hora":"08:00:00"}""")
        // The second alarm is inactive, so after the boot broadcast exactly one OS alarm must
        // exist, at the next 08:00 on any day.
        backend.call("alarma/save", token, """{"medicamento_id":1,"hora":"20:00:00","activa":0}""")
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        esperarQue { alarmas.size == 1 }
        val ahora = System.currentTimeMillis()
        assertEquals(AlarmScheduler.proximaOcurrencia("08:00", "L,M,X,J,V,S,D", ahora), alarmas.single().triggerAtMs)
    }

    @Test
    fun nextOccurrenceCrossesTheWeekEndAndSkipsATimePastToday() {
        // ms turns a local date-time into epoch milliseconds in the system zone, the same units
        // proximaOcurrencia returns.
        fun ms(t: String) = LocalDateTime.parse(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val sabado = ms("2026-12-19T10:00")
        // Starting from Saturday at 10:00: a Monday-only 08:00 wraps past Sunday to the next
        // Monday, and Saturday at 11:00 is later the same day. Saturday at 09:15 is already past,
        // so it lands a week later, which also shows that a time with seconds is accepted.
        assertEquals(ms("2026-12-21T08:00"), AlarmScheduler.proximaOcurrencia("08:00", "L", sabado))
        assertEquals(ms("2026-12-19T11:00"), AlarmScheduler.proximaOcurrencia("11:00", "S", sabado))
        assertEquals(ms("2026-12-26T09:15"), AlarmScheduler.proximaOcurrencia("09:15:00", "S", sabado))
    }
}
