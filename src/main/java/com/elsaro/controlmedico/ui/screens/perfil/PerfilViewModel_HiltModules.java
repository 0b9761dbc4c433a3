/*
 * Registers PerfilViewModel with Dagger through two modules that share one class key.
 */
package com.elsaro.controlmedico.ui.screens.perfil;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PerfilViewModel_HiltModules {
  private PerfilViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body: Dagger binds the injected PerfilViewModel as the ViewModel map value for this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PerfilViewModel.class)
    public abstract ViewModel binds(PerfilViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true Boolean entry keyed by the same class.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PerfilViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
