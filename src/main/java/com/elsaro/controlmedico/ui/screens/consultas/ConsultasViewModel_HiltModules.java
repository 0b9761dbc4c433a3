/*
 * Registers ConsultasViewModel under a lazy class key in two Dagger maps. BindsModule maps the key
 * to the view model typed as ViewModel, and KeyModule maps the same key to true, so each map gains
 * one entry for this class.
 */
package com.elsaro.controlmedico.ui.screens.consultas;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConsultasViewModel_HiltModules {
  /**
   * The private constructor stops this holder from being instantiated.
   */
  private ConsultasViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConsultasViewModel.class)
    public abstract ViewModel binds(ConsultasViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConsultasViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
