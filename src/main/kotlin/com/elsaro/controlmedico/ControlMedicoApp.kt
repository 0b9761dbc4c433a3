/*
 * Application entry point; Hilt generates its Hilt_ControlMedicoApp base class, which sets up
 * dependency injection.
 */
package com.elsaro.controlmedico

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ControlMedicoApp : Hilt_ControlMedicoApp()
