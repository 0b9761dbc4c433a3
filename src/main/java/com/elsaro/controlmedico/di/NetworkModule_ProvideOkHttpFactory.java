/*
 * Supplies the OkHttpClient by passing a SessionManager, taken from a provider on each get(), to
 * NetworkModule.INSTANCE.provideOkHttp.
 */
package com.elsaro.controlmedico.di;

import com.elsaro.controlmedico.data.preferences.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<SessionManager> sessionManagerProvider;

  public NetworkModule_ProvideOkHttpFactory(Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttp(sessionManagerProvider.get());
  }

  public static NetworkModule_ProvideOkHttpFactory create(
      Provider<SessionManager> sessionManagerProvider) {
    return new NetworkModule_ProvideOkHttpFactory(sessionManagerProvider);
  }

  public static OkHttpClient provideOkHttp(SessionManager sessionManager) {
    // checkNotNullFromProvides turns a null client into an exception. Nothing is cached here, so
    // each call asks the module again.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp(sessionManager));
  }
}
