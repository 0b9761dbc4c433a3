/*
 * Dagger factory for the Boolean entry from MedicamentosViewModel_HiltModules.KeyModule: get()
 * boxes the result of provide(), which forwards to KeyModule.provide() and so yields true.
 */
package com.elsaro.controlmedico.ui.screens.medicamentos;

import dagger.internal.Factory;

public final class MedicamentosViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MedicamentosViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MedicamentosViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: JVM class initialization builds INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final MedicamentosViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MedicamentosViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
