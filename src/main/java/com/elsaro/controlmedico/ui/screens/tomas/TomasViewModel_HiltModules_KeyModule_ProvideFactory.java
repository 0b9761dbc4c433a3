/*
 * Wraps TomasViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean; get() and
 * provide() both return its true value, and create() returns one shared instance.
 */
package com.elsaro.controlmedico.ui.screens.tomas;

import dagger.internal.Factory;

public final class TomasViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TomasViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TomasViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class loading creates INSTANCE once, on first use.
   */
  private static final class InstanceHolder {
    private static final TomasViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TomasViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
