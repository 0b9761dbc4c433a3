/*
 * Creates GraficaViewModel objects around a TomaPresionRepository. get() takes the repository from
 * its provider and passes it to newInstance, which calls the constructor.
 */
package com.elsaro.controlmedico.ui.screens.grafica;

import com.elsaro.controlmedico.data.repository.TomaPresionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GraficaViewModel_Factory implements Factory<GraficaViewModel> {
  private final Provider<TomaPresionRepository> repoProvider;

  public GraficaViewModel_Factory(Provider<TomaPresionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GraficaViewModel get() {
    // Whether view models share one repository depends on how that provider is scoped, since it is
    // asked again on each call.
    return newInstance(repoProvider.get());
  }

  public static GraficaViewModel_Factory create(Provider<TomaPresionRepository> repoProvider) {
    return new GraficaViewModel_Factory(repoProvider);
  }

  public static GraficaViewModel newInstance(TomaPresionRepository repo) {
    return new GraficaViewModel(repo);
  }
}
