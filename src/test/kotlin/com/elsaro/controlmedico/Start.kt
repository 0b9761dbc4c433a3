package com.elsaro.controlmedico

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app here (README: `mvn -B test -Dtest=Start`): the backend stand-in, then the launcher
 * activity under Robolectric; prints the texts of the first screen and saves it as
 * target/start-screen.png. Not part of the test suite (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = Backend()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitForIdle()
                val conTexto = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
                rule.onAllNodes(conTexto, useUnmergedTree = true).fetchSemanticsNodes().forEach {
                    println("pantalla: " + it.config[SemanticsProperties.Text].joinToString(" "))
                }
                scenario.onActivity { activity ->
                    val vista = activity.window.decorView
                    val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
                    vista.draw(Canvas(imagen))
                    val archivo = File("target/start-screen.png")
                    archivo.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("captura: " + archivo.absolutePath)
                }
            }
        } finally {
            backend.stop()
        }
    }
}
