/*
 * Builds MedicamentosViewModel objects for Dagger. It keeps a Provider for ApiService and one for
 * Context; get() pulls a value from each on every call and forwards both to newInstance, which
 * runs the constructor.
 */
package com.elsaro.controlmedico.ui.screens.medicamentos;

import android.content.Context;

import com.elsaro.controlmedico.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MedicamentosViewModel_Factory implements Factory<MedicamentosViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<Context> appContextProvider;

  public MedicamentosViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<Context> appContextProvider) {
    this.apiProvider = apiProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MedicamentosViewModel get() {
    // A new view model comes back on each call; the providers decide whether the ApiService and
    // Context are shared.
    return newInstance(apiProvider.get(), appContextProvider.get());
  }

  public static MedicamentosViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<Context> appContextProvider) {
    return new MedicamentosViewModel_Factory(apiProvider, appContextProvider);
  }

  public static MedicamentosViewModel newInstance(ApiService api, Context appContext) {
    return new MedicamentosViewModel(api, appContext);
  }
}
