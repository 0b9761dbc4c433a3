/*
 * String constants naming each navigation route, so screens and navigation calls share one value
 * per destination.
 */
package com.elsaro.controlmedico

object Routes {
    const val LOGIN = "login"
    const val DASHBOARD = "dashboard"
    const val MEDICAMENTOS = "medicamentos"
    const val TOMAS = "tomas"
    const val CONSULTAS = "consultas"
    const val GRAFICA = "grafica"
    const val PERFIL = "perfil"
}
