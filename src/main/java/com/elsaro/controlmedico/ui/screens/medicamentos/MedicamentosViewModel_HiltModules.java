/*
 * Two Dagger modules register MedicamentosViewModel under one class key: one in a map of
 * ViewModel, one in a map of Boolean.
 */
package com.elsaro.controlmedico.ui.screens.medicamentos;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MedicamentosViewModel_HiltModules {
  private MedicamentosViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding with no body; Dagger supplies the injected MedicamentosViewModel as the map
     * value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MedicamentosViewModel.class)
    public abstract ViewModel binds(MedicamentosViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MedicamentosViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
