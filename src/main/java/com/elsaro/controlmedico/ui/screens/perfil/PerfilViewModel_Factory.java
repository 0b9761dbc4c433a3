/*
 * Supplies PerfilViewModel objects to Dagger. get() reads the ApiService and Context providers
 * fresh on every call and passes the values to newInstance, which invokes the constructor;
 * create() just wraps the two providers in a new factory.
 */
package com.elsaro.controlmedico.ui.screens.perfil;

import android.content.Context;

import com.elsaro.controlmedico.data.api.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PerfilViewModel_Factory implements Factory<PerfilViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<Context> appContextProvider;

  public PerfilViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<Context> appContextProvider) {
    this.apiProvider = apiProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PerfilViewModel get() {
    return newInstance(apiProvider.get(), appContextProvider.get());
  }

  public static PerfilViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<Context> appContextProvider) {
    return new PerfilViewModel_Factory(apiProvider, appContextProvider);
  }

  /**
   * Usable without providers when both dependencies are already at hand; argument order follows
   * the PerfilViewModel constructor.
   */
  public static PerfilViewModel newInstance(ApiService api, Context appContext) {
    return new PerfilViewModel(api, appContext);
  }
}
