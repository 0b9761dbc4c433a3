/*
 * Factory around PerfilViewModel_HiltModules.KeyModule.provide(), which returns true; get() boxes
 * that value as Boolean, and create() hands out a single shared instance.
 */
package com.elsaro.controlmedico.ui.screens.perfil;

import dagger.internal.Factory;

public final class PerfilViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PerfilViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PerfilViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built lazily and once, when create() first loads this class.
   */
  private static final class InstanceHolder {
    private static final PerfilViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PerfilViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
