/*
 * Creates ConsultasViewModel objects from one ApiService provider. get() resolves the provider
 * each time and calls newInstance, which only runs the constructor.
 */
package com.elsaro.controlmedico.ui.screens.consultas;

import com.elsaro.controlmedico.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConsultasViewModel_Factory implements Factory<ConsultasViewModel> {
  private final Provider<ApiService> apiProvider;

  public ConsultasViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ConsultasViewModel get() {
    // A fresh view model comes back on every call, and nothing is cached here.
    return newInstance(apiProvider.get());
  }

  public static ConsultasViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new ConsultasViewModel_Factory(apiProvider);
  }

  public static ConsultasViewModel newInstance(ApiService api) {
    return new ConsultasViewModel(api);
  }
}
