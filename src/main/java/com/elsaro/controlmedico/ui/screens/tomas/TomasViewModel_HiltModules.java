/*
 * Two Dagger modules enter TomasViewModel under the same class key, once in a ViewModel map and
 * once in a Boolean map.
 */
package com.elsaro.controlmedico.ui.screens.tomas;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TomasViewModel_HiltModules {
  private TomasViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body; the injected TomasViewModel becomes the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TomasViewModel.class)
    public abstract ViewModel binds(TomasViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always contributes true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TomasViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
