/*
 * Drives the consultations screen, the profile form and the photo upload through the UI, then
 * checks what the test backend stored after each step. Server state is read back directly with
 * lista and call, so the assertions cover the app's requests as well as what it shows. The photo
 * test answers the system picker itself through Robolectric, with a small file in the cache
 * directory.
 */
package com.elsaro.controlmedico

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Consultations, the profile and its photo. */
class ConsultasPerfilTest : AppTestBase() {

    private fun consultas(token: String) = backend.lista("consulta/list", token)

    @Test
    fun consultationWithADateAloneIsStoredAtNineAndEditedAndDeleted() {
        val token = entrar()
        tocar("Consultas")
        tocarIcono("Agregar consulta")
        escribir("Fecha (aaaa-mm-dd)", "2026-12-20")
        tocar("Guardar")
        esperar("Fecha y doctor son obligatorios")
        escribir("Doctor", "Dra. Ruiz")
        tocar("Guardar")
        esperar("2026-12-20 — Dra. Ruiz")
        // Only a date was typed, so the stored value must carry 09:00:00 as its time. single()
        // also fails if the save created more than one row.
        assertEquals("2026-12-20 09:00:00", consultas(token).single()["fecha_consulta"]!!.jsonPrimitive.content)

        // Tapping the row reopens that consultation in the dialog for editing.
        tocar("2026-12-20 — Dra. Ruiz")
        escribir("Especialidad", "Cardiología")
        tocar("Guardar")
        // The server is polled because the save runs asynchronously. The dialog must then close
        // before the list shows the new specialty.
        esperarQue { consultas(token).single()["especialidad"]!!.jsonPrimitive.content == "Cardiología" }
        esperarSin("Editar consulta")
        esperar("Cardiología")
        tocarIcono("Eliminar")
        esperar("Sin consultas")
        esperarQue { consultas(token).isEmpty() }
    }

    @Test
    fun profileIsSavedLoadedAgainAndShownOnTheDashboard() {
        entrar()
        tocar("Perfil")
        escribir("Nombres", "Ana")
        escribir("Apellidos", "Paz")
        tocar("Guardar")
        // Names alone are not enough, because the birth date is also required, so the first save
        // must fail with this message.
        esperar("Nombres, apellidos y fecha de nacimiento son obligatorios")
        escribir("Fecha de nacimiento (aaaa-mm-dd)", "1980-05-01")
        escribir("Alergias", "Penicilina")
        tocar("Guardar")
        esperar("Perfil guardado")
        tocarIcono("Volver")
        esperar("Hola, Ana Paz")
        tocar("Perfil")
        // Reopening the profile must show the saved allergy and birth date again.
        esperar("Penicilina")
        esperar("1980-05-01")
    }

    @Test
    fun pickedPhotoReachesTheServerAndIsSentWithTheProfile() {
        val token = entrar()
        tocar("Perfil")
        tocar("Cambiar foto")
        val imagen = File(context.cacheDir, "elegida.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        scenario!!.onActivity {
            // The click in tocar started the picker, and Robolectric holds that request. The test
            // answers it with RESULT_OK and a file Uri as the chosen image.
            val pedido = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.action)
            shadowOf(it).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imagen)))
        }
        esperar("Foto: uploads/")
        // single() checks that exactly one file arrived, and its bytes must equal the picked
        // file's.
        val subida = backend.uploads.listFiles()!!.single()
        assertArrayEquals(imagen.readBytes(), subida.readBytes())

        escribir("Nombres", "Ana")
        escribir("Apellidos", "Paz")
        escribir("Fecha de nacimiento (aaaa-mm-dd)", "1980-05-01")
        tocar("Guardar")
        esperar("Perfil guardado")
        val perfil = backend.call("perfil/get", token)!!.jsonObject
        // Saving the profile afterwards must send the uploaded path, "uploads/" followed by the
        // stored file name.
        assertEquals("uploads/" + subida.name, perfil["foto_path"]!!.jsonPrimitive.content)
    }
}
