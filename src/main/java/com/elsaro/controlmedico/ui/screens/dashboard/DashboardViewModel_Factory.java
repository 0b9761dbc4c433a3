/*
 * Builds DashboardViewModel objects from three providers: an ApiService, a SessionManager and a
 * Context. get() resolves all three on every call and passes them to newInstance, which only calls
 * the constructor, so callers holding ready objects can skip the providers.
 */
package com.elsaro.controlmedico.ui.screens.dashboard;

import android.content.Context;

import com.elsaro.controlmedico.data.api.ApiService;
import com.elsaro.controlmedico.data.preferences.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<SessionManager> sessionProvider;

  private final Provider<Context> appContextProvider;

  public DashboardViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<SessionManager> sessionProvider, Provider<Context> appContextProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The argument order must match the constructor's order of api, session and appContext. The
    // Context is passed through without any check of which context it is.
    return newInstance(apiProvider.get(), sessionProvider.get(), appContextProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<SessionManager> sessionProvider, Provider<Context> appContextProvider) {
    return new DashboardViewModel_Factory(apiProvider, sessionProvider, appContextProvider);
  }

  public static DashboardViewModel newInstance(ApiService api, SessionManager session,
      Context appContext) {
    return new DashboardViewModel(api, session, appContext);
  }
}
