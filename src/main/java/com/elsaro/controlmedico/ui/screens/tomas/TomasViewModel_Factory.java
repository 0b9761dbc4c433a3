/*
 * Makes TomasViewModel objects for Dagger from a single TomaPresionRepository provider: get() asks
 * it for a repository on each call and hands it to newInstance, which calls the constructor.
 */
package com.elsaro.controlmedico.ui.screens.tomas;

import com.elsaro.controlmedico.data.repository.TomaPresionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TomasViewModel_Factory implements Factory<TomasViewModel> {
  private final Provider<TomaPresionRepository> repoProvider;

  public TomasViewModel_Factory(Provider<TomaPresionRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public TomasViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Only wraps the provider; no repository is requested until get() runs.
   */
  public static TomasViewModel_Factory create(Provider<TomaPresionRepository> repoProvider) {
    return new TomasViewModel_Factory(repoProvider);
  }

  public static TomasViewModel newInstance(TomaPresionRepository repo) {
    return new TomasViewModel(repo);
  }
}
