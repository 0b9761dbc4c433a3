/*
 * Registers GraficaViewModel under a lazy class key in two Dagger maps. BindsModule maps the key
 * to the view model typed as ViewModel, and KeyModule maps the same key to true, so each map gains
 * one entry for this class.
 */
package com.elsaro.controlmedico.ui.screens.grafica;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GraficaViewModel_HiltModules {
  /**
   * The private constructor stops this holder from being instantiated.
   */
  private GraficaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GraficaViewModel.class)
    public abstract ViewModel binds(GraficaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GraficaViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
