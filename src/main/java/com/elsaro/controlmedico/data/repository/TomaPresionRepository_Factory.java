/*
 * Builds TomaPresionRepository objects by pulling a TomaPresionDao, an ApiService and a
 * SessionManager from three providers. The instance route keeps the providers and resolves them on
 * each get(). The static newInstance route takes objects the caller already holds. Both routes end
 * in the same three-argument constructor.
 */
package com.elsaro.controlmedico.data.repository;

import com.elsaro.controlmedico.data.api.ApiService;
import com.elsaro.controlmedico.data.local.dao.TomaPresionDao;
import com.elsaro.controlmedico.data.preferences.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TomaPresionRepository_Factory implements Factory<TomaPresionRepository> {
  private final Provider<TomaPresionDao> daoProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<SessionManager> sessionProvider;

  public TomaPresionRepository_Factory(Provider<TomaPresionDao> daoProvider,
      Provider<ApiService> apiProvider, Provider<SessionManager> sessionProvider) {
    this.daoProvider = daoProvider;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public TomaPresionRepository get() {
    // Every call asks each provider again and builds a new repository, so whether repositories
    // share a DAO or session depends on how those providers are scoped.
    return newInstance(daoProvider.get(), apiProvider.get(), sessionProvider.get());
  }

  public static TomaPresionRepository_Factory create(Provider<TomaPresionDao> daoProvider,
      Provider<ApiService> apiProvider, Provider<SessionManager> sessionProvider) {
    return new TomaPresionRepository_Factory(daoProvider, apiProvider, sessionProvider);
  }

  public static TomaPresionRepository newInstance(TomaPresionDao dao, ApiService api,
      SessionManager session) {
    return new TomaPresionRepository(dao, api, session);
  }
}
