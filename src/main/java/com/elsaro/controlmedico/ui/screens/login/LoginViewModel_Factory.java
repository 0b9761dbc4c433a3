/*
 * Creates LoginViewModel objects for Dagger from two stored providers. Each get() asks the
 * ApiService and SessionManager providers for a value and passes both to newInstance, which calls
 * the constructor, so nothing is cached here.
 */
package com.elsaro.controlmedico.ui.screens.login;

import com.elsaro.controlmedico.data.api.ApiService;
import com.elsaro.controlmedico.data.preferences.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<SessionManager> sessionProvider;

  public LoginViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<SessionManager> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<SessionManager> sessionProvider) {
    return new LoginViewModel_Factory(apiProvider, sessionProvider);
  }

  /**
   * Static, so the view model can be built straight from ready dependencies without providers; api
   * comes first, matching the constructor.
   */
  public static LoginViewModel newInstance(ApiService api, SessionManager session) {
    return new LoginViewModel(api, session);
  }
}
