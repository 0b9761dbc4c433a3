/*
 * Supplies the true flag that KeyModule binds for GraficaViewModel, through both get() and the
 * static provide().
 */
package com.elsaro.controlmedico.ui.screens.grafica;

import dagger.internal.Factory;

public final class GraficaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GraficaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GraficaViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the single shared factory only when create() first touches it, relying on
   * class initialization to make that thread-safe.
   */
  private static final class InstanceHolder {
    private static final GraficaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GraficaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
